<%@ taglib prefix="v" uri="http://soltelio.github.io/versioningTL" %>
<html>
<head>
<v:link href="/css/app.css" rel="stylesheet"/>
</head>
<body>
<h1>versioningTL example</h1>
<v:script src="/js/app.js" type="text/javascript"/>
</body>
</html>
