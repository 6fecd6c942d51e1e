/*
 * Computes deadlines and elapsed time that count only minutes inside a calendar's working hours,
 * and passes calendar storage straight through to the DAO. adjustToBusinessHours is the core step:
 * it pushes a Calendar forward to the next moment that isWorkingDateTime accepts, using the
 * weekday flags, the holiday schedules and start and end times parsed from "H:mm" strings. Both
 * time calculations clear seconds and milliseconds, then walk one business day at a time, calling
 * that adjustment after each day.
 */
package net.belsavia.ehelpdesk.service.sla;

import java.util.Calendar;
import java.util.List;

import net.belsavia.ehelpdesk.dao.sla.BusinsessHoursDao;
import net.belsavia.ehelpdesk.domain.sla.BusinessHoursCalendar;
import net.belsavia.ehelpdesk.domain.sla.Holiday;
import net.belsavia.ehelpdesk.domain.sla.HolidaySchedule;

import org.apache.commons.lang.time.DateUtils;

public class BusinessHoursServiceImpl implements BusinessHoursService {

	/**
	 * Divisor that turns a millisecond difference into minutes (60000); integer division drops any
	 * remainder.
	 */
	public static final int MILLIS_IN_MINUTE = 1000 * 60;

	/**
	 * Injected through setBusinessHoursDao; the lookup, save and delete methods only delegate to
	 * it.
	 */
	private BusinsessHoursDao businessHoursDao;

	public List<BusinessHoursCalendar> getAllCalendars() {
		return businessHoursDao.getAllCalendars();
	}

	public void save(BusinessHoursCalendar calendar) {
		businessHoursDao.save(calendar);
	}

	public BusinessHoursCalendar getById(Integer id) {
		return businessHoursDao.getById(id);
	}

	/**
	 * Moves givenDateTime forward in place by addTimeMins minutes of business time. Example with
	 * 08:00-17:00 hours: Monday 16:00 plus 120 gives diffMins 60, so it moves to 17:00 with 60
	 * left, is pushed to Tuesday 08:00 and ends at Tuesday 09:00. Zero or negative minutes skip
	 * the loop, so only the first adjustment happens.
	 */
	public void addBusinessTime(Calendar givenDateTime, int addTimeMins, BusinessHoursCalendar businessHoursCalendar) {
		// clear seconds
		givenDateTime.clear(Calendar.SECOND);
		// clear millis
		givenDateTime.clear(Calendar.MILLISECOND);

		adjustToBusinessHours(givenDateTime, businessHoursCalendar);

		// add addTimeMin to givenDateTime
		while (addTimeMins > 0) {

            System.out.println("addTimeMins = " + addTimeMins);

			int[] endHourAndMinute = parseBusinessHourAndMinute(businessHoursCalendar.getEndTime());
			int endHour = endHourAndMinute[0];
			int endMinute = endHourAndMinute[1];

			Calendar businessEndTime = Calendar.getInstance();

			businessEndTime.setTime(givenDateTime.getTime());
			businessEndTime.set(Calendar.HOUR_OF_DAY, endHour);
			businessEndTime.set(Calendar.MINUTE, endMinute);
			businessEndTime.clear(Calendar.SECOND);
			businessEndTime.clear(Calendar.MILLISECOND);

			int diffMins = (int)((businessEndTime.getTimeInMillis() - givenDateTime.getTimeInMillis())/MILLIS_IN_MINUTE);

			// Strictly less: when the remainder equals diffMins, the else branch lands on the
			// closing time, which counts as outside hours, so the result becomes the next business
			// day's opening rather than the closing minute.
			if (addTimeMins < diffMins) {
				// remaining time fits before the end of the business day: add it and exit the loop
				givenDateTime.add(Calendar.MINUTE, addTimeMins);
				break;
			} else {
				// remaining time runs past the end of the business day:
				//  	add diffMins to givenDateTime
                //      subtract diffMins from addTimeMins
                //      business date correction for addTimeMins
                givenDateTime.add(Calendar.MINUTE, diffMins);
                addTimeMins -= diffMins;
                // Closing time is outside business hours, so this jumps to the next working day's
                // opening before the next pass.
                adjustToBusinessHours(givenDateTime, businessHoursCalendar);
            }
        }

	}

