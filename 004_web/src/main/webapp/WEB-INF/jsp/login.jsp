<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>eHelpDesk - Sign in</title></head>
<body>
<h1>Sign in</h1>
<c:if test="${not empty param.login_error}">
    <p id="error"><c:out value="${sessionScope.SPRING_SECURITY_LAST_EXCEPTION.message}"/></p>
</c:if>
<form method="post" action="<c:url value='/j_spring_security_check'/>">
    <label>User name <input type="text" name="j_username" value="<c:out value='${sessionScope.SPRING_SECURITY_LAST_USERNAME}'/>"/></label>
    <label>Password <input type="password" name="j_password"/></label>
    <input type="submit" value="Sign in"/>
</form>
<p><a href="<c:url value='/resetPassword.aglml'/>">Forgot your password?</a></p>
</body>
</html>
