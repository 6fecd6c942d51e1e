/*
 * Reads roles by id, name or user, lists fixed subsets of roles by id, and inserts new roles.
 * initDao turns on query caching for the template, so the list queries here can be served from
 * Hibernate's query cache when that cache is enabled.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.RoleDao;
import net.belsavia.ehelpdesk.domain.Role;

import org.hibernate.Session;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateRoleDao extends HibernateDaoSupport implements RoleDao {

	/**
	 * HibernateDaoSupport calls this once after its properties are set, so the flag applies to
	 * every later query through this template.
	 */
	protected void initDao() throws Exception {
		getHibernateTemplate().setCacheQueries(true);
	}

	public Role getRoleById(Integer roleId) {
		return getHibernateTemplate().get(Role.class, roleId);
	}

    public Role getRoleByName(String roleName) {
		List l = getHibernateTemplate().findByNamedParam("select r from Role as r" +
				" where r.name=:roleName", "roleName", roleName);
		// No match gives null; otherwise the first row is returned.
		if(l.size() > 0)
			return (Role) l.get(0);
		else
			return null;
	}

	public List<Role> getNonAdminRoles() {
    	// Excludes the role with id 1; ascending id order keeps the list stable between calls.
    	List l = getHibernateTemplate().find("select r from Role as r" +
    			" where r.id != 1 order by r.id asc");
		return l;
    }

    public void saveOnly(Role groupMember) {
    	// save inserts only, and the session bound to the current thread must already exist.
    	Session session = getHibernateTemplate().getSessionFactory().getCurrentSession();
    	session.save(groupMember);
    }

    public List<Role> getGroupRoles() {
        Integer[] groupRoleIds = new Integer[]{Role.ROLE_TECHNICIAN_ID,
                Role.ROLE_MANAGER_ID,
                Role.ROLE_MEMBER_ID,
                Role.ROLE_WFPARTICIPANT_ID};
        // The Integer array is bound as a parameter list, so the in clause matches exactly these
        // four role ids.
        List<Role> roles = (List<Role>) getHibernateTemplate().findByNamedParam("select r from Role r where r.id in :groupRoleIds",
                "groupRoleIds", groupRoleIds);
		return roles;
    }

    public List<Role> getRoles() {
        return (List<Role>) getHibernateTemplate().find("select r from Role as r order by r.id asc");
    }

    public List<Role> getMngAndTechRoles() {
        // Excludes ids 1 and 4, ordered by id.
        return (List<Role>) getHibernateTemplate().find("select r from Role as r" +
    			" where r.id != 1 and r.id != 4 order by r.id asc");
    }

    public List<Role> getRolesByUserId(Integer userId) {
        // distinct removes repeats when a user has more than one active UserRole row for the same
        // role; inactive rows are ignored.
        List<Role> roles = (List<Role>) getHibernateTemplate().findByNamedParam("select distinct r from Role as r, UserRole as ur" +
                " where r.id = ur.role.id and ur.user.id = :userId and ur.active = true",
                new String[]{"userId"},
                new Object[]{userId});
		return roles;
    }
}
