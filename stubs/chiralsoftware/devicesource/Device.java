/*
 * Stand-in for chiralsoftware.devicesource.Device (a device-detection library, served by no
 * registry): a device is mobile when its user agent names a phone or tablet platform, or when it
 * sends a WAP profile.
 */
package chiralsoftware.devicesource;

public class Device {
    private static final String[] MOBILE_AGENTS = { "mobi", "android", "iphone", "ipad", "ipod",
            "blackberry", "windows phone", "opera mini", "symbian", "palm", "nokia" };

    private final boolean mobile;

    Device(String userAgent, boolean wapProfile) {
        boolean found = wapProfile;
        String agent = userAgent == null ? "" : userAgent.toLowerCase();
        for (int i = 0; !found && i < MOBILE_AGENTS.length; i++)
            found = agent.contains(MOBILE_AGENTS[i]);
        mobile = found;
    }

    public boolean isMobile() {
        return mobile;
    }
}
