/*
 * Renders a paged, read-only text preview of a stored resource into the "oe_file_preview"
 * template. render loads the templates and creates a renderer, and fillPreview fills it from the
 * request: it resolves the resource name, its parent and its thumbnail file, then either shows a
 * message listing the allowed extensions or converts doc and pdf files, counts pages and places
 * one page of text in a textarea with a navigation bar and a charset dropdown. Conversion and read
 * failures are logged and shown as HTML messages in fileContent instead of being thrown. The
 * shared instance holds the logger that those error paths use.
 */
package asi.edmssvc;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.SortedMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.DocUtils;
import asi.edms.data.DocUtil;
import asi.edms.data.UserSession;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.TaskLauncher;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.AppConfig;
import asi.utility.Logger;

/**
 * FilePreviewPage.java
 * This class is used to show browsable file content.
 */

public class FilePreviewPage {
	/**
	 * Created lazily by getInstance and reused by later calls.
	 */
	private static FilePreviewPage instance = null;

	/**
	 * Monitor that getInstance synchronizes on while it creates and initializes the instance.
	 */
	private static String lock = "block";

	private TemplateRegistry pageFactory = null;

	private Template template = null;

	private TemplateRenderer page = null;

	/**
	 * Set once by initLogger; used by fillPreview and convertDocument to record failures before an
	 * error message is shown.
	 */
	private Logger logger = null;

	private FilePreviewPage() {
	}

	private void initLogger() throws Exception {
		logger = Logger.getInstance();
	}

	/**
	 * On the first call, builds the instance and sets its logger before returning it; later calls
	 * return the same object.
	 */
	public static FilePreviewPage getInstance() throws Exception {
		if (null == instance) {
			synchronized (lock) {
				instance = new FilePreviewPage();
				instance.initLogger();
			}
		}
		return instance;
	}

	/**
	 * Each early return leaves navBar, totalPages, filePath and encodings unset, so the template
	 * shows only the message placed in fileContent.
	 */
	private void fillPreview(TemplateRenderer page, UserSession session,
			HttpServletRequest request) throws Exception {

		String encoding = request.getParameter("encoding");

		String page_str = request.getParameter("page");
		// A missing or empty page parameter becomes "1", so the later Long.parseLong and
		// Integer.parseInt calls get a number.
		if (page_str == null || (page_str != null && page_str.length() == 0)) {
			page_str = "1";
		}
		int resId = DocUtil.parseIntSafe(request.getParameter("resId"));
		TaskLauncher.launchTask(session, resId, 1);

		String parentId = request.getParameter("parentId");

		// When the caller sends no parentId, it is looked up from the domain and resId, so the
		// template always gets a value here.
		if (parentId == null || (parentId != null && parentId.length() == 0)) {

			int parentId_int = EdmsFileManager.getParentIdByDomain(session
					.getDomainId(), resId);
			parentId = new Integer(parentId_int).toString();
		}

		// The thumbnail is looked up before the extension check, but it is only read when the
		// resource name passes that check.
		File newFile = FileManager.findThumbnailFile(resId, session.getDomainId());

		String fileContent = null;

		String resPath = getResourcePath(session.getDomainId(), resId);

		// Fills the labels with the "G33." prefix for the session locale.
		LabelResources.getInstance().populateLabels(page, "G33.",
				session.getLocale());

		page.set("actionURL", request.getRequestURI());
		// Values that come from the request or the store are HTML-escaped before they go into the
		// template.
		page.set("fileName", escapeHtml(resPath));
		page.set("resId", escapeHtml(request.getParameter("resId")));
		page.set("parentId", escapeHtml(parentId));
		page.set("page", escapeHtml(page_str));

		// The extension test uses the resource name, not the thumbnail file. A name that fails it
		// gets the configured extension list and no preview.
		if (!DocUtil.isIncludedInSearch(resPath)) {
			page
					.set(
							"fileContent",
							new StringBuffer()
									.append(
											"<h5 class =\"message\">The preview function is "
													+ "only available for documents with one of the following extensions:<br>")
									.append(
											AppConfig.getInstance().getProperty("File.Extensions.List"))
									.append(
											"<br>To download this file click on file's icon "
													+ "and select Download Document.</h5>")
									.toString());
			return;
		}
		String filePath = null;
		// IOExceptions from the conversion path already carry ready HTML, so their message is
		// shown as is. Any other exception gets a generic message.
		try {
			filePath = toViewableFilePath(newFile);

		} catch (IOException e) {
			logger.logError(e);
			page.set("fileContent", e.getMessage());
			return;
		} catch (Exception e) {
			logger.logError(e);
			page.set("fileContent",
					"<h5 class =\"message\">ERROR : Problems were met when reading this document.</h5>");
			return;
		}

		File tempThumbFile = new File(filePath);
		// A totalPages value sent back by the request is reused to avoid recounting. Otherwise
		// pages are counted with the same page size that previewPage uses, so page numbers line
		// up.
		String totalPage = request.getParameter("totalPages");
		if (totalPage == null
				|| (totalPage != null && totalPage.length() == 0)) {
			totalPage = String.valueOf(FileManager.countPages(tempThumbFile,
					getPreviewPageSize()));
		}

		// A page parameter that is not numeric makes Long.parseLong throw here, and the exception
		// leaves fillPreview uncaught.
		fileContent = new StringBuffer()
				.append(
						"<textarea  name=\"filecontent\" cols=\"120\" rows=\"30\" "
								+ "readonly=\"readonly\" wrap=\"virtual\">")
				.append(
						FileManager.previewPage(tempThumbFile, Long
								.parseLong(page_str), getPreviewPageSize(), encoding)).append("</textarea>").toString();

		page

				.set("fileContent", fileContent);
		page.set("navBar", renderPageContent(Integer.parseInt(page_str),
				Integer.parseInt(totalPage)));
		page.set("filePath", filePath);
		page.set("totalPages", totalPage);
		// Lists every available charset and selects the one the request asked for.
		page.set("encodings", buildEncodingOptions(encoding));
	}

