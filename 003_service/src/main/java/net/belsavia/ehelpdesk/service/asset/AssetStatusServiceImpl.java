/*
 * Looks up, saves and deletes asset statuses through their DAO, and asks the asset DAO which
 * statuses are still in use. deleteAssetStatus checks nothing itself, so keeping in-use statuses
 * out of deletion is up to whoever calls it.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.util.List;

import net.belsavia.ehelpdesk.dao.asset.AssetDao;
import net.belsavia.ehelpdesk.dao.asset.AssetStatusDao;
import net.belsavia.ehelpdesk.domain.asset.AssetStatus;

public class AssetStatusServiceImpl implements AssetStatusService {

    private AssetStatusDao assetStatusDao;
    /**
     * Used only for the in-use list, which is taken from the distinct statuses that assets carry.
     */
    private AssetDao assetDao;

    public AssetStatus getById(Integer id) {
        return assetStatusDao.getById(id);
    }

    public AssetStatus getByName(String name) {
        return assetStatusDao.getByName(name);
    }

    public List<AssetStatus> getAllAssetStatuses() {
        return assetStatusDao.getAllAssetStatuses();
    }

    /**
     * The statuses that assets still carry; these cannot be deleted.
     */
    public List<AssetStatus> getUndeletableStatus() {
        return assetDao.getUniqueStatus();
    }

    public void saveAssetStatus(AssetStatus assetStatus) {
        assetStatusDao.saveAssetStatus(assetStatus);
    }

    public void deleteAssetStatus(AssetStatus assetStatus) {
        assetStatusDao.deleteAssetStatus(assetStatus);
    }

    public void flush() {
        assetStatusDao.flush();
    }

    public void setAssetStatusDao(AssetStatusDao assetStatusDao) {
        this.assetStatusDao = assetStatusDao;
    }

    public void setAssetDao(AssetDao assetDao) {
        this.assetDao = assetDao;
    }
}
