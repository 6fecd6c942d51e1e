<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html>
<head><title>Ticket resolutions</title></head>
<body>
<h1>Ticket resolutions</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:url var="action" value="/config/resolutions"/>
<form:form modelAttribute="resolutionForm" method="post" action="${action}">
    <form:errors path="*"/>
    <table id="resolutions">
        <tr><th>Name</th><th>Order</th><th>Delete</th></tr>
        <c:forEach var="resolution" items="${resolutionForm.resolutions}" varStatus="row">
            <tr>
                <td><form:hidden path="resolutions[${row.index}].id"/>
                    <form:hidden path="resolutions[${row.index}].reserved"/>
                    <form:hidden path="resolutions[${row.index}].active"/>
                    <form:input path="resolutions[${row.index}].name"/> <form:errors path="resolutions[${row.index}].name"/></td>
                <td><form:input path="resolutions[${row.index}].order"/></td>
                <td><c:if test="${empty resolution.reserved}"><input type="checkbox" name="idsToDelete" value="${resolution.id}"/></c:if></td>
            </tr>
        </c:forEach>
    </table>
    <p><button type="button" onclick="addRow()">Add resolution</button> <input type="submit" value="Save"/></p>
</form:form>
<script>
var nextRow = ${fn:length(resolutionForm.resolutions)};
function addRow() {
    var row = document.getElementById('resolutions').insertRow(-1);
    row.insertCell(0).innerHTML = '<input type="text" name="resolutions[' + nextRow + '].name"/>';
    row.insertCell(1).innerHTML = '<input type="text" name="resolutions[' + nextRow + '].order"/>';
    row.insertCell(2);
    nextRow++;
}
</script>
</body>
</html>
