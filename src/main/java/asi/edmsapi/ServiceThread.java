/*
 * Calls ServerController.getInstance().runService() on its own thread; an exception is printed and
 * ends the thread.
 */
package asi.edmsapi;

public class ServiceThread extends Thread {

	public void run() {
		try {
			ServerController.getInstance().runService();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
