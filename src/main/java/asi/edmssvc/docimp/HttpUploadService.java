/*
 * Serves upload and import requests chosen by the "subaction" parameter. It can import an uploaded
 * package or archive, apply a property or ACL list file, import a file delivered over FTP
 * (optionally as an e-mail and with a barcode), list import status, or delete an import row. The
 * work goes to the shared DocumentImporter fetched in init, so init must run before process.
 * Replies are "$KEY", a vertical tab, the value and a form feed. When the import call itself
 * throws, the import handlers reply with 0, so the client still gets a line.
 */
package asi.edmssvc.docimp;

import asi.advclt.docimp.Delimiters;
import asi.advclt.docimp.DocumentImporter;
import asi.advclt.docimp.EmailImporter;
import asi.edms.data.DocImportRecord;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocLogical;
import asi.edms.data.StatusCache;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpUploadService implements HttpService {
	private Logger logger = null;
	
	DocumentImporter uploader = null;

	public HttpUploadService() {
	}

	public void init(AppConfig properties) throws Exception {
		logger = Logger.getLogger();
		uploader = DocumentImporter.getInstance();
		logger.info("Init HttpUploadService ended");
	}

	public void close() throws Exception {
	}


	public void process(HttpServletRequest request, HttpServletResponse output) throws ServletException, IOException {
		try {
			String subAction = request.getParameter("subaction");
			logger.info("HttpUploadService process:"+subAction);
			if (subAction!=null) {
					if (subAction.equals("upload")) {
						processUploadRequest(request, output);
					} else if (subAction.equals("getstatus")) {
						getUploadStatus(request, output);
					} else if (subAction.equals("deleteuploadrow")) {	
						deleteUploadRow(request, output);
					} else if (subAction.equals("ftpfile")) {
						processFtpFile(request, output);
					} else if (subAction.equals("addFileFolder")) {
						processZipFile(request, output);
					} else if (subAction.equals("addProperty") || subAction.equals("addAcl")) {
						// Property and ACL files share one handler, and the boolean picks the ACL
						// branch.
						processListFile(request, output, subAction.equals("addAcl"));
					}else {
						logger.info("Process::unknow subaction: "+subAction);
					}
			} else {
				logger.info("Process::session not valid");
			}
		}catch(Exception e) {
			logger.error(e);
			e.printStackTrace();
		}
	}


  /**
   * Imports the uploaded package file and replies with the new import id.
	 */
	private void processUploadRequest(HttpServletRequest request, HttpServletResponse output) throws Exception 
	{
		// A missing targetresid means target 0. A non-numeric one throws before the try, so no
		// reply is written and the exception ends in process's catch.
		int importId = 0;
		String userId = request.getParameter("userid");
		String domainId = request.getParameter("domainid");
		String downloadName = request.getParameter("zipfilename");
		String objName = request.getParameter("resname");
		String targetResId = request.getParameter("targetresid");
		int target = 0;
		if (targetResId!=null) {
			target = Integer.parseInt(targetResId);
		}
		String sType = request.getParameter("restype");
		try {
			importId = uploader.importPackageFile(userId, domainId, downloadName, target, objName);
			writeDocImpId(output, importId);
		} catch(Exception e) {
			logger.error("HttpUploadService.processUploadRequest:",e);
			writeDocImpId(output, 0);
		}
	}


  /**
   * Imports the uploaded archive of files and folders and replies with the new import id.
	 */
	private void processZipFile(HttpServletRequest request, HttpServletResponse output) throws Exception 
	{
		int importId = 0;
		String userId = request.getParameter("userid");
		String domainId = request.getParameter("domainid");
		String downloadName = request.getParameter("zipfilename");
		String objName = request.getParameter("resname");
		String targetResId = request.getParameter("targetresid");
		// Same parameter handling as processUploadRequest, but the file is passed to importArchive
		// instead.
		int target = 0;
		if (targetResId!=null) {
			target = Integer.parseInt(targetResId);
		}
		String sType = request.getParameter("restype");
		try {
			importId = uploader.importArchive(userId, domainId, downloadName, target, objName);
			writeDocImpId(output, importId);
		} catch(Exception e) {
			logger.error("HttpUploadService.processZipFile:",e);
			writeDocImpId(output, 0);
		}
	}


  /**
   * Applies an uploaded property (metadata) or ACL list file to the resources under the target
   * folder and replies with the import result.
	 */
	private void processListFile(HttpServletRequest request, HttpServletResponse output, boolean acl) throws Exception 
	{
		String userId = request.getParameter("userid");
		String domainId = request.getParameter("domainid");
		String name = request.getParameter(acl ? "aclfilename" : "propfilename");
		String targetResId = request.getParameter("targetresid");
		// As in the other import handlers, a non-numeric targetresid throws outside the try and
		// gets no reply.
		int target = targetResId == null ? 0 : Integer.parseInt(targetResId);
		try {
			// Both paths are made canonical so that ".." parts and symbolic links are resolved
			// before the containment check. Path.startsWith compares whole name elements, so a
			// name of "../x" resolves outside the base and is rejected with a reply of 0. A null
			// name makes the File constructor throw, which also ends in a reply of 0.
			File base = new File(StatusCache.getValue("Ftp_UploadFolder")).getCanonicalFile();
			File file = new File(base, name).getCanonicalFile();
			if (!file.toPath().startsWith(base.toPath()))
				throw new Exception("Path is outside of the upload folder: " + name);
			// The number returned by either importer call is sent back under the $DOCIMPID key.
			int result = acl ? uploader.importAccessFile(userId, domainId, file.getPath(), target)
					: uploader.attachMetadata(userId, domainId, file.getPath(), target);
			writeDocImpId(output, result);
		} catch(Exception e) {
			logger.error("HttpUploadService.processListFile:",e);
			writeDocImpId(output, 0);
		}
	}


  /**
   * This process will handle a file uploaded from an ftp connection
	 */
	private void processFtpFile(HttpServletRequest request, HttpServletResponse output) throws Exception 
	{
		int ftpId = 0;
		String userId = request.getParameter("userid");
		String domainId = request.getParameter("domainid");
		String fileName = request.getParameter("filename");
		String ftpName = request.getParameter("ftpname");
		String folderPath = request.getParameter("foldername");
		String targetResId = request.getParameter("targetresid");
		String sFileTime = request.getParameter("filetime");
		String sDocType = request.getParameter("doctype");
		String metaData = request.getParameter("metadata");
		String sUploadMode = request.getParameter("model");
		String ocrFlag = request.getParameter("ocrflag");
		boolean ocr = false;
		String overview = request.getParameter("overview");

		String barCode = null;
		// parse overview for barcode id:
		boolean hasBarCode = false;
		// Matches an overview that starts with "barCode#". The greedy group runs to the last '#',
		// so "barCode#A1#notes" gives barcode "A1" and overview "notes", while "barCode#A1#x#y"
		// gives "A1#x" and "y".
		Pattern pattern = Pattern.compile("^barCode#(.*)#");
		Matcher matcher = (overview != null) ? pattern.matcher(overview) : null;
		if(null != overview && null != matcher){
			hasBarCode = matcher.find();
			if(hasBarCode){
				int groupIndex = 1;
				// This pattern has exactly one group, so the check passes whenever find succeeded.
				if ( groupIndex <= matcher.groupCount() )
				{
					barCode = matcher.group(groupIndex);
				}
				// replaceFirst strips the barcode prefix, so the importer receives only the
				// remaining overview text.
				overview = matcher.replaceFirst("");
			}
		}
		
		// OCR is on only for "true" in any letter case. Any other value, or none, leaves it off.
		if (ocrFlag!=null && ocrFlag.equalsIgnoreCase("true")) {
			ocr = true;
		}
		int target = 0;
		// Defaults are upload mode 2, document type 0, target 0 and a file time of now. A
		// non-numeric value in any of these parameters throws before the try, so no reply is
		// written.
		int uploadMode = 2;
		long fileTime = 0;
		if (targetResId!=null) {
			target = Integer.parseInt(targetResId);
		}
		if (sUploadMode!=null) {
			uploadMode = Integer.parseInt(sUploadMode);
		}
		if (sFileTime!=null) {
			fileTime = Long.parseLong(sFileTime);
		} else {
			fileTime = System.currentTimeMillis();
		}
		int docType = 0;
		if (sDocType!=null) {
			docType = Integer.parseInt(sDocType);
		}
		try {
			// document type 145 is imported as an e-mail
			if (docType == 145) {
				// The e-mail path uses only ftpName and the target. Metadata, OCR and the overview
				// are not passed on.
				ftpId = EmailImporter.importEmail(userId, domainId, ftpName, target);
			} else {
				// Metadata in the request selects the importer call that also stores properties.
				if (metaData!=null) {
					ftpId = uploader.createFileWithProperty(userId, domainId, fileName, target, ftpName, folderPath, fileTime, docType, metaData, uploadMode, ocr, overview);
				} else {
					ftpId = uploader.createModel(userId, domainId, fileName, target, ftpName, folderPath, fileTime, docType, uploadMode, ocr, overview);
				}
			}
			writeFtpId(output, ftpId);
			if (hasBarCode) {
				// The barcode is stored on the new document, loaded by the id the importer
				// returned, and this happens after that id has been written back.
				DocLogical doc = DocLogical.load(ftpId);
				doc.setBarCode(barCode);
				doc.save();
			}
		} catch(Exception e) {
			logger.error("processFtpFile exception: " , e);
			writeFtpId(output, 0);
		}
	}
	
	private void getUploadStatus(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		System.out.println("get uplaod status begin");
		String userId = request.getParameter("userid");
		String domainId = request.getParameter("domainid");
		DocumentMgr db = DocumentMgr.getInstance();
		// Import records are listed for the given user and domain, then written as indexed keys.
		List list = db.listGroups(userId, domainId);
		writeUploadStatus(list, response);
		System.out.println("get uplaod status end");
	}


	private void deleteUploadRow(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		// Delete the import from the database.
		String userId = request.getParameter("userid");
		String domainId = request.getParameter("domainid");
		// A non-numeric docimpid throws before the delete. A successful delete replies with a
		// plain "OK" line.
		String sImportId = request.getParameter("docimpid");
		DocumentMgr db = DocumentMgr.getInstance();
		db.deleteImport(userId, domainId, Integer.parseInt(sImportId));
		
		PrintWriter writer = response.getWriter();
		writer.println("OK");
		writer.flush();
		writer.close();	
	}


	/**
	 * A null list gives an empty reply. Otherwise $CODE 1 comes first, then nine keys per record
	 * suffixed with its index, then the count. Two records give $DOCIMPID0 through $SIZE1, then
	 * $UPLOADSTATUSLISTSIZE with the value 2.
	 */
	private void writeUploadStatus(List list, HttpServletResponse response) throws Exception
	{
		PrintWriter writer = response.getWriter();
		if (list!=null) {
			writer.println("$CODE" + Delimiters.verticalTab + "1" + Delimiters.formFeed);
	
			DocImportRecord itm = null;
			if (list!=null) {
				for (int i=0; i<list.size(); i++) {
					itm = (DocImportRecord)(list.get(i));
					writer.println("$DOCIMPID" + i + Delimiters.verticalTab + itm.getId() + Delimiters.formFeed);
					writer.println("$RESTYPE" + i + Delimiters.verticalTab + itm.getResourceType() + Delimiters.formFeed);		
					writer.println("$RESNAME" + i + Delimiters.verticalTab + itm.getResourceName() + Delimiters.formFeed);
					writer.println("$FILELOCATION" + i + Delimiters.verticalTab + itm.getFileLocation() + Delimiters.formFeed);
					writer.println("$STATUS" + i + Delimiters.verticalTab + itm.getStatusText() + Delimiters.formFeed);		
					writer.println("$CREATEDATE" + i + Delimiters.verticalTab + itm.getStartTime() + Delimiters.formFeed);
					writer.println("$LASTUPDATE" + i + Delimiters.verticalTab + itm.getEndTime() + Delimiters.formFeed);	
					writer.println("$TARGETPATH" + i + Delimiters.verticalTab + itm.targetPath + Delimiters.formFeed);
					writer.println("$SIZE" + i + Delimiters.verticalTab + itm.getSize() + Delimiters.formFeed);
				}		
			}
			writer.println("$UPLOADSTATUSLISTSIZE" + Delimiters.verticalTab + list.size() + Delimiters.formFeed);
		}		
		writer.flush();
		writer.close();	
	}


	private void writeDocImpId(HttpServletResponse response, int importId) throws Exception
	{
		PrintWriter writer = response.getWriter();
		writer.println("$DOCIMPID" + Delimiters.verticalTab + importId + Delimiters.formFeed);
		writer.flush();
		writer.close();	
	}
	
	
	/**
	 * Same line format as writeDocImpId, but under the $FTPID key that processFtpFile replies
	 * with.
	 */
	private void writeFtpId(HttpServletResponse response, int importId) throws Exception
	{
		PrintWriter writer = response.getWriter();
		writer.println("$FTPID" + Delimiters.verticalTab + importId + Delimiters.formFeed);
		writer.flush();
		writer.close();	
	}
	
}
