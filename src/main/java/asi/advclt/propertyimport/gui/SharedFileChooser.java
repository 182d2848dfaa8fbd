/*
 * Holds one lazily created JFileChooser shared by every caller of getChooser, so its current
 * directory and settings carry over between uses.
 */
package asi.advclt.propertyimport.gui;

import javax.swing.JFileChooser;

public class SharedFileChooser
{
	static JFileChooser chooser = null;

	private SharedFileChooser()
	{
	}

	public static JFileChooser getChooser()
	{
		if (chooser == null)
		{
			chooser = new JFileChooser();
		}
		return chooser;
	}
}
