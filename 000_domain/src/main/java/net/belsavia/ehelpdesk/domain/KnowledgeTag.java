/*
 * Persistent single tag string attached to one KnowledgeBase article, and read back as text
 * through KnowledgeBase.getTags.
 */
package net.belsavia.ehelpdesk.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
public class KnowledgeTag {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String value;

    /**
     * Owning side of the article link through knowledgeBase_id, so it must be set for the tag to
     * be saved with its article. It is hidden from JSON so that an article serialized with its
     * tags does not recurse back into itself.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "knowledgeBase_id")
    private KnowledgeBase knowledgeBase;

    public KnowledgeTag() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public KnowledgeBase getKnowledgeBase() {
        return knowledgeBase;
    }

    public void setKnowledgeBase(KnowledgeBase knowledgeBase) {
        this.knowledgeBase = knowledgeBase;
    }
}
