<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>New SLA model</title></head>
<body>
<h1>New SLA model</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<form:form modelAttribute="slaModel" action="${pageContext.request.contextPath}/config/sla/models" method="post">
    <form:errors path="*"/>
    <label>Name <form:input path="name"/></label>
    <input type="submit" value="Save"/>
</form:form>
<p><a href="<c:url value='/config/sla/models'/>">SLA models</a></p>
</body>
</html>
