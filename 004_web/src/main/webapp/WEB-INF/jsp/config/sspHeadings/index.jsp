<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Portal headings</title></head>
<body>
<h1>Portal headings</h1>
<p><a href="<c:url value='/config/sspHeadings/new'/>">New heading</a></p>
<table>
    <c:forEach var="heading" items="${selfServicePortalHeadings}">
        <tr>
            <td><a href="<c:url value='/config/sspHeadings/${heading.id}/edit'/>"><c:out value="${heading.title}"/></a></td>
            <td><form method="post" action="<c:url value='/config/sspHeadings/delete/${heading.id}'/>"><input type="submit" value="Delete"/></form></td>
        </tr>
    </c:forEach>
</table>
<p><a href="<c:url value='/config/ssp/admin'/>">Self service portals</a></p>
</body>
</html>
