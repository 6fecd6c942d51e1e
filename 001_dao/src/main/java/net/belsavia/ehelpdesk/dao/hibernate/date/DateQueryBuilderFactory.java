/*
 * Picks the date-condition builder by exact match on the JDBC driver class name; any other name,
 * including null, falls back to the MySQL builder.
 */
package net.belsavia.ehelpdesk.dao.hibernate.date;

public class DateQueryBuilderFactory {

    public static DateQueryBuilder getBuilder(String driverClassName) {
        if ("com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(driverClassName)) {
            return new SqlServerDateQueryBuilder();
        } else if ("oracle.jdbc.OracleDriver".equals(driverClassName)) {
            return new OracleDateQueryBuilder();
        } else {
            return new MySqlDateQueryBuilder();
        }
    }
}
