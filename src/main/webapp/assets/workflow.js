// The functions the workflow pages and the rows their handlers write call.
var wfUrl = (typeof edmsUrl != "undefined" && edmsUrl != "") ? edmsUrl : "edms.do";
function wfGo(query) { window.location.href = wfUrl + "?" + query; }
function wfTask(sub) { wfGo("action=WORKFLOW_TASK_REQUEST&subaction=" + sub); }
function wfTemplate(sub) { wfGo("action=WORKFLOW_TEMPLATE_REQUEST&subaction=" + sub); }
function wfTop(query) { window.top.location.href = wfUrl + "?" + query; }

// task lists
function viewTaskDetail(taskId) { wfTop("action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_TASK_ASSIGNMENT_VIEW&taskId=" + taskId); }
function displayGanttChart(taskId) { wfTop("action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_VIEW_GANTTCHART&taskId=" + taskId); }
function viewTemplate(templateId, taskId) { wfTop("action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_TEMPLATE_VIEW&templateId=" + templateId + "&taskId=" + taskId); }
function deleteTask(taskId) { if (confirm("Delete this task?")) wfTask("WORKFLOW_DELETE_TASK&allTask=&taskId=" + taskId); }
function renameTask(taskId) { window.open(wfUrl + "?action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_SHOW_RENAME&taskId=" + taskId, "wfRename", "width=420,height=200"); }
function refresh() { window.location.reload(); }
function addDocument(taskId, templateId, docId) { wfTop("action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_SHOW_ADD_TASK&taskId=" + taskId + "&templateId=" + templateId + "&resId=" + docId); }
function goBack() { history.back(); }
function back() { history.back(); }

// task detail, transactions, summary
function viewComment(transactionId) { window.open(wfUrl + "?action=WORKFLOW_TASK_REQUEST&subaction=COMMENT_VIEW&transactionId=" + transactionId, "wfComment", "width=520,height=420,scrollbars=yes"); }
// the step's comment page; its fields are open to the step's performer (the task page's allowAdd)
function showComments(allowAdd) { window.open(wfUrl + "?action=COMMENTS_REQUEST&subaction=COMMENT_MAIN&taskId=" + wfField("taskId") + "&asgnId=" + wfField("asgnId") + "&allowAdd=" + allowAdd + "&SHOW_COMMENT_NAME=1", "wfComments", "width=620,height=520,scrollbars=yes"); }
function fdownload(fileId) { wfGo("action=FILE_MANAGE_REQUEST&subaction=FILE_DOWNLOAD&resId=" + fileId); }
function fvalidateDownload(fileId) { fdownload(fileId); }
function viewFileProperty(fileId) { wfTop("action=PROPERTY_REQUEST&subaction=FILE_PROPERTY&resId=" + fileId); }
function sign(fileId) { wfTop("action=CERTIFICATE_REQUEST&subaction=SHOW_CONFIRM_CERTIFICATE&resId=" + fileId + "&taskId=" + wfField("taskId") + "&asgnId=" + wfField("asgnId") + "&asgnStatusId=" + wfField("asgnStatusId")); }
function wfField(name) { var f = document.mainForm; return f && f[name] ? f[name].value : ""; }
function setStatus(fileId) { wfGo("action=WORKFLOW_TASK_REQUEST&subaction=SHOW_SET_STATUS&resId=" + fileId + "&taskId=" + wfField("taskId") + "&asgnId=" + wfField("asgnId")); }
function taskQuery(sub) {
  return "action=WORKFLOW_TASK_REQUEST&subaction=" + sub + "&taskId=" + wfField("taskId") + "&asgnId=" + wfField("asgnId")
    + "&taskName=" + encodeURIComponent(wfField("taskName")) + "&assignmentName=" + encodeURIComponent(wfField("assignmentName"));
}
function requestInformation() { wfGo(taskQuery("WORKFLOW_SHOW_REQ_INF")); }
function sendSummary() { wfGo(taskQuery("WORKFLOW_SHOW_SEND_SUMMARY")); }
function reassign() { wfGo(taskQuery("WORKFLOW_SHOW_REASSIGN")); }
function submitTask(code) { var f = document.mainForm; f.treatment.value = "submit"; f.opertationAction.value = code; submitAssignment(f); }
function hold() { var f = document.mainForm; f.treatment.value = "holding"; submitAssignment(f); }
function unhold() { var f = document.mainForm; f.treatment.value = "unholding"; submitAssignment(f); }
// the attachment's save as name (the chosen file's when left empty) goes with its % and + URL-encoded, as the store's decode expects
function submitAssignment(f) { if (f.saveAs.value == '') f.saveAs.value = f.uploadfile.value.replace(/^.*[\\\/]/, ''); f.saveAs.value = f.saveAs.value.replace(/%/g, '%25').replace(/\+/g, '%2B'); f.submit(); }

