/*
 * Records a completion time against a WorkflowStep, which it references through the
 * workflowStep_id column.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class WorkflowStepStatus {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "workflowStep_id")
    private WorkflowStep workflowStep;

    /**
     * Stored with both the date and the time of day, and left null unless a value is set.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date completedDate;
}
