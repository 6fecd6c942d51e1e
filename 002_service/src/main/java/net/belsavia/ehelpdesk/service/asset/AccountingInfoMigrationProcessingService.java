/*
 * Declares a single batched conversion step whose only input is an int batch amount.
 */
package net.belsavia.ehelpdesk.service.asset;

public interface AccountingInfoMigrationProcessingService {

	void convertAccountInfos(int batchAmount);

}
