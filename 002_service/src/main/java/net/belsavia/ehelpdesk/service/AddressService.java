/*
 * Declares save, delete (with a boolean result) and int-id lookup for Address objects.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.domain.Address;

public interface AddressService {
    void saveAddress(Address address);

    boolean deleteAddress(Address address);
    
    Address getById(int id);
}
