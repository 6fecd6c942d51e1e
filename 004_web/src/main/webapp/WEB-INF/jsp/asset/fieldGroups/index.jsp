<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Asset field groups</title></head>
<body>
<h1>Asset field groups</h1>
<p><a href="<c:url value='/asset/fieldGroups/new'/>">New field group</a></p>
<table>
    <c:forEach var="fieldGroup" items="${fieldGroups}">
        <tr>
            <td><a href="<c:url value='/asset/fieldGroups/${fieldGroup.id}/edit'/>"><c:out value="${fieldGroup.name}"/></a></td>
            <td><c:forEach var="assetType" items="${fieldGroup.assetTypes}"><c:out value="${assetType.name}"/> </c:forEach></td>
            <td><form method="post" action="<c:url value='/asset/fieldGroups/delete/${fieldGroup.id}'/>"><input type="submit" value="Delete"/></form></td>
        </tr>
    </c:forEach>
</table>
</body>
</html>
