<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>My tickets tabs</title></head>
<body>
<h1>My tickets tabs</h1>
<c:url var="action" value="/mytickets-config.glml"/>
<form:form modelAttribute="myTicketsConfig" action="${action}" method="post">
    <form:errors path="*"/>
    <table>
        <tr><th>Name</th><th>Order</th><th>Active</th><th>Filter</th></tr>
        <c:forEach items="${myTicketsConfig.myTicketTabs}" varStatus="s">
            <tr>
                <td><form:input path="myTicketTabs[${s.index}].name"/> <form:errors path="myTicketTabs[${s.index}].name"/></td>
                <td><form:input path="myTicketTabs[${s.index}].order" size="3"/></td>
                <td><form:checkbox path="myTicketTabs[${s.index}].active"/></td>
                <td>
                    <form:select path="myTicketTabs[${s.index}].ticketFilter">
                        <optgroup label="My filters">
                            <form:options items="${myFilters}" itemValue="id" itemLabel="name"/>
                        </optgroup>
                        <optgroup label="Public filters">
                            <form:options items="${pubFilters}" itemValue="id" itemLabel="name"/>
                        </optgroup>
                    </form:select>
                </td>
            </tr>
        </c:forEach>
    </table>
    <p>Highest order: <c:out value="${maxOrder}"/></p>
    <button type="submit" name="submitType" value="apply">Apply</button>
    <button type="submit" name="submitType" value="save">Save</button>
</form:form>
</body>
</html>
