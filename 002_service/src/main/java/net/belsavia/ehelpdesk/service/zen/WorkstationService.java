/*
 * Declares workstation queries: all, by search criteria, by byte-array or string id, by primary
 * user, and by user primary device information records.
 */
package net.belsavia.ehelpdesk.service.zen;

import java.util.List;

import net.belsavia.ehelpdesk.domain.zen.UserPrimaryDeviceInformation;
import net.belsavia.ehelpdesk.domain.zen.Workstation;
import net.belsavia.ehelpdesk.domain.zen.ZenAssetSearch;

public interface WorkstationService {
    List<Workstation> getAll();

    List<Workstation> search(ZenAssetSearch zenAssetSearch);

    Workstation getById(byte[] id);

    Workstation getByIdString(String id);

    List<Workstation> getByPrimaryUser(String primaryUser);

    /**
     * Takes the list type that UserPrimaryDeviceInformationService.getByZuid returns, so the two
     * lookups can be chained.
     */
    List<Workstation> getByUserPrimaryDeviceInformation(List<UserPrimaryDeviceInformation> userPrimaryDeviceInformation);
}
