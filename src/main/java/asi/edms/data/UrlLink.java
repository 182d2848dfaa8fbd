/*
 * Represents a link as file data with access type "U", storing the URL in the file name field.
 */
package asi.edms.data;

public class UrlLink extends FileData {

	public UrlLink(int fileResourceId) {
		super(fileResourceId);
		super.setAccessType("U");
	}
	
	public void setUrl(String url) {
		super.setFileName(url);
	}	
	
	public String toString() {
		StringBuffer str = new StringBuffer("URLLINK:fileResourceId:" );
		str.append(fileResourceId);
		return str.toString();
	}
}
