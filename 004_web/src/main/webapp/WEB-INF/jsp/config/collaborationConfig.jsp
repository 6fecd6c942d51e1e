<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Collaboration settings</title></head>
<body>
<h1>Collaboration</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:if test="${not empty requestScope['flash.error']}"><p><c:out value="${requestScope['flash.error']}"/></p></c:if>
<c:url var="action" value="/config/collaboration/collaborationConfig.glml"/>
<form:form modelAttribute="collaborationConfig" action="${action}" method="post" enctype="multipart/form-data">
    <form:errors path="*"/>
    <p><label><form:checkbox path="outlookIntegration"/> Outlook integration</label></p>
    <p><label><form:checkbox path="groupWiseIntegration"/> GroupWise integration</label></p>
    <p><label><form:checkbox path="groupWiseIntegration6x"/> GroupWise 6.x integration</label></p>
    <p><label><form:checkbox path="appointmentsPlatformIntegration"/> Appointments platform integration</label></p>
    <p><label>Trusted application name <form:input path="trustedAppName"/></label> <form:errors path="trustedAppName"/></p>
    <p><label>Trusted application key <form:password path="trustedAppKey" showPassword="true"/></label> <form:errors path="trustedAppKey"/></p>
    <p><label><form:checkbox path="googleCalendarIntegration"/> Google Calendar integration</label></p>
    <p><label>Application name <form:input path="googleCalendarApplicationName"/></label> <form:errors path="googleCalendarApplicationName"/></p>
    <p><label>Client credentials (JSON) <input type="file" name="googleCalendarClientJson"/></label></p>
    <p><input type="submit" value="Save and authorize"/></p>
</form:form>
<p><button type="button" onclick="fetch('${action}', {method: 'DELETE'}).then(function () { location.reload(); });">Remove the stored client credentials</button></p>
</body>
</html>
