/*
 * Loads, saves and deletes workflow step statuses through HibernateTemplate. It also lists the
 * statuses not yet completed and counts the statuses tied to one workflow step.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.WorkflowStepStatusDao;
import net.belsavia.ehelpdesk.domain.WorkflowStep;
import net.belsavia.ehelpdesk.domain.WorkflowStepStatus;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateWorkflowStepStatusDao extends HibernateDaoSupport implements WorkflowStepStatusDao {

    public WorkflowStepStatus getById(Integer id) {
        return getHibernateTemplate().get(WorkflowStepStatus.class, id);
    }

    public void save(WorkflowStepStatus workflowStepStatus) {
        getHibernateTemplate().saveOrUpdate(workflowStepStatus);
    }

    public void delete(WorkflowStepStatus workflowStepStatus) {
        getHibernateTemplate().delete(workflowStepStatus);
    }

    public List<WorkflowStepStatus> getIncompleteSteps() {
        // A status counts as incomplete exactly when completedDate is null, so setting that date
        // and saving removes it from this list.
        return (List<WorkflowStepStatus>) getHibernateTemplate().find("from WorkflowStepStatus w where w.completedDate is null");
    }

    public int getCountByWorkflowStep(WorkflowStep workflowStep) {
        // intResult unwraps the single count row. A result of 0 means no status still refers to
        // the step.
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(wss) from WorkflowStepStatus wss where " +
                "wss.workflowStep = :workflowStep", "workflowStep", workflowStep));
    }
}
