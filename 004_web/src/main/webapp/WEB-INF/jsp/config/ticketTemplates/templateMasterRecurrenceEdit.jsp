<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Recurrence</title></head>
<body>
<h1>Recurrence of <c:out value="${schedule.ticketTemplateMaster.name}"/></h1>
<c:url var="action" value="/config/templateMasterRecurrenceEdit.glml">
    <c:param name="ticketTemplateMasterId" value="${schedule.ticketTemplateMaster.id}"/>
</c:url>
<form:form id="schedule" modelAttribute="schedule" action="${action}" method="post">
    <fieldset><legend>Pattern</legend>
        <label><form:radiobutton path="pattern" value="1"/> Daily</label>
        <label><form:radiobutton path="pattern" value="2"/> Weekly</label>
        <label><form:radiobutton path="pattern" value="3"/> Monthly</label>
        <label><form:radiobutton path="pattern" value="4"/> Yearly</label>
    </fieldset>
    <p>Daily: every <form:input path="dailyInterval" size="3"/> days</p>
    <p>Weekly: every <form:input path="weeklyInterval" size="3"/> weeks on
        <label><form:checkbox path="onSunday"/> Sun</label>
        <label><form:checkbox path="onMonday"/> Mon</label>
        <label><form:checkbox path="onTuesday"/> Tue</label>
        <label><form:checkbox path="onWednesday"/> Wed</label>
        <label><form:checkbox path="onThursday"/> Thu</label>
        <label><form:checkbox path="onFriday"/> Fri</label>
        <label><form:checkbox path="onSaturday"/> Sat</label></p>
    <p>Monthly:
        <label><form:radiobutton path="monthlySchedule" value="1"/> day <form:input path="monthlyDayOfMonth" size="2"/>
            of every <form:input path="monthlyDayOfMonthOccurrence" size="2"/> months</label>
        <label><form:radiobutton path="monthlySchedule" value="2"/> the <form:input path="monthlyDayOfWeekInterval" size="2"/>
            week day <form:input path="monthlyDayOfWeekDay" size="2"/> of every <form:input path="monthlyDayOfWeekOccurrence" size="2"/> months</label></p>
    <p>Yearly:
        <label><form:radiobutton path="yearlySchedule" value="1"/> month <form:input path="yearlyDayOfYearMonth" size="2"/>
            day <form:input path="yearlyDayOfYearDay" size="2"/></label>
        <label><form:radiobutton path="yearlySchedule" value="2"/> the <form:input path="yearlyDayOfMonthInterval" size="2"/>
            week day <form:input path="yearlyDayOfMonthDay" size="2"/> of month <form:input path="yearlyDayOfMonthMonth" size="2"/></label></p>
    <fieldset><legend>Range</legend>
        <p>Start (yyyy-MM-dd) <form:input path="rangeStartDate"/></p>
        <label><form:radiobutton path="rangeEnd" value="1"/> after <form:input path="rangeEndAfterOccurence" size="3"/> occurrences</label>
        <label><form:radiobutton path="rangeEnd" value="2"/> by (yyyy-MM-dd) <form:input path="rangeEndByDate"/></label>
        <label><form:radiobutton path="rangeEnd" value="3"/> no end</label>
    </fieldset>
    <button type="submit">Save</button>
</form:form>
<p id="result"></p>
<script>
document.getElementById('schedule').onsubmit = function (e) {
    e.preventDefault();
    fetch(this.action, {method: 'POST', body: new URLSearchParams(new FormData(this))})
        .then(function (r) { return r.json(); })
        .then(function (json) {
            document.getElementById('result').textContent =
                json.status === 'success' ? 'Saved' : json.errors.join(' ');
        });
};
</script>
</body>
</html>
