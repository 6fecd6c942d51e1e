<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Self service portals</title></head>
<body>
<h1>Self service portals</h1>
<p><a href="<c:url value='/config/ssp/new'/>">New portal</a>
    | <a href="<c:url value='/config/sspHeadings'/>">Portal headings</a>
    | <a href="<c:url value='/config/ssp/user'/>">Portals as users see them</a></p>
<table>
    <tr><th>Name</th><th>Title</th><th>Heading</th><th>Group</th><th>Location</th><th></th></tr>
    <c:forEach var="ssp" items="${selfServicePortals}">
        <tr>
            <td><a href="<c:url value='/config/ssp/${ssp.id}/edit'/>"><c:out value="${ssp.name}"/></a></td>
            <td><c:out value="${ssp.title}"/></td>
            <td><c:out value="${ssp.selfServicePortalHeading.title}"/></td>
            <td><c:out value="${ssp.group.name}"/></td>
            <td><c:out value="${ssp.location.name}"/></td>
            <td><form method="post" action="<c:url value='/config/ssp/delete/${ssp.id}'/>"><input type="submit" value="Delete"/></form></td>
        </tr>
    </c:forEach>
</table>
</body>
</html>
