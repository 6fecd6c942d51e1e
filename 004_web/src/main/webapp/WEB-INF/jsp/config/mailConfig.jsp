<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Mail settings</title></head>
<body>
<h1>Outgoing mail</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:if test="${not empty requestScope['flash.error']}"><p><c:out value="${requestScope['flash.error']}"/></p></c:if>
<c:url var="action" value="/config/mail/mailConfig.glml"/>
<form:form modelAttribute="mailConfig" action="${action}" method="post" enctype="multipart/form-data">
    <form:errors path="*"/>
    <p><label>Connection <form:select path="outConnectionType">
        <form:option value="PROTOCOL">SMTP</form:option>
        <form:option value="MICROSOFT">Microsoft</form:option>
        <form:option value="GMAIL">Gmail</form:option>
    </form:select></label></p>
    <p><label>SMTP host <form:input path="host"/></label> <form:errors path="host"/></p>
    <p><label>Port <form:input path="port"/></label> <form:errors path="port"/></p>
    <p><label>User name <form:input path="userName"/></label></p>
    <p><label>Password <form:password path="password" showPassword="true"/></label></p>
    <p><label>From address <form:input path="emailFromAddress"/></label> <form:errors path="emailFromAddress"/></p>
    <p><label>Display name <form:input path="emailDisplayName"/></label></p>
    <p><label>Access token <form:select path="accessTokenConfig">
        <form:option value="SECRET">Client secret</form:option>
        <form:option value="CERTIFICATE">Certificate</form:option>
    </form:select></label></p>
    <p><label>Tenant id <form:input path="tenantId"/></label> <form:errors path="tenantId"/></p>
    <p><label>Client id <form:input path="clientId"/></label> <form:errors path="clientId"/></p>
    <p><label>Client secret <form:password path="clientSecret" showPassword="true"/></label> <form:errors path="clientSecret"/></p>
    <p><label>Redirect URL <form:input path="redirectUrl"/></label> <form:errors path="redirectUrl"/></p>
    <p><input type="submit" name="outAdminConsent" value="Grant admin consent"/></p>
    <p><label>Certificate <input type="file" name="msCertificate"/></label> <c:out value="${mailConfig.msCertificateLocation}"/></p>
    <form:hidden path="msCertificateId"/>
    <p><label>Service account id <form:input path="serviceAccountId"/></label> <form:errors path="serviceAccountId"/></p>
    <p><label>Private key <input type="file" name="privateKey"/></label> <c:out value="${mailConfig.privateKeyLocation}"/></p>
    <form:hidden path="privateKeyId"/>
    <p><input type="submit" value="Save"/> <input type="submit" name="reset" value="Reset"/></p>
    <p><label>Send a test mail to <form:input path="email"/></label> <form:errors path="email"/>
        <input type="submit" name="sendTestEmail" value="Send test mail"/></p>
</form:form>

<h2>Email to ticket</h2>
<p><a href="<c:url value='/config/emailToTicket/new'/>">New mailbox</a></p>
<table>
    <c:forEach var="e2t" items="${e2ts}">
        <tr>
            <td><a href="<c:url value='/config/emailToTicket/${e2t.id}/edit'/>"><c:out value="${e2t.replyEmailAddress}"/></a></td>
            <td><c:out value="${e2t.serverName}"/></td>
            <td><c:out value="${e2t.group.name}"/></td>
            <td>
                <c:choose>
                    <c:when test="${e2t.enabled}"><button onclick="e2tPost('toggleEnabled.glml', 'e2tid=${e2t.id}&action=stop')">Stop</button></c:when>
                    <c:otherwise><button onclick="e2tPost('toggleEnabled.glml', 'e2tid=${e2t.id}&action=start')">Start</button></c:otherwise>
                </c:choose>
                <button onclick="e2tPost('delete.glml', 'e2tid=${e2t.id}')">Delete</button>
            </td>
        </tr>
    </c:forEach>
</table>
<script>
function e2tPost(path, data) {
    var request = new XMLHttpRequest();
    request.open('POST', '<c:url value="/config/emailToTicket/"/>' + path);
    request.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
    request.onload = function () { location.reload(); };
    request.send(data);
}
</script>
</body>
</html>
