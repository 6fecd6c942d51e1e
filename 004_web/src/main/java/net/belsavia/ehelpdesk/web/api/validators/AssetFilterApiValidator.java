/*
 * Runs the inherited asset filter validation unchanged; validate only forwards to the parent and
 * adds no API-specific rules.
 */
package net.belsavia.ehelpdesk.web.api.validators;

import net.belsavia.ehelpdesk.web.validators.asset.AssetFilterValidator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class AssetFilterApiValidator extends AssetFilterValidator {
    @Override
    public void validate(Object o, Errors errors) {
        super.validate(o, errors);
    }
}
