<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Vendor</title></head>
<body>
<h1>Vendor</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:url var="action" value="/asset/vendors"/>
<c:if test="${not empty vendor.id}"><c:url var="action" value="/asset/vendors/${vendor.id}"/></c:if>
<form:form modelAttribute="vendor" method="post" action="${action}">
    <label>Name <form:input path="name"/></label> <form:errors path="name"/><br/>
    <label>contactName <form:input path="contactName"/></label><br/>
    <label>primaryPhone <form:input path="primaryPhone"/></label><br/>
    <label>fax <form:input path="fax"/></label><br/>
    <label>email <form:input path="email"/></label><br/>
    <label>street1 <form:input path="street1"/></label><br/>
    <label>street2 <form:input path="street2"/></label><br/>
    <label>city <form:input path="city"/></label><br/>
    <label>state <form:input path="state"/></label><br/>
    <label>postalCode <form:input path="postalCode"/></label><br/>
    <label>country <form:input path="country"/></label><br/>
    <label>accountManagerName <form:input path="accountManagerName"/></label><br/>
    <label>accountManagerEmail <form:input path="accountManagerEmail"/></label><br/>
    <label>supportManagerName <form:input path="supportManagerName"/></label><br/>
    <label>supportManagerEmail <form:input path="supportManagerEmail"/></label><br/>
    <label>escalationManagerName <form:input path="escalationManagerName"/></label><br/>
    <label>escalationManagerEmail <form:input path="escalationManagerEmail"/></label><br/>
    <label>supportWebsite <form:input path="supportWebsite"/></label><br/>
    <label>vendorWebsite <form:input path="vendorWebsite"/></label><br/>
    <label>notes <form:textarea path="notes"/></label><br/>
    <input type="submit" value="Save"/>
</form:form>
<p><a href="<c:url value='/asset/vendors'/>">Vendors</a></p>
</body>
</html>
