// The messages pages' list requests answer "$NAME" + \v + value + \f fields: getFields fetches url and gives them by name.
function getFields(url) {
  var r = new XMLHttpRequest();
  r.open('GET', url, false);
  r.send(null);
  var f = {}, parts = r.responseText.split('\f');
  for (var i = 0; i < parts.length; i++) { var kv = parts[i].split('\v'); if (kv.length == 2) f[kv[0].replace(/^\s*\$/, '')] = kv[1]; }
  return f;
}
