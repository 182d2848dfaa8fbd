// The create and upload forms' check of the chosen document class: a class listed in the page's reqAttrTypeId (the
// classes with required fields) must come with the values its Fields window hands on ("id:values").
function requiredFieldsGiven(docType) {
  var d = docType.value.split(':');
  for (var i = 0; i < reqAttrTypeId.length; i++) if (reqAttrTypeId[i] == d[0] && d.length < 2) { alert('Please fill in the required fields (*) of the document class (Fields).'); return false; }
  return true;
}
