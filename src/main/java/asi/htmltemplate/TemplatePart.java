/*
 * One piece of a parsed template: literal text, or an upper-cased placeholder key when literal is
 * false.
 */
package asi.htmltemplate;

public class TemplatePart {
	public boolean literal = false;
	public String text = null;

	public TemplatePart(String text, boolean literal) {
		this.text = text;
		this.literal = literal;
	}
}
