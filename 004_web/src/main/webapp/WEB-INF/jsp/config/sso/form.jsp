<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Single sign-on</title></head>
<body>
<h1>Single sign-on</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:url var="action" value="/config/sso"/>
<form:form modelAttribute="ssoConfig" method="post" action="${action}" enctype="multipart/form-data">
    <label>Type
        <form:select path="ssoType">
            <form:option value="none"/>
            <form:option value="cas"/>
            <form:option value="keyshield"/>
            <form:option value="saml"/>
        </form:select>
    </label><br/>
    <h2>CAS</h2>
    <label>Server URL prefix <form:input path="casServerUrl"/></label><br/>
    <label>Server login URL <form:input path="casServerLoginUrl"/></label><br/>
    <label>Server logout URL <form:input path="casServerLogoutUrl"/></label><br/>
    <label>eHelpDesk base URL <form:input path="casEhdBaseUrl"/></label><br/>
    <h2>KeyShield</h2>
    <label>Server URL <form:input path="keyshieldServerUrl"/></label><br/>
    <label>API key <form:input path="keyshieldApiKey"/></label><br/>
    <input type="submit" value="Save"/>
</form:form>
<form action="<c:url value='/config/sso/saml/restartserver/${ssoConfig.ssoType}'/>" method="post">A change takes effect after a restart:
    <input type="submit" value="restart with type <c:out value='${ssoConfig.ssoType}'/>"/></form>

<h2>SAML profiles</h2>
<p><a href="<c:url value='/config/sso/saml/new'/>">New SAML profile</a></p>
<table>
    <c:forEach var="samlProfile" items="${samlProfiles}">
        <tr>
            <td><a href="<c:url value='/config/sso/saml/${samlProfile.id}/edit'/>"><c:out value="${samlProfile.name}"/></a></td>
            <td><c:if test="${samlProfile.active}">active</c:if></td>
            <td><button type="button" onclick="deleteProfile('<c:url value='/config/sso/saml/${samlProfile.id}'/>')">Delete</button></td>
        </tr>
    </c:forEach>
</table>
<script>
function deleteProfile(url) {
    var xhr = new XMLHttpRequest();
    xhr.open('DELETE', url);
    xhr.onload = function () {
        if (xhr.status === 200) { location.reload(); } else { alert('The profile is in use and was made inactive.'); }
    };
    xhr.send();
}
</script>
</body>
</html>
