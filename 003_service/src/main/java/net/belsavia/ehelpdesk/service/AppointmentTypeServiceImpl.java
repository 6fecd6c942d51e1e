/*
 * Appointment type operations, each passed unchanged to the AppointmentTypeDao. The DAO arrives
 * only through setAppointmentTypeDao, so it must be set before any other method is called, or they
 * fail with a NullPointerException.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.dao.AppointmentTypeDao;
import net.belsavia.ehelpdesk.domain.AppointmentType;

public class AppointmentTypeServiceImpl implements AppointmentTypeService {

    private AppointmentTypeDao appointmentTypeDao;

    public List<AppointmentType> getApptTypes() {
        return appointmentTypeDao.getApptTypes();
    }

    public AppointmentType getApptTypeById(Integer id) {
        return appointmentTypeDao.getApptTypeById(id);
    }

    public AppointmentType getApptTypeByName(String name) {
        return appointmentTypeDao.getApptTypeByName(name);
    }

    /**
     * Saving and deleting are left to the DAO, with no checks here.
     */
    public void saveApptType(AppointmentType apptType) {
        appointmentTypeDao.saveApptType(apptType);
    }

    public void deleteApptType(AppointmentType apptType) {
        appointmentTypeDao.deleteApptType(apptType);
    }

    public void setAppointmentTypeDao(AppointmentTypeDao appointmentTypeDao) {
        this.appointmentTypeDao = appointmentTypeDao;
    }
}
