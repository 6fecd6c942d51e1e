/*
 * Property editor that converts between a SecurityLevel and its id text through
 * SecurityLevelService, which is required at construction because there is no other way to set it.
 */
package net.belsavia.ehelpdesk.web.propertyeditors;

import java.beans.PropertyEditorSupport;

import net.belsavia.ehelpdesk.domain.acl.SecurityLevel;
import net.belsavia.ehelpdesk.service.acl.SecurityLevelService;

import org.apache.commons.lang.StringUtils;

public class SecurityLevelEditor extends PropertyEditorSupport {

    private SecurityLevelService securityLevelService;


    public SecurityLevelEditor(SecurityLevelService securityLevelService) {
        this.securityLevelService = securityLevelService;
    }

    public String getAsText(){
        SecurityLevel s = (SecurityLevel)this.getValue();
        return s == null? "" : s.getId().toString();
    }

    public void setAsText(String s) throws IllegalArgumentException {
        // Blank input such as "" or "  " clears the value to null, while "3" is looked up with
        // findById(3). Text that is not an integer throws NumberFormatException.
        if(StringUtils.isNotBlank(s)) {
            setValue(securityLevelService.findById(new Integer(s)));
        } else {
            setValue(null);
        }
    }
}
