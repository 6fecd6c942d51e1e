<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<html>
<head><title>SLA response and resolution</title></head>
<body>
<h1>SLA response and resolution</h1>
<form:form modelAttribute="slaReportFilter" action="${pageContext.request.contextPath}/sla/reports/gchart/response-resolutionWithFilter" method="get">
    <label>Ticket filter
        <form:select path="ticketFilter">
            <form:option value="" label="--"/>
            <form:options items="${myFilters}" itemValue="id" itemLabel="name"/>
            <form:options items="${pubFilters}" itemValue="id" itemLabel="name"/>
        </form:select>
    </label>
    <label>Group by
        <form:select path="groupBy">
            <form:option value="1" label="Group"/>
            <form:option value="2" label="Location"/>
            <form:option value="3" label="Category"/>
            <form:option value="4" label="Category option"/>
            <form:option value="5" label="Technician"/>
            <form:option value="6" label="Priority"/>
            <form:option value="7" label="Status"/>
            <form:option value="8" label="ZENworks asset"/>
        </form:select>
    </label>
    <label>Created
        <form:select path="rangeOperator">
            <form:option value="0" label="any time"/>
            <form:option value="1" label="today"/>
            <form:option value="2" label="this week"/>
            <form:option value="3" label="this month"/>
            <form:option value="4" label="on"/>
            <form:option value="5" label="before"/>
            <form:option value="6" label="after"/>
            <form:option value="7" label="between"/>
            <form:option value="8" label="last X hours"/>
            <form:option value="17" label="last X days"/>
        </form:select>
    </label>
    <label>Date <form:input path="rangeDate" type="date"/></label>
    <label>And <form:input path="rangeDate2" type="date"/></label>
    <label>X <form:input path="rangeX"/></label>
    <label>Elapsed time
        <form:select path="calendarType">
            <form:option value="sla" label="SLA calendar"/>
            <form:option value="calendar" label="Business hours calendar"/>
            <form:option value="actual" label="Actual time"/>
        </form:select>
    </label>
    <label>Calendar
        <form:select path="businessHoursCalendar">
            <form:option value="" label="--"/>
            <form:options items="${businessHoursCalendars}" itemValue="id" itemLabel="name"/>
        </form:select>
    </label>
    <input type="submit" value="Show"/>
</form:form>
<c:if test="${not empty slaReportData}">
    <h2>Average hours by <c:out value="${reportYLabel}"/></h2>
    <table border="1">
        <tr><th><c:out value="${reportYLabel}"/></th><th>Response</th><th>Resolution</th><th>Closed</th></tr>
        <c:forEach items="${slaReportData}" var="row">
            <tr>
                <td><c:out value="${row.key}"/></td>
                <td><fmt:formatNumber value="${row.value.responseAvg}" maxFractionDigits="2"/></td>
                <td><fmt:formatNumber value="${row.value.resolutionAvg}" maxFractionDigits="2"/></td>
                <td><fmt:formatNumber value="${row.value.closedAvg}" maxFractionDigits="2"/></td>
            </tr>
        </c:forEach>
    </table>
</c:if>
</body>
</html>
