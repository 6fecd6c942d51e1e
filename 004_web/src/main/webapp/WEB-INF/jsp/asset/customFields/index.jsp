<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Asset custom fields</title></head>
<body>
<h1>Asset custom fields</h1>
<c:forEach var="fieldGroup" items="${fieldGroups}">
    <h2><c:out value="${fieldGroup.name}"/></h2>
    <p><a href="<c:url value='/asset/customFields/new?fieldGroupId=${fieldGroup.id}'/>">New custom field</a></p>
    <table>
        <c:forEach var="customField" items="${customFields}">
            <c:if test="${customField.fieldGroup.id == fieldGroup.id}">
                <tr>
                    <td><a href="<c:url value='/asset/customFields/${customField.id}/edit'/>"><c:out value="${customField.name}"/></a></td>
                    <td><c:out value="${customField.customFieldType}"/></td>
                    <td><form method="post" action="<c:url value='/asset/customFields/delete/${customField.id}'/>"><input type="submit" value="Delete"/></form></td>
                </tr>
            </c:if>
        </c:forEach>
    </table>
</c:forEach>
</body>
</html>
