<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Asset types</title></head>
<body>
<h1>Asset types</h1>
<p><a href="<c:url value='/asset/assetTypes/new'/>">New asset type</a></p>
<table>
    <c:forEach var="assetType" items="${assetTypes}">
        <tr>
            <td><a href="<c:url value='/asset/assetTypes/${assetType.id}/edit'/>"><c:out value="${assetType.name}"/></a></td>
            <td>
                <c:set var="inUse" value="false"/>
                <c:forEach var="nonDel" items="${nonDelAssetTypes}"><c:if test="${nonDel.id == assetType.id}"><c:set var="inUse" value="true"/></c:if></c:forEach>
                <c:if test="${not inUse}">
                    <form method="post" action="<c:url value='/asset/assetTypes/delete/${assetType.id}'/>"><input type="submit" value="Delete"/></form>
                </c:if>
            </td>
        </tr>
    </c:forEach>
</table>
</body>
</html>
