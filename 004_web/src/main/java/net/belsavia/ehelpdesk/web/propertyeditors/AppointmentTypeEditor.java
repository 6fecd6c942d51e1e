/*
 * Property editor that converts between an AppointmentType and its id text, so form fields can
 * bind to the entity by id.
 */
package net.belsavia.ehelpdesk.web.propertyeditors;

import java.beans.PropertyEditorSupport;

import net.belsavia.ehelpdesk.domain.AppointmentType;
import net.belsavia.ehelpdesk.service.AppointmentTypeService;

public class AppointmentTypeEditor extends PropertyEditorSupport {

    private AppointmentTypeService appointmentTypeService;

    public AppointmentTypeEditor() {
    }

    public AppointmentTypeEditor(AppointmentTypeService appointmentTypeService) {
        this.appointmentTypeService = appointmentTypeService;
    }

    public String getAsText() {
        AppointmentType appointmentType = (AppointmentType) getValue();
        // A null value renders as an empty string; otherwise the id's string form is returned.
        return appointmentType != null ? appointmentType.getId().toString() : "";
    }

    public void setAsText(String s) throws IllegalArgumentException {
        // Blank text is not mapped to null here. new Integer throws NumberFormatException, an
        // IllegalArgumentException, for empty or non-numeric input, and a lookup miss sets
        // whatever the service returns.
        setValue(appointmentTypeService.getApptTypeById(new Integer(s)));
    }
}
