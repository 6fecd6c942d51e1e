<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Save SLA report</title></head>
<body>
<h1>Save SLA report</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<form:form modelAttribute="slaReport" action="${pageContext.request.contextPath}/sla/reports/newdialog" method="post">
    <form:errors path="*"/>
    <label>Name <form:input path="name"/></label>
    <form:hidden path="ticketFilter"/>
    <form:hidden path="groupBy"/>
    <form:hidden path="rangeOperator"/>
    <form:hidden path="rangeX"/>
    <form:hidden path="rangeDate"/>
    <form:hidden path="rangeDate2"/>
    <input type="submit" value="Save"/>
</form:form>
</body>
</html>
