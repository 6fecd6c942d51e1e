<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Software licence</title></head>
<body>
<h1>Software licence</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:url var="action" value="/asset/softwareLicenses"/>
<c:if test="${not empty softwareLicense.id}"><c:url var="action" value="/asset/softwareLicenses/${softwareLicense.id}"/></c:if>
<form:form modelAttribute="softwareLicense" method="post" action="${action}">
    <label>Product name <form:input path="productName"/></label> <form:errors path="productName"/><br/>
    <label>Vendor <form:select path="vendor"><form:option value=""/><form:options items="${vendors}" itemValue="id" itemLabel="name"/></form:select></label><br/>
    <label>Support expiration date (yyyy-MM-dd) <form:input path="supportExpirationDate"/></label> <form:errors path="supportExpirationDate"/><br/>
    <input type="submit" value="Save"/>
</form:form>
<p><a href="<c:url value='/asset/softwareLicenses'/>">Software licences</a></p>
</body>
</html>
