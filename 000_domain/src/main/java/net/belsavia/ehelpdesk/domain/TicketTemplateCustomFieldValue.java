/*
 * JPA entity storing one custom field's value for a ticket template, linking the template and the
 * field through ticketTemplate_id and customField_id. The value is kept as a string with a column
 * length of 4000, so any conversion to another type happens outside this class.
 */
package net.belsavia.ehelpdesk.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
public class TicketTemplateCustomFieldValue {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Neither link cascades, so the template and the custom field must already be persistent when
     * the value is saved.
     */
    @ManyToOne
    @JoinColumn(name = "ticketTemplate_id")
    private TicketTemplate ticketTemplate;

    @ManyToOne
    @JoinColumn(name = "customField_id")
    private CustomField customField;

    @Column(length = 4000)
    private String fieldValue;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public TicketTemplate getTicketTemplate() {
        return ticketTemplate;
    }

    public void setTicketTemplate(TicketTemplate ticketTemplate) {
        this.ticketTemplate = ticketTemplate;
    }

    public CustomField getCustomField() {
        return customField;
    }

    public void setCustomField(CustomField customField) {
        this.customField = customField;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }
}
