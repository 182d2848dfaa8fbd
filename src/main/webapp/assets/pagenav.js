// The page links of PageNavigator's bar (first 0, previous -1, next 1, else the page): posts the page's mainForm
// with its page field at the chosen page. Loaded by the file preview and the compare window.
function showNextPrevPage(p) {
  var f = document.mainForm, cur = parseInt(f.page.value) || 1, n = parseInt(p);
  if (n == 0) cur = 1; else if (n == -1) cur = cur - 1; else if (n == 1) cur = cur + 1; else cur = n;
  f.page.value = cur;
  f.submit();
}
