<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>SAML profile</title></head>
<body>
<h1>SAML profile</h1>
<c:if test="${not empty testSuccess}"><p><c:out value="${testSuccess}"/></p></c:if>
<c:if test="${not empty testError}"><p><c:out value="${testError}"/></p></c:if>
<c:url var="action" value="/config/sso/saml"/>
<c:if test="${not empty samlProfile.id}"><c:url var="action" value="/config/sso/saml/${samlProfile.id}"/></c:if>
<form:form modelAttribute="samlProfile" method="post" action="${action}" enctype="multipart/form-data">
    <c:if test="${not empty samlProfile.id}"><input type="hidden" name="_method" value="put"/></c:if>
    <label>Name <form:input path="name"/></label><br/>
    <label>Active <form:checkbox path="active"/></label><br/>
    <label>Entity id <form:input path="entityId"/></label><br/>
    <label>Entity base URL <form:input path="entityBaseURL"/></label><br/>
    <label>Identity provider metadata <input type="file" name="metadata"/></label> <c:out value="${samlProfile.metadataProvider}"/><br/>
    <label>Keystore <input type="file" name="keystore"/></label> <c:out value="${samlProfile.keystoreLocation}"/><br/>
    <label>Keystore alias <form:input path="keystoreAlias"/></label><br/>
    <label>Keystore password <form:password path="keystoreKeypass" showPassword="true"/></label><br/>
    <label>Email attribute <form:input path="emailAddressFieldName"/></label><br/>
    <label>First name attribute <form:input path="firstNameFieldName"/></label><br/>
    <label>Last name attribute <form:input path="lastNameFieldName"/></label><br/>
    <input type="submit" value="Save"/>
</form:form>
<c:if test="${not empty samlProfile.id}">
    <form method="post" action="<c:url value='/config/sso/saml/testconfig/${samlProfile.id}'/>"><input type="submit" value="Test configuration"/></form>
</c:if>
<p><a href="<c:url value='/config/sso'/>">Single sign-on</a></p>
</body>
</html>
