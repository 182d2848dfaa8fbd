/*
 * Uploads one local file on a background thread. The file is checked against an extension filter,
 * a modification-date range and the creation model, then copied over FTP under a generated name
 * and registered in a server folder through DirMonClient. Status text goes to MainFrame at each
 * step, and outside batch mode the target folder is opened afterwards. transferFile can also be
 * used alone and shows progress on a timer while the FTP upload runs.
 */
package asi.advclt.propertyimport.gui;

import asi.advclt.TableRow;
import asi.advclt.docimp.FtpConfig;
import asi.advclt.docimp.FtpTransferThread;

import java.io.File;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Timer;

public class FileUploadThread extends Thread {
	
	File file = null;
	int folderId = 0;
	TableRow context = null;
	String overview = null;
	Timestamp startDate = null;
	/**
	 * The sign selects the date test in matchesDateRange: 0 skips it, a positive value keeps files
	 * modified at or after startDate, and a negative value keeps those modified before it.
	 */
	int dateComparison = 0;
	boolean compressed = false;
	// 0: upload if modified since last upload, 1: only new, 2 and 3: always
	int creationModel = 2;
	String filter = null; //filter = null stands for accepting all files
	boolean ocrFlag = false;

	public FileUploadThread(File file, int folderId, TableRow context) {
		this.file = file;
		this.folderId = folderId;
		this.context = context;
	}

	public FileUploadThread(File file, int folderId, TableRow context,String overview, Timestamp startDate,
		int cmp, boolean compressed, int creationModel, String filter, boolean ocrFlag) {
		this.file = file;
		this.folderId = folderId;
		this.context = context;
		this.overview = overview;
		this.startDate = startDate;
		this.compressed = compressed;
		this.dateComparison = cmp;
		this.ocrFlag = ocrFlag;
		this.creationModel = creationModel;
		this.filter = filter;
		// Lowercased and trimmed so matchesFilter can compare it with lowercased extensions.
		if(filter!=null) {
			this.filter = filter.toLowerCase().trim();
		}
	}

	
	public void run() {
		MainFrame mainFrame = null;
		try {

			mainFrame = MainFrame.getInstance();
			upload();
			if (! AdvClientMain.batch ) {
				mainFrame.openFolder(folderId);
			}
		}catch(Exception ex) {
			mainFrame.showError(ex);
		}
	}

	public void upload() throws Exception {

		String docclassName = null;
		int bundleResId = 0;
		
		long instant = System.currentTimeMillis();
		String localFile = file.getPath();
		// The URL-encoded name is used for the filter test, the generated FTP name and the server
		// record.
		String remoteFileName = URLEncoder.encode(file.getName(), "UTF-8");
		Timestamp startTime = new Timestamp(instant);
		long lastModified = file.lastModified();
		// The prefix plus the current time in milliseconds makes the FTP name differ between
		// uploads of the same file; for example, report.pdf becomes OE_FTP_FILE followed by the
		// millisecond time and report.pdf.
		String localFsFile = "OE_LAN_FILE" + instant + remoteFileName;
		String remoteFsFile = "OE_FTP_FILE" + instant + remoteFileName;

		//Check the file name against the filter
		if(!matchesFilter(remoteFileName)) {
			MainFrame.getInstance().setStatusText(remoteFileName+" does not match filter [ "+filter+" ].");
		}else  if(!matchesDateRange(lastModified)) {
			MainFrame.getInstance().setStatusText(remoteFileName+"["+file.lastModified()+"] not in the date range.");

		}else if(!shouldUpload(folderId, docclassName, file.getName(), lastModified)) {
			MainFrame.getInstance().setStatusText("Transaction cancelled for "+remoteFileName+" based on the creation model");
		}else {
			MainFrame.getInstance().setStatusText("UPLOAD[request start: "+startTime+" COPY FILE: "+remoteFileName+" size (" + file.length() + ")");
			// The file is copied to the FTP server before DirMonClient is asked to register it
			// under remoteFsFile.
			transferFile(remoteFsFile, localFile, file.length());
			DirMonClient client = DirMonClient.getInstance();
			int int_Value = 0;
			// With a table row the context overload is used; otherwise bundleResId, always 0 here,
			// is passed instead.
			if(context!=null) {
				int_Value = client.uploadFtpFile(remoteFsFile, folderId, remoteFileName, docclassName, lastModified, context, creationModel, ocrFlag, overview);
			}else {
				int_Value = client.uploadFtpFile(remoteFsFile, folderId, remoteFileName, docclassName, lastModified, creationModel,
				bundleResId, ocrFlag, overview);
			}
			Timestamp endTime = new Timestamp(System.currentTimeMillis());
			 if(int_Value > 0 ) {
				MainFrame.getInstance().setStatusText("UPLOAD: "+remoteFileName+" completed at "+endTime);
			 }else {
				 MainFrame.getInstance().setStatusText("UPLOAD: "+remoteFileName+" failed at "+endTime);
			 }
		}
	}

