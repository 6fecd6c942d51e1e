<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Self service portal</title></head>
<body>
<h1>Self service portal</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:url var="action" value="/config/ssp"/>
<c:if test="${not empty selfServicePortal.id}"><c:url var="action" value="/config/ssp/${selfServicePortal.id}"/></c:if>
<form:form modelAttribute="selfServicePortal" method="post" action="${action}">
    <form:errors path="*"/>
    <p><label>Name <form:input path="name"/></label> <form:errors path="name"/></p>
    <p><label>Title <form:input path="title"/></label></p>
    <p><label>Heading <select name="selfServicePortalHeading">
        <option value=""></option>
        <c:forEach var="heading" items="${selfServicePortalHeadings}">
            <option value="${heading.id}" ${heading.id == selfServicePortal.selfServicePortalHeading.id ? 'selected' : ''}><c:out value="${heading.title}"/></option>
        </c:forEach>
    </select></label></p>
    <p><label>Group <select name="group">
        <c:forEach var="group" items="${groups}">
            <option value="${group.id}" ${group.id == selfServicePortal.group.id ? 'selected' : ''}><c:out value="${group.name}"/></option>
        </c:forEach>
    </select></label></p>
    <p><label>Location <select name="location">
        <option value=""></option>
        <c:forEach var="location" items="${locations}">
            <option value="${location.id}" ${location.id == selfServicePortal.location.id ? 'selected' : ''}><c:out value="${location.name}"/></option>
        </c:forEach>
    </select></label></p>
    <p><label><form:checkbox path="allowNonUsers"/> Allow people without an account</label></p>
    <p><label><form:checkbox path="createAccount"/> Create an account for them</label></p>
    <p><input type="submit" value="Save"/></p>
</form:form>
<c:if test="${not empty recaptchaSiteKey}"><p>reCAPTCHA site key: <c:out value="${recaptchaSiteKey}"/></p></c:if>
<p>Application address: <c:out value="${homeContext}"/>/</p>
<p><a href="<c:url value='/config/ssp/admin'/>">Self service portals</a></p>
</body>
</html>
