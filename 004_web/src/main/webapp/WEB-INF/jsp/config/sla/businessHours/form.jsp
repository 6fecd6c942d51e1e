<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Business hours calendar</title></head>
<body>
<h1>Business hours calendar</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:choose>
    <c:when test="${empty bhc.id}"><c:url var="action" value="/config/sla/businessHours"/></c:when>
    <c:otherwise><c:url var="action" value="/config/sla/businessHours/${bhc.id}"/></c:otherwise>
</c:choose>
<form:form modelAttribute="bhc" action="${action}" method="post">
    <form:errors/>
    <label>Name <form:input path="name"/></label> <form:errors path="name"/>
    <fieldset><legend>Days</legend>
        <label><form:checkbox path="sunday"/> Sunday</label>
        <label><form:checkbox path="monday"/> Monday</label>
        <label><form:checkbox path="tuesday"/> Tuesday</label>
        <label><form:checkbox path="wednesday"/> Wednesday</label>
        <label><form:checkbox path="thursday"/> Thursday</label>
        <label><form:checkbox path="friday"/> Friday</label>
        <label><form:checkbox path="saturday"/> Saturday</label>
    </fieldset>
    <label>Start (H:mm) <form:input path="startTime"/></label> <form:errors path="startTime"/>
    <label>End (H:mm, 24:00 for midnight) <form:input path="endTime"/></label> <form:errors path="endTime"/>
    <input type="submit" value="Save"/>
</form:form>
<c:if test="${not empty bhc.id}">
    <h2>Holiday schedules</h2>
    <p><a href="<c:url value='/config/sla/businessHours/${bhc.id}/holidaySchedules/newdialog'/>">New holiday schedule</a></p>
    <table border="1">
        <tr><th>Year</th><th>Holidays</th><th></th></tr>
        <c:forEach items="${bhc.holidaySchedules}" var="schedule">
            <tr>
                <td><a href="<c:url value='/config/sla/businessHours/${bhc.id}/holidaySchedules/${schedule.id}/edit'/>">${schedule.scheduleYear}</a></td>
                <td>${schedule.holidays.size()}</td>
                <td><form method="post" action="<c:url value='/config/sla/businessHours/${bhc.id}/holidaySchedules/delete/${schedule.id}'/>"><input type="submit" value="Delete"/></form></td>
            </tr>
        </c:forEach>
    </table>
</c:if>
<p><a href="<c:url value='/config/sla/businessHours'/>">Business hours calendars</a></p>
</body>
</html>
