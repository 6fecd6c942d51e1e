/*
 * Declares save, delete, flush, lookup by int id and a full listing for Phone entities.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Phone;

public interface PhoneDao {

    public void savePhone(Phone phone);

    public void deletePhone(Phone phone);

    public void flush();

    public Phone getById(int i);

    public List<Phone> getAll();
}
