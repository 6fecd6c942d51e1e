/*
 * Carries the contacts found by an address-book lookup, plus the code and message inherited from
 * Result; the list starts empty, not null.
 */
package net.belsavia.ehelpdesk.common.collaboration;

import java.util.ArrayList;
import java.util.List;

public class AddressBookContactsResult extends Result {

    private List<NameAndEmail> contacts = new ArrayList<NameAndEmail>();

    public AddressBookContactsResult() {
    }

    public List<NameAndEmail> getContacts() {
        return contacts;
    }

    public void setContacts(List<NameAndEmail> contacts) {
        this.contacts = contacts;
    }
}
