/*
 * Names a set of SLA rules that can be marked active; addRule attaches a rule and keeps both sides
 * of the relation in step.
 */
package net.belsavia.ehelpdesk.domain.sla;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

@Entity
public class SLAModel {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    private boolean active;

    /**
     * Inverse side: the rule's slaModel column is what gets stored, and persisting, merging or
     * removing the model also reaches its rules.
     */
    @OneToMany(mappedBy = "slaModel", cascade = CascadeType.ALL)
    private Set<Rule> rules = new HashSet<>();

    public SLAModel() {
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

    public void setActive(boolean active) {
        this.active = active;
    }

    public Set<Rule> getRules() {
        return rules;
    }

    /**
     * Sets the owning side first; adding to the set alone would leave the rule's foreign key
     * empty.
     */
    public void addRule(Rule rule) {
        rule.setSlaModel(this);
        rules.add(rule);
    }
}
