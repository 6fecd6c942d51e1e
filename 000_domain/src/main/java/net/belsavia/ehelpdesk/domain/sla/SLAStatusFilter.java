/*
 * Unstored pair of dates bounding an SLA status query; either may be null, and nothing here checks
 * that the start comes before the end.
 */
package net.belsavia.ehelpdesk.domain.sla;

import java.util.Date;

public class SLAStatusFilter {

    private Date fromDate;

    private Date endDate;

    public SLAStatusFilter() {
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
