/*
 * Converts one batch of accounting info records into the improved kind. Each plain record read is
 * copied into a new improved record, which is saved. The originals are then deleted together, and
 * the session is flushed.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.util.ArrayList;
import java.util.List;

import net.belsavia.ehelpdesk.dao.asset.AssetDao;
import net.belsavia.ehelpdesk.domain.asset.AccountingInfo;
import net.belsavia.ehelpdesk.domain.asset.ImprovedAccountingInfo;

import org.springframework.beans.BeanUtils;

public class AccountingInfoMigrationProcessingServiceImpl implements AccountingInfoMigrationProcessingService {

    private AssetDao assetDao;

    public void convertAccountInfos(int batchAmount) {
        List<AccountingInfo> converted = new ArrayList<AccountingInfo>();
        // Reads from offset 0 on every batch, because converted rows are deleted. Improved records
        // found in the batch are skipped and stay where they are.
        for (AccountingInfo accountingInfo : assetDao.getAllAccountingInfo(0, batchAmount)) {
            if (accountingInfo instanceof ImprovedAccountingInfo) {
                continue;
            }
            ImprovedAccountingInfo improved = new ImprovedAccountingInfo();
            // Leaving out id keeps the copy from carrying the source record's identity.
            BeanUtils.copyProperties(accountingInfo, improved, "id");
            assetDao.saveOrUpdate(improved);
            converted.add(accountingInfo);
        }
        if (!converted.isEmpty()) {
            assetDao.deleteAccountingInfoList(converted);
        }
        assetDao.flush();
    }

    public void setAssetDao(AssetDao assetDao) {
        this.assetDao = assetDao;
    }
}
