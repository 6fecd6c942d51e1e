/*
 * Contract for ZenAsset records: get one by id or by a raw byte[] workstation id, list, save,
 * delete, and search them with a ZenAssetSearch.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.ZenAsset;
import net.belsavia.ehelpdesk.domain.zen.ZenAssetSearch;

public interface ZenAssetService {
    ZenAsset getById(Integer id);
    void save(ZenAsset zenAsset);
    List<ZenAsset> getAll();
    ZenAsset getByWorkstationId(byte[] workstationId);
    void delete(ZenAsset zenAsset);
    List<ZenAsset> search(ZenAssetSearch searchObj);
}
