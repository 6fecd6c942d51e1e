<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Dropbox storage</title></head>
<body>
<h1>Store attachments in Dropbox</h1>
<c:url var="action" value="/config/dropBox"/>
<form:form modelAttribute="dropBoxConfig" action="${action}" method="post">
    <p><label>Access token <form:input path="authorizationHeader"/></label> <form:errors path="authorizationHeader"/></p>
    <p><input type="submit" value="Save"/></p>
</form:form>
<p><a href="<c:url value='/config/general/generalConfig.glml'/>">General settings</a></p>
</body>
</html>
