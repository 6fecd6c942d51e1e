/*
 * Declares a single operation, with no arguments and no result, for populating response,
 * resolution and closed dates.
 */
package net.belsavia.ehelpdesk.service.sla;

public interface ResponseResolutionDateMigrationService {

	void populateResponseResolutionClosedDates();
}
