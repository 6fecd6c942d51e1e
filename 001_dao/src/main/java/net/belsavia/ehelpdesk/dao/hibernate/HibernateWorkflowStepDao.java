/*
 * Loads workflow steps by primary key and deletes them through HibernateTemplate. getById gives
 * null when no step has the id.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import net.belsavia.ehelpdesk.dao.WorkflowStepDao;
import net.belsavia.ehelpdesk.domain.WorkflowStep;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateWorkflowStepDao extends HibernateDaoSupport implements WorkflowStepDao {

    public WorkflowStep getById(Integer workflowStepId) {
        return getHibernateTemplate().get(WorkflowStep.class, workflowStepId);
    }

    public void delete(WorkflowStep ws) {
        getHibernateTemplate().delete(ws);
    }
}
