/*
 * Contract for a view that supplies a file, its transfer record and a readiness flag.
 */
package asi.advclt.propertyimport.gui;

import java.awt.Component;
import java.io.File;

public interface FileSourceView {
	public Component getComponent();
	public File getFile();
	public TransferRecord getContext();
	public boolean isReady();
	public void setHandler(FileHandler h);
}
