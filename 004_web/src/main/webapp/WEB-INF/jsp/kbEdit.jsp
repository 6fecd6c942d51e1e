<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<html>
<head><title>Knowledge base article</title></head>
<body>
<h1>Knowledge base article</h1>
<c:if test="${not empty ticket}">
    <p>Ticket <c:out value="${ticket.id}"/>: <c:out value="${ticket.subject}"/></p>
</c:if>
<c:url var="action" value="/kbManagement/kbEdit.glml"/>
<form:form modelAttribute="kb" method="post" action="${action}" enctype="multipart/form-data">
    <c:if test="${not empty kb.id}"><input type="hidden" name="kbId" value="${kb.id}"/></c:if>
    <c:if test="${not empty ticket}"><input type="hidden" name="ticketId" value="${ticket.id}"/></c:if>
    <label><spring:message code="kb.subject"/> <form:input path="subject"/></label> <form:errors path="subject"/><br/>
    <label>Group <form:select path="group"><form:option value=""/><form:options items="${groupList}" itemValue="id" itemLabel="name"/></form:select></label><br/>
    <label>Private <form:checkbox path="isPrivate"/></label><br/>
    <label><spring:message code="kb.problem"/> <form:textarea path="problem"/></label><br/>
    <label><spring:message code="kb.resolution"/> <form:textarea path="resolution"/></label><br/>
    <label>Tags (comma separated) <input type="text" name="tags" value="<c:forEach var="tag" items="${kb.tags}" varStatus="s"><c:out value="${tag}"/><c:if test="${not s.last}">,</c:if></c:forEach>"/></label><br/>
    <c:if test="${not empty kb.attachments}">
        <ul>
            <c:forEach var="attachment" items="${kb.attachments}">
                <li><a href="<c:url value='/kb-articles/${kb.id}/attachments/${attachment.id}'/>"><c:out value="${attachment.fileName}"/></a></li>
            </c:forEach>
        </ul>
    </c:if>
    <label>Attachment <input type="file" name="attchmnt"/></label><br/>
    <label>Attachment <input type="file" name="attchmnt"/></label><br/>
    <input type="submit" value="Save"/>
    <input type="submit" name="cancel" value="Cancel"/>
</form:form>
</body>
</html>
