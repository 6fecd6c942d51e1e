<%@ page contentType="text/html;charset=UTF-8" %>
<html>
<head><title>Asset tracker</title></head>
<body>
<h1>Asset tracker</h1>
<p>The asset tracker needs a licence that includes it. Ask your administrator to add one.</p>
</body>
</html>
