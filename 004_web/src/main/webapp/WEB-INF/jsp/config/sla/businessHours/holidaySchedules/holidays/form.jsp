<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Holiday</title></head>
<body>
<h1>Holiday</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:set var="schedule" value="${holiday.holidaySchedule}"/>
<c:set var="base" value="/config/sla/businessHours/${schedule.businessHoursCalendar.id}/holidaySchedules/${schedule.id}"/>
<c:choose>
    <c:when test="${empty holiday.id}"><c:url var="action" value="${base}/holidays"/></c:when>
    <c:otherwise><c:url var="action" value="${base}/holidays/${holiday.id}"/></c:otherwise>
</c:choose>
<fmt:formatDate var="start" value="${holiday.holidayDate}" pattern="yyyy-MM-dd"/>
<fmt:formatDate var="end" value="${holiday.holidayDateEnd}" pattern="yyyy-MM-dd"/>
<form:form modelAttribute="holiday" action="${action}" method="post">
    <label>Name <form:input path="name"/></label> <form:errors path="name"/>
    <label>Date <input type="date" name="holidayDate" value="${start}"/></label> <form:errors path="holidayDate"/>
    <label>Until (optional) <input type="date" name="holidayDateEnd" value="${end}"/></label> <form:errors path="holidayDateEnd"/>
    <input type="submit" value="Save"/>
</form:form>
<p><a href="<c:url value='${base}/edit'/>">Holiday schedule ${schedule.scheduleYear}</a></p>
</body>
</html>
