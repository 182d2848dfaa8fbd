/*
 * Public-field holder pairing a name with a value and a selected flag.
 */
package asi.edms.data;

public class OptionEntry {

	public String name = null;
	public String value = null;
	public boolean selected = false;
	
}
