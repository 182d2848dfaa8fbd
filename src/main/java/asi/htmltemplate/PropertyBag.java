/*
 * Wraps a private Properties instance that starts empty for each bag.
 */
package asi.htmltemplate;

import java.util.Properties;

public class PropertyBag {
	

	
	private Properties properties = new Properties();

	/**
	 * Constructor for PropertyBag.
	 */
	public PropertyBag() {
		super();
	}

}
