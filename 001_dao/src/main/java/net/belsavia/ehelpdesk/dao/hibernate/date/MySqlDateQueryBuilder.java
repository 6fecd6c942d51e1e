/*
 * Builds MySQL WHERE-clause fragments for date filters. The caller passes a column expression, a
 * numeric filter code, up to two date strings and a count, and gets back text starting with "AND "
 * to append after an existing condition. Relative ranges are computed on the server from CURDATE()
 * or NOW(). Fixed dates are escaped, quoted and parsed by STR_TO_DATE as year-month-day.
 */
package net.belsavia.ehelpdesk.dao.hibernate.date;

public class MySqlDateQueryBuilder implements DateQueryBuilder{
    /**
     * Column and count are inserted as given, and only the date strings go through escapeLiteral;
     * a null count is appended as the text null.
     */
    @Override
    public String buildDateCondition(String col, Integer op, String date1, String date2, Integer lastXValue){
        StringBuilder sb = new StringBuilder();

        // A null or zero code, or any code not matched below such as 9 to 16, yields an empty
        // string, which leaves the caller's query unfiltered by date.
        if(op != null && 0 != op){
            // Codes are matched exactly; e.g. code 17 with column t.created and count 3 gives AND
            // t.created > DATE_SUB(CURDATE(), INTERVAL 3 DAY). Week bounds use DAYOFWEEK, where
            // Sunday is 1: on a Wednesday (4) the start is three days back and the end six days
            // after that. The month end takes its day from LAST_DAY, so in a 30-day month the
            // upper bound is the 30th.
            if(1 == op){
                // Today
                sb.append("AND DATE(").append(col).append(") = CURDATE()");
            } else if(2 == op){
                // This Week
                sb.append("AND ").append(col).append(" BETWEEN DATE_SUB(CURDATE(), INTERVAL (DAYOFWEEK(CURDATE()) - 1) DAY)")
                        .append(" AND DATE_ADD(DATE_SUB(CURDATE(), INTERVAL (DAYOFWEEK(CURDATE()) - 1) DAY), INTERVAL 6 DAY)");
            } else if(3 == op){
                // This Month
                sb.append("AND ").append(col).append(" BETWEEN DATE_FORMAT(CURDATE(),'%Y-%m-01')")
                        .append(" AND DATE_FORMAT(CURDATE(), CONCAT('%Y-%m-', DAY(LAST_DAY(CURDATE()))))");
            } else if(4 == op){
                // On
                sb.append("AND DATE(").append(col).append(") = STR_TO_DATE('").append(escapeLiteral(date1)).append("','%Y-%m-%d')");
            } else if(5 == op){
                // Before
                sb.append("AND ").append(col).append(" < STR_TO_DATE('").append(escapeLiteral(date1)).append("','%Y-%m-%d')");
            } else if(6 == op){
                // After
                sb.append("AND ").append(col).append(" > STR_TO_DATE('").append(escapeLiteral(date1)).append("','%Y-%m-%d')");
            } else if(7 == op){
                // Between
                sb.append("AND ").append(col).append(" BETWEEN STR_TO_DATE('").append(escapeLiteral(date1)).append("','%Y-%m-%d')")
                        .append(" AND STR_TO_DATE('").append(escapeLiteral(date2)).append("','%Y-%m-%d')");
            } else if(8 == op){
                // in the last hours
                sb.append("AND ").append(col).append(" > DATE_SUB(NOW(), INTERVAL ")
                        .append(lastXValue).append(" HOUR)");
            } else if(17 == op){
                // In the Last Days
                sb.append("AND ").append(col).append(" > DATE_SUB(CURDATE(), INTERVAL ").append(lastXValue)
                        .append(" DAY)");
            } else if(18 == op){
                // In the Last Weeks
                sb.append("AND ").append(col).append(" > DATE_SUB(CURDATE(), INTERVAL ").append(lastXValue)
                        .append(" WEEK)");
            } else if(23 == op){
                // Before the Last Weeks
                sb.append("AND ").append(col).append(" < DATE_SUB(CURDATE(), INTERVAL ").append(lastXValue)
                        .append(" WEEK)");
            } else if(19 == op){
                // In the Last Months
                sb.append("AND ").append(col).append(" > DATE_SUB(CURDATE(), INTERVAL ").append(lastXValue)
                        .append(" MONTH)");
            } else if(20 == op){
                // In the Last Years
                sb.append("AND ").append(col).append(" > DATE_SUB(CURDATE(), INTERVAL ").append(lastXValue)
                        .append(" YEAR)");
            } else if(21 == op){
                // This date last x Month
                sb.append("AND ").append(col).append(" > DATE_SUB(DATE_FORMAT(CURDATE(), '%Y-%m-01'),")
                        .append(" INTERVAL ").append(lastXValue).append(" MONTH)");
            } else if(22 == op){
                // This date last x Year
                sb.append("AND ").append(col).append(" > DATE_SUB(DATE_FORMAT(CURDATE(), '%Y-01-01'),")
                        .append(" INTERVAL ").append(lastXValue).append(" YEAR)");
            }
        }

        return sb.toString();
    }

    /**
     * Doubles backslashes, which MySQL treats as escapes inside string literals by default, and
     * doubles single quotes, so a'b becomes a''b; null is returned unchanged and ends up as the
     * literal 'null'.
     */
    private static String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
