/*
 * Passes reads, saves and deletes of LdapField records straight to an injected LdapFieldDao.
 * Single fields can be looked up by attribute ID or by numeric ID, and save and delete each come
 * in a single-item and a list form.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.dao.LdapFieldDao;
import net.belsavia.ehelpdesk.domain.LdapField;

public class LdapFieldServiceImpl implements LdapFieldService {
    private LdapFieldDao ldapFieldDao;

    public LdapFieldServiceImpl(){};
    
    public List<LdapField> getLdapFields() {
        return ldapFieldDao.getLdapFields();
    }

    /**
     * The lookup key is the attribute ID string, not the numeric database ID used by
     * getLdapFieldById.
     */
    public LdapField getLdapFieldByAttributeID(String fieldName) {
        return ldapFieldDao.getLdapFieldByAttributeID(fieldName);
    }

    public LdapField getLdapFieldById(Integer fieldId) {
        return ldapFieldDao.getLdapFieldById(fieldId);
    }

    public void saveLdapField(LdapField ldapField) {
        ldapFieldDao.saveLdapField(ldapField);
    }

    /**
     * The raw List is passed on without checking its element types; the DAO decides what it
     * accepts.
     */
    public void saveLdapFields(List ldapFieldList) {
        ldapFieldDao.saveLdapFields(ldapFieldList);
    }

    public void deleteLdapField(LdapField ldapField) {
        ldapFieldDao.deleteLdapField(ldapField);
    }

    /**
     * The list is handed to the DAO in one call; the DAO decides how the items are deleted.
     */
    public void deleteLdapFieldList(List list) {
        ldapFieldDao.deleteLdapFieldList(list);
    }

    /**
     * Must be called before any other method, since every method dereferences the DAO.
     */
    public void setLdapFieldDao(LdapFieldDao ldapFieldDao) {
        this.ldapFieldDao = ldapFieldDao;
    }
}
