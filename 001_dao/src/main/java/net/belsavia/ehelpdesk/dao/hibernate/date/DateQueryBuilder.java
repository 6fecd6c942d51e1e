/*
 * Contract turning a date-filter code and its arguments into a database-specific SQL condition.
 */
package net.belsavia.ehelpdesk.dao.hibernate.date;

@FunctionalInterface
public interface DateQueryBuilder {
    String buildDateCondition(String dateCol, Integer dateComparator, String startDate, String endDate, Integer lastXValue);
}
