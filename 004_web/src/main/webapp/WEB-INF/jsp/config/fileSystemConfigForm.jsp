<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Server folder storage</title></head>
<body>
<h1>Store attachments in a server folder</h1>
<c:url var="action" value="/config/server"/>
<form:form modelAttribute="serverConfig" action="${action}" method="post">
    <p><label>Folder on the server <form:input path="locationPath"/></label> <form:errors path="locationPath"/></p>
    <p><input type="submit" value="Save"/></p>
</form:form>
<p><a href="<c:url value='/config/general/generalConfig.glml'/>">General settings</a></p>
</body>
</html>
