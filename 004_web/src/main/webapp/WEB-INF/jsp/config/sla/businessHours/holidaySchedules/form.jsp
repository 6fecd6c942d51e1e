<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Holiday schedule</title></head>
<body>
<h1>Holiday schedule</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:set var="bhcId" value="${holidaySchedule.businessHoursCalendar.id}"/>
<c:set var="base" value="/config/sla/businessHours/${bhcId}/holidaySchedules/${holidaySchedule.id}"/>
<form:form modelAttribute="holidaySchedule" action="${pageContext.request.contextPath}${base}" method="post">
    <label>Year <form:input path="scheduleYear"/></label> <form:errors path="scheduleYear"/>
    <input type="submit" value="Save"/>
</form:form>
<h2>Holidays</h2>
<p><a href="<c:url value='${base}/holidays/new'/>">New holiday</a> | <a href="<c:url value='${base}/addstandardholidays'/>">Add standard holidays</a></p>
<table border="1">
    <tr><th>Name</th><th>Date</th><th>Until</th><th></th></tr>
    <c:forEach items="${holidaySchedule.holidays}" var="holiday">
        <tr>
            <td><a href="<c:url value='${base}/holidays/${holiday.id}/edit'/>"><c:out value="${holiday.name}"/></a></td>
            <td><fmt:formatDate value="${holiday.holidayDate}" pattern="yyyy-MM-dd"/></td>
            <td><fmt:formatDate value="${holiday.holidayDateEnd}" pattern="yyyy-MM-dd"/></td>
            <td><form method="post" action="<c:url value='${base}/holidays/delete/${holiday.id}'/>"><input type="submit" value="Delete"/></form></td>
        </tr>
    </c:forEach>
</table>
<p><a href="<c:url value='/config/sla/businessHours/${bhcId}/edit'/>">Business hours calendar</a></p>
</body>
</html>
