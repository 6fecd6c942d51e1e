/*
 * Produces Oracle date-filter fragments for the same numeric codes as the other builders, each
 * beginning with "AND " for appending to an existing WHERE clause. Relative ranges are derived
 * from SYSDATE using TRUNC, day arithmetic and ADD_MONTHS. Fixed dates are quoted and parsed with
 * TO_DATE in YYYY-MM-DD form. A null, zero or unmatched code gives an empty string.
 */
package net.belsavia.ehelpdesk.dao.hibernate.date;

public class OracleDateQueryBuilder implements DateQueryBuilder {

    /**
     * Years are turned into months in Java with lastXValue * 12, so codes 20 and 22 with a null
     * count throw NullPointerException on unboxing, while other codes append the text null.
     */
    @Override
    public String buildDateCondition(String col, Integer op, String date1, String date2, Integer lastXValue) {
        StringBuilder sb = new StringBuilder();

        if(op != null && 0 != op){
            // Week start is TRUNC(SYSDATE, 'IW'), the ISO Monday, so this week runs Monday to
            // Sunday, unlike the MySQL builder. Day and week offsets are plain subtraction, e.g.
            // code 18 with count 2 gives TRUNC(SYSDATE) - (7 * 2), fourteen days before today's
            // midnight.
            if(1 == op){
                // Today
                sb.append("AND TRUNC(").append(col).append(") = TRUNC(SYSDATE)");
            } else if(2 == op){
                // This Week
                sb.append("AND ").append(col).append(" BETWEEN TRUNC(SYSDATE, 'IW') AND TRUNC(SYSDATE, 'IW') + 6");
            } else if(3 == op){
                // This Month
                sb.append("AND ").append(col).append(" BETWEEN TRUNC(SYSDATE, 'MM') AND LAST_DAY(SYSDATE)");
            } else if(4 == op){
                // On
                sb.append("AND TRUNC(").append(col).append(") = TO_DATE('").append(escapeLiteral(date1)).append("','YYYY-MM-DD')");
            } else if(5 == op){
                // Before
                sb.append("AND ").append(col).append(" < TO_DATE('").append(escapeLiteral(date1)).append("','YYYY-MM-DD')");
            } else if(6 == op){
                // After
                sb.append("AND ").append(col).append(" > TO_DATE('").append(escapeLiteral(date1)).append("','YYYY-MM-DD')");
            } else if(7 == op){
                // Between
                sb.append("AND ").append(col).append(" BETWEEN TO_DATE('").append(escapeLiteral(date1)).append("','YYYY-MM-DD') ")
                        .append("AND TO_DATE('").append(escapeLiteral(date2)).append("','YYYY-MM-DD')");
            } else if(8 == op){
                // in the last hours
                sb.append("AND ").append(col).append(" > SYSDATE - INTERVAL '").append(lastXValue).append("' HOUR");
            } else if(17 == op){
                // In the Last Days
                sb.append("AND ").append(col).append(" > TRUNC(SYSDATE) - ").append(lastXValue);
            } else if(18 == op){
                // In the Last Weeks
                sb.append("AND ").append(col).append(" > TRUNC(SYSDATE) - (7 * ").append(lastXValue).append(")");
            } else if(23 == op){
                // Before the Last Weeks
                sb.append("AND ").append(col).append(" < TRUNC(SYSDATE) - (7 * ").append(lastXValue).append(")");
            } else if(19 == op){
                // In the Last Months
                sb.append("AND ").append(col).append(" > ADD_MONTHS(TRUNC(SYSDATE), -").append(lastXValue).append(")");
            } else if(20 == op){
                // In the Last Years
                sb.append("AND ").append(col).append(" > ADD_MONTHS(TRUNC(SYSDATE), -").append(lastXValue * 12).append(")");
            } else if(21 == op){
                // This date last x Month
                sb.append("AND ").append(col).append(" > ADD_MONTHS(TRUNC(SYSDATE, 'MM'), -").append(lastXValue).append(")");
            } else if(22 == op){
                // This date last x Year
                sb.append("AND ").append(col).append(" > ADD_MONTHS(TRUNC(SYSDATE, 'YYYY'), -").append(lastXValue * 12).append(")");
            }
        }

        return sb.toString();
    }

    /**
     * Only single quotes are doubled, since Oracle string literals give backslash no special
     * meaning; null passes through and becomes 'null' in the SQL.
     */
    private static String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }
}
