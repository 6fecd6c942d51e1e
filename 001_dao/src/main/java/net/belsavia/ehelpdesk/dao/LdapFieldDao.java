/*
 * Declares persistence for LdapField entries. Entries can be looked up by attribute name or by id,
 * and saved or deleted either singly or as a raw List.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.LdapField;

public interface LdapFieldDao {

    public List<LdapField> getLdapFields();

    public LdapField getLdapFieldByAttributeID(String attributeName);

    public LdapField getLdapFieldById(Integer ldapFieldId);

    public void saveLdapField(LdapField ldapField);

    public void saveLdapFields(List ldapFieldList);

    public void deleteLdapField(LdapField ldapField);

    public void deleteLdapFieldList(List ldapFieldList);

}
