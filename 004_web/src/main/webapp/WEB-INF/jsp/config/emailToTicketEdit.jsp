<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Email to ticket</title></head>
<body>
<h1>Email to ticket</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:if test="${not empty requestScope['flash.error']}"><p><c:out value="${requestScope['flash.error']}"/></p></c:if>
<c:choose>
    <c:when test="${empty emailToTicketConfig.id}"><c:url var="action" value="/config/emailToTicket"/></c:when>
    <c:otherwise>
        <c:url var="action" value="/config/emailToTicket/${emailToTicketConfig.id}"/>
        <p><c:out value="${emailToTicketConfig.enabled ? 'Enabled' : 'Disabled'}"/> -
            <a href="<c:url value='/config/emailToTicket/${emailToTicketConfig.id}/test'/>">Test the connection (enables the mailbox when it works)</a></p>
    </c:otherwise>
</c:choose>
<form:form modelAttribute="emailToTicketConfig" action="${action}" method="post" enctype="multipart/form-data">
    <p><label>Connection <form:select path="connectionType">
        <form:option value="PROTOCOL">IMAP</form:option>
        <form:option value="MICROSOFT">Microsoft</form:option>
        <form:option value="GMAIL">Gmail</form:option>
    </form:select></label></p>
    <p><label>Server type <form:select path="serverType">
        <form:option value="1">IMAP</form:option>
        <form:option value="2">IMAP, STARTTLS if available</form:option>
        <form:option value="3">IMAP, STARTTLS required</form:option>
    </form:select></label></p>
    <p><label>Server <form:input path="serverName"/></label> <form:errors path="serverName"/></p>
    <p><label>Port <form:input path="port"/></label> <form:errors path="port"/></p>
    <p><label>Folder <form:input path="imapFolder"/></label></p>
    <p><label>Mailbox address (login) <form:input path="replyEmailAddress"/></label> <form:errors path="replyEmailAddress"/></p>
    <p><label>Password <form:password path="password" showPassword="true"/></label></p>
    <p><label>Group <select name="group"><c:forEach var="g" items="${groups}"><option value="${g.id}"${g.id == emailToTicketConfig.group.id ? ' selected="selected"' : ''}><c:out value="${g.name}"/></option></c:forEach></select></label> <form:errors path="group"/></p>
    <p><label>Location <select name="location"><c:forEach var="l" items="${locations}"><option value="${l.id}"${l.id == emailToTicketConfig.location.id ? ' selected="selected"' : ''}><c:out value="${l.name}"/></option></c:forEach></select></label> <form:errors path="location"/></p>
    <p><label>Priority <select name="ticketPriority"><c:forEach var="p" items="${priorities}"><option value="${p.id}"${p.id == emailToTicketConfig.ticketPriority.id ? ' selected="selected"' : ''}><c:out value="${p.name}"/></option></c:forEach></select></label> <form:errors path="ticketPriority"/></p>
    <p><label><form:checkbox path="sendDefaultEmail"/> Answer each new ticket by mail</label></p>
    <p><label>Mail from unknown senders <form:select path="nonEhdUserHandlingMethod">
        <form:option value="1">Reject</form:option>
        <form:option value="2">Create the user</form:option>
    </form:select></label></p>
    <p><label>Access token <form:select path="accessTokenConfig">
        <form:option value="SECRET">Client secret</form:option>
        <form:option value="CERTIFICATE">Certificate</form:option>
    </form:select></label></p>
    <p><label>Tenant id <form:input path="tenantId"/></label> <form:errors path="tenantId"/></p>
    <p><label>Client id <form:input path="clientId"/></label> <form:errors path="clientId"/></p>
    <p><label>Client secret <form:password path="clientSecret" showPassword="true"/></label> <form:errors path="clientSecret"/></p>
    <p><label>Redirect URL <form:input path="redirectUrl"/></label> <form:errors path="redirectUrl"/></p>
    <p><label>Certificate <input type="file" name="msCertificate"/></label> <c:out value="${emailToTicketConfig.msCertificateLocation}"/></p>
    <p><label>Service account id <form:input path="serviceAccountId"/></label> <form:errors path="serviceAccountId"/></p>
    <p><label>Private key <input type="file" name="privateKey"/></label> <c:out value="${emailToTicketConfig.privateKeyLocation}"/></p>
    <p><label>API folder <form:input path="apiFolder"/></label></p>
    <p><input type="submit" value="Save"/> <a href="<c:url value='/config/mail/mailConfig.glml'/>">Back</a></p>
</form:form>
<c:if test="${not empty emailToTicketConfig.id}">
<p><button type="button" onclick="adminConsent()">Grant admin consent</button></p>
<script>
function adminConsent() {
    var f = document.getElementById('emailToTicketConfig');
    var q = ['adminConsent', 'id=${emailToTicketConfig.id}'];
    ['connectionType', 'accessTokenConfig', 'clientId', 'redirectUrl', 'clientSecret', 'tenantId'].forEach(function (n) {
        q.push(n + '=' + encodeURIComponent(f.elements[n].value));
    });
    fetch('<c:url value="/config/emailToTicket/adminConsent.glml"/>?' + q.join('&'))
        .then(function (r) { return r.text(); })
        .then(function (url) { if (url) { window.location = url; } });
}
</script>
</c:if>
</body>
</html>
