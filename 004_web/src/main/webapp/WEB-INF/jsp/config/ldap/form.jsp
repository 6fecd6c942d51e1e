<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>LDAP directory</title></head>
<body>
<h1>LDAP directory</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:choose>
    <c:when test="${empty ldapConfig.id}"><c:url var="action" value="/config/ldaps"/></c:when>
    <c:otherwise><c:url var="action" value="/config/ldaps/${ldapConfig.id}"/></c:otherwise>
</c:choose>
<form:form modelAttribute="ldapConfig" action="${action}" method="post"
           onsubmit="if (!this.elements['newDn'].value) this.elements['newDn'].removeAttribute('name');">
    <p><label>URL <form:input path="url"/></label> <form:errors path="url"/></p>
    <p><label>Base <form:input path="base"/></label></p>
    <p><label>Bind DN <form:input path="login"/></label></p>
    <p><label>Bind password <form:password path="changePassword"/></label>
        <c:if test="${not empty ldapConfig.id}">(leave empty to keep the stored one)</c:if></p>
    <p>Search bases:</p>
    <ul>
        <c:forEach var="dn" items="${ldapConfig.baseSearchList}">
            <li><input type="hidden" name="baseSearchList" value="<c:out value='${dn}'/>"/><c:out value="${dn}"/>
                <label><input type="checkbox" name="inclDnsToDelete" value="<c:out value='${dn}'/>"/> remove</label></li>
        </c:forEach>
    </ul>
    <p><label>Add search base <input type="text" id="newDn" name="baseSearchList"/></label></p>
    <p><label>Filter <form:input path="filter"/></label></p>
    <p><label>User name attribute <form:input path="usernameAttribute"/></label> <form:errors path="usernameAttribute"/></p>
    <p><label>Location attribute <form:input path="locationAttribute"/></label></p>
    <p><label><form:checkbox path="createLocation"/> Create missing locations</label></p>
    <p><label><form:checkbox path="ehdFallback"/> Fall back to eHelpDesk passwords</label></p>
    <p><label><form:checkbox path="ldapIntegration"/> LDAP integration</label></p>
    <p><input type="submit" value="Save"/> <a href="<c:url value='/config/ldaps'/>">Back</a></p>
</form:form>
</body>
</html>
