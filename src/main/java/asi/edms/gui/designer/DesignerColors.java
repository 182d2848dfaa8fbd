/*
 * Holds the shared white colour constant taken from java.awt.Color.
 */
package asi.edms.gui.designer;

import java.awt.Color;

public final class DesignerColors
{
        public static final Color white = Color.white;
}
