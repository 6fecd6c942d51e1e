/*
 * Passes phone saves and lookups straight to the phone DAO and routes deletion through the user
 * service; both are injected by setters.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.dao.PhoneDao;
import net.belsavia.ehelpdesk.domain.Phone;

public class PhoneServiceImpl implements PhoneService {

    private PhoneDao phoneDao;
    private UserService userService;

    public void savePhone(Phone phone) {
        phoneDao.savePhone(phone);
    }

    /**
     * A null phone or one never saved (no id) yields false and nothing changes; otherwise the user
     * service removes it and true is returned.
     */
    public boolean deletePhone(Phone phone) {
        if (phone == null || phone.getId() == null) {
            return false;
        }
        userService.removePhone(phone);
        return true;
    }

    public Phone getById(int id) {
        return phoneDao.getById(id);
    }

    public List<Phone> getAll() {
        return phoneDao.getAll();
    }

    public void setPhoneDao(PhoneDao phoneDao) {
        this.phoneDao = phoneDao;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }
}