// new task
function showTemplateName(templateId, templateName) {
  var f = (window.parent && parent.document.mainForm) ? parent.document.mainForm : document.mainForm;
  f.templateId.value = templateId;
  if (f.templateName) f.templateName.value = templateName;
  if (f.taskName && f.taskName.value == "") f.taskName.value = templateName;
}
function showAddTask(templateId, templateName) {
  wfTop("action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_SHOW_ADD_TASK&templateId=" + templateId + "&taskName=" + encodeURIComponent(templateName)
    + "&templateName=" + encodeURIComponent(templateName));
}

// flowchart
function showTransaction(asgnId, id) { MM_display(id); }
function MM_display(id) { var e = document.getElementById(id); if (e) e.style.display = "block"; }
function MM_noDisplay(id) { var e = document.getElementById(id); if (e) e.style.display = "none"; }
function gotoManagePanel() { wfTemplate("WORKFLOW_TEMPLATE"); }

// template design: operators are "id:type" (P person, G group); the members of a group come from a hidden frame
function loadMembers(groupId) {
  if (groupId == "") return;
  document.getElementById("wfMembers").src = wfUrl + "?action=WORKFLOW_TEMPLATE_REQUEST&subaction=WORKFLOW_SHOW_MATRIX_OPERATOR_GROUP&groupId=" + groupId;
}
function showMembers(names, values) {
  var s = document.mainForm.members;
  s.options.length = 0;
  for (var i = 0; i < values.length; i++) {
    var v = values[i].split(":");
    s.options[s.options.length] = new Option(names[i], v[v.length - 2] + ":" + v[v.length - 1]);
  }
}
function addOperators(from, to) {
  for (var i = 0; i < from.options.length; i++) {
    var o = from.options[i];
    if (!o.selected) continue;
    var value = o.value.indexOf(":") < 0 ? o.value + ":G" : o.value, found = false;
    for (var j = 0; j < to.options.length; j++) if (to.options[j].value == value) found = true;
    if (!found) to.options[to.options.length] = new Option(o.text, value);
  }
}
function removeOperators(list) { for (var i = list.options.length - 1; i >= 0; i--) if (list.options[i].selected) list.remove(i); }
function operatorValue(list) { var v = []; for (var i = 0; i < list.options.length; i++) v.push(list.options[i].value); return v.join(","); }
function selectFolder(field) { window.open(wfUrl + "?action=WORKFLOW_TEMPLATE_REQUEST&subaction=WORKFLOW_TEMPLATE_SELECT_FOLDER&resId=1&field=" + field, "wfFolder", "width=520,height=480,scrollbars=yes"); }
function warning(text) { alert(text); history.back(); }

// read-only step views: the matrix of who follows whom ("name:id:type" pairs)
function showSequenceMatrix() { document.getElementById("matrixView").style.display = "block"; }
function showDecisionMatrix() { showSequenceMatrix(); }
function appendMatrixRow(cells) {
  var row = document.getElementById("matrixViewRows").insertRow(-1);
  for (var i = 0; i < cells.length; i++) row.insertCell(-1).textContent = cells[i] == null ? "" : cells[i].split(":")[0];
}
function appendSequenceOperator(key, value) { appendMatrixRow([key, value]); }
function appendDecisionOperator(key, approve, reject) { appendMatrixRow([key, approve, reject]); }

// a finished task dragged from the task list onto a personal task folder (both frames of the task page)
function selectTask(taskId) { window.top.draggedTask = taskId; }
function dropTask(folderId) {
  var taskId = window.top.draggedTask;
  if (!taskId) return false;
  var x = new XMLHttpRequest();
  x.open("GET", wfUrl + "?action=WORKFLOW_TASK_REQUEST&subaction=USER_FOLDER&treatment=MOVETO&taskId=" + taskId + "&folderId=" + folderId, true);
  x.onload = function() { window.top.draggedTask = 0; alert("The task was moved to the folder."); };
  x.send();
  return false;
}
// The personal task folder pages (folder list, create, rename, search): open, rename and delete a folder.
function folderQuery(treatment, id) { return "action=WORKFLOW_TASK_REQUEST&subaction=USER_FOLDER&treatment=" + treatment + "&folderId=" + id; }
function openTaskFolder(id) { var q = "action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_TASK&allTask=&active=1&folderId=" + id, t = window.top.frames["taskList"]; if (t && t != window) t.location.href = wfUrl + "?" + q; else wfGo(q); }
function renameFolder(id) { wfGo(folderQuery("SHOW_RENAME", id)); }
function deleteFolder(id) { if (confirm("Delete this folder?")) wfGo(folderQuery("DELETE", id)); }
function queryFolderId() { var m = /[?&]folderId=([0-9]*)/.exec(window.location.search); return m ? m[1] : "0"; }
