<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Asset type</title></head>
<body>
<h1>Asset type</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:url var="action" value="/asset/assetTypes"/>
<c:if test="${not empty assetType.id}"><c:url var="action" value="/asset/assetTypes/${assetType.id}"/></c:if>
<form:form modelAttribute="assetType" method="post" action="${action}">
    <label>Name <form:input path="name"/></label> <form:errors path="name"/>
    <input type="submit" value="Save"/>
</form:form>
<p><a href="<c:url value='/asset/assetTypes'/>">Asset types</a></p>
</body>
</html>
