/*
 * Holds an uploaded file's name, byte size and content stream, keeping the stream reference as
 * passed, so all readers share its position.
 */
package asi.edms.data;

import java.io.InputStream;

public class UploadFile {
	private String name;
	private long size;
	private InputStream content;
	
	public InputStream getContent() {
		return content;
	}
	public void setContent(InputStream content) {
		this.content = content;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
