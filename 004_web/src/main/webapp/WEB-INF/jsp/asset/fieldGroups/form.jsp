<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Asset field group</title></head>
<body>
<h1>Asset field group</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:url var="action" value="/asset/fieldGroups"/>
<c:if test="${not empty fieldGroup.id}"><c:url var="action" value="/asset/fieldGroups/${fieldGroup.id}"/></c:if>
<form:form modelAttribute="fieldGroup" method="post" action="${action}">
    <label>Name <form:input path="name"/></label> <form:errors path="name"/><br/>
    <c:forEach var="assetType" items="${assetTypes}">
        <c:set var="checked" value=""/>
        <c:forEach var="groupType" items="${fieldGroup.assetTypes}"><c:if test="${groupType.id == assetType.id}"><c:set var="checked" value="checked"/></c:if></c:forEach>
        <label><input type="checkbox" name="selectedAssetTypes" value="${assetType.id}" ${checked}/> <c:out value="${assetType.name}"/></label><br/>
    </c:forEach>
    <input type="submit" value="Save"/>
</form:form>
<p><a href="<c:url value='/asset/fieldGroups'/>">Asset field groups</a></p>
</body>
</html>
