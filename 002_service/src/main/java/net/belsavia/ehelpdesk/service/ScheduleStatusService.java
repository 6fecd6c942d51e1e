package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.ScheduleStatus;

public interface ScheduleStatusService {

    public List<ScheduleStatus> getScheduleStatus();

    public ScheduleStatus getScheduleStatusById(Integer id);

    public void saveScheduleStatus(ScheduleStatus scheduleStatus);

    public void deleteScheduleStatus(ScheduleStatus scheduleStatus);

    public List<ScheduleStatus> getScheduleStatusByGroupId(Integer groupId);

    /**
     * Method checkProcesses checks the schedule status tables and
     * performs the required action once the scheduled datetime has
     * been reached.
     * If there are multiple ScheduleStatuses, for the same ticket,
     * that have past times, then the last action will be performed
     * and all past from the ticket's ScheduleStatus table will be
     * removed
     */
    public void checkProcesses();

    public int getCountByGroup(Group group);

    public int getCountByCategory(Category category);

    public int getCountByCategoryOption(CategoryOption categoryOption);
}
