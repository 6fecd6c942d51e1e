<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>LDAP directories</title></head>
<body>
<h1>LDAP directories</h1>
<p><a href="<c:url value='/config/ldaps/new'/>">New directory</a> | <a href="<c:url value='/config/ldaps/manageSync'/>">User synchronization</a></p>
<table>
    <c:forEach var="ldap" items="${ldapConfigs}">
        <tr>
            <td><a href="<c:url value='/config/ldaps/${ldap.id}/edit'/>"><c:out value="${ldap.url}"/></a></td>
            <td><c:out value="${ldap.base}"/></td>
            <td><form method="post" action="<c:url value='/config/ldaps/delete/${ldap.id}'/>"><input type="submit" value="Delete"/></form></td>
        </tr>
    </c:forEach>
</table>
</body>
</html>
