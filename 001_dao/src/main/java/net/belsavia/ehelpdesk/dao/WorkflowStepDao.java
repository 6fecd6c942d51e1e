/*
 * Declares lookup of a workflow step by id and its deletion.
 */
package net.belsavia.ehelpdesk.dao;

import net.belsavia.ehelpdesk.domain.WorkflowStep;

public interface WorkflowStepDao {
    WorkflowStep getById(Integer id);

    void delete(WorkflowStep step);
}
