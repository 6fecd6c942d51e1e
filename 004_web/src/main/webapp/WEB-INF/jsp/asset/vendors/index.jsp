<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Vendors</title></head>
<body>
<h1>Vendors</h1>
<p><a href="<c:url value='/asset/vendors/new'/>">New vendor</a></p>
<table>
    <c:forEach var="vendor" items="${vendors}">
        <tr>
            <td><a href="<c:url value='/asset/vendors/${vendor.id}/edit'/>"><c:out value="${vendor.name}"/></a></td>
            <td>
                <c:set var="inUse" value="false"/>
                <c:forEach var="nonDel" items="${nonDelVendors}"><c:if test="${nonDel.id == vendor.id}"><c:set var="inUse" value="true"/></c:if></c:forEach>
                <c:if test="${not inUse}">
                    <form method="post" action="<c:url value='/asset/vendors/delete/${vendor.id}'/>"><input type="submit" value="Delete"/></form>
                </c:if>
            </td>
        </tr>
    </c:forEach>
</table>
</body>
</html>
