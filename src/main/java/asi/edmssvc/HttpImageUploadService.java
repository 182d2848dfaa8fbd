/*
 * Handles profile and signature image uploads for a logged-in user, chosen by the subaction
 * parameter. With no subaction it shows the upload form; "upload" processes the posted file and
 * renders a finish page; "createTumbnail" makes a thumbnail and writes result fields. processImage
 * checks target and permission, saves the multipart file to a temp jpg, and registers a document
 * to get its id. It then scales the image into the date directory, copies it to the physical image
 * path and records the id on the user's profile. Failures come back as message strings that the
 * finish page shows in an alert.
 */
package asi.edmssvc;

import asi.edms.data.DocumentProperties;
import asi.edms.data.UserSession;
import asi.edmsapi.DocumentDetails;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsSecurityManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.UserProfileDA;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.HttpService;
import asi.utility.Logger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Date;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

public class HttpImageUploadService implements HttpService {
	private Logger logger = null;

	public void init(AppConfig config) throws Exception {
		try {
			logger = Logger.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close() throws Exception {
	}

	public void process(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String subAction = req.getParameter("subaction");

		try {
			UserSession usr = EdmsUserManager.getInstance().getSessionUser(req);
			if (usr != null) {
				// A subaction other than "upload" or "createTumbnail" writes nothing, leaving the
				// response empty.
				if (subAction != null) {
					if (subAction.equals("upload")) {
						showFinishPage(usr, req, res);
					} else if (subAction.equals("createTumbnail")) {
						createThumbnail(usr, req, res);
					} // end if
				} else {
					// show upload form
					showUploadForm(usr, req, res);
				} // end if
			} else {
				LoginPage.getInstance().showLogin(req, res);
			} // end if

		} catch (Exception e) {
			// Exceptions are only printed here, so the client may get an empty response.
			e.printStackTrace();
		}
	}

	private void showUploadForm(UserSession usr, HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// Without a target parameter, no form is rendered and the body stays empty.
		if (req.getParameter("target") == null) {
			return;
		}
		try {
			PrintWriter out = res.getWriter();
			TemplateRenderer html = TemplateLoader.getTemplates().get("image_upload").createRenderer();
			// The form posts back to this same URI, carrying target and userId so processImage can
			// check them.
			html.set("actionURI", req.getRequestURI());
			html.set("target", req.getParameter("target"));
			html.set("userId", req.getParameter("userId"));

			System.out.println("---------------request.getParameter(userId) = "
					+ req.getParameter("userId"));
			System.out.println("---------------request.getParameter(userId1) = "
					+ req.getParameter("userId1"));

			// "S" selects the signature title; any other target, including "P", gets the profile
			// title.
			if (req.getParameter("target").equals("S")) {
				html.set("title", "Upload Signature File");
			} else {
				html.set("title", "Upload Profile File");
			}

			html.write(out);
			out.flush();
		} catch (Exception e) {
			throw new ServletException(e);
		}

	}

	private void showFinishPage(UserSession usr, HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		try {

			PrintWriter out = res.getWriter();
			TemplateRenderer html = TemplateLoader.getTemplates().get("finish").createRenderer();
			// The image is processed before the template is written; a null or empty message means
			// success.
			String msg = processImage(usr, req, res);
			if (msg != null && !msg.equals("")) {
				// The message sits inside a single-quoted JavaScript string. That is why messages
				// contain the escaped sequence "\\r\\n", which JavaScript turns into a line break
				// in the alert.
				html.set("finishScript", "alert('" + msg + "'); self.close();");
			} else {
				// On success the popup calls its opener's mnProfile1 and then closes itself.
				html.set("finishScript", "window.opener.mnProfile1();self.close();");
			}
			html.write(out);
			out.flush();
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	private void createThumbnail(UserSession usr, HttpServletRequest req, HttpServletResponse res) throws Exception {
		// resId stays -1 when the parameter is missing or not a number. That case is swallowed,
		// and the reply then reports SUCCESSFUL false with RESID -1.
		int resId = -1;
		boolean successful = false;
		try {
			resId = Integer.parseInt(req.getParameter("resId"));

			FileManager.createThumbnail(resId, usr.getDomainId());
			successful = true;
		} catch (NumberFormatException ex) {
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(ex.getMessage());
		} finally {
			// The finally block writes all three fields whatever happened, so the caller always
			// gets a reply to read.
			String thumbnailUrl = WebFormHelper.buildPhotoPath(resId, req.getContextPath(), "T");
			PrintWriter out = res.getWriter();
			WebFormHelper.writeField(out, "SUCCESSFUL", successful);
			WebFormHelper.writeField(out, "RESID", resId);
			WebFormHelper.writeField(out, "THUMBNAILURL", thumbnailUrl);
			out.flush();
			out.close();
		}
	}

	/**
	 * Returns null when the image is stored and recorded, otherwise a message for the user.
	 */
	private String processImage(UserSession usr, HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException, Exception {

		String workflowTitle = null;
		if (req.getParameter("target") == null || req.getParameter("target").equals(""))
			return "Target is missing!";
		// another user's picture is changed only by one who may manage users
		if (!usr.getUserId().equals(req.getParameter("userId")) && !EdmsSecurityManager.getInstance().checkAccessForUser("USER_MANAGER", usr))
			return "You are not authorized to perform this action.";

		String returnXML = null;

		try {

			String imagePath = null;

			// Defaults apply per value. If the width property parses but the height property is
			// missing or not numeric, parseInt throws, so width comes from config and height stays
			// 150.
			int width = 100;
			int height = 150;

			String imageTitle = null;
			String target = null;
			String tempDirectory = null;

			Date createDate = null;
			// "S" uses the signature settings; any other value uses the profile settings and sets
			// target "P".
			if (req.getParameter("target").equals("S")) {
				// target = "S"
				imagePath = AppConfig.getInstance().getProperty("Image.Path.Signature");
				imageTitle = "Signature Image";
				try {
					width = Integer.parseInt(AppConfig.getInstance().getProperty("Image.width.Signature"));
					height = Integer.parseInt(AppConfig.getInstance().getProperty("Image.heigth.Signature"));
				} catch (NumberFormatException nfe) {
				}
				target = "S";
			} else {
				// target = P
				imagePath = AppConfig.getInstance().getProperty("Image.Path.Profile");
				imageTitle = "Profile Image";
				try {
					width = Integer.parseInt(AppConfig.getInstance().getProperty("Image.width.Profile"));
					height = Integer.parseInt(AppConfig.getInstance().getProperty("Image.heigth.Profile"));
				} catch (NumberFormatException nfe) {
				}
				target = "P";
			}

			// set the temporal directory
			tempDirectory = FileManager.getTempDirectory();
			// The scaled copy is first written to this date directory and then copied to the
			// configured physical path.
			String docPath = FileManager.getDateDirectory();
			String physicalPath = AppConfig.getInstance().getProperty("Image.Path.Physical") + File.separatorChar + imagePath;
			// The temp name comes from the session user's id, so user id u1 gives
			// tempDirectory/u1_tmp.jpg.
			String localFileName = tempDirectory + File.separatorChar + usr.userId + "_tmp" + ".jpg";
			DocumentProperties workFlow = new DocumentProperties();
			workFlow.setDescription("jpg");
			// The expiration is set to the current time as a java.sql.Date.
			createDate = new Date(new java.util.Date().getTime());
			workFlow.setExpiration(createDate);

			DocumentDetails doc = new DocumentDetails();
			doc.version = 0;
			doc.setKey(imageTitle);
			doc.setLabel(usr.userId + ".jpg");
			doc.setWorkflow(workFlow);

			// save the image
			long imageSize = saveTempFile(req, localFileName);
			// saveTempFile returns -1 when parsing or writing the upload fails.
			if (imageSize < 0) {
				deleteFile(localFileName);
				return "Fail to upload image to the server. \\r\\nPlease verify server settings.";
			}

			System.out.println("!!!!!!!!!!!!!!!!!!!!!request.getParameter(userId1) = "
					+ req.getParameter("userId1"));

			// add a new doc into the system with this image
			doc.size = imageSize;
			// The document is created first because its resource id names the stored file; docId
			// 42 becomes 42.jpg.
			int docId = EdmsFileManager.createFileFromUpload(usr, doc, target).getFileResourceId();

			// create path for new document,copy the resource file in temporary
			// directory to application directory and scale image
			String docName = docId + ".jpg";
			File newFile = new File(docPath, docName);
			String errorMessage = scaleImage(localFileName, newFile.getAbsolutePath(), width, height);
			// scaleImage returns null on success; any message ends the upload here.
			if (errorMessage != null) {
				return errorMessage;

			}

			// Copies the scaled file from the date directory to the physical image directory under
			// the same name.
			errorMessage = copyFile(newFile, new File(physicalPath, docName));
			if (errorMessage != null) {
				return errorMessage;
			}
			deleteFile(localFileName);

			// record the image for the user given in the request
			UserSession user = EdmsUserManager.getInstance().buildUserContextFromProfile(req.getParameter("userId"), usr.getDomainId(), usr.ipAddress);

			UserProfileDA.getInstance().updateUserImage(user, docId, req.getParameter("target"));
			newFile = null;
			newFile = null;
			// errorMessage is null at this point, since the copy succeeded.
			return errorMessage;
		} catch (FileUploadException ex) {
			logger.error(ex.getMessage());
			return "Please verify your uploading directory. Uploading failed.";
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			return "Uploading failed. Please verfiy your configuraton file and server settings.";
		}

	}

	/**
	 * A failed delete is logged and swallowed, so cleanup never aborts the upload.
	 */
	private void deleteFile(String fileName) {
		try {
			FileManager.deleteFile(fileName);
		} catch (Exception ex) {
			logger.error("Error when Delete File: " + fileName + ex.getMessage());
		}
	}

	// copy a file to another directory
	private String copyFile(File srcFile, File targetFile) {
		// Stays null unless the copy throws an IOException, in which case the caller gets a
		// message.
		String returnMessage = null;
		logger.log("Copy File from " + srcFile.getAbsolutePath() + " to " + targetFile.getAbsolutePath());
		try {
			FileManager.copyFile(srcFile, targetFile);
		} catch (IOException ex) {
			logger.error("Error when Copy File from " + srcFile.getAbsolutePath() + " to " + targetFile.getAbsolutePath() + ex.getMessage());
			returnMessage = "Fail to copy file to application directory. \\r\\nPleaes verify the server settings.";
		}

		return returnMessage;
	}

	// scale an image
	private String scaleImage(String srcFileName, String targetFileName, int scaledW, int scaledH) throws Exception {
		return FileManager.resizeImage(srcFileName, targetFileName, scaledW, scaledH);
	}

	// read in file item and save it in temparory file
	private long saveTempFile(HttpServletRequest req, String tempFileName) {
		logger.log("Save Temp File " + tempFileName);
		// -1 is the failure signal that processImage checks after the call.
		long fileSize = -1;
		try {
			DiskFileUpload upload = WebFormHelper.createUploadHandler();
			upload.setHeaderEncoding("UTF-8");

			// Parsing consumes the multipart body; the loop stops at the first item that is not a
			// plain form field.
			Iterator<?> it = upload.parseRequest(req).iterator();
			FileItem item = null;
			while (it.hasNext()) {
				item = (FileItem) it.next();
				if (!item.isFormField())
					break;
			}
			String localFileName = tempFileName;
			File inFile = null;
			inFile = new File(localFileName);
			item.write(inFile);

			// size of image file
			fileSize = inFile.length();
			inFile = null;
			localFileName = null;

		} catch (Exception ex) {
			logger.error("Fail to save Temp File. please check server settings for image upload");
		}
		return fileSize;
	}

} // End HttpImageUploadService
