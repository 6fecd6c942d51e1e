/*
 * Pairs one Permission with the PermissionActors row that receives it, with no PermissionScheme
 * attached, unlike PermissionSchemeEntry.
 */
package net.belsavia.ehelpdesk.domain.acl;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

@Entity
public class GlobalPermissionEntry {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Only referenced, not cascaded, so the Permission must already be persisted before this entry
     * is saved.
     */
    @ManyToOne
    @JoinColumn(name = "permission_id")
    private Permission permission;

    /**
     * Cascade ALL saves, merges and deletes the actors row together with this entry, so removing
     * the entry also removes its actors.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "permissionActors_id")
    private PermissionActors permissionActors;

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    public PermissionActors getPermissionActors() {
        return permissionActors;
    }

    public void setPermissionActors(PermissionActors permissionActors) {
        this.permissionActors = permissionActors;
    }
}
