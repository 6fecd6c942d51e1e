<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Asset</title></head>
<body>
<h1>Asset</h1>
<c:if test="${not empty requestScope['flash.success']}"><p><c:out value="${requestScope['flash.success']}"/></p></c:if>
<c:url var="action" value="/asset/assets"/>
<c:if test="${not empty asset.id}"><c:url var="action" value="/asset/assets/${asset.id}"/></c:if>
<form:form modelAttribute="asset" method="post" action="${action}" id="assetForm">
    <input type="hidden" name="changeAssetType" id="changeAssetType" value="false"/>
    <form:errors path="*"/>
    <fieldset>
        <legend>Asset</legend>
        <label>Asset number <form:input path="assetNumber"/></label><br/>
        <label>Name <form:input path="name"/></label><br/>
        <label>Asset type
            <form:select path="assetType" onchange="document.getElementById('changeAssetType').value='true'; this.form.submit();">
                <form:option value=""/><form:options items="${assetTypes}" itemValue="id" itemLabel="name"/>
            </form:select></label><br/>
        <label>Status <form:select path="status"><form:option value=""/><form:options items="${assetStatuses}" itemValue="id" itemLabel="name"/></form:select></label><br/>
        <label>Vendor <form:select path="vendor"><form:option value=""/><form:options items="${vendors}" itemValue="id" itemLabel="name"/></form:select></label><br/>
        <label>Owner <form:select path="owner"><form:option value=""/><form:options items="${users}" itemValue="id" itemLabel="loginId"/></form:select></label><br/>
        <label>Group <form:select path="group" onchange="document.getElementById('changeAssetType').value='true'; this.form.submit();"><form:option value=""/><form:options items="${groups}" itemValue="id" itemLabel="name"/></form:select></label><br/>
        <label>Category <form:select path="category" onchange="document.getElementById('changeAssetType').value='true'; this.form.submit();"><form:option value=""/><form:options items="${categories}" itemValue="id" itemLabel="name"/></form:select></label><br/>
        <label>Category option <form:select path="categoryOption"><form:option value=""/><form:options items="${categoryOptions}" itemValue="id" itemLabel="name"/></form:select></label><br/>
        <label>Location <form:select path="location"><form:option value=""/><form:options items="${locations}" itemValue="id" itemLabel="name"/></form:select></label><br/>
        <label>Description <form:textarea path="description"/></label><br/>
        <label>assetLocation <form:input path="assetLocation"/></label><br/>
        <label>manufacturer <form:input path="manufacturer"/></label><br/>
        <label>modelNumber <form:input path="modelNumber"/></label><br/>
        <label>serialNumber <form:input path="serialNumber"/></label><br/>
        <label>acquisitionDate (yyyy-MM-dd) <form:input path="acquisitionDate"/></label> <form:errors path="acquisitionDate"/><br/>
        <label>endOfLifeDate (yyyy-MM-dd) <form:input path="endOfLifeDate"/></label> <form:errors path="endOfLifeDate"/><br/>
        <label>macAddress <form:input path="macAddress"/></label><br/>
        <label>ip <form:input path="ip"/></label><br/>
        <label>netbios <form:input path="netbios"/></label><br/>
        <label>osNameType <form:input path="osNameType"/></label><br/>
        <label>osVersion <form:input path="osVersion"/></label><br/>
        <label>osSerial <form:input path="osSerial"/></label><br/>
        <label>netConnectionLoc <form:input path="netConnectionLoc"/></label><br/>
        <label>vlan <form:input path="vlan"/></label><br/>
    </fieldset>
    <c:if test="${not empty asset.assetType}">
        <c:forEach var="fieldGroup" items="${asset.assetType.fieldGroups}">
            <fieldset>
                <legend><c:out value="${fieldGroup.name}"/></legend>
                <c:forEach var="cf" items="${fieldGroup.customFields}">
                    <c:set var="cfName" value="cf_${cf.id}"/>
                    <c:set var="cfValue" value="${customFieldValues[cf.id]}"/>
                    <label><c:out value="${cf.name}"/><c:if test="${cf.required}"> *</c:if>
                    <c:choose>
                        <c:when test="${cf.customFieldType == 'textarea'}"><textarea name="${cfName}"><c:out value="${cfValue}"/></textarea></c:when>
                        <c:when test="${cf.customFieldType == 'checkbox'}"><input type="hidden" name="${cfName}" value=""/><input type="checkbox" name="${cfName}" value="true" <c:if test="${cfValue == 'true'}">checked</c:if>/></c:when>
                        <c:when test="${cf.customFieldType == 'select'}">
                            <select name="${cfName}"><option value=""></option>
                                <c:forEach var="opt" items="${cf.customFieldOptions}"><option value="<c:out value='${opt.value}'/>" <c:if test="${opt.value == cfValue}">selected</c:if>><c:out value="${opt.value}"/></option></c:forEach>
                            </select>
                        </c:when>
                        <c:when test="${cf.customFieldType == 'radio'}">
                            <c:forEach var="opt" items="${cf.customFieldOptions}"><input type="radio" name="${cfName}" value="<c:out value='${opt.value}'/>" <c:if test="${opt.value == cfValue}">checked</c:if>/><c:out value="${opt.value}"/> </c:forEach>
                        </c:when>
                        <c:otherwise><input type="text" name="${cfName}" value="<c:out value='${cfValue}'/>"/><c:if test="${cf.customFieldType == 'date'}"> (yyyy-MM-dd)</c:if></c:otherwise>
                    </c:choose>
                    </label><br/>
                </c:forEach>
            </fieldset>
        </c:forEach>
    </c:if>
    <fieldset>
        <legend>Accounting</legend>
        <label>poNumber <form:input path="accountingInfo.poNumber"/></label><br/>
        <label>accountNumber <form:input path="accountingInfo.accountNumber"/></label><br/>
        <label>accumulatedNumber <form:input path="accountingInfo.accumulatedNumber"/></label><br/>
        <label>expenseNumber <form:input path="accountingInfo.expenseNumber"/></label><br/>
        <label>acquisitionValue <form:input path="accountingInfo.acquisitionValue"/></label><br/>
        <label>leaseNumber <form:input path="accountingInfo.leaseNumber"/></label><br/>
        <label>leaseDuration <form:input path="accountingInfo.leaseDuration"/></label><br/>
        <label>leaseFrequency <form:input path="accountingInfo.leaseFrequency"/></label><br/>
        <label>leaseFrequencyPrice <form:input path="accountingInfo.leaseFrequencyPrice"/></label><br/>
        <label>disposalMethod <form:input path="accountingInfo.disposalMethod"/></label><br/>
        <label>insuranceCategory <form:input path="accountingInfo.insuranceCategory"/></label><br/>
        <label>replacementValueCategory <form:input path="accountingInfo.replacementValueCategory"/></label><br/>
        <label>replacementValue <form:input path="accountingInfo.replacementValue"/></label><br/>
        <label>maintenanceCost <form:input path="accountingInfo.maintenanceCost"/></label><br/>
        <label>depreciationMethod <form:input path="accountingInfo.depreciationMethod"/></label><br/>
        <label>leaseExpirationDate (yyyy-MM-dd) <form:input path="accountingInfo.leaseExpirationDate"/></label> <form:errors path="accountingInfo.leaseExpirationDate"/><br/>
        <label>warrantyDateStart (yyyy-MM-dd) <form:input path="accountingInfo.warrantyDateStart"/></label> <form:errors path="accountingInfo.warrantyDateStart"/><br/>
        <label>warrantyDateEnd (yyyy-MM-dd) <form:input path="accountingInfo.warrantyDateEnd"/></label> <form:errors path="accountingInfo.warrantyDateEnd"/><br/>
        <label>disposalDate (yyyy-MM-dd) <form:input path="accountingInfo.disposalDate"/></label> <form:errors path="accountingInfo.disposalDate"/><br/>
    </fieldset>
    <fieldset>
        <legend>Software licences</legend>
        <form:select path="softLicks" multiple="true" items="${softwareLicenses}" itemValue="id" itemLabel="productName"/>
    </fieldset>
    <input type="submit" value="Save"/>
</form:form>
<p><a href="<c:url value='/asset/assets'/>">Assets</a></p>
</body>
</html>
