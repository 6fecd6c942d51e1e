/*
 * Group administration over GroupDao that keeps the records linked to a group consistent. Saving a
 * group makes sure it has a ticket-pool UserRoleGroup. deleteGroup removes the group's categories,
 * assignments and user-role-group links before the group row itself. deleteGroupIfUnused first
 * asks groupCanBeDeleted, which counts references through five other services, and deletes only
 * when every count is zero. All DAOs and services are injected through the setters at the end.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.common.utils.GroupSearch;
import net.belsavia.ehelpdesk.dao.AssignmentDao;
import net.belsavia.ehelpdesk.dao.CategoryDao;
import net.belsavia.ehelpdesk.dao.CustomSurveyDao;
import net.belsavia.ehelpdesk.dao.GroupDao;
import net.belsavia.ehelpdesk.dao.UserRoleGroupDao;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.service.asset.AssetService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GroupServiceImpl implements GroupService {

    private static final Log log = LogFactory.getLog(GroupServiceImpl.class);

    /**
     * The DAOs and services below are set through setters and used without null checks, so each
     * must be injected before the methods that use it run.
     */
    private GroupDao groupDao;
    private UserRoleGroupDao userRoleGroupDao;
    private CategoryDao categoryDao;
    private AssignmentDao assignmentDao;
    private CustomSurveyDao customSurveyDao;
    private TicketService ticketService;
    private KnowledgeBaseService knowledgeBaseService;
    private TemplateMasterService templateMasterService;
    private EmailToTicketConfigService emailToTicketConfigService;
    private AssetService assetService;

    public List<Group> getGroups() {
        return groupDao.getGroups();
    }

    public Group getGroupById(Integer id) {
        return groupDao.getGroupById(id);
    }

    public List<Group> getGroupsByTechId(Integer userId) {
        return groupDao.getGroupsByTechId(userId);
    }

    public List<Group> getGroupsByManagerId(Integer userId) {
        return groupDao.getGroupsByManagerId(userId);
    }

    public void saveGroup(Group group) {
        groupDao.saveGroup(group);
        // This runs after saveGroup because the lookup is by the group's id. The pool, a
        // UserRoleGroup with only its group set, is created only when none exists, so saving the
        // same group again adds no second pool.
        if (userRoleGroupDao.getTicketPoolByGroupId(group.getId()) == null) {
            UserRoleGroup ticketPool = new UserRoleGroup();
            ticketPool.setGroup(group);
            userRoleGroupDao.saveUserRoleGroup(ticketPool);
        }
    }

    public void deleteGroup(Group group) {
        // Dependent rows go first and the group row last, so no category, assignment or
        // user-role-group is left pointing at a deleted group.
        for (Category category : categoryDao.getAllCategoriesByGroup(group)) {
            categoryDao.deleteCategory(category);
        }
        assignmentDao.deleteList(assignmentDao.getByGroup(group));
        for (UserRoleGroup userRoleGroup : userRoleGroupDao.getUserRoleGroupByGroupId(group.getId())) {
            userRoleGroupDao.deleteUserRoleGroup(userRoleGroup);
        }
        groupDao.deleteGroup(group);
    }

    public List<Group> searchGroup(GroupSearch groupSearch) {
        return groupDao.searchGroup(groupSearch);
    }

    public boolean hasDuplicateGroupName(Group group) {
        return groupDao.hasDuplicateGroupName(group);
    }

    public Group getGroupByName(String name) {
        return groupDao.getGroupByName(name);
    }

    public Integer getGroupCount() {
        return groupDao.getGroupCount();
    }

    public List<Group> getGroupsByAssetTrackerType(String assetTrackerTypeName) {
        return groupDao.getGroupsByAssetTrackerType(assetTrackerTypeName);
    }

    public void flush() {
        groupDao.flush();
    }

    public List<Group> getAllGroups() {
        return groupDao.getAllGroups();
    }

    public boolean deleteGroupIfUnused(Group group) {
        // The group is left untouched and false is returned while anything still refers to it.
        if (!groupCanBeDeleted(group)) {
            log.info("group " + group.getId() + " is in use and cannot be deleted");
            return false;
        }
        deleteGroup(group);
        return true;
    }

    public boolean groupCanBeDeleted(Group group) {
        // The && chain stops at the first non-zero count, checking tickets, knowledge base
        // articles, templates, email-to-ticket configs and assets in turn. Categories, assignments
        // and user-role-groups are not counted because deleteGroup removes them itself.
        return ticketService.getTicketCountByGroupId(group.getId()) == 0
                && knowledgeBaseService.getCountByGroup(group) == 0
                && templateMasterService.getCountByGroup(group) == 0
                && emailToTicketConfigService.getCountByGroup(group) == 0
                && assetService.getCountByGroup(group) == 0;
    }

    public void disableGroupwiseIntegrationForAllGroups() {
        for (Group group : groupDao.getAllGroups()) {
            // Only groups whose flag is actually switched off are saved again.
            if (group.isGroupwiseIntegration()) {
                group.setGroupwiseIntegration(false);
                groupDao.saveGroup(group);
            }
        }
    }

    public List<Group> getGroupsByUserIdViaUserRoleGroup(Integer userId) {
        return groupDao.getGroupsByUserIdViaUserRoleGroup(userId);
    }

    public boolean hasCustomSurveys(int id) {
        // True when the DAO finds a custom survey for the group id, whatever its content.
        return customSurveyDao.findByGroupId(id) != null;
    }

    public void setGroupDao(GroupDao groupDao) {
        this.groupDao = groupDao;
    }

    public void setUserRoleGroupDao(UserRoleGroupDao userRoleGroupDao) {
        this.userRoleGroupDao = userRoleGroupDao;
    }

    public void setCategoryDao(CategoryDao categoryDao) {
        this.categoryDao = categoryDao;
    }

    public void setAssignmentDao(AssignmentDao assignmentDao) {
        this.assignmentDao = assignmentDao;
    }

    public void setCustomSurveyDao(CustomSurveyDao customSurveyDao) {
        this.customSurveyDao = customSurveyDao;
    }

    public void setTicketService(TicketService ticketService) {
        this.ticketService = ticketService;
    }

    public void setKnowledgeBaseService(KnowledgeBaseService knowledgeBaseService) {
        this.knowledgeBaseService = knowledgeBaseService;
    }

    public void setTemplateMasterService(TemplateMasterService templateMasterService) {
        this.templateMasterService = templateMasterService;
    }

    public void setEmailToTicketConfigService(EmailToTicketConfigService emailToTicketConfigService) {
        this.emailToTicketConfigService = emailToTicketConfigService;
    }

    public void setAssetService(AssetService assetService) {
        this.assetService = assetService;
    }
}
