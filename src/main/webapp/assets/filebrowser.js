// The file browser's scripts (list and tree views): row and folder menus, toolbar actions, drag and drop.
// The page sets actionURL, columnOrder, resId and browseUrl before it loads this file.
function goUrl(q) { window.location.href = actionURL + "?" + q; }
function openFolder(id) { window.location.href = browseUrl + "&resId=" + id; }
function openForum2(id) { goUrl("action=FORUM_REQUEST&QUERY=FILEADM_PROP&RELATIVEPATH=" + id); }
function fileBrowser(id, page, userId, key) { window.location.href = browseUrl + "&resId=" + id + "&showPageNum=" + page; }
function orderBy(col) { window.location.href = browseUrl + "&resId=" + resId + "&columnName=" + col + "&columnOrder=" + (columnOrder.toUpperCase() == "ASC" ? "DESC" : "ASC"); }
function fvalidateDownload(id) { goUrl("action=FILE_MANAGE_REQUEST&subaction=FILE_VALIDATE_DOWNLOAD&resId=" + id); }
function lockFile(id) { goUrl("action=FILE_MANAGE_REQUEST&subaction=LOCK_FILE&fileId=" + id + "&resId=" + resId); }
function unlockFile(id) { goUrl("action=FILE_MANAGE_REQUEST&subaction=UNLOCK_FILE&fileId=" + id + "&resId=" + resId); }
function displayProperty(id, type) { goUrl("action=PROPERTY_REQUEST&subaction=" + type + "&resId=" + id); }
var dragId = 0;
function fpreview(id) { goUrl("action=WAP_PROPERTY_REQUEST&subaction=FILE_PREVIEW&resId=" + id); }
function versionControl(id) { goUrl("action=PROPERTY_REQUEST&subaction=FILE_VERSION&resId=" + id); }
function setDrag(id) { dragId = id; }
function cancelevent() { if (window.event) window.event.returnValue = false; return false; }
function moveTo(id) {
  if (dragId == 0 || dragId == id) return;
  ajax("action=EDIT_REQUEST&subaction=MOVE_RESOURCE_ACTION&sourceId=" + dragId + "&targetId=" + id, function(r) { openFolder(resId); });
}
function ajax(q, done) {
  var x = new XMLHttpRequest();
  x.onreadystatechange = function() { if (x.readyState == 4) done(x.responseText); };
  x.open("POST", actionURL, true);
  x.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
  x.send(q);
}
function addFavorites(ids) {
  if (ids == "") { alert("Please select a file or folder."); return; }
  ajax("action=FILE_MANAGE_REQUEST&subaction=ADD_NEW_FAVORITE&favoriteResId=" + ids, function(r) {
    alert(r.indexOf("true") > 0 ? "Added to favorites." : "Could not add to favorites.");
  });
}
function selectedFiles(sub, name) {
  var ids = checkedIds();
  if (ids == "") { alert("Please select a file or folder."); return; }
  goUrl("action=FILE_MANAGE_REQUEST&subaction=" + sub + "&resId=" + resId + "&" + name + "=" + ids);
}
function showMenu(items) {
  var h = "";
  for (var i = 0; i < items.length; i++)
    h += "<a href=\"javascript:" + items[i][1] + "\">" + items[i][0] + "</a><br>";
  var m = document.getElementById("rowMenu");
  m.innerHTML = h + "<a href=\"javascript:popdown(true);\">Close</a>";
  m.style.display = "block";
}
function popdown(now) { if (now) document.getElementById("rowMenu").style.display = "none"; }
function fm(sub, q) { return "goUrl('action=FILE_MANAGE_REQUEST&subaction=" + sub + "&" + q + "');"; }
function onFileMenu(id, i, hasWorkflows, isDirty) {
  var f = "fileId=" + id + "&resId=" + resId;
  showMenu([["Properties", "displayProperty(" + id + ",'FILE_PROPERTY');"],
    ["Download", "fvalidateDownload(" + id + ");"],
    ["Preview", "fpreview(" + id + ");"],
    ["Markup", "goUrl('action=VIEWCAFE_REQUEST&subaction=FILE_PREVIEW&resId=" + id + "');"],
    ["Check out", fm("SHOW_CHECK_OUT_APPLET", f)],
    ["Check in", fm("SHOW_CHECK_IN_WINDOW", f)],
    ["Working folder", fm("SHOW_CHOOSE_WORKING_FOLDER_WINDOW", f)],
    ["Web check-in", fm("SHOW_CHECK_IN_WEB", "fileId=" + id + "&resId=" + id)],
    ["Lock", "lockFile(" + id + ");"], ["Unlock", "unlockFile(" + id + ");"],
    ["Promote version", fm("VERSION_PROMOTION", f)],
    ["Rename", "window.open('" + actionURL + "?action=FILE_MANAGE_REQUEST&subaction=RENAME_FORM&resId=" + id + "', 'rename', 'width=420,height=240');"],
    ["E-mail", fm("SHOW_EMAIL_DOC", "resId=" + resId + "&fdResId=" + id)],
    ["Redacted forward", fm("SHOW_EMAIL_REDACTION", "resId=" + resId + "&fdResId=" + id)],
    ["Permissions", fm("FILE_ACL_CONTROL", "resId=" + id + "&parentResId=" + resId)],
    ["Fax", fm("FAX_FILE", "resId=" + id + "&parentResId=" + resId)],
    ["PDF conversion", fm("SHOW_PDF_CONVERSION", "resId=" + resId + "&fdResId=" + id)],
    ["Subscribe", fm("SHOW_SUBSCRIPTION", "parentResId=" + resId + "&resSet=" + id)],
    ["Unsubscribe", "ajax('action=FILE_MANAGE_REQUEST&subaction=UNSUBSCRIPTION&resId=" + id + "', function(r) { alert('Unsubscribed.'); });"],
    ["Compare", fm("SHOW_COMPARE_FILES", "resIdStr=" + id + "&resId=" + resId)],
    ["Print", fm("SET_PRINT_PROPERTIES", "resId=" + id)],
    ["Print log", fm("SHOW_FILE_PRINT_LOG", "resId=" + id)],
    ["Links", "goUrl('action=LINK_REQUEST&subaction=SHOW_LINK&resId=" + id + "&parentResId=' + resId);"],
    ["Add to favorites", "addFavorites('" + id + "');"],
    ["Copy", "goUrl('action=EDIT_REQUEST&subaction=COPY_RESOURCE_ACTION&resId=' + resId + '&editResIdList=" + id + "');"],
    ["Cut", "goUrl('action=EDIT_REQUEST&subaction=CUT_RESOURCE_ACTION&resId=' + resId + '&editResIdList=" + id + "');"],
    ["Edit", "goUrl('action=PROPERTY_REQUEST&subaction=EDIT_FILE_PROPERTY&fileResId=" + id + "&resId=' + resId);"],
    ["Edit image", "goUrl('action=FILE_EDIT_REQUEST&subaction=edit&fileResId=" + id + "&resId=' + resId);"],
    ["Versions", "versionControl(" + id + ");"],
    ["Upload document", "goUrl('action=PROPERTY_REQUEST&subaction=SHOW_UPLOAD_DOCUMENT&resId=" + id + "');"],
    ["New sub-file", fm("SHOW_ADD_SUBFILE", "resId=" + id)]].concat(hasWorkflows ? [["Start a workflow task", "goUrl('action=WORKFLOW_TASK_REQUEST&subaction=WORKFLOW_TASK_NEW&fdResId=" + id + "');"]] : []));
}
function onFolderMenu(id, i) {
  showMenu([["Open", "openFolder(" + id + ");"],
    ["Properties", "displayProperty(" + id + ",'FOLDER_PROPERTY');"],
    ["Edit", "goUrl('action=PROPERTY_REQUEST&subaction=EDIT_FOLDER_PROPERTY&treatment=show&folderResId=" + id + "');"],
    ["Share", fm("FOLDER_SHARE", "resId=" + id + "&parentResId=" + resId)],
    ["Rename", "window.open('" + actionURL + "?action=FILE_MANAGE_REQUEST&subaction=RENAME_FORM&resId=" + id + "', 'rename', 'width=420,height=240');"],
    ["Add to favorites", "addFavorites('" + id + "');"],
    ["Set as home", "ajax('action=FILE_MANAGE_REQUEST&subaction=SET_AS_HOME&resId=" + id + "', function(r) { openFolder(resId); });"]]);
}
function onUrlMenu(id) { showMenu([["Properties", "displayProperty(" + id + ",'URL_PROPERTY');"], ["Add to favorites", "addFavorites('" + id + "');"]]); }
function onLanMenu(id) { displayProperty(id, "LAN_FOLDER_PROPERTY"); }
function onForumMenu(id) { showMenu([["Open", "openForum2(" + id + ");"], ["Add to favorites", "addFavorites('" + id + "');"]]); }
function onShortcutMenu(id, i) { onFileMenu(id, i); }
function showHits(id) { goUrl("action=FILE_SEARCH_REQUEST&subaction=SHOW_SEARCH_HITS&resId=" + id); }
function ShowSignedDoc() { goUrl("action=CERTIFICATE_REQUEST&subaction=SHOW_SIGNED_DOCUMENT"); }
function checkedIds() {
  var f = document.fileList, ids = [];
  if (!f.box2bChecked) return "";
  var b = f.box2bChecked.length == null ? [f.box2bChecked] : f.box2bChecked;
  for (var i = 0; i < b.length; i++) if (b[i].checked) ids.push(b[i].value);
  return ids.join("::");
}
function editFiles(sub) {
  var ids = checkedIds();
  if (ids == "") { alert("Please select a file or folder."); return; }
  goUrl("action=EDIT_REQUEST&subaction=" + sub + "&resId=" + resId + "&editResIdList=" + ids + "&delResIdList=" + ids);
}
var menuItems = "";
function aI(item) { var m = /text=([^;]*);url=([^;]*)/.exec(item); menuItems += " | <a href=\"" + m[2] + "\">" + m[1] + "</a>"; }
