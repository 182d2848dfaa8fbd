/*
 * Stand-in for chiralsoftware.devicesource.DeviceSource (a device-detection library, served by no
 * registry): describes the device a request comes from by its request headers.
 */
package chiralsoftware.devicesource;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class DeviceSource {

    /** The request's headers, names in lower case. */
    public static Map getHeaderMap(HttpServletRequest request) {
        Map<String, String> headers = new HashMap<String, String>();
        for (Enumeration e = request.getHeaderNames(); e != null && e.hasMoreElements();) {
            String name = (String) e.nextElement();
            headers.put(name.toLowerCase(), request.getHeader(name));
        }
        return headers;
    }

    public static DeviceSource deviceSourceFactory() {
        return new DeviceSource();
    }

    /** remoteAddr is not used: the headers alone tell the device. */
    public Device getDevice(Map headers, String remoteAddr) {
        return new Device((String) headers.get("user-agent"), headers.containsKey("x-wap-profile"));
    }
}
