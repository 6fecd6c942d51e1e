/*
 * Address operations backed by an AddressDao, with deletion handed to the UserService.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.dao.AddressDao;
import net.belsavia.ehelpdesk.domain.Address;

public class AddressServiceImpl implements AddressService {

    private AddressDao addressDao;
    private UserService userService;

    public void saveAddress(Address address) {
        addressDao.saveAddress(address);
    }

    public boolean deleteAddress(Address address) {
        // A null address, or one without an id, gets false and nothing is called. Otherwise
        // removal goes through userService.removeAddress, not the DAO.
        if (address == null || address.getId() == null) {
            return false;
        }
        userService.removeAddress(address);
        return true;
    }

    public Address getById(int id) {
        return addressDao.getById(id);
    }

    public void setAddressDao(AddressDao addressDao) {
        this.addressDao = addressDao;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }
}
