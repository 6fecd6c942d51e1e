/*
 * Adds filter restrictions to a Hibernate Criteria from numeric operator codes. addStringCriteria
 * turns parallel arrays of values and codes into an OR group of positive matches and an AND group
 * of negative matches, letting null values through when only negative tests exist. addDateCriteria
 * turns one code into a date range relative to now or to yyyy-MM-dd strings read by parseDate. The
 * only state is a logger, so one instance can serve many criteria.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class HibernateCriteriaAdditioner {
	private final Log log = LogFactory.getLog(HibernateTicketFilterDao.class);
	
	public HibernateCriteriaAdditioner() {
	}

	/**
	 * When operators is non-empty it must be at least as long as values, or indexing throws; when
	 * null or empty, every value uses code 9. Codes other than 9, 10, 13, 14, 15 and 16 are
	 * skipped silently.
	 */
	public void addStringCriteria(Criteria criteria, String propertyName,
								  String[] values, Integer[] operators) {
		Disjunction disj = Restrictions.disjunction();
		Conjunction notConj = Restrictions.conjunction();
		boolean hasDisj = false;
		boolean hasConj = false;

		for(int i=0; i<values.length; i++) {
			String value = values[i];
			//Tickets that are not assigned to anyone don't have an assignee (eg: this won't return any results)
			//in HQL: ass.username != null works, ass.username != 'Joe' will never return a null username
			Integer operator = 9;
			if(operators!=null && operators.length!=0)
				operator=operators[i];

			// Codes 9, 13, 15 and 16 join the OR group (equal, and case-insensitive contains,
			// starts-with, ends-with); codes 10 and 14 join the AND group as not-equal and
			// not-contains.
			if(operator.equals( (9))){
				disj.add(Restrictions.eq(propertyName, value));
				hasDisj = true;
			} else if(operator.equals((10))){
				notConj.add(Restrictions.ne(propertyName, value));
				hasConj = true;
			} else if(operator.equals((13))){
				disj.add(Restrictions.ilike(propertyName, value, MatchMode.ANYWHERE));
				hasDisj = true;
			} else if(operator.equals((14))){
				notConj.add(Restrictions.not(Restrictions.ilike(propertyName, value, MatchMode.ANYWHERE)));
				hasConj = true;
			} else if(operator.equals( (15))){
				disj.add(Restrictions.ilike(propertyName, value, MatchMode.START));
				hasDisj = true;
			} else if(operator.equals( (16))){
				disj.add(Restrictions.ilike(propertyName, value, MatchMode.END));
				hasDisj = true;
			}

		}
		// The OR group is added even when empty; an empty Hibernate junction renders as an
		// always-true condition, so it then restricts nothing.
		criteria.add(disj);

		// SQL comparisons with null are never true, so with only negative tests nulls are let in
		// explicitly: values {"Joe"} with codes {10} become (prop is null or prop <> 'Joe'). With
		// any positive test the negatives are ANDed plainly: {"a","b"} with {9,10} gives (prop =
		// 'a') and (prop <> 'b').
		if(!hasDisj && hasConj){
			Disjunction isNullDisj = Restrictions.disjunction();
			isNullDisj.add(Restrictions.isNull(propertyName));
			isNullDisj.add(notConj);
			criteria.add(isNullDisj);
		} else {
			criteria.add(notConj);
		}
	}

	/**
	 * Code null or 0 adds nothing. now is read once and is the inclusive upper bound of every
	 * rolling window. lastXValue is unboxed for codes 8, 17 to 20 and 23, so it must be non-null
	 * there; date2 is read only by code 7.
	 */
	public void addDateCriteria(Criteria criteria, String propertyName,
								Integer dateOperator, String date1, String date2, Integer lastXValue) {
		if (dateOperator != null) {
			Date now = Calendar.getInstance().getTime();
			if(!dateOperator.equals((0))){
				// Code 1: from today's midnight up to, not including, tomorrow's midnight.
				if(dateOperator.equals((1))){
					Date todayStart = new Date();
					todayStart = DateUtils.truncate(todayStart, Calendar.DATE);
					criteria.add(Restrictions.ge(propertyName, todayStart));

					Date end = DateUtils.addDays(todayStart, 1);
					criteria.add(Restrictions.lt(propertyName, end));
				} else if (dateOperator.equals((2))){
					// Code 2: from midnight on the current week's first day, per the default
					// locale, to seven days later, exclusive.
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
					Date weekStart = calendar.getTime();
					weekStart = DateUtils.truncate(weekStart, Calendar.DATE);
					criteria.add(Restrictions.ge(propertyName, weekStart));

					calendar.add(Calendar.DATE, 7);
					Date weekEnd = calendar.getTime();
					weekEnd = DateUtils.truncate(weekEnd, Calendar.DATE);
					criteria.add(Restrictions.lt(propertyName, weekEnd));
				} else if(dateOperator.equals((3))){
					// Code 3: from the first of this month to the first of next month, exclusive.
					Date monthStart = new Date();
					monthStart = DateUtils.truncate(monthStart, Calendar.MONTH);
					criteria.add(Restrictions.ge(propertyName, monthStart));

					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.MONTH, 1);
					Date monthEnd = calendar.getTime();
					monthEnd = DateUtils.truncate(monthEnd, Calendar.MONTH);
					criteria.add(Restrictions.lt(propertyName, monthEnd));
				} else if(dateOperator.equals((4))){
					// Codes 4 to 6 use the whole day in date1: 4 matches that day, 5 anything
					// before it, 6 anything from the next midnight on.
					Date selectedDate = parseDate(date1);
					Date start = DateUtils.truncate(selectedDate, Calendar.DATE);
					Date end = DateUtils.addDays(start, 1);
					criteria.add(Restrictions.ge(propertyName, start));
					criteria.add(Restrictions.lt(propertyName, end));
				} else if(dateOperator.equals((5))){
					Date selectedDate = parseDate(date1);
					selectedDate = DateUtils.truncate(selectedDate, Calendar.DATE);
					criteria.add(Restrictions.lt(propertyName, selectedDate));
				} else if(dateOperator.equals((6))){
					Date selectedDate = parseDate(date1);
					selectedDate = DateUtils.addDays(selectedDate, 1);
					selectedDate = DateUtils.truncate(selectedDate, Calendar.DATE);
					criteria.add(Restrictions.ge(propertyName, selectedDate));

				} else if(dateOperator.equals((7))){
					// Code 7 covers date1 through date2 as whole days by ending at the midnight
					// after date2.
					Date d1 = parseDate(date1);
					d1 = DateUtils.truncate(d1, Calendar.DATE);
					Date d2 = parseDate(date2);
					d2 = DateUtils.addDays(d2, 1);
					d2 = DateUtils.truncate(d2, Calendar.DATE);
					criteria.add(Restrictions.ge(propertyName, d1));
					criteria.add(Restrictions.lt(propertyName, d2));
				} else if(dateOperator.equals((8))){
					// Code 8 is a window of lastXValue hours, not truncated: 3 at 15:20 gives
					// (12:20, 15:20].
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.HOUR, -lastXValue);
					Date d1 = cal.getTime();
					criteria.add(Restrictions.gt(propertyName, d1));
					criteria.add(Restrictions.le(propertyName, now));
				} else if (dateOperator.equals((17))) {
					// Codes 17 to 20 step back lastXValue days, weeks of seven days, months or
					// years, then truncate to midnight; the lower bound is exclusive, so that
					// midnight itself is left out.
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, -lastXValue);
					Date d1 = cal.getTime();
					d1 = DateUtils.truncate(d1, Calendar.DATE);
					criteria.add(Restrictions.gt(propertyName, d1));
					criteria.add(Restrictions.le(propertyName, now));
				} else if (dateOperator.equals((18))) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, -(lastXValue * 7));
					Date d1 = cal.getTime();
					d1 = DateUtils.truncate(d1, Calendar.DATE);
					criteria.add(Restrictions.gt(propertyName, d1));
					criteria.add(Restrictions.le(propertyName, now));
				} else if (dateOperator.equals((23))) {
					// Code 23 has no upper bound: values at or before midnight lastXValue weeks
					// ago.
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, -(lastXValue * 7));
					Date d1 = cal.getTime();
					d1 = DateUtils.truncate(d1, Calendar.DATE);
					criteria.add(Restrictions.le(propertyName, d1));
				} else if (dateOperator.equals((19))) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.MONTH, -lastXValue);
					Date d1 = cal.getTime();
					d1 = DateUtils.truncate(d1, Calendar.DATE);
					criteria.add(Restrictions.gt(propertyName, d1));
					criteria.add(Restrictions.le(propertyName, now));
				} else if (dateOperator.equals((20))) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.YEAR, -lastXValue);
					Date d1 = cal.getTime();
					d1 = DateUtils.truncate(d1, Calendar.DATE);
					criteria.add(Restrictions.gt(propertyName, d1));
					criteria.add(Restrictions.le(propertyName, now));
				} else if (dateOperator.equals((21))) {
					// Code 21 is the previous calendar month, from its first day up to the first
					// of this month.
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.MONTH, -1);
					cal.set(Calendar.DAY_OF_MONTH, 1);
					Date d1 = cal.getTime();
					d1 = DateUtils.truncate(d1, Calendar.DATE);
					cal.add(Calendar.MONTH, 1);
					Date d2 = cal.getTime();
					d2 = DateUtils.truncate(d2, Calendar.DATE);
					criteria.add(Restrictions.ge(propertyName, d1));
					criteria.add(Restrictions.lt(propertyName, d2));
				} else if (dateOperator.equals((22))) {
					// Code 22 is the previous week: i counts days since the locale's first
					// weekday, so going back i + 7 days reaches last week's start; with Sunday
					// first and today Wednesday, i is 3 and the step is 10 days.
					Date date = new Date();

					Calendar cal = Calendar.getInstance();
					cal.setTime(date);

					int i = cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek();
					cal.add(Calendar.DATE, -i - 7);

					Date d1 = DateUtils.truncate(cal.getTime(), Calendar.DATE);
					cal.add(Calendar.DATE, 7);
					Date d2 = DateUtils.truncate(cal.getTime(), Calendar.DATE);
					criteria.add(Restrictions.ge(propertyName, d1));
					criteria.add(Restrictions.lt(propertyName, d2));
				} else {
					// An unknown code only logs, leaving this property unfiltered.
					log.error("invalid date operator value: "+dateOperator);
				}
			}
		}
	}

	/**
	 * A new SimpleDateFormat per call avoids sharing that non-thread-safe class; a parse failure
	 * is logged and rethrown unchecked.
	 */
	private Date parseDate(String date1) {
		Date selectedDate;
		try {
			SimpleDateFormat filterDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			selectedDate = filterDateFormat.parse(date1);
		} catch (ParseException e) {
			log.error("error parsing date: "+date1, e);
			throw new RuntimeException(e);
		}
		return selectedDate;
	}
}
