/*
 * Keeps a reference to its document browser panel but overrides no mouse callbacks, so its events
 * do nothing.
 */
package asi.advclt.propertyimport.gui;

import java.awt.event.MouseAdapter;

class OwnerMouseAdapter
    extends MouseAdapter
{

    OwnerMouseAdapter(DocBrowserPanel docbrowserpanel)
    {
        owner = null;
        owner = docbrowserpanel;
    }

    DocBrowserPanel owner;
}
