/*
 * Persistent record that pairs a group, a category and a category option by raw integer ids, not
 * by entity relations. It declares no accessors.
 */
package net.belsavia.ehelpdesk.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class CustomSurvey {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private Integer groupId;

    private Integer categoryId;

    private Integer categoryOptionId;
}
