/*
 * Emits SQL Server date-filter fragments for the shared numeric codes, each starting with "AND "
 * so it can follow an existing condition. Relative ranges come from GETDATE(), cast to DATE where
 * whole days are needed, and shifted with DATEADD. For codes 4 to 7 the dates are placed as quoted
 * strings and left to SQL Server's implicit conversion, with no explicit format. A null, zero or
 * unrecognised code returns an empty string.
 */
package net.belsavia.ehelpdesk.dao.hibernate.date;

/**
 * Generates sql for sql server for date comparisons.
 * requires at least sql server 2012
 */
public class SqlServerDateQueryBuilder implements DateQueryBuilder {

    /**
     * Column and count are inserted as given; only the date strings are escaped, and a null count
     * is appended as the text null.
     */
    @Override
    public String buildDateCondition(String col, Integer op, String date1, String date2, Integer lastXValue) {
        StringBuilder sb = new StringBuilder();

        if(op != null && 0 != op){
            // Week bounds rest on DATEPART(WEEKDAY), which follows the session's DATEFIRST
            // setting: with weekday 4 the range runs from three days back to three days ahead.
            // Month start subtracts DAY(GETDATE()) - 1 days, so on the 17th it moves back 16 days
            // to the 1st; code 21 then moves that first day back by the count in months.
            if(1 == op){
                // Today
                sb.append("AND CAST(").append(col).append(" AS DATE) = CAST(GETDATE() AS DATE)");
            } else if(2 == op){
                // This Week
                sb  .append("AND ").append(col)
                    .append(" BETWEEN DATEADD(DAY, 1 - DATEPART(WEEKDAY, GETDATE()), CAST(GETDATE() AS DATE))")
                    .append(" AND DATEADD(DAY, 7 - DATEPART(WEEKDAY, GETDATE()), CAST(GETDATE() AS DATE))");

            } else if(3 == op){
                // This Month
                sb  .append("AND ").append(col)
                    .append(" BETWEEN DATEADD(DAY, 1 - DAY(GETDATE()), CAST(GETDATE() AS DATE))")
                    .append(" AND EOMONTH(GETDATE())");
            } else if(4 == op){
                // On
                sb.append("AND CAST(").append(col).append(" AS DATE) = '").append(escapeLiteral(date1)).append("'");
            } else if(5 == op){
                // Before
                sb.append("AND ").append(col).append(" < '").append(escapeLiteral(date1)).append("'");
            } else if(6 == op){
                // After
                sb.append("AND ").append(col).append(" > '").append(escapeLiteral(date1)).append("'");
            } else if(7 == op){
                // Between
                sb.append("AND ").append(col).append(" BETWEEN '").append(escapeLiteral(date1)).append("' AND '")
                        .append(escapeLiteral(date2)).append("'");
            } else if(8 == op){
                // in the last hours
                sb.append("AND ").append(col).append(" > DATEADD(HOUR, -").append(lastXValue).append(", GETDATE())");
            } else if(17 == op){
                // In the Last Days
                sb.append("AND ").append(col).append(" > DATEADD(DAY, -").append(lastXValue).append(", CAST(GETDATE() AS DATE))");
            } else if(18 == op){
                // In the Last Weeks
                sb.append("AND ").append(col).append(" > DATEADD(WEEK, -").append(lastXValue).append(", CAST(GETDATE() AS DATE))");
            } else if(23 == op){
                // Before the Last Weeks
                sb.append("AND ").append(col).append(" < DATEADD(WEEK, -").append(lastXValue).append(", CAST(GETDATE() AS DATE))");
            } else if(19 == op){
                // In the Last Months
                sb.append("AND ").append(col).append(" > DATEADD(MONTH, -").append(lastXValue).append(", CAST(GETDATE() AS DATE))");
            } else if(20 == op){
                // In the Last Years
                sb.append("AND ").append(col).append(" > DATEADD(YEAR, -").append(lastXValue).append(", CAST(GETDATE() AS DATE))");
            } else if(21 == op){
                // This date last x Month
                sb.append("AND ").append(col).append(" > DATEADD(MONTH, -").append(lastXValue)
                        .append(", DATEADD(DAY, 1 - DAY(GETDATE()), CAST(GETDATE() AS DATE)))");
            } else if(22 == op){
                // This date last x Year
                sb.append("AND ").append(col).append(" > DATEADD(YEAR, -").append(lastXValue)
                        .append(", DATEFROMPARTS(YEAR(GETDATE()),1,1))");
            }
        }

        return sb.toString();
    }

    /**
     * Doubles single quotes for the quoted date literals; null is returned unchanged and appears
     * as 'null'.
     */
    private static String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }
}
