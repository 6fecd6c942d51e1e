/*
 * Describes a permission subject by three free-text columns: a model name, a class name and a
 * field name.
 */
package net.belsavia.ehelpdesk.domain.acl;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class PermissionSubject {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String modelName;

    private String modelClass;

    private String modelField;
}
