package asi.webdav;

/**
 * A bean to hold the range information.
 */

public class ByteRange {

    public long start;
    public long end;
    public long length;

    public boolean isValid() {
    	
    	// Clamps end to the last byte: length 100 and end 150 give end 99. This changes the bean.
    	if (end >= length) {
            end = length - 1;
    	}
    	
        return (start >= 0) && (end >= 0) && (start <= end) && (length > 0);
        
    }
    
}
