package asi.advclt.propertyimport.gui;

import java.io.File;

/*
 * Receives a file to handle.
 */
public interface FileHandler {
	/**
	 * Called with the file to act on.
	 */
	abstract public void handleFile(File f);
}
