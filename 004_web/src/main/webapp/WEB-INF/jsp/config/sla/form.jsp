<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>SLA model</title></head>
<body>
<h1>SLA model</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<form:form modelAttribute="slaModel" action="${pageContext.request.contextPath}/config/sla/models/${slaModel.id}" method="post">
    <form:errors path="*"/>
    <label>Name <form:input path="name"/></label>
    <input type="submit" value="Save"/>
</form:form>
<h2>Rules</h2>
<p><a href="<c:url value='/config/sla/models/${slaModel.id}/rules/new'/>">New rule</a></p>
<table border="1">
    <tr><th>Priorities</th><th>Response</th><th>Resolution</th><th>Calendar</th><th></th></tr>
    <c:forEach items="${slaModel.rules}" var="rule">
        <tr>
            <td><a href="<c:url value='/config/sla/models/${slaModel.id}/rules/${rule.id}/edit'/>"><c:forEach items="${rule.priorities}" var="priority" varStatus="s"><c:out value="${priority.name}"/><c:if test="${not s.last}">, </c:if></c:forEach></a></td>
            <td>${rule.responseTimeDigit} <c:out value="${rule.responseTimeUnit}"/></td>
            <td>${rule.resolutionTimeDigit} <c:out value="${rule.resolutionTimeUnit}"/></td>
            <td><c:out value="${rule.bhCalendar.name}"/></td>
            <td><form method="post" action="<c:url value='/config/sla/models/${slaModel.id}/rules/delete/${rule.id}'/>"><input type="submit" value="Delete"/></form></td>
        </tr>
    </c:forEach>
</table>
<p><a href="<c:url value='/config/sla/models'/>">SLA models</a></p>
</body>
</html>
