<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Dashboard</title></head>
<body>
<h1>Dashboard</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:url var="action" value="/config/dashboardEdit.glml">
    <c:if test="${not empty dashboard.id}"><c:param name="dashId" value="${dashboard.id}"/></c:if>
</c:url>
<form:form modelAttribute="dashboard" action="${action}" method="post">
    <p><label>Name <form:input path="name"/></label> <form:errors path="name"/></p>
    <button type="submit">Save</button>
</form:form>
<c:if test="${not empty dashboard.id}">
    <h2>Widgets</h2>
    <ul>
        <c:forEach items="${dashboard.widgets}" var="widget">
            <li><c:out value="${widget.ticketFilter.name}"/></li>
        </c:forEach>
    </ul>
    <p><a href="<c:url value="/config/charts.glml"><c:param name="dashId" value="${dashboard.id}"/></c:url>">Charts</a></p>
</c:if>
</body>
</html>