	/**
	 * Counts business minutes between two instants without changing the callers' Calendars, which
	 * are cloned first. Both ends are adjusted, so time after closing or on non-working days is
	 * not counted. Each pass adds the minutes from start to that day's closing and moves start to
	 * the next opening; the last step adds the same-day gap. With 08:00-17:00, Monday 16:00 to
	 * Tuesday 09:30 gives 60 plus 90, so 150.
	 */
	@Override
	public int getElapsedBusinessTimeInMins(Calendar startDateTimeOrig, Calendar endDateTimeOrig,
					BusinessHoursCalendar businessHoursCalendar) {
		// look at startDateTime and check if it is within business hours and days
		// when checking or changing dates use startDateTime variable
		// get mins elapsed on current business day of startDateTIme
        Calendar startDateTime = (Calendar) startDateTimeOrig.clone();
        startDateTime.clear(Calendar.SECOND);
        startDateTime.clear(Calendar.MILLISECOND);

        Calendar endDateTime = (Calendar) endDateTimeOrig.clone();
		endDateTime.clear(Calendar.SECOND);
		endDateTime.clear(Calendar.MILLISECOND);

		adjustToBusinessHours(startDateTime, businessHoursCalendar);
		adjustToBusinessHours(endDateTime, businessHoursCalendar);

		int[] endHourAndMinute = parseBusinessHourAndMinute(businessHoursCalendar.getEndTime());
		int endHour = endHourAndMinute[0];
		int endMinute = endHourAndMinute[1];

		int mins = 0;

		// The loop only moves start forward, so it stops once start reaches the day of end; end is
		// expected not to be earlier than start.
		while (!DateUtils.isSameDay(startDateTime, endDateTime)) {
			Calendar bizEndTemp = Calendar.getInstance();

			bizEndTemp.setTime(startDateTime.getTime());
			bizEndTemp.set(Calendar.HOUR_OF_DAY, endHour);
			bizEndTemp.set(Calendar.MINUTE, endMinute);
			bizEndTemp.clear(Calendar.SECOND);
			bizEndTemp.clear(Calendar.MILLISECOND);

            mins += (int) (bizEndTemp.getTimeInMillis() - startDateTime.getTimeInMillis()) / MILLIS_IN_MINUTE;
			
			// This overload parses the start time itself; the following adjustment then skips
			// non-working days and holidays.
			addDayAndSetStartTime(startDateTime, businessHoursCalendar);
			adjustToBusinessHours(startDateTime, businessHoursCalendar);
		}

        mins += (int) (endDateTime.getTimeInMillis() - startDateTime.getTimeInMillis()) / MILLIS_IN_MINUTE;

		return mins;
	}

	public void delete(BusinessHoursCalendar bhc) {
		businessHoursDao.delete(bhc);
	}



	/**
	 * Pushes givenDateTime forward in place to the nearest business minute, leaving it alone if
	 * already inside. A non-working day or a time after closing moves to the next day's opening; a
	 * time before opening moves to that day's opening. The final check recurses one day per call,
	 * so with Monday-Friday hours, Friday 18:00 becomes Saturday, then Sunday, then Monday at
	 * opening.
	 */
	public void adjustToBusinessHours(Calendar givenDateTime, BusinessHoursCalendar businessHoursCalendar) {
		if (isWorkingDateTime(givenDateTime, businessHoursCalendar)) {
			return;
		}

		int[] startHourAndMinute = parseBusinessHourAndMinute(businessHoursCalendar.getStartTime());
		int startHour = startHourAndMinute[0];
		int startMinute = startHourAndMinute[1];

		boolean businessDay = isWorkingDay(givenDateTime, businessHoursCalendar);
		// if businessDate == false... add day and update givenDateTime to start time
		if (!businessDay) {
			addDayAndSetStartTime(givenDateTime, startHourAndMinute);
		} else {

			// if isBeforeStartTime(givenDateTime, businessHoursCalendar) update givenDateTime to start time
			boolean beforeStartTime = isBeforeStartTime(givenDateTime, businessHoursCalendar);
			if (beforeStartTime) {
				givenDateTime.set(Calendar.HOUR_OF_DAY, startHour);
				givenDateTime.set(Calendar.MINUTE, startMinute);
			} else {

				boolean afterEndTime = isAfterEndTime(givenDateTime, businessHoursCalendar);

				if (afterEndTime) {
					addDayAndSetStartTime(givenDateTime, startHourAndMinute);
				}
			}
		}

		// check it here again for non-business day, date spanning to multiple days
		if (!isWorkingDateTime(givenDateTime, businessHoursCalendar)) {
			// run again
			adjustToBusinessHours(givenDateTime, businessHoursCalendar);
		}
	}

