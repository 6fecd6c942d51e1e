/*
 * Declares workflow step status storage, a count of statuses per workflow step, and
 * checkForCompletedSteps, which takes no arguments and returns nothing.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.domain.WorkflowStep;
import net.belsavia.ehelpdesk.domain.WorkflowStepStatus;

public interface WorkflowStepStatusService {
	WorkflowStepStatus getById(Integer id);
	void save(WorkflowStepStatus workflowStepStatus);
	void delete(WorkflowStepStatus workflowStepStatus);
	int getCountByWorkflowStep(WorkflowStep workflowStep);
	void checkForCompletedSteps();
}
