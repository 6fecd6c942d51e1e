/*
 * Declares workstation queries: all of them, by search criteria, by binary or string id, and by
 * primary user.
 */
package net.belsavia.ehelpdesk.dao.zen;

import java.util.List;

import net.belsavia.ehelpdesk.domain.zen.UserPrimaryDeviceInformation;
import net.belsavia.ehelpdesk.domain.zen.Workstation;
import net.belsavia.ehelpdesk.domain.zen.ZenAssetSearch;

public interface WorkstationDao {

    public List<Workstation> getAll();

    public List<Workstation> search(ZenAssetSearch search);

    /**
     * Takes the id as raw bytes, while getByIdString below takes a string form.
     */
    public Workstation getById(byte[] id);

    public Workstation getByIdString(String id);

    public List<Workstation> getByPrimaryUser(String primaryUser);

    /**
     * Resolves workstations from a whole list of primary-device records in one call.
     */
    public List<Workstation> getByUserPrimaryDeviceInformation(List<UserPrimaryDeviceInformation> userPrimaryDeviceInformation);

}
