/*
 * Reads, saves and deletes Attachment records through Spring's Hibernate template; getById returns
 * null for an unknown id and save inserts or updates depending on the identifier.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import net.belsavia.ehelpdesk.dao.AttachmentDao;
import net.belsavia.ehelpdesk.domain.Attachment;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateAttachmentDao extends HibernateDaoSupport implements AttachmentDao {

	public Attachment getById(Integer attachmentId) {
		return getHibernateTemplate().get(Attachment.class, attachmentId);
	}
	
	public void delete(Attachment attachment){
		getHibernateTemplate().delete(attachment);
	}

	public void save(Attachment attachment) {
		getHibernateTemplate().saveOrUpdate(attachment);		
	}


}
