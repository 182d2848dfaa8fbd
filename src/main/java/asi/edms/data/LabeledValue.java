package asi.edms.data;

/**
 * Plain holder of a view field's label, name and id, with public fields as well as accessors.
 */
public class LabeledValue
{
    public String fieldLabel = null;
    public String fieldName = null;
    public int fieldId = 0 ;

	public void setFieldLabel(String _fieldLabel) {
		fieldLabel = _fieldLabel;
	}
	public String getFieldLabel() {
		return fieldLabel;
	}

	public void setFieldName(String _fieldName) {
		fieldName = _fieldName;
	}
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldId(int _fieldId) {
		fieldId = _fieldId;
	}
	public int getFieldId() {
		return fieldId;
	}

}
