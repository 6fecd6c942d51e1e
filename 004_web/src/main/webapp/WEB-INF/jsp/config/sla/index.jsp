<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>SLA models</title></head>
<body>
<h1>SLA models</h1>
<p><a href="<c:url value='/config/sla/models/new'/>">New SLA model</a> | <a href="<c:url value='/config/sla/businessHours'/>">Business hours calendars</a></p>
<table border="1">
    <tr><th>Name</th><th>Rules</th><th></th></tr>
    <c:forEach items="${slaModels}" var="slaModel">
        <tr>
            <td><a href="<c:url value='/config/sla/models/${slaModel.id}/edit'/>"><c:out value="${slaModel.name}"/></a></td>
            <td>${slaModel.rules.size()}</td>
            <td><form method="post" action="<c:url value='/config/sla/models/delete/${slaModel.id}'/>"><input type="submit" value="Delete"/></form></td>
        </tr>
    </c:forEach>
</table>
</body>
</html>
