<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>LDAP user synchronization</title></head>
<body>
<h1>LDAP user synchronization</h1>
<c:url var="action" value="/config/ldapSync/update"/>
<form:form modelAttribute="ldapSync" action="${action}" method="post">
    <p><label><form:checkbox path="enabled"/> Synchronize users on a schedule</label></p>
    <p><label>Schedule (cron expression, e.g. 0 0 2 * * ?) <form:input path="executionPattern"/></label>
        <form:errors path="executionPattern"/></p>
    <p><input type="submit" value="Save"/> <a href="<c:url value='/config/ldaps'/>">Back</a></p>
</form:form>
</body>
</html>
