/*
 * Declares two operations with no arguments and no result: a full conversion and a foreign key
 * removal.
 */
package net.belsavia.ehelpdesk.service.asset;

public interface AccountingInfoMigrationService {

	void convertAllAccountingInfo();
	void removeAssetAccountingInfoForeignKey();

}
