/*
 * Wraps a list of TicketResolution objects for form binding.
 */
package net.belsavia.ehelpdesk.web.forms;

import javax.validation.Valid;

import net.belsavia.ehelpdesk.domain.TicketResolution;

import org.springframework.util.AutoPopulatingList;

public class ResolutionForm {
    @Valid
    private AutoPopulatingList<TicketResolution> resolutions = new AutoPopulatingList<>(TicketResolution.class);

    public void setResolutions(AutoPopulatingList<TicketResolution> resolutions) {
        this.resolutions = resolutions;
    }

    public AutoPopulatingList<TicketResolution> getResolutions() {
        return resolutions;
    }

    /**
     * Scans the list in order and returns the first resolution whose id equals the argument, or
     * null when none matches or the list is empty.
     */
    public TicketResolution getTicketResolutionById(int id){
        TicketResolution retVal = null;

        for(TicketResolution tr : getResolutions()){
            if(Integer.valueOf(id).equals(tr.getId())){
                retVal = tr;
                break;
            }
        }

        return retVal;        
    }
}
