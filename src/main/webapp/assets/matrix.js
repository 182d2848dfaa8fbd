// The assignment matrix pages (plain and decision steps): the operator rows, group members, and the posted fields.
// The page sets templateId before it loads this file.
// an operator is listed as "type:name:id" and posted as "name:id:type"; several next operators are joined by "::"
var rows = [];
function posted(v) { if (v == "") return ""; var p = v.split("::"), r = []; for (var i = 0; i < p.length; i++) { var o = p[i].split(":"); r.push(o[1] + ":" + o[2] + ":" + o[0]); } return r.join("::"); }
function shown(v) { var p = v == "" ? [] : v.split("::"), r = []; for (var i = 0; i < p.length; i++) r.push(p[i].split(":")[0]); return r.join(", "); }
function appendOperator(key, next, other) { rows.push([posted(key), posted(next), posted(other || "")]); }
function setNextName(name) { document.getElementById("nextName").innerHTML = name; }
function setApproveName(name) { document.getElementById("approveName").innerHTML = name; }
function setRejectName(name) { document.getElementById("rejectName").innerHTML = name; }
function chosen(list) { var r = []; for (var i = 0; i < list.options.length; i++) if (list.options[i].selected) r.push(list.options[i].text + ":" + list.options[i].value); return r.join("::"); }
var memberTarget = "members";
function showMembers(names, values) {
  var list = document.mainForm[memberTarget];
  list.options.length = 0;
  for (var i = 0; i < values.length; i++) { var v = values[i].split(":"); list.options[i] = new Option(names[i], v[v.length - 2] + ":" + v[v.length - 1]); }
}
function showGroups(groups, type) {
  var f = document.mainForm, lists = [f.groupChoice, f.nextGroup];
  for (var j = 0; j < lists.length; j++) for (var i = 0; i < groups.options.length; i++) lists[j].options[lists[j].options.length] = new Option(groups.options[i].text, groups.options[i].value);
}
function loadGroup(target, groupId) {
  memberTarget = target;
  if (groupId != "") document.getElementById("wfMembers").src = wfUrl + "?action=WORKFLOW_TEMPLATE_REQUEST&subaction=WORKFLOW_SHOW_MATRIX_OPERATOR_GROUP&groupId=" + groupId;
}
function addRow() {
  var f = document.mainForm, who = chosen(f.members).split("::")[0], next = chosen(f.nextMembers);
  if (who == "" || next == "") { alert("Please choose an operator and the next operators."); return; }
  rows.push(f.decision ? (f.decision.value == "0" ? [who, next, ""] : [who, "", next]) : [who, next, ""]);
  drawRows();
}
function removeRow(i) { rows.splice(i, 1); drawRows(); }
function drawRows() {
  var html = "";
  for (var i = 0; i < rows.length; i++) html += "<tr><td>" + rows[i][0].split(":")[0] + "</td><td>" + shown(rows[i][1]) + "</td><td>" + shown(rows[i][2]) + "</td><td><a href=\"javascript:removeRow(" + i + ");\">Remove</a></td></tr>";
  document.getElementById("matrixRows").innerHTML = html;
}
function saveMatrix() {
  var f = document.mainForm, box = document.getElementById("matrixFields"), html = "";
  for (var i = 0; i < rows.length; i++) {
    html += "<input type=\"hidden\" name=\"operator" + i + "\" value=\"" + rows[i][0] + "\">";
    html += "<input type=\"hidden\" name=\"" + (f.decision ? "approver" : "nextOperator") + i + "\" value=\"" + rows[i][1] + "\">";
    if (f.decision) html += "<input type=\"hidden\" name=\"rejecter" + i + "\" value=\"" + rows[i][2] + "\">";
  }
  box.innerHTML = html;
  f.matrixCount.value = rows.length;
  f.url.value = wfUrl + "?action=WORKFLOW_TEMPLATE_REQUEST&subaction=WORKFLOW_TEMPLATE_MATRIX&templateId=" + templateId;
  return true;
}
