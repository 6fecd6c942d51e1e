/*
 * Persistent category that belongs to a Group through the group_id column and owns a list of
 * CategoryOption rows sorted by name. Every new instance starts active.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
public class Category {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    private boolean active = true;

    /**
     * This is the inverse side of CategoryOption.category, so only CategoryOption writes the
     * category_id key. Adding an option to this list saves nothing until that option's setCategory
     * is called. Jackson skips the list, because CategoryOption.category is serialized and would
     * otherwise lead back here and recurse. There is no setter, so callers work on the returned
     * list directly.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "category")
    @OrderBy("name")
    private List<CategoryOption> categoryOptionsList = new ArrayList<CategoryOption>();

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

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public List<CategoryOption> getCategoryOptionsList() {
        return categoryOptionsList;
    }
}
