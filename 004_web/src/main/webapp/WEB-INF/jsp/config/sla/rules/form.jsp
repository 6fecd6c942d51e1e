<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>SLA rule</title></head>
<body>
<h1>SLA rule</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:set var="modelId" value="${slaRule.slaModel.id}"/>
<c:choose>
    <c:when test="${empty slaRule.id}"><c:url var="action" value="/config/sla/models/${modelId}/rules"/></c:when>
    <c:otherwise><c:url var="action" value="/config/sla/models/${modelId}/rules/${slaRule.id}"/></c:otherwise>
</c:choose>
<c:if test="${disableForm}"><p>Every priority already has a rule in this SLA model.</p></c:if>
<form:form modelAttribute="slaRule" action="${action}" method="post">
    <form:errors path="*"/>
    <fieldset><legend>Priorities</legend>
        <form:checkboxes path="priorities" items="${priorityList}" itemValue="id" itemLabel="name" disabled="${disableForm}"/>
        <form:errors path="priorities"/>
    </fieldset>
    <label>Response time <form:input path="responseTimeDigit" disabled="${disableForm}"/></label>
    <form:select path="responseTimeUnit" disabled="${disableForm}">
        <form:option value="minute" label="minutes"/>
        <form:option value="hour" label="hours"/>
        <form:option value="day" label="days"/>
    </form:select>
    <form:errors path="responseTimeDigit"/> <form:errors path="responseTimeUnit"/>
    <label>Resolution time <form:input path="resolutionTimeDigit" disabled="${disableForm}"/></label>
    <form:select path="resolutionTimeUnit" disabled="${disableForm}">
        <form:option value="minute" label="minutes"/>
        <form:option value="hour" label="hours"/>
        <form:option value="day" label="days"/>
    </form:select>
    <form:errors path="resolutionTimeDigit"/> <form:errors path="resolutionTimeUnit"/>
    <label>Business hours calendar
        <form:select path="bhCalendar" disabled="${disableForm}">
            <form:option value="" label="--"/>
            <form:options items="${calendars}" itemValue="id" itemLabel="name"/>
        </form:select>
    </label>
    <form:errors path="bhCalendar"/>
    <input type="submit" value="Save"<c:if test="${disableForm}"> disabled="disabled"</c:if>/>
</form:form>
<p><a href="<c:url value='/config/sla/models/${modelId}/edit'/>">SLA model</a></p>
</body>
</html>
