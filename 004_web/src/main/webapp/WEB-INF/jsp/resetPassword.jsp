<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>eHelpDesk - Reset password</title></head>
<body>
<h1>Reset password</h1>
<c:if test="${messageSent}">
    <p id="messageSent">A new password has been mailed to <c:out value="${resetPassword.email}"/>.</p>
</c:if>
<c:url var="action" value="/resetPassword.aglml"/>
<form:form modelAttribute="resetPassword" action="${action}" method="post">
    <label>Email <form:input path="email"/></label> <form:errors path="email"/>
    <input type="submit" value="Send a new password"/>
</form:form>
<p><a href="<c:url value='/login.glml'/>">Sign in</a></p>
</body>
</html>
