/*
 * Fills one Template's placeholders with values set by name and produces the text. set stores each
 * value under an upper-cased name to match the keys Template produces, and a null value becomes
 * "". render walks the parts in order, copying literals and replacing each key with its value.
 * Keys never set become an empty string.
 */
package asi.htmltemplate;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

public class TemplateRenderer {

	private java.util.Properties properties = null;

	private String templateName = null;

	private Template template = null;

	protected TemplateRenderer(Template template) {
		this.properties = new Properties();
		this.templateName = null;
		this.template = template;
	}

	public void set(String name, String value) {
		if (name != null) {
			if (value != null) {
				properties.put(name.toUpperCase(), value);
			} else {
				// Set the property to ""!
				properties.put(name.toUpperCase(), "");
			}
		}
	}



	public String toString() {
		try {
			return this.render().toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public StringBuffer render() throws IOException {
		return this.render(new StringBuffer());
	}

	/**
	 * Appends to the given buffer and returns it, so several renders can go into one buffer.
	 */
	public StringBuffer render(StringBuffer sb) throws IOException {
		String value = null;
		TemplatePart tp = null;
		if (this.template == null)
			this.template =  new Template(this.templateName);
		Enumeration en = this.template.getParts().elements();
		while (en.hasMoreElements()) {
			tp = (TemplatePart) en.nextElement();
			if (tp.literal)
				sb.append(tp.text);
			else {
				value = properties.getProperty(tp.text);
				if (value == null)
					value = "";
				sb.append(value);
			}
		}
		return sb;
	}

	public void write(PrintWriter pw) throws IOException {
		// Renders through toString, which returns null if rendering throws an IOException.
		pw.print(this.toString());
		pw.flush();
	}

}
