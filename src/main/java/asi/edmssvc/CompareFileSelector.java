/*
 * Renders a paged folder listing in which each non-folder row is a link that calls the client-side
 * setSelectedFile with the file's name and id. renderPage reads resId and showPageNum from the
 * request, fetches one page of folder content from EdmsFileManager and fills the
 * "oe_select_compared_file" template. buildFileList turns that page's records into HTML rows
 * through renderFileRow, which uses getFileIcon and the two escaping helpers. Records whose type
 * is V, L, M or U are left out of the list. A single instance is created under a lock; it keeps no
 * per-request fields, so that one instance serves every request.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.FileRecord;
import asi.edms.data.FolderContentPage;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.IconResolver;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class CompareFileSelector {
	private static CompareFileSelector instance = null;
	private Logger logger = null;
	private static String lock = "BLOCK";
	
	private CompareFileSelector() {
		try {
			logger = Logger.getInstance();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creation and init both run inside the synchronized block, so a concurrent caller waits until
	 * the instance is fully set up; init has an empty body.
	 */
	public static CompareFileSelector getInstance() throws Exception {
		synchronized (lock) {
			if (instance == null) {
				instance = new CompareFileSelector();
				instance.init();
			}
		}
		return instance;
	}
	
	private void init() throws Exception {
		
	}
	
	private void addCommonFields(TemplateRenderer parser, UserSession userSession, HttpServletRequest request) throws Exception {
		// Loads every label with the "G72." prefix for the session's locale into the template.
		LabelResources.getInstance().populateLabels(parser, "G72.", userSession.getLocale());
		parser.set("actionURL", request.getRequestURI());
	}
		
	public void renderPage(UserSession userSession, HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			// resId stays 0 when the parameter is missing or not numeric; Integer.parseInt throws
			// NumberFormatException for null too, so both cases land in the empty catch.
			int resId = 0;
			try {
				resId = Integer.parseInt(request.getParameter("resId"));
			} catch(NumberFormatException e) {
			}
			
			PrintWriter writer = response.getWriter();

			TemplateRenderer parser = TemplateLoader.getTemplates().get("oe_select_compared_file").createRenderer();
			addCommonFields(parser, userSession, request);

			String domainId = userSession.getDomainId();
			String userId = userSession.getUserId();
			int parentId = EdmsFileManager.getAccessibleParentId(userSession, resId);
			
			int numRecordsPerPage = userSession.getRowCount();
			// Defaults to page 1 in the same way when showPageNum is absent or not a number.
			int showPageNum = 1;
			try {
				showPageNum = Integer.parseInt(request.getParameter("showPageNum"));
			} catch(NumberFormatException e) {
			}
			FolderContentPage contents = EdmsFileManager.getFolderContentPaged(resId, userId, domainId, showPageNum, numRecordsPerPage, 0);
			// With no page returned, the template is written without the list, path, ids or
			// navigation links.
			if (contents != null) {
				int pageCount = contents.pageCount;
				List folderContents = contents.items;
				parser.set("linkList", buildFileList(request.getRequestURI(), userSession, folderContents));
				parser.set("currentPath", contents.logicalPath);
				parser.set("parentid", String.valueOf(parentId));
				parser.set("resId", String.valueOf(resId));
				parser.set("NAVIGATION", WebFormHelper.buildPaginationLinks(resId, showPageNum, pageCount));
			}

			parser.write(writer);
			writer.flush();  
		} catch(Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}
	}

	
	/**
	 * The stripe counter n advances only for listed records, so the stripes alternate over visible
	 * rows. For example, records typed F, U, F give the first F "fbOdd", skip U, and give the
	 * second F "fbEven". A null list returns "".
	 */
	public String buildFileList(String url, UserSession currentUser, List myFilesData) throws Exception {
		String fileList = "";
		FileRecord fileRecord = null;
		if (myFilesData != null) {
			int n = 0;
			for (int i=0; i<myFilesData.size(); i++) {
				fileRecord = (FileRecord) myFilesData.get(i);
				if (isListable(fileRecord)) {
					String cssClassName = (n%2 == 0)? "fbOdd" : "fbEven";
					
					Locale locale = currentUser.getLocale();
					fileList += renderFileRow(fileRecord, cssClassName, locale);
					n++;
				}
			}
		}
		return fileList;
	}

	/**
	 * Type "D" rows get the plain escaped name. All other rows also get the dirlt/dirgt comment
	 * markers and a link around the name. The filelt/filegt markers are set on every row. Failures
	 * are rethrown as ServletException.
	 */
	public String renderFileRow(FileRecord fileRecord, String cssClassName, Locale locale) 
					throws Exception {
		String rtnValue = "";
		
		try {
			TemplateRenderer template = TemplateLoader.getTemplates().get("oe_workflow_select_file_option").createRenderer();
			
			String resourceId = String.valueOf(fileRecord.getId());
			String name = fileRecord.getName();
			String ownerName = fileRecord.getThumbnail();
			String fileExt = fileRecord.getType();
			String image = getFileIcon(fileRecord);
			String date = WebFormHelper.formatDateTime(fileRecord.getCreated(), 2, locale);			
			if (!fileExt.equals("D")) {
				template.set("dirlt", "<!--");
				template.set("dirgt", "//-->");
				name = "<a href=\"javascript:setSelectedFile('" + jsEscape(name) + "', '" + resourceId + "')\"><font color=\"blue\">" + escapeHtml(name) + "</font></a>";
			} else {
				name = escapeHtml(name);
			}
			template.set("filelt", "<!--");
			template.set("filegt", "//-->");
			template.set("cssClassName", cssClassName);
			template.set("resourceId", resourceId);
			template.set("name", name);
			template.set("owner", ownerName);
			template.set("image", image);
			template.set("date", date);
			rtnValue = template.toString();
		} catch(Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}
		return rtnValue;
	}
	
	/**
	 * Picks an icon code from the record type. "D" uses a shared or plain closed-folder icon
	 * depending on isReadOnly. "F" uses the extension of the path, or null when there is no path.
	 * "U", "M" and "L" use fixed codes. Any other type returns "".
	 */
	private String getFileIcon(FileRecord record) {
		String type = record.getType();
		String iconFile = null;
		String myIcon = "";
		if (type.equals("D")) {
			if (record.isReadOnly()) {
				iconFile = "share_closed_folder";
			} else {
				iconFile = "closed_folder";
			}
			myIcon = resolveIcon(iconFile);
		} else if (type.equals("F")) {
			String ext;
			if (record.getPath() != null)
				ext = WebFormHelper.getExtension(record.getPath());
			else
				ext = null;
			myIcon = resolveIcon(ext);
		} else if (type.equals("U")) {
			iconFile = "link";
			myIcon = resolveIcon(iconFile);
		} else if (type.equals("M")) {
			iconFile = "navForumA";
			myIcon = resolveIcon(iconFile);
		} else if (type.equals("L")) {
			iconFile = "ic_local";
			myIcon = resolveIcon(iconFile);
		}
		return myIcon;
	}

	/**
	 * A failed lookup is printed and yields "", so a row still renders without an icon.
	 */
	private String resolveIcon(String code) {
		String result = "";
		try {
			result = IconResolver.getInstance().getIcon(code);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Replaces &, <, >, double quote and apostrophe with entities; null becomes "".
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String jsEscape(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == '_' || c == '-')
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	private boolean isListable(FileRecord currFile) {
		String fileExt = currFile.getType();
		return isListableType(fileExt);
	}

	/**
	 * Only V, L, M and U are excluded; D, F and any other type are listed.
	 */
	private boolean isListableType(String fileExt) {
		if (fileExt.equals("V"))
			return false;
		else if (fileExt.equals("L"))
			return false;
		else if (fileExt.equals("M"))
			return false;
		else if (fileExt.equals("U"))
			return false;
		else
			return true;
	}
}