	/**
	 * Progress is reported every 2 seconds after a 20 ms delay; the timer is cancelled even if
	 * upload throws.
	 */
	public static void transferFile(String remoteFile, String localFile, long size) throws Exception {
		FtpConfig config = AdvClientMain.loginConfig;
		FtpTransferThread ftp = new FtpTransferThread();
		Timer timer = new Timer();
			timer.schedule(new ProgressTask(localFile, ftp, size), 20, 2000);
		try {
			ftp.connect(config.getFtpServer(), config.getFtpLogin(), config.getFtpPassword());
			ftp.upload(remoteFile, localFile);
		} finally {
			timer.cancel();
			// Disconnect also runs when connect or upload fails.
			ftp.disconnect();
		}
		timer = null;
		MainFrame.getInstance().setStatusText("file transfer done.");
	}

	private boolean matchesFilter(String fileName) {
		boolean result = true;
		if(filter != null && filter.length()>0) {
			String fileExt = getExtension(fileName);
			if(fileExt!=null) {
				// This is a substring test on the whole filter string: with the filter "pdf,doc",
				// a.pdf passes and a.txt fails; a name without an extension fails whenever a
				// filter is set.
				if(filter.indexOf(fileExt)<0) {
					result = false;
				}
			}else {
				result = false;
			}
		}
		return result;
	}

	private String getExtension(String fileName) {
		String result = null;
		int idx = fileName.lastIndexOf(".");
		// Requiring idx>0 means a name whose only dot is the first character, such as .profile,
		// has no extension.
		if(idx>0) {
			result = fileName.substring(idx + 1, fileName.length()).toLowerCase().trim();
		}
		return result;
	}

	private boolean matchesDateRange(long lastModified) {
		boolean result = false;
		if(dateComparison!=0) { //comparison is required
			if(dateComparison>0) { //upload the files whose modified time is >= the selected date
				if(lastModified >= startDate.getTime()) {
					result = true;
				}
			}else {
				if(lastModified < startDate.getTime()) {
					result = true;
				}
			}
		}else { // date is not involved
			result = true;
		}
		return result;
	}

	private boolean shouldUpload(int folderId, String docClassName, String fileName, long lastModified) throws Exception {
		boolean result = true;

		// Models 2 and 3 always upload and skip the server lookups.
		if(creationModel == 2 || creationModel == 3) {
			return true;
		}

		try {
			if(creationModel==1) {
				int resId = DirMonClient.getInstance().getResId(folderId, docClassName, fileName);
				// Model 1: a positive id from getResId skips the file.
				if(resId>0) {
					result = false;
				}else {
					result = true;
				}
			}else if(creationModel == 0) {
				long timestamp = DirMonClient.getInstance().getResTime(folderId, docClassName, fileName);
				if(timestamp==0) {
					result = true;
				}else {
					// Model 0 uploads when no time is recorded (0) or the file is more than 1 ms
					// newer; for example, a stored time of 1000 uploads at lastModified 1002 but
					// not at 1001.
					if(lastModified > (timestamp + 1L)) {
						result = true;
					}else {
						result = false;
					}
				}
			}
		}catch(Exception ex) {
			MainFrame.getInstance().setStatusText(ex.getMessage());
		}
		return result;
	}

}
