/*
 * Declares reads of AppointmentType entities as a full list, by Integer id or by name, plus save
 * and delete.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.AppointmentType;

public interface AppointmentTypeDao {

    List<AppointmentType> getApptTypes();

    AppointmentType getApptTypeById(Integer apptTypeId);

    AppointmentType getApptTypeByName(String name);

    void saveApptType(AppointmentType apptType);

    void deleteApptType(AppointmentType apptType);

}
