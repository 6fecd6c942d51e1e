<%@ page contentType="text/html;charset=UTF-8" isErrorPage="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Error ${requestScope['javax.servlet.error.status_code']}</title></head>
<body>
<h1>Error ${requestScope['javax.servlet.error.status_code']}</h1>
<p><c:out value="${requestScope['javax.servlet.error.request_uri']}"/></p>
<c:if test="${not empty requestScope['javax.servlet.error.exception']}">
    <p id="exception"><c:out value="${requestScope['javax.servlet.error.exception'].message}"/></p>
</c:if>
<p><a href="${pageContext.request.contextPath}/">Home</a></p>
</body>
</html>