	/**
	 * True only on a working, non-holiday day with the time in [start, end): with 08:00-17:00,
	 * 08:00 and 16:59 qualify but 17:00 does not.
	 */
	public boolean isWorkingDateTime(Calendar givenDateTime, BusinessHoursCalendar businessHoursCalendar) {
		boolean workingDay = isWorkingDay(givenDateTime, businessHoursCalendar);
		if (!workingDay) {
			return false;
		}

		boolean beforeStartTime = isBeforeStartTime(givenDateTime, businessHoursCalendar);
		if (beforeStartTime) {
			return false;
		}

		boolean afterEndTime = isAfterEndTime(givenDateTime, businessHoursCalendar);
		if (afterEndTime) {
			return false;
		}

		return true;
	}

	/**
	 * Reads the calendar's flag for the weekday and consults the holiday schedules only when that
	 * flag is set.
	 */
	private boolean isWorkingDay(Calendar givenDateTime, BusinessHoursCalendar businessHoursCalendar) {
		// check if dateTime is a working day
		boolean workingDay = false;
		int dayOfWeek = givenDateTime.get(Calendar.DAY_OF_WEEK);

		switch(dayOfWeek) {
			case Calendar.SUNDAY:
				if (businessHoursCalendar.getSunday()) workingDay = true;
				break;
			case Calendar.MONDAY:
				if (businessHoursCalendar.getMonday()) workingDay = true;
				break;
			case Calendar.TUESDAY:
				if (businessHoursCalendar.getTuesday()) workingDay = true;
				break;
			case Calendar.WEDNESDAY:
				if (businessHoursCalendar.getWednesday()) workingDay = true;
				break;
			case Calendar.THURSDAY:
				if (businessHoursCalendar.getThursday()) workingDay = true;
				break;
			case Calendar.FRIDAY:
				if (businessHoursCalendar.getFriday()) workingDay = true;
				break;
			case Calendar.SATURDAY:
				if (businessHoursCalendar.getSaturday()) workingDay = true;
				break;
			default:
				break;
		}

		// if it is a working day, check if not holiday
		if (workingDay) {
			if (isHoliday(givenDateTime, businessHoursCalendar)) {
				workingDay = false;
			}
		}

		return workingDay;
	}

	private boolean isBeforeStartTime(Calendar givenDateTime, BusinessHoursCalendar businessHoursCalendar) {
		boolean beforeStartTime = false;

		// get startHour, startMinute
		int[] startHourAndMinute = parseBusinessHourAndMinute(businessHoursCalendar.getStartTime());
		int startHour = startHourAndMinute[0];
		int startMinute = startHourAndMinute[1];

		// get given time
		int hourOfDay = givenDateTime.get(Calendar.HOUR_OF_DAY);
		int minute = givenDateTime.get(Calendar.MINUTE);

		// compare given time with start time
		if (hourOfDay < startHour) {
			beforeStartTime = true;
        } else {
            if (hourOfDay == startHour && minute < startMinute) {
                beforeStartTime = true;
            }
        }
		
		return beforeStartTime;
	}

	/**
	 * Uses >= on the end minute, so the closing minute itself already counts as after hours.
	 */
	private boolean isAfterEndTime(Calendar givenDateTime, BusinessHoursCalendar businessHoursCalendar) {
		boolean afterEndTime = false;

		int hourOfDay = givenDateTime.get(Calendar.HOUR_OF_DAY);
		int minute = givenDateTime.get(Calendar.MINUTE);

		int[] endHourAndMinute = parseBusinessHourAndMinute(businessHoursCalendar.getEndTime());
		int endHour = endHourAndMinute[0];
		int endMinute = endHourAndMinute[1];

		if (hourOfDay > endHour) {
			afterEndTime = true;
        } else {
            if (hourOfDay == endHour && minute >= endMinute) {
                afterEndTime = true;
            }
        }
		
		return afterEndTime;
	}

