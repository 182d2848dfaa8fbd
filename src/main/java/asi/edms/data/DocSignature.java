package asi.edms.data;

/**
 * Holds one stored document file: id, name, content type, description, size in bytes, raw content,
 * version and title.
 */
public class DocSignature {
	private int id;
	private String fileName;
	private String contentType;
	private String description;
	private long size;
	private byte [] content;
	private int version;
	private String title;

	public DocSignature(int id) {
	    this.id = id;
	}	
	
	public DocSignature() {
	}
	
	public String getFileName(){
	  return fileName;
	}
	
	public byte [] getContent(){
	  return content;
	}

	public int getVersion(){
	  return version;
	}

	public long getSize(){
	  return size;
	}

	public int getId(){
	  return id;
	}

	public String getContentType(){
	  return contentType;
	}
	
	public String getDescription(){
	  return description;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setFileName(String fileName){
	  this.fileName = fileName;
	}
	
	/**
	 * The array is stored as given, so later changes by the caller show through.
	 */
	public void setContent(byte [] content){
	  this.content = content;
	}

	public void setVersion(int version){
	  this.version = version;
	}

	public void setSize(long size){
	  this.size = size;
	}

	public void setId(int id){
	  this.id = id;
	}

	public void setContentType(String contentType){
	  this.contentType = contentType;
	}
	
	public void setDescription(String description){
	  this.description = description;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
