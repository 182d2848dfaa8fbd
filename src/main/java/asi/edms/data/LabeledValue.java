package asi.edms.data;

/**
 * Plain holder of a name, a title and a count, with public fields as well as accessors.
 */
public class LabeledValue
{
    public String name = null;
    public String title = null;
    public int count = 0 ;

	public void setName(String _name) {
		name = _name;
	}
	public String getName() {
		return name;
	}

	public void setTitle(String _title) {
		title = _title;
	}
	public String getTitle() {
		return title;
	}

	public void setCount(int _count) {
		count = _count;
	}
	public int getCount() {
		return count;
	}

}