	/**
	 * Adding to DAY_OF_MONTH rolls over month and year ends; only hour and minute are set, so
	 * seconds and milliseconds stay as the caller left them.
	 */
	private void addDayAndSetStartTime(final Calendar givenDateTime, BusinessHoursCalendar businessHoursCalendar) {
		int[] startHourAndMinute = parseBusinessHourAndMinute(businessHoursCalendar.getStartTime());
		givenDateTime.add(Calendar.DAY_OF_MONTH, 1);		
		givenDateTime.set(Calendar.HOUR_OF_DAY, startHourAndMinute[0]);
		givenDateTime.set(Calendar.MINUTE, startHourAndMinute[1]);
	}

	private void addDayAndSetStartTime(final Calendar givenDateTime, int[] startHourAndMinute) {
		givenDateTime.add(Calendar.DAY_OF_MONTH, 1);		
		givenDateTime.set(Calendar.HOUR_OF_DAY, startHourAndMinute[0]);
		givenDateTime.set(Calendar.MINUTE, startHourAndMinute[1]);
	}

	/**
	 * Splits an "H:mm" string on the colon into {hour, minute}, e.g. "8:30" gives {8, 30}. A
	 * string without a colon throws ArrayIndexOutOfBoundsException and a non-numeric part
	 * NumberFormatException.
	 */
	private int[] parseBusinessHourAndMinute(String startEndTime) {
		int[] hourAndMinute = new int[2];

		// get start hour and start minute
		String[] tokens = startEndTime.split(":");
		hourAndMinute[0] = Integer.valueOf(tokens[0]);
		hourAndMinute[1] = Integer.valueOf(tokens[1]);
		return hourAndMinute;
	}

	/**
	 * Reduces the date to midnight and checks only the first holiday schedule whose year equals
	 * the date's year. A holiday matches on its start day, on its end day, or strictly between the
	 * start and end timestamps: a 24-26 December range matches the 25th by the in-between test and
	 * the 26th by the end-day test.
	 */
	public boolean isHoliday(Calendar givenDateTime, BusinessHoursCalendar businessHoursCalendar) {
		boolean holiday = false;
		// copy given date into a temp Calendar
		Calendar tempGivenDate = Calendar.getInstance();
		tempGivenDate.setTime(givenDateTime.getTime());

		//set all to 0 as we are dealing with date only
		tempGivenDate.set(Calendar.HOUR_OF_DAY, 0);
        tempGivenDate.set(Calendar.MINUTE, 0);
        tempGivenDate.set(Calendar.SECOND, 0);
        tempGivenDate.set(Calendar.MILLISECOND, 0);
        
		// for each Holday Schedule, getting the matching one with same year
		HolidaySchedule holidaySchedule = null;
		int givenYear = tempGivenDate.get(Calendar.YEAR);
		for (HolidaySchedule sched : businessHoursCalendar.getHolidaySchedules()) {
			if (sched.getScheduleYear().equals(givenYear)) {
				holidaySchedule = sched;
				break;
			}
		}

		// for each Holiday in schdedule
		if (holidaySchedule != null) {
			for (Holiday hol : holidaySchedule.getHolidays()) {
				Calendar calHolidayDate = Calendar.getInstance();
				calHolidayDate.setTime(hol.getHolidayDate());
				// compare holidaydate with given date...
				// if same date retrun true
				if (isSameDay(tempGivenDate, calHolidayDate)) {
					holiday = true;
					break;
				}
				// if not check to see if it is inside the range
				// (if Holiday date end is not null)
				if (hol.getHolidayDateEnd() != null) {
					Calendar calHolidayDateEnd = Calendar.getInstance();

					calHolidayDateEnd.setTime(hol.getHolidayDateEnd());

					if ((tempGivenDate.after(calHolidayDate) && tempGivenDate.before(calHolidayDateEnd)) || (isSameDay(tempGivenDate, calHolidayDateEnd))) {
						holiday = true;
						break;
					}
				}
			}
		}
		return holiday;
	}

	/**
	 * Same day when era, year and day of year agree, ignoring time of day; a null argument throws
	 * IllegalArgumentException.
	 */
	private boolean isSameDay(Calendar cal1, Calendar cal2) {
        if(cal1 == null || cal2 == null){
            throw new IllegalArgumentException("The dates must not be null");
        }
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                          cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                          cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

	public void setBusinessHoursDao(BusinsessHoursDao businessHoursDao) {
		this.businessHoursDao = businessHoursDao;
	}
}
