/*
 * Runs the accounting info migration by calling the processing service in batches of 100 until the
 * record count stops falling. It separately drops the foreign key between assets and accounting
 * info, logging instead of failing if the database refuses.
 */
package net.belsavia.ehelpdesk.service.asset;

import net.belsavia.ehelpdesk.dao.asset.AssetDao;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;

public class AccountingInfoMigrationServiceImpl implements AccountingInfoMigrationService {

    private static final Log log = LogFactory.getLog(AccountingInfoMigrationServiceImpl.class);

    private static final int BATCH_AMOUNT = 100;

    private AssetDao assetDao;
    private AccountingInfoMigrationProcessingService accountingInfoMigrationProcessingService;

    public void convertAllAccountingInfo() {
        int remaining = assetDao.getAccountingInfoCount();
        // Stops once a batch leaves the count no lower than before, for example 250 before and 250
        // after, since further batches would make no progress. The records left are logged as
        // needing no conversion.
        while (remaining > 0) {
            log.info("converting accounting info, remaining = " + remaining);
            accountingInfoMigrationProcessingService.convertAccountInfos(BATCH_AMOUNT);
            int left = assetDao.getAccountingInfoCount();
            if (left >= remaining) {
                log.info(left + " accounting info records need no conversion");
                break;
            }
            remaining = left;
        }
    }

    public void removeAssetAccountingInfoForeignKey() {
        try {
            // A DataAccessException is logged at info level and swallowed, so the caller carries
            // on.
            assetDao.removeAssetAccountingInfoForeignKey();
        } catch (DataAccessException e) {
            log.info("asset accounting info foreign key not removed: " + e.getMessage());
        }
    }

    public void setAssetDao(AssetDao assetDao) {
        this.assetDao = assetDao;
    }

    public void setAccountingInfoMigrationProcessingService(AccountingInfoMigrationProcessingService accountingInfoMigrationProcessingService) {
        this.accountingInfoMigrationProcessingService = accountingInfoMigrationProcessingService;
    }
}
