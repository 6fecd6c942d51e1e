/*
 * Hibernate-backed store for the permission model: permissions tagged by a type string, schemes
 * and their entries, global entries, and the subjects (model class or name plus optional field)
 * that permissions point at. Every call goes through the inherited HibernateTemplate, so the
 * session and transaction come from the surrounding Spring setup. Single-row lookups wrap a list
 * query in DataAccessUtils.singleResult, which gives null for no rows and throws when more than
 * one row matches. List queries order by id, or by subject model name and field, so callers see a
 * stable order.
 */
package net.belsavia.ehelpdesk.dao.acl;

import java.util.List;

import net.belsavia.ehelpdesk.domain.acl.GlobalPermissionEntry;
import net.belsavia.ehelpdesk.domain.acl.Permission;
import net.belsavia.ehelpdesk.domain.acl.PermissionScheme;
import net.belsavia.ehelpdesk.domain.acl.PermissionSchemeEntry;
import net.belsavia.ehelpdesk.domain.acl.PermissionSubject;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class PermissionDaoImpl extends HibernateDaoSupport implements PermissionDao {

    /**
     * Values of Permission.type used in the queries. Global permissions are listed on their own,
     * while group and field permissions together make up what getSchemePermissions returns.
     */
    private static final String TYPE_GLOBAL = "global";
    private static final String TYPE_GROUP = "group";
    private static final String TYPE_FIELD = "field";

    @Override
    public GlobalPermissionEntry getGlobalPermissionEntry(Permission permission) {
        // Assumes at most one entry per permission; a second matching row makes singleResult throw
        // instead of picking one.
        return (GlobalPermissionEntry) DataAccessUtils.singleResult(getHibernateTemplate().findByNamedParam(
                "from GlobalPermissionEntry gpe where gpe.permission = :permission", "permission", permission));
    }

    @Override
    public Permission getPermissionByKey(String key) {
        // Criteria query on the key property; null when no permission has that key.
        DetachedCriteria criteria = DetachedCriteria.forClass(Permission.class)
                .add(Restrictions.eq("key", key));
        return (Permission) DataAccessUtils.singleResult(getHibernateTemplate().findByCriteria(criteria));
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Permission> getGlobalPermissions() {
        return (List<Permission>) getHibernateTemplate().findByNamedParam(
                "from Permission p where p.type = :type order by p.id", "type", TYPE_GLOBAL);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Permission> getSchemePermissions() {
        // The array binds as a collection for the in clause, so group and field permissions come
        // back together in one id-ordered list.
        return (List<Permission>) getHibernateTemplate().findByNamedParam(
                "from Permission p where p.type in (:types) order by p.id", "types", new String[]{TYPE_GROUP, TYPE_FIELD});
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Permission> getFieldPermissionsByModelName(String modelName) {
        // The inner join to the subject keeps only field permissions whose subject has the given
        // model name; a permission with no subject never appears.
        return (List<Permission>) getHibernateTemplate().findByNamedParam(
                "select p from Permission p join p.permissionSubject ps where p.type = :type and ps.modelName = :modelName order by p.id",
                new String[]{"type", "modelName"},
                new Object[]{TYPE_FIELD, modelName});
    }

    @Override
    public void savePermission(Permission permission) {
        // saveOrUpdate inserts a transient entity and updates a persistent or detached one, so the
        // same call serves both create and edit.
        getHibernateTemplate().saveOrUpdate(permission);
    }

    @Override
    public void deletePermission(Permission permission) {
        getHibernateTemplate().delete(permission);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<PermissionScheme> getPermissionSchemes() {
        return (List<PermissionScheme>) getHibernateTemplate().find("from PermissionScheme ps order by ps.id");
    }

    @Override
    public void savePermissionScheme(PermissionScheme permissionScheme) {
        getHibernateTemplate().saveOrUpdate(permissionScheme);
    }

    @Override
    public void deletePermissionScheme(PermissionScheme permissionScheme) {
        // Entries that reference the scheme are removed first, so that no entry is left pointing
        // at the deleted scheme.
        getHibernateTemplate().deleteAll(getHibernateTemplate().findByNamedParam(
                "from PermissionSchemeEntry pse where pse.permissionScheme = :scheme", "scheme", permissionScheme));
        getHibernateTemplate().delete(permissionScheme);
    }

    @Override
    public void saveGlobalPermissionEntry(GlobalPermissionEntry globalPermissionEntry) {
        getHibernateTemplate().saveOrUpdate(globalPermissionEntry);
    }

    @Override
    public void deleteGlobalPermissionEntry(GlobalPermissionEntry globalPermissionEntry) {
        getHibernateTemplate().delete(globalPermissionEntry);
    }

    @Override
    public void savePermissionSchemeEntry(PermissionSchemeEntry permissionSchemeEntry) {
        getHibernateTemplate().saveOrUpdate(permissionSchemeEntry);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<GlobalPermissionEntry> getGlobalPermissionEntries() {
        return (List<GlobalPermissionEntry>) getHibernateTemplate().find("from GlobalPermissionEntry gpe order by gpe.id");
    }

    @Override
    public Permission getPermissionById(Integer id) {
        // Hibernate get returns null for an unknown id rather than throwing.
        return getHibernateTemplate().get(Permission.class, id);
    }

    @Override
    public PermissionScheme getPermissionSchemeById(Integer id) {
        return getHibernateTemplate().get(PermissionScheme.class, id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Permission> getGroupPermissions() {
        return (List<Permission>) getHibernateTemplate().findByNamedParam(
                "from Permission p where p.type = :type order by p.id", "type", TYPE_GROUP);
    }

    @Override
    public PermissionSchemeEntry getPermissionSchemeEntry(PermissionScheme scheme, Permission permission) {
        // One entry is expected per scheme and permission pair; null means the scheme has no entry
        // for that permission.
        return (PermissionSchemeEntry) DataAccessUtils.singleResult(getHibernateTemplate().findByNamedParam(
                "from PermissionSchemeEntry pse where pse.permissionScheme = :scheme and pse.permission = :permission",
                new String[]{"scheme", "permission"},
                new Object[]{scheme, permission}));
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<PermissionSubject> getPermissionSubjects() {
        return (List<PermissionSubject>) getHibernateTemplate().find("from PermissionSubject ps order by ps.modelName, ps.modelField");
    }

    @Override
    public PermissionSubject getPermissionSubjectByModelClass(String s) {
        // The is null test restricts the match to the class-level subject, so a class that also
        // has many field subjects still yields a single result.
        return (PermissionSubject) DataAccessUtils.singleResult(getHibernateTemplate().findByNamedParam(
                "from PermissionSubject ps where ps.modelClass = :modelClass and ps.modelField is null", "modelClass", s));
    }

    @Override
    public PermissionSubject getPermissionSubjectByModelClassAndField(String modelClass, String modelField) {
        // Field-level lookup by class. A null modelField matches nothing here because an =
        // comparison with null is never true, so the class-level row has to be fetched with
        // getPermissionSubjectByModelClass.
        return (PermissionSubject) DataAccessUtils.singleResult(getHibernateTemplate().findByNamedParam(
                "from PermissionSubject ps where ps.modelClass = :modelClass and ps.modelField = :modelField",
                new String[]{"modelClass", "modelField"},
                new Object[]{modelClass, modelField}));
    }

    @Override
    public PermissionSubject getPermissionSubjectByModelNameAndField(String modelName, String modelField) {
        // Same field-level lookup, but keyed by model name, the same property
        // getFieldPermissionsByModelName filters on.
        return (PermissionSubject) DataAccessUtils.singleResult(getHibernateTemplate().findByNamedParam(
                "from PermissionSubject ps where ps.modelName = :modelName and ps.modelField = :modelField",
                new String[]{"modelName", "modelField"},
                new Object[]{modelName, modelField}));
    }

    @Override
    public void savePermissionSubject(PermissionSubject subject) {
        getHibernateTemplate().saveOrUpdate(subject);
    }
}
