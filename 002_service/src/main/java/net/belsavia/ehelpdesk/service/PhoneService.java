/*
 * Declares save, delete with a boolean result, int-id lookup and full listing for Phone records.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Phone;

public interface PhoneService {
    void savePhone(Phone phone);

    boolean deletePhone(Phone phone);

    Phone getById(int id);

    List<Phone> getAll();
}
