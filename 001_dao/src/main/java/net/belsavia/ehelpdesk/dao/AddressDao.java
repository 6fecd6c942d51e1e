/*
 * Declares save, delete, flush and lookup by int id for Address entities.
 */
package net.belsavia.ehelpdesk.dao;

import net.belsavia.ehelpdesk.domain.Address;

public interface AddressDao {

    void saveAddress(Address address);

    void deleteAddress(Address address);

    void flush();

    Address getById(int i);
}
