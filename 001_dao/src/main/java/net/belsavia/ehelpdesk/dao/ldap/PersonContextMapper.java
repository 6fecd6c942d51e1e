/*
 * Mapping reads the dn, a display name and a person flag for every entry. The extra attribute map
 * is filled from a field list that is loaded through ldapFieldDao and then kept for the life of
 * the mapper. The dao and the username attribute arrive through setters after construction. The
 * dao must be set before the first entry of search type 1 is mapped.
 */
package net.belsavia.ehelpdesk.dao.ldap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.dao.LdapFieldDao;
import net.belsavia.ehelpdesk.dao.util.LdapQueryUtil;
import net.belsavia.ehelpdesk.domain.LdapField;
import net.belsavia.ehelpdesk.domain.LdapUser;

import org.apache.commons.lang.StringUtils;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.AbstractContextMapper;

/**
 * Maps a directory entry to an {@link LdapUser}. A search type of 1 looks up a person (login,
 * synchronization, user search) and also reads the attributes configured as {@link LdapField}s;
 * any other search type browses the directory and maps the entry's name and kind only.
 */
public class PersonContextMapper extends AbstractContextMapper<LdapUser> {

    private final int searchType;
    private LdapFieldDao ldapFieldDao;
    private String usernameAttribute;
    /**
     * Filled on first use and never reloaded, so fields changed later are seen only by a new
     * mapper.
     */
    private List<LdapField> ldapFields;

    public PersonContextMapper(int searchType) {
        this.searchType = searchType;
    }

    @Override
    protected LdapUser doMapFromContext(DirContextOperations ctx) {
        LdapUser ldapUser = new LdapUser();
        ldapUser.setDn(ctx.getDn().toString());
        ldapUser.setCn(getName(ctx));
        ldapUser.setPerson(isPerson(ctx));

        if (searchType == 1) {
            ldapUser.setGivenName(ctx.getStringAttribute("givenName"));
            ldapUser.setSn(ctx.getStringAttribute("sn"));
            ldapUser.setMail(ctx.getStringAttribute("mail"));

            // Only attributes present on the entry go into the map, so a missing attribute is
            // absent instead of mapped to null.
            Map<String, String> attributes = new HashMap<String, String>();
            for (LdapField ldapField : getLdapFields()) {
                String value = ctx.getStringAttribute(ldapField.getName());
                if (value != null) {
                    attributes.put(ldapField.getName(), value);
                }
            }
            ldapUser.setAttributes(attributes);
        }
        return ldapUser;
    }

    private String getName(DirContextOperations ctx) {
        // A blank configured attribute falls back to the shared default, and a set one is trimmed.
        // If the entry lacks that attribute, cn and then ou are tried; the result is null when all
        // of them are missing.
        String attribute = StringUtils.isBlank(usernameAttribute)
                ? LdapQueryUtil.DEFAULT_USERNAME_ATTRIBUTE : usernameAttribute.trim();
        String name = ctx.getStringAttribute(attribute);
        if (name == null) {
            name = ctx.getStringAttribute("cn");
        }
        if (name == null) {
            name = ctx.getStringAttribute("ou");
        }
        return name;
    }

    private boolean isPerson(DirContextOperations ctx) {
        // True when any objectClass value equals person, ignoring case. An entry with no
        // objectClass attribute is not a person.
        String[] objectClasses = ctx.getStringAttributes("objectClass");
        if (objectClasses != null) {
            for (String objectClass : objectClasses) {
                if ("person".equalsIgnoreCase(objectClass)) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<LdapField> getLdapFields() {
        if (ldapFields == null) {
            ldapFields = ldapFieldDao.getLdapFields();
        }
        return ldapFields;
    }

    public void setLdapFieldDao(LdapFieldDao ldapFieldDao) {
        this.ldapFieldDao = ldapFieldDao;
    }

    public void setUsernameAttribute(String usernameAttribute) {
        this.usernameAttribute = usernameAttribute;
    }
}
