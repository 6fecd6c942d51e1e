<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html>
<head><title>Self service portals</title></head>
<body>
<h1>Self service portals</h1>
<c:forEach var="section" items="${selfServicePortals}">
    <h2><c:out value="${fn:startsWith(section.heading['class'].simpleName, 'Group') ? section.heading.name : section.heading.title}"/></h2>
    <ul>
        <c:forEach var="ssp" items="${section.items}">
            <li><c:out value="${ssp.title}"/></li>
        </c:forEach>
    </ul>
</c:forEach>
</body>
</html>
