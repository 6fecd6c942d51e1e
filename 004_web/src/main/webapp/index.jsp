<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>eHelpDesk</title></head>
<body>
<h1>eHelpDesk</h1>
<p>Signed in as <c:out value="${sessionScope.User.loginId}"/></p>
<ul>
    <li><a href="<c:url value='/sla'/>">SLA status</a></li>
    <li><a href="<c:url value='/kbManagement/kbEdit.glml'/>">New knowledge base article</a></li>
    <li><a href="<c:url value='/mytickets-config.glml'/>">My tickets tabs</a></li>
    <li><a href="<c:url value='/asset/assets'/>">Assets</a></li>
    <li><a href="<c:url value='/config/general/generalConfig.glml'/>">Configuration</a></li>
    <li><a href="<c:url value='/logout.glml'/>">Sign out</a></li>
</ul>
</body>
</html>
