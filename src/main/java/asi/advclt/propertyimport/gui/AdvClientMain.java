/*
 * Starts the client either as a Swing GUI or in batch mode, depending on whether main gets any
 * arguments. Settings live in public static fields that other classes read; the lazily created
 * singleton fills them from AppSettings on its first getInstance call, and falls back to the host
 * and servletpath system properties. In batch mode the arguments are parsed before the singleton
 * exists, and then UploadController checks the login and runs the upload.
 */
package asi.advclt.propertyimport.gui;

import java.util.LinkedList;

import javax.swing.UIManager;

import asi.advclt.docimp.DownloadTask;
import asi.advclt.docimp.FtpConfig;
import asi.utility.Logger;

/*
 *  Entry point: starts the GUI when no arguments are given,
 *  otherwise runs the upload in batch mode.
 */
public class AdvClientMain {

	boolean ready = false;

	/**
	 * Placeholder defaults; loadConfig overwrites host, port, servletPath, secure and enabled from
	 * AppSettings on the first getInstance call.
	 */
	public static String host="docserver.example";
	public static int port=80;
	public static String servletPath="/oe2/servlet/edms.do";
	public static boolean secure = false;
	public static boolean enabled = false;
	public static FtpConfig loginConfig = null;
	/**
	 * Null until init runs, so addItem needs getInstance to have been called first.
	 */
	public static LinkedList items = null;
	static AdvClientMain instance = null;

	private String username="root";
	public static boolean batch = false;
	public static  TransferJob currentJob = null;

	public static String metadata = null;
	public static int mode = 1;
	public  static String location = null;

	private static Logger logger = null;
	
	private AdvClientMain() {

	}

	/**
	 * Creates and initializes the instance once; later calls return it without reloading
	 * configuration.
	 */
	public static AdvClientMain getInstance() throws Exception {
		if(instance == null) {
			instance = new AdvClientMain();
			instance.init();
		}
		return instance;
	}

	private void init() throws Exception {
		logger = asi.utility.Logger.getInstance();
		loadConfig();	
		items = new LinkedList();
	}
	
	public  void flush() {
		AppSettings settings = AppSettings.getInstance();
		settings.save();
	}
	

	public  void addItem(DownloadTask task) {
		items.add(task);
	}

	public  String getUsername() {
		return username;
	}

	private void loadConfig() throws Exception {
		FtpConfig ftp = null;
		host = null;
		servletPath = null;

		AppSettings settings = AppSettings.getInstance();
		host = settings.getHost();
		port = settings.getPort();
		secure = settings.isSecure();
		enabled = settings.isTrustStoreEnabled();
		servletPath = settings.getServletPath();

		metadata = settings.getUsername();
		mode = settings.getProtocol();
		location = settings.getLanPath();
		// System properties are consulted only when AppSettings gave null, so settings values win.
		if(host == null) {
			host = System.getProperty("host");
		}
		if(servletPath == null) {
			servletPath = System.getProperty("servletpath");
		}

        //Set the font
		FontUtils.setGlobalFont(settings.getFont());
	}

	public void showWindow() throws Exception {
		LoginDialog dialog = LoginDialog.getInstance();
		dialog.show();
	}

	public static void startGui() {
		try {
			// Set before the singleton and login dialog are obtained, so components created after
			// this call use the platform look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			AdvClientMain main = AdvClientMain.getInstance();
			main.showWindow();	
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void runWithArgs(String[] args) {
		// Relies on main having set logger; otherwise it is assigned only in init, which runs
		// after this line.
		logger.log("start batch mode...............");
		// Arguments are handled before getInstance, so files loaded into AppSettings here come
		// before loadConfig reads it.
		AdvClientMain.parseArguments(args);
		logger.log("parse command arguments........");
		try {
			AdvClientMain main = AdvClientMain.getInstance();
			logger.log("show console mode........");
			main.processLogin();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void parseArguments(String[] args) {
		String arg = null;
		for(int i=0;i<args.length;i++) {
			arg = args[i];
			if(arg.equalsIgnoreCase("-batch")) {
				batch = true;
			}else if(arg.startsWith("-cfgfile=")) {
				String fname = arg.substring("-cfgfile=".length());
				AppSettings.loadConfigFile(fname);
				
			}else if(arg.startsWith("-metadata=")) {
				String mfile = arg.substring("-metadata=".length());
				AppSettings.loadMetadataFile(mfile);
					
			}
			
		}
	}

	public void processLogin() {
		try {
			UploadController controller = UploadController.getInstance();
			logger.log("process login....................");
			// The upload runs only when submitUpload reports a valid login; failures are logged,
			// not thrown.
			if(controller.submitUpload()) {
				logger.log("The login successful.");
				controller.runUpload();
				logger.log("upload process ended.");
			}else {
				logger.log("The login information is invalid.");
			}
		}catch(Exception ex) {
			ex.printStackTrace();
			logger.logError(ex);
		}
	}

	/**
	 * @return the host, followed by the port unless it is 80 or 443
	 */
	public static String getHostWithPort() {
		String str = host;
		// For example, host docserver.example with port 8080 gives docserver.example:8080, while
		// port 443 gives just docserver.example.
		if(port != 80 && port != 443) {
			str = str + ":" + String.valueOf(port);
		}
		return str;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			int argc = args.length;
			logger =  asi.utility.Logger.getInstance();
			logger.writeTo("application.log"); // the log that Status Report / File Transfer Log open
			
			// Any argument, even one parseArguments does not recognise, selects batch mode.
			if(argc == 0) {
				startGui();
			}else {
				runWithArgs(args);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

}
