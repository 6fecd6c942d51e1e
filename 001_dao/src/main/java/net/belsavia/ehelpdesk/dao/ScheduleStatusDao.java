/*
 * Declares persistence for ScheduleStatus entities, plus int counts of statuses for a Group, a
 * Category or a CategoryOption.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.ScheduleStatus;

public interface ScheduleStatusDao {
	public List<ScheduleStatus> getScheduleStatus();

	public ScheduleStatus getScheduleStatusById(Integer scheduleStatusId);

	public void saveScheduleStatus(ScheduleStatus scheduleStatus);

	public void deleteScheduleStatus(ScheduleStatus scheduleStatus);

    /**
     * Lists statuses for a group by its Integer id, whereas getCountByGroup takes the Group
     * object.
     */
    public List<ScheduleStatus> getScheduleStatusByGroupId(Integer groupId);

    public int getCountByGroup(Group group);

    public int getCountByCategory(Category category);

    /**
     * Counting by CategoryOption completes the Group, Category and CategoryOption levels.
     */
    public int getCountByCategoryOption(CategoryOption catOpt);
}
