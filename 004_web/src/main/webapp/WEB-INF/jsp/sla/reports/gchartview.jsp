<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<html>
<head><title>SLA report</title></head>
<body>
<h1><c:out value="${slaReport.name}"/></h1>
<p><a href="<c:url value='/sla/reports/${slaReport.id}/edit'/>">Edit report</a></p>
<c:if test="${not empty slaReportData}">
    <h2>Average hours by <c:out value="${reportYLabel}"/></h2>
    <table border="1">
        <tr><th><c:out value="${reportYLabel}"/></th><th>Response</th><th>Resolution</th><th>Closed</th></tr>
        <c:forEach items="${slaReportData}" var="row">
            <tr>
                <td><c:out value="${row.key}"/></td>
                <td><fmt:formatNumber value="${row.value.responseAvg}" maxFractionDigits="2"/></td>
                <td><fmt:formatNumber value="${row.value.resolutionAvg}" maxFractionDigits="2"/></td>
                <td><fmt:formatNumber value="${row.value.closedAvg}" maxFractionDigits="2"/></td>
            </tr>
        </c:forEach>
    </table>
</c:if>
</body>
</html>
