/*
 * Maps template names to parsed Templates in a Hashtable; register replaces any template under the
 * same name, and get throws IllegalArgumentException for unknown names rather than returning null.
 */
package asi.htmltemplate;

import java.util.Hashtable;

public class TemplateRegistry {

	private Hashtable templates = new Hashtable();

	public TemplateRegistry() {
	}

	public void register(java.lang.String name, Template template) {
		this.templates.put(name, template);
	}

	public Template get(String name) throws IllegalArgumentException {
		Template template = (Template) templates.get(name);
		if (template == null) {
			throw new IllegalArgumentException(new StringBuffer().append("Template ").append(name).append(
					" not found in list.").toString());
		}

		return template;
	}

}
