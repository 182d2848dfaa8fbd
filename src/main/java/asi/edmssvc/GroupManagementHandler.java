/*
 * Renders the group management page for the session's domain. showGroupManagement loads the
 * "oe_groupmanagement" template and calls fillGroupPage. That method fills the menus, the shared
 * and "G64." labels, the escaped error flags from the query, the group count and an option list
 * built from RoleDataAccess. Any failure while filling is logged, rewrapped with a message prefix,
 * and surfaced as a ServletException.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.UserSession;
import asi.utility.RoleDataAccess;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.CodeEntry;
import asi.utility.Logger;
import asi.utility.RoleDataAccess;

/**
 * Handler for Group Management Process
 */
public class GroupManagementHandler {

	// 类变量
	private static Logger logger = null;
	// 单例
	private static GroupManagementHandler instance = null;
	/**
	 * Interned literal, so this lock is the same monitor used by the other handlers that
	 * synchronize on "block".
	 */
	private static String lockName = "block";

	// 惟一的实例构造函数
	public static GroupManagementHandler getInstance() {
		if (instance == null) {
			synchronized (lockName) {
				instance = new GroupManagementHandler();
				instance.init();
			}
		}
		return instance;
	}

	private GroupManagementHandler() {
	}

	/**
	 * If the logger cannot be obtained the error is printed, and the static logger stays null.
	 */
	private void init() {
		try {
			logger = Logger.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Show System Group Management Page
	 */
	public void showGroupManagement(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter out = response.getWriter();
		TemplateRenderer page = TemplateLoader.getTemplates().get("oe_groupmanagement").createRenderer();

		try {
			fillGroupPage(request, session, page);
			// page writes out
			page.write(out);
			out.flush();
		} catch (Exception e) {
			System.out.println("Error Message");
			e.printStackTrace();
			throw new ServletException(e);
		}
	}

	/**
	 * Fill the group management page
	 */
	private void fillGroupPage(HttpServletRequest request, UserSession session, TemplateRenderer page) throws Exception {
		try {
			page.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
			page.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
			page.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
			page.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(4, session));
			// load shared labels and the labels of this page
			LabelResources.getInstance().populateLabels(page, null, session.getLocale());
			LabelResources.getInstance().populateLabels(page, "G64.", session.getLocale());

			// set human friendly error
			String addErrorFlag = request.getParameter("addErrorFlag");
			String editErrorFlag = request.getParameter("editErrorFlag");
			String deleteErrorFlag = request.getParameter("deleteErrorFlag");
			page.set("sessionId", session.getSessionId());
			// 设置当前组的状态（是禁用的）
			page.set("Status", "disabled=true");
			page.set("actionURL", request.getRequestURI());
			page.set("CurrentGroups", String.valueOf(countCurrentGroups(session)));
			page.set("GroupList", buildGroupList(session));
			// The error flags come from the query string, so they are escaped before being placed
			// in the page.
			page.set("addErrorFlag", escapeHtml(addErrorFlag));
			page.set("editErrorFlag", escapeHtml(editErrorFlag));
			page.set("deleteErrorFlag", escapeHtml(deleteErrorFlag));

		} catch (Exception e) {
			logger.logError(e);
			// The original cause is kept only as text after the "Registration Error: " prefix.
			throw new Exception(new StringBuffer().append("Registration Error: ").append(e.toString()).toString());
		}
	}

	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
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

	/**
	 * 格式化缩进字符串
	 */
	private String indent(int size) {
		// Returns one "&nbsp;" per unit of size; zero or a negative size gives an empty string.
		String spaceString = "";
		if (size > 0) {
			for (int j = 0; j < size; j++) {
				spaceString += "&nbsp;";
			}
		}
		return spaceString;
	}

	/**
	 * 格式化组标签名字
	 */
	private String formatGroupEntry(String name, String value) {
		String groupLabel = "";
		if (name != null) {
			groupLabel += escapeHtml(name);
			// Pads the label so values line up at column 26, measured on the unescaped name; a
			// 10-character name gets 16 spaces, and names of 26 or more characters get none.
			groupLabel += indent(26 - name.length());
			groupLabel += escapeHtml(value);
		}
		return groupLabel;

	}

	/**
	 * Count Current Groups
	 */
	private int countCurrentGroups(UserSession session) throws Exception {
		return RoleDataAccess.getInstance().countRoles(session.getDomainId());
	}

	/**
	 * 组列表
	 */
	private String buildGroupList(UserSession session) throws Exception {
		String groupString = "";
		CodeEntry entry = null;
		// Each entry is a CodeEntry whose code becomes the option value and whose name and value
		// form the label.
		List groupList = RoleDataAccess.getInstance().getGroupList(session.getDomainId()); // 查询域中的组
		if (groupList != null) {
			for (int i = 0; i < groupList.size(); i++) {
				entry = (CodeEntry) groupList.get(i);
				String groupLabel = formatGroupEntry(entry.getName(), entry.getValue());
				groupString += new StringBuffer().append("<option value=\"").append(entry.getCode()).append("\">").append(groupLabel).toString();
			}
		}
		return groupString;
	}
}
