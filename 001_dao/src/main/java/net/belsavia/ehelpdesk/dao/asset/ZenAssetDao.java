/*
 * Declares storage for ZenAsset records, found by id, by a raw byte workstation id or through a
 * ZenAssetSearch, with listing, save and delete.
 */
package net.belsavia.ehelpdesk.dao.asset;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.ZenAsset;
import net.belsavia.ehelpdesk.domain.zen.ZenAssetSearch;

public interface ZenAssetDao {
	
	public ZenAsset getById(Integer id);
	
	public void save(ZenAsset zenAsset);

    public List<ZenAsset> getAll();

    public void delete(ZenAsset zenAsset);

    public ZenAsset getByWorkstationId(byte[] workstationId);

	public List<ZenAsset> search(ZenAssetSearch zenAssetSearch);

}
