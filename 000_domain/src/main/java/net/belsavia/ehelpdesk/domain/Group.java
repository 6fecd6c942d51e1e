/*
 * Persistent group with a name, an optional SLAModel link through slaModel_id, and an integration
 * flag. Category, CustomField, EmailToTicketConfig and KnowledgeBase in this package refer to it
 * by group_id.
 */
package net.belsavia.ehelpdesk.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import net.belsavia.ehelpdesk.domain.sla.SLAModel;

@Entity
public class Group {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    /**
     * Many groups may share one SLAModel. The join column is nullable, so a group without a model
     * returns null here.
     */
    @ManyToOne
    @JoinColumn(name = "slaModel_id")
    private SLAModel slaModel;

    private boolean groupwiseIntegration;

    public Group() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SLAModel getSlaModel() {
        return slaModel;
    }

    public void setSlaModel(SLAModel slaModel) {
        this.slaModel = slaModel;
    }

    public boolean isGroupwiseIntegration() {
        return groupwiseIntegration;
    }

    public void setGroupwiseIntegration(boolean groupwiseIntegration) {
        this.groupwiseIntegration = groupwiseIntegration;
    }
}
