/*
 * Describes one scanned file: its absolute and relative paths, name, folder, extension, size and
 * modification time, plus document-class, version and metadata values held in public fields.
 * FileTreeList builds each entry with the six-argument constructor and then calls setKind,
 * setModified, setRootDir and setRelativePath. setRelativePath also recomputes name and folder
 * from the new path, so only a later setName or setFolder keeps different values.
 */
package asi.advclt.docimp;

import java.io.File;
import java.sql.Timestamp;

public class FileEntry {

	/**
	 * Name, extension and folder start as a single space rather than null, so an entry from the
	 * no-argument constructor has non-null values for them.
	 */
	String name = " ";
	String extension = " ";
	String folder = " ";
	long size = 0;
	String tag = null;
	int kind = 0;
	String owner = null;
	String owner2 = null;
	String absolutePath = null;
	String relativePath = null;
	int position = 0;
	int rank = 0;
	String alias = null;
	boolean flag = false;
	/**
	 * typeCode "R", typeFlag "F", status "1" and version number and revision 1 are the starting
	 * values until a caller changes them.
	 */
	String typeCode = "R";
	boolean selected = false;
	String description = null;
	boolean hidden  = false;
	boolean readOnly  = false;
	boolean dirty  = false;
	String typeFlag = "F";
	String owner3 = null;
	Timestamp modified = null;
	int depth = 0;
	String title = null;
	String label = null;
	/** Document class (doc type) of the file; 0 = look it up by title. */
	public int docClassId = 0;
	/** Metadata values sent with the file. */
	public String property = null;
	public String docClassName = null;
	String classAttribute = null;
	/** The version given by EdmsFileManager.getFileVersionInfo. */
	public String versionId = null;
	public String versionName = null;
	public int versionNo = 1;
	public int index = 0;
	public String rootDir = null;
	public String shortName = null;
	public String extra = null;
	public String status  = "1";
	public int revision = 1;
	public String tagCode = null;
    private boolean locked = false;
    private int retries = 0;
	
	
	public FileEntry() {
	}

	/**
	 * fullPath becomes absolutePath and filePath the relativePath; shortName copies the first name
	 * and is not touched by later setName or setRelativePath calls.
	 */
	public FileEntry( String fullPath, String folder, String name, String filePath, String extension, long size) {
		this.absolutePath = fullPath;
		this.name = name;
		this.relativePath = filePath;
		this.folder = folder;
		this.extension = extension;
		this.size = size;
		this.shortName = name;
	}

	public int getKind() {
		return kind;
	}

	public String getFolder() {
		return folder;
	}

	public String getName() {
		return name;
	}

	public String getExtension() {
		return extension;
	}

	public long getSize() {
		return size;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}
	public void setKind(int kind) {
		this.kind = kind;
	}
	public void setName(String name){
		this.name = name;
	}
	public String getRelativePath() {
		return relativePath;
	}
	public void setFolder(String folder) {
		this.folder = folder;
	}
	
	/**
	 * Stores the path first, because extractParentPath reads this.relativePath rather than its
	 * argument. Example on "/" systems: "A/b.pdf" gives name "b.pdf" and folder "A", while "b.pdf"
	 * gives folder null.
	 */
	public void setRelativePath( String path) throws Exception {
		this.relativePath = path;
		setName(extractBaseName(relativePath));
		setFolder(extractParentPath(relativePath));
	}
	
	/**
	 * A separator at index 0 is not split on: "/b.pdf" comes back whole.
	 */
	private String extractBaseName(String path) throws Exception {
		String sName = path;
		int pos = path.lastIndexOf(File.separator);
		if (pos>0) {
			sName = path.substring(pos+1);
		}
		return sName;		
	}	

	/**
	 * Returns null when the path has no separator after index 0.
	 */
	private String extractParentPath( String path ) throws Exception {
		String sParent = null;
		int pos = this.relativePath.lastIndexOf(File.separator);
		if (pos>0) {
			sParent = path.substring(0,pos);
		}
		return sParent;		
	}
	
	/**
	 * Prefixes a backslash whatever the platform separator is.
	 */
	public String toString(){
		return  "\\" + relativePath;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	public void setFlag( boolean flag ){
		this.flag = flag;
	}
	
	public boolean isSelected(){
		return this.selected;
	}
	
	public void setDescription(String desc){
		this.description = desc;
	}
	
	public void setTypeFlag(String s) {
		this.typeFlag = s;
	}

    public void setModified(Timestamp timestamp) {
        this.modified = timestamp;       
    }

    
    public Timestamp getModified() {
       return modified;       
    }
    
    public void setTitle(String title) {
        this.title = title;         
    }

    public String getTitle() {
        return title;         
    }

    public void setLabel(String label) {
        this.label = label;         
    }

    public String getLabel() {
        return label;         
    }

	public String getRootDir() {
		return rootDir;
	}

	public void setRootDir(String rootDir) {
		this.rootDir = rootDir;
	}

    public void setClassAttribute(String classAttribute) {
        this.classAttribute = classAttribute;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    
    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    
}
