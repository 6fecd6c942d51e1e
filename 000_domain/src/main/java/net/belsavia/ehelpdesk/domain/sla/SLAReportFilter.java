/*
 * Unstored holder for the same parameters as SLAReport, with no id, name or owner.
 */
package net.belsavia.ehelpdesk.domain.sla;

public class SLAReportFilter extends SLAReportParams {

    public SLAReportFilter() {
    }
}
