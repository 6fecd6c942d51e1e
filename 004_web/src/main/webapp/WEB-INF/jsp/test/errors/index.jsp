<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Error page test</title></head>
<body>
<h1>Error page test</h1>
<ul>
<c:forTokens items="400,401,403,404,500,503,servletException,runtimeException,accessDeniedException" delims="," var="error">
    <li><a href="<c:url value='/test/errorPageTest/${error}'/>"><c:out value="${error}"/></a></li>
</c:forTokens>
</ul>
</body>
</html>
