package asi.edmssvc;

import asi.edmsapi.FidRequest;
import asi.edmsapi.FidService;
import asi.utility.AppConfig;

import java.sql.Timestamp;

public class EdmsFidService implements FidService {

	/**
	 * Generate a fid from the current time
	 */
	public String resolveFid(FidRequest request) throws Exception {
		// The request is ignored, and two calls in the same millisecond return the same fid, in
		// java.sql.Timestamp text form.
		return (new Timestamp(System.currentTimeMillis())).toString();
	}

	/**
	 * Init fid service with given configuration
	 */
	public void init(AppConfig config) throws Exception {
		System.out.println("init EdmsFidService");
	}
	
	
	public void close() throws Exception {
		
	}	
	
	
}