	/**
	 * Returns an empty string if the navigator throws, so the preview still renders without
	 * navigation links.
	 */
	private String renderPageContent(int current, int max) {
		String pageContent = "";

		try {
			pageContent = PageNavigator.getInstance().buildSimpleNav(current,
					max);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageContent;
	}

	/**
	 * Replaces the five HTML-special characters and passes null through. For example, a"b<c
	 * becomes a&quot;b&lt;c, and an existing entity such as &lt; becomes &amp;lt;.
	 */
	private static String escapeHtml(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The default is 2000 characters. A configured value is used only if it parses to a positive
	 * int: "500" gives 500, while "0", "-3", "abc" or a missing key all give 2000.
	 */
	private int getPreviewPageSize() {
		int size = 2000;
		try {
			int temp_size = Integer.parseInt(AppConfig.getInstance().getProperty(
					"Preview.PageSize.Html"));
			if (temp_size > 0)
				size = temp_size;
		} catch (Exception e) {
			size = 2000;
		}
		return size;
	}

	/**
	 * The resource name found here serves as both the displayed file name and the input to the
	 * extension check.
	 */
	private String getResourcePath(String domainId, int resId) throws Exception {
		String resName = EdmsFileManager
				.getResourceName(domainId, resId);
		return resName;


	}

	/**
	 * Converts doc and pdf files into a previewable file.
	 *
	 * @param newFile
	 * @return newFilePath
	 * @throws Exception
	 * @throws IOException
	 */
	private String toViewableFilePath(File newFile) throws Exception,
			IOException {
		String newFilePath = null;
		// A missing file throws an IOException whose message is HTML that fillPreview shows
		// directly.
		if (!newFile.exists()) {
			throw new IOException(
					"<h5 class =\"message\">ERROR : File does not exist.</h5>");

		}
		// The extension is matched case-insensitively: doc converts with subtype 2 and pdf with
		// subtype 1. Any other extension, or none, keeps the found file as is.
		String ext = DocUtils.getExtension(newFile.getName());
		if (ext != null && ext.equalsIgnoreCase("doc")) {
			newFile = convertDocument((byte) 2, newFile);

		} else if (ext != null && ext.equalsIgnoreCase("pdf")) {
			newFile = convertDocument((byte) 1, newFile);

		}
		newFilePath = newFile.getPath();
		return newFilePath;
	}

	/**
	 * Charset.availableCharsets returns a map sorted by canonical name, so the options come out in
	 * that order. Only an exact, case-sensitive match is marked selected; a null or empty current
	 * encoding selects none.
	 */
	private String buildEncodingOptions(String currentEncoding) throws Exception, IOException {
		String encodings = "";
		SortedMap<String, Charset> charSetMap = Charset.availableCharsets();
		Iterator<String> itr = charSetMap.keySet().iterator();
		while (itr.hasNext()) {
			String charSetName = itr.next();
			if (currentEncoding != null
					&& !currentEncoding.equals("")) {
				if (currentEncoding.equals(charSetName)) {
					encodings += new StringBuffer().append("<option value=\"")
							.append(charSetName).append("\" selected>")
							.append(charSetName).append("</option>")
							.toString();
				} else {
					encodings += new StringBuffer().append("<option value=\"")
							.append(charSetName).append("\">").append(
									charSetName).append("</option>").toString();
				}
			} else {
				encodings += new StringBuffer().append("<option value=\"")
						.append(charSetName).append("\">")
						.append(charSetName).append("</option>").toString();
			}
		}
		return encodings;
	}

	/**
	 * A null path from convertFile and an IOException from it both become one IOException with the
	 * same HTML message. The original exception is logged, and other exception types pass through
	 * to the generic catch in fillPreview.
	 */
	private File convertDocument(byte fileSubType, File newFile)
			throws Exception, IOException {
		
		try {
			String newFilePath = FileManager.convertFile(newFile
					.getPath(), fileSubType);
			if (newFilePath == null) {
				throw new IOException(
						"<h5 class =\"message\">ERROR : Problems were met when reading this document.</h5>");
			}
			newFile = new File(newFilePath);
		} catch (IOException e) {
			logger.logError(e);
			throw new IOException(
					"<h5 class =\"message\">ERROR : Problems were met when reading this document.</h5>");

		}
		return newFile;
	}

	public void render(UserSession session, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		PrintWriter out = response.getWriter();
		
		// Templates are loaded on every render before the preview template is fetched.
		TemplateLoader.load();
		TemplateRegistry pageFactory = TemplateLoader.getTemplates();
		Template template = pageFactory.get("oe_file_preview");
		TemplateRenderer page = template.createRenderer();
		fillPreview(page, session, request);
		page.write(out);
		out.flush();
	}
}
