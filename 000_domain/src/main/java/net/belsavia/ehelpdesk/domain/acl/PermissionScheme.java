/*
 * Named grouping that PermissionSchemeEntry rows point to; the name is a plain column with no
 * uniqueness constraint.
 */
package net.belsavia.ehelpdesk.domain.acl;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class PermissionScheme {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
