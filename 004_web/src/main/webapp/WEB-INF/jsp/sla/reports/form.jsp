<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>SLA report</title></head>
<body>
<h1>SLA report</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:choose>
    <c:when test="${empty slaReport.id}"><c:url var="action" value="/sla/reports"/></c:when>
    <c:otherwise><c:url var="action" value="/sla/reports/${slaReport.id}"/></c:otherwise>
</c:choose>
<form:form modelAttribute="slaReport" action="${action}" method="post">
    <form:errors path="*"/>
    <label>Name <form:input path="name"/></label>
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
    <input type="submit" value="Save"/>
</form:form>
<c:if test="${not empty slaReport.id}">
    <p><a href="<c:url value='/sla/reports/gchart/${slaReport.id}/view'/>">View chart</a></p>
    <form method="post" action="<c:url value='/sla/reports/delete/${slaReport.id}'/>"><input type="submit" value="Delete"/></form>
</c:if>
</body>
</html>
