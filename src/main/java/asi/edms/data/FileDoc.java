/*
 * Adapts a file on disk to the javax.print Doc interface so a print service can read its bytes in
 * the given DocFlavor. The file is opened lazily, the first time print data is asked for.
 */
package asi.edms.data;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.attribute.DocAttributeSet;

public class FileDoc implements Doc{
    private String filePath;
    private InputStream stream;
    private DocFlavor flavor;

    public FileDoc(String filePath,DocFlavor flavor) {
        this.filePath=filePath;
        this.flavor=flavor;
    }

    public DocFlavor getDocFlavor() {
        return flavor;
    }

    public Object getPrintData() throws IOException {
        return getStreamForBytes();
    }

    public DocAttributeSet getAttributes() {
        // Null tells the print service the document carries no attributes of its own.
        return null;
    }


    public Reader getReaderForText() throws UnsupportedEncodingException, IOException {
        return null;
    }

    public InputStream getStreamForBytes() throws IOException {
        // Locking on this makes concurrent first calls share one FileInputStream; later calls get
        // that same stream back, already partly read if an earlier reader consumed it.
        synchronized (this){
            if (stream == null)
                stream = new FileInputStream(this.filePath);
            return stream;
        }
    }
}
