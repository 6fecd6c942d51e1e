/*
 * Runs the back-fill of response, resolution and closed dates over every ticket, then records
 * slaPopulateTicketDatesInitialized as true. The total comes from an empty filter counted as the
 * admin user, and the processing service is called in pages of 100 until that many tickets have
 * been handled.
 */
package net.belsavia.ehelpdesk.service.sla;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.TicketFilterService;
import net.belsavia.ehelpdesk.service.UserService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResponseResolutionDateMigrationServiceImpl implements ResponseResolutionDateMigrationService {

    private final Log log = LogFactory.getLog(this.getClass());

    private TicketFilterService ticketFilterService;
    private UserService userService;
    private ResponseResolutionDateMigrationProcessingService responseResolutionDateMigrationProcessingService;
    private PropertiesService propertiesService;

    public void populateResponseResolutionClosedDates() {
        log.info("populating responsetime and resolutiontime on existing tickets");
        User adminUser = userService.getUserById(User.ADMIN_ID);
        TicketFilter filter = new TicketFilter();
        Integer ticketCount = ticketFilterService.getTicketCount(filter, adminUser);
        int batchSize = 100;

        int processedCount = 0;
        // The offset advances by the number of tickets each page returned, so 250 tickets run at
        // offsets 0, 100 and 200 and stop at 250.
        while(processedCount < ticketCount) {
            int count = responseResolutionDateMigrationProcessingService.processTicketsRequiresNew(filter, processedCount, batchSize);
            if(count <= 0) break;
            processedCount += count;
            log.info("processedCount = " + processedCount + "/" + ticketCount);
        }

        log.info("completed processedCount = " + processedCount);

        // Written only after the loop finishes, so an exception from any page leaves the property
        // unset.
        propertiesService.saveProperties("slaPopulateTicketDatesInitialized", "true");
    }

    public void setTicketFilterService(TicketFilterService ticketFilterService) {
        this.ticketFilterService = ticketFilterService;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    public void setResponseResolutionDateMigrationProcessingService(ResponseResolutionDateMigrationProcessingService responseResolutionDateMigrationProcessingService) {
        this.responseResolutionDateMigrationProcessingService = responseResolutionDateMigrationProcessingService;
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }
}
