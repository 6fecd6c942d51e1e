<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<html>
<head><title>SLA status</title></head>
<body>
<h1>SLA status</h1>
<fmt:formatDate var="start" value="${slaStatusFilter.fromDate}" pattern="yyyy-MM-dd"/>
<fmt:formatDate var="end" value="${slaStatusFilter.endDate}" pattern="yyyy-MM-dd"/>
<form method="get" action="<c:url value='/sla/slaStatusWithFilter'/>">
    <label>From <input type="date" name="fromDate" value="${start}"/></label>
    <label>To <input type="date" name="endDate" value="${end}"/></label>
    <input type="submit" value="Show"/>
</form>
<c:forEach items="${slaStatus.groups}" var="group">
    <h2><c:out value="${group.name}"/></h2>
    <table border="1">
        <tr><th>Technician</th><th>Role</th>
            <th>Response in progress</th><th>Response met</th><th>Response breached</th>
            <th>Resolution in progress</th><th>Resolution met</th><th>Resolution breached</th></tr>
        <c:forEach items="${group.technicians}" var="tech">
            <c:url var="ticketsUrl" value="/sla/tickets"><c:param name="urgId" value="${tech.techId}"/><c:param name="start" value="${start}"/><c:param name="end" value="${end}"/></c:url>
            <tr>
                <td><c:out value="${tech.displayName}"/></td>
                <td><c:out value="${tech.role}"/></td>
                <td><a href="${ticketsUrl}&amp;slaType=response&amp;slastat=0">${tech.responseInProgress}</a></td>
                <td><a href="${ticketsUrl}&amp;slaType=response&amp;slastat=1">${tech.responseMet}</a></td>
                <td><a href="${ticketsUrl}&amp;slaType=response&amp;slastat=2">${tech.responseBreached}</a></td>
                <td><a href="${ticketsUrl}&amp;slaType=resolution&amp;slastat=0">${tech.resolutionInProgress}</a></td>
                <td><a href="${ticketsUrl}&amp;slaType=resolution&amp;slastat=1">${tech.resolutionMet}</a></td>
                <td><a href="${ticketsUrl}&amp;slaType=resolution&amp;slastat=2">${tech.resolutionBreached}</a></td>
            </tr>
        </c:forEach>
    </table>
</c:forEach>
</body>
</html>
