<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Portal heading</title></head>
<body>
<h1>Portal heading</h1>
<c:url var="action" value="/config/sspHeadings"/>
<c:if test="${not empty selfServicePortalHeading.id}"><c:url var="action" value="/config/sspHeadings/${selfServicePortalHeading.id}"/></c:if>
<form:form modelAttribute="selfServicePortalHeading" method="post" action="${action}">
    <p><label>Title <form:input path="title"/></label> <form:errors path="title"/></p>
    <p><input type="submit" value="Save"/></p>
</form:form>
<p><a href="<c:url value='/config/sspHeadings'/>">Portal headings</a></p>
</body>
</html>
