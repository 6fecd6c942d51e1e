package net.belsavia.ehelpdesk.web.validators;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang.StringUtils;
import org.springframework.validation.Validator;

public abstract class BaseValidator implements Validator {

    /**
     * True when the string is one plain email address, e.g. "jsmith@example.com"; a display name
     * ("John <jsmith@example.com>") or a list of addresses is not accepted.
     */
    protected boolean isValidEmailString(String emailString) {
        if (StringUtils.isBlank(emailString)) {
            return false;
        }
        try {
            InternetAddress address = new InternetAddress(emailString, true);
            address.validate();
            return emailString.equals(address.getAddress());
        } catch (AddressException e) {
            return false;
        }
    }
}
