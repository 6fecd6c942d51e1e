<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>General settings</title></head>
<body>
<h1>General settings</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:url var="action" value="/config/general/generalConfig.glml"/>
<form:form modelAttribute="generalConfig" action="${action}" method="post" enctype="multipart/form-data">
    <p><label>Base URL <form:input path="baseUrl"/></label> (for example <c:out value="${exampleBaseUrl}"/>)</p>
    <p><label>Maximum upload size (MB) <form:input path="maxUploadSize"/></label> <form:errors path="maxUploadSize"/></p>
    <p><label>Session timeout (minutes) <form:input path="sessionTimeoutLength"/></label> <form:errors path="sessionTimeoutLength"/></p>
    <p><label>Marquee text <form:input path="marqueeText"/></label></p>
    <p><label>Marquee URL <form:input path="marqueeUrl"/></label></p>
    <p><label><form:checkbox path="allowUserRegistration"/> Allow user registration</label></p>
    <p><label><form:checkbox path="allowLoginKbsearch"/> Allow knowledge base search on the login page</label></p>
    <p><label><form:checkbox path="displayKbSuggestion"/> Suggest knowledge base articles</label></p>
    <p><label><form:checkbox path="allowEarlyClosureOfParentTickets"/> Allow closing parent tickets before their children</label></p>
    <p><label>Google autocomplete API key <form:input path="googleAutocompleteApiKey"/></label></p>
    <p><label>reCAPTCHA site key <form:input path="recaptchaSiteKey"/></label></p>
    <fieldset>
        <legend>Site logo</legend>
        <label><form:radiobutton path="logoType" value="standard"/> Standard</label>
        <label><form:radiobutton path="logoType" value="custom"/> Custom</label>
        <c:if test="${generalConfig.logoType == 'custom'}">
            <p><img src="<c:url value='/customsitelogo'/>" alt="Custom site logo"/>
                <button type="button" onclick="deleteLogo()">Delete custom logo</button></p>
        </c:if>
        <p><label>Upload logo <input type="file" name="multipartFile"/></label></p>
    </fieldset>
    <fieldset>
        <legend>Attachment storage</legend>
        <form:errors path="uploadLocation"/>
        <p><label><form:radiobutton path="uploadLocation" value="DATABASE"/> Database</label></p>
        <p><label><form:radiobutton path="uploadLocation" value="SERVER"/> Server folder</label>
            <a href="<c:url value='/config/server/new'/>">Configure</a>
            <button type="button" onclick="deleteProvider('SERVER')">Remove</button></p>
        <p><label><form:radiobutton path="uploadLocation" value="DROP_BOX"/> Dropbox</label>
            <a href="<c:url value='/config/dropBox/new'/>">Configure</a>
            <button type="button" onclick="deleteProvider('DROP_BOX')">Remove</button></p>
        <p><label><form:radiobutton path="uploadLocation" value="GOOGLE_DRIVE"/> Google Drive</label>
            <button type="button" onclick="deleteProvider('GOOGLE_DRIVE')">Remove</button></p>
        <p><label>Google Drive client key <input type="file" name="googleDriveClientKey"/></label>
            <c:if test="${generalConfig.googleDriveClientKeyPropertyExists}">(a client key is stored)</c:if>
            <form:errors path="googleDriveClientKey"/></p>
        <p>Folder: <c:out value="${generalConfig.directoryPath}"/></p>
        <c:if test="${generalConfig.uploadLocation == 'DROP_BOX' || generalConfig.uploadLocation == 'GOOGLE_DRIVE'}">
            <p><button type="button" onclick="loadFolders()">Show folders</button></p>
            <pre id="folders"></pre>
            <p><label>Upload folder <input type="text" id="locationPath" value="<c:out value='${generalConfig.directoryPath}'/>"/></label>
                <button type="button" onclick="saveFolder()">Use this folder</button></p>
        </c:if>
    </fieldset>
    <p><input type="submit" value="Save"/></p>
</form:form>
<script>
var folderUrl = '<c:url value="/external/storage/directory/structure/${generalConfig.uploadLocation}"/>';
function send(method, url, body, done) {
    var xhr = new XMLHttpRequest();
    xhr.open(method, url);
    if (body) xhr.setRequestHeader('Content-Type', 'application/json');
    xhr.onload = function () { done(xhr); };
    xhr.send(body);
}
function deleteLogo() {
    send('POST', '<c:url value="/config/general/delete-custom-sitelogo"/>', null, function () { location.reload(); });
}
function deleteProvider(name) {
    send('DELETE', '<c:url value="/config/storageProvider/"/>' + name, null, function () { location.reload(); });
}
function loadFolders() {
    send('GET', folderUrl, null, function (xhr) { document.getElementById('folders').textContent = xhr.responseText; });
}
function saveFolder() {
    send('PUT', folderUrl, JSON.stringify({locationPath: document.getElementById('locationPath').value}), function () { location.reload(); });
}
</script>
</body>
</html>
