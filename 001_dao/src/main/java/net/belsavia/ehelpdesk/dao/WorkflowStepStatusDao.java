/*
 * Declares workflow step status storage: lookup, saving, deleting, listing incomplete steps and
 * counting statuses per step.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.WorkflowStep;
import net.belsavia.ehelpdesk.domain.WorkflowStepStatus;

public interface WorkflowStepStatusDao {
    WorkflowStepStatus getById(Integer id);

    void save(WorkflowStepStatus stepStatus);

    void delete(WorkflowStepStatus stepStatus);

    List<WorkflowStepStatus> getIncompleteSteps();

    /**
     * Returns a primitive int count of statuses for one workflow step.
     */
    int getCountByWorkflowStep(WorkflowStep workflowStep);
}
