/*
 * Declares reading a JDBC properties string into a DatabaseConfig and writing a DatabaseConfig
 * back with an encryptKey, both able to throw IOException, plus two no-argument maintenance calls.
 */
package net.belsavia.ehelpdesk.service;

import java.io.IOException;

import net.belsavia.ehelpdesk.domain.DatabaseConfig;

public interface DatabaseHandlerService {

    DatabaseConfig uploadJdbcProperties(String properties) throws IOException;

    void updateJdbcProperties(DatabaseConfig config, String encryptKey) throws IOException;

    void ticketCorrection();

    void databaseInit();
}
