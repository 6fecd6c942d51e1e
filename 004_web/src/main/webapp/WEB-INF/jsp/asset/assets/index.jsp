<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title>Assets</title></head>
<body>
<h1>Assets</h1>
<p><a href="<c:url value='/asset/assets/new'/>">New asset</a></p>
<form id="search"><input type="text" id="searchText"/> <input type="submit" value="Search"/></form>
<table>
    <thead><tr><th>Asset number</th><th>Name</th><th>Asset location</th><th>Location</th><th>Group</th><th>Category</th><th>Category option</th><th>Owner</th><th>Serial number</th></tr></thead>
    <tbody id="assets"></tbody>
</table>
<script>
function loadAssets() {
    var xhr = new XMLHttpRequest();
    xhr.open('POST', '<c:url value="/asset/assets/getAssetDatatable"/>');
    xhr.setRequestHeader('Content-Type', 'application/json');
    xhr.onload = function () {
        var rows = JSON.parse(xhr.responseText).data, body = document.getElementById('assets');
        body.innerHTML = '';
        rows.forEach(function (a) {
            var tr = body.insertRow();
            var link = document.createElement('a');
            link.href = '<c:url value="/asset/assets/"/>' + a.id + '/edit';
            link.textContent = a.assetNumber;
            tr.insertCell().appendChild(link);
            [a.name, a.assetLocation, a.location, a.group, a.category, a.categoryOption, a.owner, a.serialNumber].forEach(function (v) {
                tr.insertCell().textContent = v == null ? '' : v;
            });
        });
    };
    xhr.send(JSON.stringify({draw: 1, start: 0, length: 100, order: [{column: 1, dir: 'asc'}],
        search: {value: document.getElementById('searchText').value, regex: false}}));
}
document.getElementById('search').onsubmit = function () { loadAssets(); return false; };
loadAssets();
</script>
</body>
</html>
