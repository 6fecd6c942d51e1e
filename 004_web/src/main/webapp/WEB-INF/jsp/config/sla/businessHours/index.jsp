<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Business hours calendars</title></head>
<body>
<h1>Business hours calendars</h1>
<p><a href="<c:url value='/config/sla/businessHours/new'/>">New calendar</a> | <a href="<c:url value='/config/sla/models'/>">SLA models</a></p>
<table border="1">
    <tr><th>Name</th><th>Hours</th><th></th></tr>
    <c:forEach items="${bhcList}" var="bhc">
        <tr>
            <td><a href="<c:url value='/config/sla/businessHours/${bhc.id}/edit'/>"><c:out value="${bhc.name}"/></a></td>
            <td><c:out value="${bhc.startTime}"/> - <c:out value="${bhc.endTime}"/></td>
            <td><form method="post" action="<c:url value='/config/sla/businessHours/delete/${bhc.id}'/>"><input type="submit" value="Delete"/></form></td>
        </tr>
    </c:forEach>
</table>
</body>
</html>
