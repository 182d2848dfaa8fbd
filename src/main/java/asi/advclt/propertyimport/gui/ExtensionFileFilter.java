package asi.advclt.propertyimport.gui;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and files whose lower-cased extension is registered.
 */
public class ExtensionFileFilter extends FileFilter {
    private static String typeUnknownText = "Type Unknown";
    private static String hiddenFileText = "Hidden File";
    private Hashtable extensions = null;
    private String description = null;
    private String fullDescription = null;
    private boolean descriptionEnabled = true;
    /**
     * Creates a file filter with no extensions and null for the description.
     */
    public ExtensionFileFilter() {
        extensions = new Hashtable();
    }
    /**
     * Creates a file filter that accepts files with the given extension and sets
     * the description to the given description text.
     *
     * @param ext The file extension (without the ".") to accept.
     * @param desc The description for the file type.
     */
    public ExtensionFileFilter(String ext, String desc) {
        this();
        if (ext != null) {
            addExtension(ext);
        }
        if (desc != null) {
            setDescription(desc);
        }
    }
    /**
     * Creates a file filter from the given array of string extensions and
     * description.
     *
     * @param exts An array of extensions (each without the ".")
     * @param desc The description for the all extensions.
     */
    public ExtensionFileFilter(String[] exts, String desc) {
        this();
        for (int i = 0; i < exts.length; i++) {
            addExtension(exts[i]);
        }
        if (desc != null) {
            setDescription(desc);
        }
    }
    /**
     * Checks if a file's extension matches one of this filter's extensions.
     * @return True if the given file has one of this filter's extensions or is a
     * directory; false otherwise.
     *
     * @param f The file to test.
     */
    public boolean accept(File f) {
        if (f != null) {
            if (f.isDirectory()) {
                return true;
            }
            String extension = getExtension(f);
            // Keys are stored in lower case and getExtension lower-cases too, so matching ignores
            // case.
            if (extension != null && extensions.get(getExtension(f)) != null) {
                return true;
            }
        }
        return false;
    }
    /**
     * Gets the extension of a file.
     * @return A string containing the file's extension that occurs between
     * the last '.' and the end of the string.
     *
     * @param f The file from which the extension will be returned.
     */
    public String getExtension(File f) {
        if (f != null) {
            String filename = f.getName();
            int i = filename.lastIndexOf('.');
            // A leading dot or a trailing dot yields no extension, e.g. ".cfg" and "a.".
            if (i > 0 && i < filename.length() - 1) {
                return filename.substring(i + 1).toLowerCase();
            }
        }
        return null;
    }
    /**
     * Adds a file type (extension) to this filter.
     *
     * @param extension The file extension to add.
     */
    public void addExtension(String extension) {
        if (extensions == null) {
            extensions = new Hashtable(5);
        }
        extensions.put(extension.toLowerCase(), this);
        // Clears the cached description so the new extension appears in it.
        fullDescription = null;
    }
    /**
     * Returns the description of this filter, followed by the list of
     * extensions this filter uses in parentheses.
     *
     * @return The description of this filter.
     */
    public String getDescription() {
        if (fullDescription == null) {
            if (description != null && !isDescriptionEnabled()) {
                fullDescription = description;
            } else {
                // Hashtable key order is unspecified, so the listed extension order can vary, e.g.
                // "Images (.png, jpg)".
                fullDescription = (description == null) ? "(" : description + " (";
                Enumeration e = extensions.keys();
                if (e != null && e.hasMoreElements()) {
                    fullDescription += "." + (String) e.nextElement();
                    while (e.hasMoreElements()) {
                        fullDescription += ", " + (String) e.nextElement();
                    }
                }
                fullDescription += ")";
            }
        }
        return fullDescription;
    }
    /** Sets the description for the extension type. */
    public void setDescription(String desc) {
        this.description = desc;
        fullDescription = null;
    }
    /**
     * Determines if the description is enabled for this filter. If the description
     * is disabled, then instead the description is only the file extension list.
     */
    public boolean isDescriptionEnabled() {
        return descriptionEnabled;
    }

}
