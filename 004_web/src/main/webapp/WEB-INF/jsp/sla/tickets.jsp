<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<html>
<head><title>SLA tickets</title></head>
<body>
<h1>SLA tickets</h1>
<table border="1">
    <tr><th>Ticket</th><th>Subject</th><th>Created</th></tr>
    <c:forEach items="${tickets}" var="ticket">
        <tr>
            <td>${ticket.id}</td>
            <td><c:out value="${ticket.subject}"/></td>
            <td><fmt:formatDate value="${ticket.createdDate}" pattern="yyyy-MM-dd HH:mm"/></td>
        </tr>
    </c:forEach>
</table>
</body>
</html>
