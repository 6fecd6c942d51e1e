/*
 * Declares lookup of a workflow step by id and deletion of a step.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.domain.WorkflowStep;

public interface WorkflowStepService {
	WorkflowStep getById(Integer id);
	void delete(WorkflowStep workflowStep);
}
