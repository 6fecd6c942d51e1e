<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Charts</title></head>
<body>
<h1><c:out value="${dashboard.name}"/></h1>
<c:forEach items="${charts}" var="chart">
    <h2><c:out value="${chart.title}"/> (<c:out value="${chart.total}"/>)</h2>
    <table>
        <c:forEach items="${chart.data}" var="entry">
            <tr>
                <td>
                    <c:choose>
                        <c:when test="${nextDrillDownLevel ge 0}">
                            <c:url var="drill" value="/config/charts.glml">
                                <c:param name="dashId" value="${dashboard.id}"/>
                                <c:param name="byDate" value="${byDate}"/>
                                <c:param name="drillDownLevel" value="${nextDrillDownLevel}"/>
                                <c:param name="value" value="${chart.drillValues[entry.key]}"/>
                                <c:param name="firstDDValue" value="${drillDownLevel eq 0 ? chart.drillValues[entry.key] : firstDDValue}"/>
                            </c:url>
                            <a href="${drill}"><c:out value="${entry.key}"/></a>
                        </c:when>
                        <c:otherwise><c:out value="${entry.key}"/></c:otherwise>
                    </c:choose>
                </td>
                <td><c:out value="${entry.value}"/></td>
            </tr>
        </c:forEach>
    </table>
</c:forEach>
<c:if test="${drillDownLevel gt 0}">
    <p><a href="<c:url value="/config/charts.glml"><c:param name="dashId" value="${dashboard.id}"/><c:param name="byDate" value="${byDate}"/></c:url>">Back to the top</a></p>
</c:if>
</body>
</html>
