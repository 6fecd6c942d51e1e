<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Add standard holidays</title></head>
<body>
<h1>Add standard holidays for <c:out value="${holidaySchedule.scheduleYear}"/></h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:set var="base" value="/config/sla/businessHours/${holidaySchedule.businessHoursCalendar.id}/holidaySchedules/${holidaySchedule.id}"/>
<c:url var="lookup" value="/config/sla/businessHours/holidayLookup/countries/"/>
<form:form modelAttribute="holidayCalendarLocationForm" action="${pageContext.request.contextPath}${base}/addstandardholidays" method="post">
    <label>Country
        <form:select path="countryCode" id="countryCode" onchange="loadCodes('code1', this.value + '/topLevelCodes')">
            <form:option value="" label="--"/>
            <form:options items="${holidayCalendars}"/>
        </form:select>
    </label>
    <form:errors path="countryCode"/>
    <label>Region
        <form:select path="code1" id="code1"
                     onchange="loadCodes('code2', document.getElementById('countryCode').value + '/topLevelCodes/' + this.value + '/codes')">
            <form:option value="" label="--"/>
        </form:select>
    </label>
    <label>Sub-region
        <form:select path="code2" id="code2">
            <form:option value="" label="--"/>
        </form:select>
    </label>
    <input type="submit" value="Add holidays"/>
</form:form>
<p><a href="<c:url value='${base}/edit'/>">Holiday schedule</a></p>
<script>
function loadCodes(selectId, path) {
    var select = document.getElementById(selectId);
    select.options.length = 1;
    if (selectId === 'code1') { document.getElementById('code2').options.length = 1; }
    if (path.charAt(0) === '/' || /\/\/codes$/.test(path)) { return; }
    var xhr = new XMLHttpRequest();
    xhr.onload = function () {
        var codes = JSON.parse(xhr.responseText);
        for (var code in codes) { select.add(new Option(codes[code], code)); }
    };
    xhr.open('GET', '${lookup}' + path);
    xhr.send();
}
</script>
</body>
</html>
