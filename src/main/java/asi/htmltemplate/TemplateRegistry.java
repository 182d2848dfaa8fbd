package asi.htmltemplate;

import java.util.Hashtable;

public class TemplateRegistry {

	private Hashtable templates = new Hashtable();

	public TemplateRegistry() {
	}

	public void register(java.lang.String name, Template temp) {
		this.templates.put(name, temp);
	}

	/**
	 * Unlike Hashtable.get, a missing name throws rather than returning null.
	 */
	public Template get(String name) throws IllegalArgumentException {
		Template temp = (Template) templates.get(name);
		if (temp == null) {
			throw new IllegalArgumentException(new StringBuffer().append("Template ").append(name).append(
					" not found in list.").toString());
		}

		return temp;
	}

}
