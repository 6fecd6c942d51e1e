<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Software licences</title></head>
<body>
<h1>Software licences</h1>
<p><a href="<c:url value='/asset/softwareLicenses/new'/>">New software licence</a></p>
<table>
    <c:forEach var="softwareLicense" items="${softwareLicenses}">
        <tr>
            <td><a href="<c:url value='/asset/softwareLicenses/${softwareLicense.id}/edit'/>"><c:out value="${softwareLicense.productName}"/></a></td>
            <td>
                <c:set var="inUse" value="false"/>
                <c:forEach var="nonDel" items="${nonDelSoftwareLicenses}"><c:if test="${nonDel.id == softwareLicense.id}"><c:set var="inUse" value="true"/></c:if></c:forEach>
                <c:if test="${not inUse}">
                    <form method="post" action="<c:url value='/asset/softwareLicenses/delete/${softwareLicense.id}'/>"><input type="submit" value="Delete"/></form>
                </c:if>
            </td>
        </tr>
    </c:forEach>
</table>
</body>
</html>
