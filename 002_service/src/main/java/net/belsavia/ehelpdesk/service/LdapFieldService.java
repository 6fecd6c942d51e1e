/*
 * Declares list, lookup by id or attribute id, save and delete for LdapField records. The list
 * save and delete variants take a raw List.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.LdapField;

public interface LdapFieldService {
    List<LdapField> getLdapFields();

    LdapField getLdapFieldByAttributeID(String attributeId);

    LdapField getLdapFieldById(Integer ldapFieldId);

    void saveLdapField(LdapField ldapField);

    void saveLdapFields(List ldapFieldList);

    void deleteLdapField(LdapField ldapField);

    void deleteLdapFieldList(List ldapFields);
}
