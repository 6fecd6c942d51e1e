<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Asset custom field</title></head>
<body>
<h1>Asset custom field</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:url var="action" value="/asset/customFields"/>
<c:if test="${not empty customFields.id}"><c:url var="action" value="/asset/customFields/${customFields.id}"/></c:if>
<c:set var="selectedGroupId" value="${empty customFields.fieldGroup ? fieldGroupId : customFields.fieldGroup.id}"/>
<form:form modelAttribute="customFields" method="post" action="${action}"
           onsubmit="for (var i = 0; i < this.elements.length; i++) { if (this.elements[i].name == 'customFieldOptions.value' && this.elements[i].value == '') this.elements[i].disabled = true; }">
    <form:hidden path="oldName"/>
    <label>Name <form:input path="name"/></label> <form:errors path="name"/><br/>
    <label>Type <form:select path="customFieldType"><form:option value=""/><form:options items="${customFieldTypes}"/></form:select></label> <form:errors path="customFieldType"/><br/>
    <label>Required <form:checkbox path="required"/></label><br/>
    <label>Field group
        <select name="fieldGroup">
            <c:forEach var="fieldGroup" items="${fieldGroups}">
                <option value="${fieldGroup.id}" <c:if test="${fieldGroup.id == selectedGroupId}">selected</c:if>><c:out value="${fieldGroup.name}"/></option>
            </c:forEach>
        </select>
    </label><br/>
    <fieldset>
        <legend>Options (radio, drop down)</legend>
        <c:forEach var="option" items="${customFields.customFieldOptions}">
            <input type="text" name="customFieldOptions.value" value="<c:out value='${option.value}'/>"/><br/>
        </c:forEach>
        <input type="text" name="customFieldOptions.value"/><br/>
    </fieldset>
    <input type="submit" value="Save"/>
</form:form>
<p><a href="<c:url value='/asset/customFields'/>">Asset custom fields</a></p>
</body>
</html>
