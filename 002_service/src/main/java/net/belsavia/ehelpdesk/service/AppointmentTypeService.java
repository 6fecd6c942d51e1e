/*
 * Declares list, lookup, save and delete operations for AppointmentType objects, with single
 * lookups by Integer id or by name.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.AppointmentType;

public interface AppointmentTypeService {
    List<AppointmentType> getApptTypes();

    AppointmentType getApptTypeById(Integer id);

    AppointmentType getApptTypeByName(String name);

    void saveApptType(AppointmentType apptType);

    void deleteApptType(AppointmentType apptType);
}
