/*
 * Persists a named asset list view for a user, with a private flag and the order of columns to
 * show. The column names live in their own table, AssetFilter_columnOrder, one row per entry,
 * keyed by the filter id.
 */
package net.belsavia.ehelpdesk.domain.asset;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OrderColumn;

import net.belsavia.ehelpdesk.domain.User;

@Entity
public class AssetFilter {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    @ManyToOne
    @JoinColumn(name = "user_id")
    private User user;

    /**
     * Wrapper type, so it may be null as well as true or false.
     */
    private Boolean privateFilter;

    /**
     * The position column stores each array index, so the names come back in the order they were
     * saved. For example, {"name","status"} is stored as rows at position 0 and 1.
     */
    @ElementCollection
    @CollectionTable(name = "AssetFilter_columnOrder", joinColumns = @JoinColumn(name = "assetFilter_id"))
    @OrderColumn(name = "position")
    @Column(name = "columnName")
    private String[] columnOrder;

    public AssetFilter() {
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

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Boolean getPrivateFilter() {
        return privateFilter;
    }

    public void setPrivateFilter(Boolean privateFilter) {
        this.privateFilter = privateFilter;
    }

    public String[] getColumnOrder() {
        return columnOrder;
    }

    public void setColumnOrder(String[] columnOrder) {
        this.columnOrder = columnOrder;
    }
}
