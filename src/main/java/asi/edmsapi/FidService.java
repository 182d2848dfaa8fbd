/*
 * Service contract that turns a FidRequest into a resolved string and may throw.
 */
package asi.edmsapi;

import asi.utility.Service;

public interface FidService extends Service {
    public String resolveFid(FidRequest request) throws Exception;
    
}
