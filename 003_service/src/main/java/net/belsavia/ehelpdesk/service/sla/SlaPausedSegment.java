/*
 * Plain holder for one paused stretch between start and end.
 */
package net.belsavia.ehelpdesk.service.sla;

import java.util.Date;

class SlaPausedSegment {
    public Date start;
    public Date end;
}
