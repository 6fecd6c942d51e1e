<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Asset statuses</title></head>
<body>
<h1>Asset statuses</h1>
<p><a href="<c:url value='/asset/statuses/new'/>">New status</a></p>
<table>
    <c:forEach var="status" items="${statuses}">
        <tr>
            <td><a href="<c:url value='/asset/statuses/${status.id}/edit'/>"><c:out value="${status.name}"/></a></td>
            <td>
                <c:set var="inUse" value="false"/>
                <c:forEach var="nonDel" items="${nonDelStatuses}"><c:if test="${nonDel.id == status.id}"><c:set var="inUse" value="true"/></c:if></c:forEach>
                <c:if test="${not inUse}">
                    <form method="post" action="<c:url value='/asset/statuses/delete/${status.id}'/>"><input type="submit" value="Delete"/></form>
                </c:if>
            </td>
        </tr>
    </c:forEach>
</table>
</body>
</html>
