<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>eHelpDesk - Signed out</title></head>
<body>
<h1>Signed out</h1>
<p>You are signed out of eHelpDesk. Close the browser to end your single sign-on session.</p>
<p><a href="<c:url value='/login.glml'/>">Sign in again</a></p>
</body>
</html>
