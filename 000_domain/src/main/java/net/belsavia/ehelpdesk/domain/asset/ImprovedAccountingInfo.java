/*
 * Entity subclass of AccountingInfo that adds no fields or behaviour.
 */
package net.belsavia.ehelpdesk.domain.asset;

import javax.persistence.Entity;

@Entity
public class ImprovedAccountingInfo extends AccountingInfo {

    public ImprovedAccountingInfo() {
    }
}
