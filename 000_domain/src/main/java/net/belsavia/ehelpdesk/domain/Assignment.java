/*
 * JPA entity linking a UserRoleGroup to a combination of location, group, category and category
 * option. Each link is a many-to-one reference stored in its own foreign-key column. None of the
 * references is declared non-optional here, so any of them may be null. How a partial combination
 * is read is up to the code that loads these rows.
 */
package net.belsavia.ehelpdesk.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
public class Assignment {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "userRoleGroup_id")
    private UserRoleGroup userRoleGroup;

    @ManyToOne
    @JoinColumn(name = "location_id")
    private Location location;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @ManyToOne
    @JoinColumn(name = "category_id")
    private Category category;

    @ManyToOne
    @JoinColumn(name = "categoryOption_id")
    private CategoryOption categoryOption;

    public Assignment() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public UserRoleGroup getUserRoleGroup() {
        return userRoleGroup;
    }

    public void setUserRoleGroup(UserRoleGroup userRoleGroup) {
        this.userRoleGroup = userRoleGroup;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public CategoryOption getCategoryOption() {
        return categoryOption;
    }

    public void setCategoryOption(CategoryOption categoryOption) {
        this.categoryOption = categoryOption;
    }
}
