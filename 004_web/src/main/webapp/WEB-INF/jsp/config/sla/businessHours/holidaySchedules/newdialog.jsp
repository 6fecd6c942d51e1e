<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>New holiday schedule</title></head>
<body>
<h1>New holiday schedule</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:set var="bhcId" value="${holidaySchedule.businessHoursCalendar.id}"/>
<form:form modelAttribute="holidaySchedule" action="${pageContext.request.contextPath}/config/sla/businessHours/${bhcId}/holidaySchedules" method="post">
    <label>Year <form:input path="scheduleYear"/></label> <form:errors path="scheduleYear"/>
    <input type="submit" value="Save"/>
</form:form>
<p><a href="<c:url value='/config/sla/businessHours/${bhcId}/edit'/>">Business hours calendar</a></p>
</body>
</html>
