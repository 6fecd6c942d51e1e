/*
 * A thin pass-through to the ZenAsset DAO for fetching, saving, deleting and searching ZenAsset
 * records, including lookup by a raw byte workstation id.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.util.List;

import net.belsavia.ehelpdesk.dao.asset.ZenAssetDao;
import net.belsavia.ehelpdesk.domain.asset.ZenAsset;
import net.belsavia.ehelpdesk.domain.zen.ZenAssetSearch;

public class ZenAssetServiceImpl implements ZenAssetService {

    private ZenAssetDao zenAssetDao;

    public ZenAsset getById(Integer id) {
        return zenAssetDao.getById(id);
    }

    public void save(ZenAsset zenAsset) {
        zenAssetDao.save(zenAsset);
    }

    public List<ZenAsset> getAll() {
        return zenAssetDao.getAll();
    }

    /**
     * The byte array is handed to the DAO as given; matching on its content is done there.
     */
    public ZenAsset getByWorkstationId(byte[] workstationId) {
        return zenAssetDao.getByWorkstationId(workstationId);
    }

    public void delete(ZenAsset zenAsset) {
        zenAssetDao.delete(zenAsset);
    }

    public List<ZenAsset> search(ZenAssetSearch searchObj) {
        return zenAssetDao.search(searchObj);
    }

    public void setZenAssetDao(ZenAssetDao zenAssetDao) {
        this.zenAssetDao = zenAssetDao;
    }
}
