package asi.advclt.propertyimport.gui;

import asi.advclt.FileTableLoader;
import asi.advclt.TableRow;
import asi.edms.data.DocumentClass;
import asi.edms.data.PageResult;
import asi.edmsapi.WebFormHelper;
import asi.utility.Hasher;
import asi.utility.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class UploadController {

	private static UploadController instance = null;
	private static Logger logger = null;
	private static TableRow metadataTemplate = null;
	private static int uploadedFileCount = 0;
	private static int processedDirCount = 0;
	
	private UploadController() {}
	
	public static UploadController getInstance() throws Exception {
		if (instance == null) {
			instance = new UploadController();
			instance.initLogger();
		}
		return instance;
	}
	
	private void initLogger() throws Exception {
		logger = Logger.getInstance();
	}

	public boolean submitUpload() {
		boolean success = false;
		try {
			AppSettings settings = AppSettings.getInstance();
			String logonId = settings.getLogonId();
			String password = settings.getPassword();
			String dataSource = settings.getDataSource();
			success = DirMonClient.getInstance()
					.login(logonId, transform(password), 
										escapeName(password), dataSource);
		} catch (Exception ex) {
			logger.error(ex);
		}
		return success;
	}
	
	public boolean runUpload() {
		boolean success = false;
		Hashtable metadataTable = loadConfiguredMetadata();
		if (metadataTable == null) {
			if (checkDocTypeOnly()) {
				logger.info(
					"Doc Type is specified, but there is no metadata file provided.");
			} else {
				success = uploadDirectory();
			}
		} else {
			success = uploadWithMetadata(metadataTable);
		}
		logger.info(
				String.valueOf(uploadedFileCount) + " file(s) were uploaded and " +
				String.valueOf(processedDirCount) + " dir(s) were processed.");
		return success;
	}
	
	private boolean uploadDirectory() {
		boolean success = false;
		try {
			AppSettings settings = AppSettings.getInstance();
			String srcDir= settings.getSourceDir();
			File topDir = new File(srcDir);
			if (topDir.isDirectory()) {
				File[] files = topDir.listFiles();
				TransferLauncher.startVerifyDefaultCount(
						files, 
						resolveFolderId(settings.getRepositoryPath()));
				queueFiles(files);
				success = true;
			} else {
				logger.info("The source directory is invalid.");
			}
		} catch (Exception ex) {
			logger.error(ex);
		}
		return success;
	}

	private void uploadTree(
			Hashtable metadataTable, File[] files, 
			int parentId, String prefix) throws Exception {
		
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				String dirName = file.getName();
				uploadTree(metadataTable, children, 
						findOrCreateFolder(parentId, dirName), 
						prefix + dirName + "/");
			} else {
				uploadFile(metadataTable, file, parentId, prefix);
			}
		}
	}

	private void uploadFile(
			Hashtable metadataTable, File file, 
			int parentId, String prefix) throws Exception {
		
		String fileName = file.getName();
		TableRow template = (TableRow)metadataTable.get(prefix + fileName);
		if (template == null) {
			template = selectMetadataEntry(fileName);
		}
		TransferLauncher.startTransferAndWait(
				file, parentId, template, true);
	}
	
	private boolean uploadWithMetadata(Hashtable metadataTable) {
		boolean success = false;
		try {
			AppSettings settings = AppSettings.getInstance();
			String srcDir= settings.getSourceDir();
			File topDir = new File(srcDir);
			int parentId = resolveFolderId(settings.getRepositoryPath());
			if (topDir.isDirectory()) {
				File[] files = topDir.listFiles();
				uploadTree(metadataTable, files, parentId, "");
				queueFiles(files);
				success = true;
			} else {
				logger.info("The source directory is invalid.");
			}
		} catch (Exception ex) {
			logger.error(ex);
		}
		return success;
	}

	
	private int findFolderId(String path) {
		int resId = 0;
		try {
			resId = DirMonClient.getInstance().getResIdByPath(path);
		} catch (Exception ex) {
			logger.error(ex);
		}
		return resId;
	}
	
	private int resolveFolderId(String path) {
		int folderId = findFolderId(path);
		if ((folderId == 0) && !path.equals("")) {
			folderId = resolvePath(path);			
		}
		return folderId;
	}
	
	// Creates each backslash-separated path segment under the previous one
	private int resolvePath(String path) {
		int folderId = 0;
		int folderId2 = 0;
		String[] folders = path.split("\\\\");
		for (int i = 0; i < folders.length; i++) {
			String folderName = folders[i];
			if (folderName == null || folderName.equals("")) {
				continue;
			}
			folderId2 = findOrCreateFolder(folderId, folderName);
			folderId = folderId2;
		}
		return folderId;
	}

	private int findChildFolder(int parentId, String folderName) {
		int folderId = 0;
		try {
			folderId = DirMonClient.getInstance().getResId(
					parentId, null, folderName);
		} catch (Exception ex) {
			logger.error(ex);
		}
		return folderId;
	}

	private int createFolder(int parentId, String folderName) {
		int folderId = 0;
		try {
			java.util.Date curDate = new java.util.Date();  
			folderId = DirMonClient.getInstance().addFolder(
					folderName, parentId, curDate.getTime());
		} catch (Exception ex) {
			logger.error(ex);
		}
		return folderId;
	}
	
	private int findOrCreateFolder(int parentId, String folderName) {
		int folderId = findChildFolder(parentId, folderName);
		if (folderId == 0) {
			folderId = createFolder(parentId, folderName);
		}
		return folderId;
	}

	private DocumentClass lookupDocType(String docClassName) {
		DocumentClass docClass = null;
		try {
			String docRepName = 
					AdvClientMain.loginConfig.getDomainId();
			docClass = DesktopServiceClient
						.getInstance().getDocTypeByName(
								docRepName, docClassName);
		} catch (Exception ex) {
			logger.error(ex);
		}
		return docClass;
	}

	private void queueFiles(File[] files) {
		countFiles(files);
		AppSettings settings = AppSettings.getInstance();
		boolean deleteFile = settings.isDeleteFile();
		String targetDir = settings.getTargetDir();
		FileMover fileMover = FileMover.getInstance();
		fileMover.setDeleteMode(deleteFile);
		fileMover.setTargetPath(targetDir);
		fileMover.setBatchEnabled(true);
		fileMover.processFiles(files);
	}
	
	private static String transform(String pwd) {
		Hasher hasher = new Hasher();
		hasher.hash(pwd);
		return hasher.hash(pwd);
	}
	
	private static String escapeName(String userName) {
		return WebFormHelper.encodeShiftedHex(userName);
	}
	
	private Vector collectValues(DocumentClass docClass) {
		Vector v = null;
		List fields = docClass.getAttributes();
		if (fields != null) {
			v = new Vector();
			for (int i = 0; i < fields.size(); i++) {
				PageResult pr = (PageResult)fields.get(i);
				v.add(pr.getName());
			}
		}
		return v;
	}
	
	private Hashtable readMetadata(
			DocumentClass docClass, String metadataFile) {
		Hashtable v = null;
		File filePro = new File(metadataFile);
		int lineCount = docClass.getClassId();
		FileTableLoader.initColumns(collectValues(docClass));
		FileTableLoader.setLineCount(lineCount);
		List docCols = FileTableLoader.getColumns();
		try {
			v = (Hashtable)FileTableLoader.loadTable(
					lineCount, docCols, filePro, "[\t]").get("propHash");
		} catch (Exception ex) {
			logger.error(ex);
		} 

		metadataTemplate = buildTemplate(docClass);
		
		return v;
	}
	
	private Hashtable loadMetadata(String docType, String metadataFile) {
		Hashtable metadataTable = null;
		DocumentClass docClass = lookupDocType(docType);
		if (docClass == null) {
			logger.info(
				"The documnet type " + docType + " has not been defined. Uploading is canceled.");
		} else if (!isMetadataValid(metadataFile, docClass)) {
			logger.info(
				"Metadata file  " + metadataFile + " is invalid. Uploading is canceled.");
		} else {
			metadataTable = readMetadata(docClass, metadataFile);
		}
		return metadataTable;
	}

	private Hashtable loadConfiguredMetadata() {
		AppSettings settings = AppSettings.getInstance();
		String docType = settings.getDocType();
		String metadataFile = AppSettings.getMetadataFile();
		if ((docType == null) || docType.equals("") ||
				(metadataFile == null) || metadataFile.equals("")) {
			return null;
		}
		return loadMetadata(docType, metadataFile);
	}
	
	// Builds a row with one empty \u0002-separated value per document field
	private TableRow buildTemplate(DocumentClass docClass) {
		TableRow row = null;
		int docTypeId = docClass.getClassId();
		List fields = docClass.getAttributes();
		if (fields != null) {
			StringBuffer buf = new StringBuffer();
			String sep = String.valueOf('\u0002');
			String defaultTitle = "";
			for (int i = 0; i < fields.size(); i++) {
				buf.append(sep);
			}
			row = new TableRow(docTypeId, defaultTitle, buf.toString());
		}
		return row;
	}
	
	private TableRow selectMetadataEntry(String key) {
		metadataTemplate.setName(key);
		return metadataTemplate;
	}
	
	private boolean checkDocTypeOnly() {
		AppSettings settings = AppSettings.getInstance();
		String docType = settings.getDocType();
		if (docType == null || docType.equals("")) {
			return false;
		} else {
			logger.info("Document type: " + docType);
			return true;
		}
	}
	
	private boolean isMetadataValid(String metadataFile, DocumentClass docClass) {
		boolean valid = false;
		try {
			File filePro = new File(metadataFile);
			if (filePro.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(filePro));
				int propertyCount = docClass.getAttributes().size();
				String line = reader.readLine();
	            String[] tokens = line.split("[\t]");
	            if (tokens.length == propertyCount + 1) {
	            	valid = true;
	            }
	            reader.close();
			}
		} catch (Exception ex) {
		}
		return valid;
	}
	

	private void countFiles(File[] files) {
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				processedDirCount ++;
				countFiles(file.listFiles());
			} else {
				uploadedFileCount ++;
			}
		}
	}
}
