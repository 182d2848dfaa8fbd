/*
 * Manages the panel a user lands on. showPanels renders the list of system panels, selectPanel
 * stores a new system default and shows the list again, and setUserPanel stores one user's choice
 * and hands off to ViewManager. openDefaultPanel redirects to the user's panel, else to the system
 * default, else to the file browser. Panel data is read and written through DataFacade and
 * EdmsUserManager, and this class holds only its singleton and logger.
 */
package asi.edmssvc;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.data.OptionEntry;
import asi.edms.data.UserSession;
import asi.edmsapi.DataFacade;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class PanelService {
	static private Logger logger = null;
	static private PanelService instance = null;
	static private String lock = "block";

	public static PanelService getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new PanelService();
				instance.init();
			}
		}
		return instance;
	}

	private PanelService() {
	}

	// this is a helper method that invokes after the new the object
	private void init() {
		try {
			logger = Logger.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addPanelMenuParts(TemplateRenderer tr, UserSession userSession,
			HttpServletRequest request) throws Exception {
		String url = request.getRequestURI();
		tr.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(
				2, userSession));
		tr.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(
				0, userSession));
		tr.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(
				1, userSession));
		// tab menu
		HtmlPageBuilder builder = HtmlPageBuilder.getInstance();
		String tabsHtml = builder.getTabsHtml(4,
				userSession);
		tr.set("COMMON_PART_MENU_ITEM", tabsHtml);

		// labels
		LabelResources.getInstance().populateLabels(tr, null,
				userSession.getLocale());

		// actionURL
		tr.set("actionURL", url);
		// get the panels and list them on the page
		List allPanels;
		allPanels = DataFacade.getAllPanels();
		if (allPanels != null) {
			fillPanelList(tr, allPanels);
		}
	}

	/**
	 * Builds one option per panel in list order, using the name as both value and label and
	 * marking the selected entry. For example, panels A and B with B selected give a leading
	 * space, then <option value="A">A</option><option value="B">B(system default)</option>.
	 */
	public void fillPanelList(TemplateRenderer tr, List panels) throws Exception {

		String panelList = " ";

		OptionEntry cur = null;
		String name = null;
		String selected = null;
		for (int count = 0; count < panels.size(); count++) {
			cur = (OptionEntry) panels.get(count);
			name = cur.name;
			if (cur.selected) {
				selected = name + "(system default)";
			} else {
				selected = name;
			}
			panelList += ("<option value=\"" + name + "\">" + selected + "</option>");
		}
		tr.set("PanelList", panelList);
	}

	public void showPanels(UserSession userSession, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		PrintWriter pw = response.getWriter();
		TemplateRegistry tregistry = TemplateLoader.getTemplates();
		TemplateRenderer tr = null;
		tr = tregistry.get("oe_system_panels").createRenderer();

		addPanelMenuParts(tr, userSession, request);
		tr.write(pw);
	}

	public void selectPanel(UserSession userSession, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String panelName = request.getParameter("panelName");
		// A missing panelName leaves the default unchanged and only prints a line; the list is
		// shown again either way.
		if (panelName != null) {
			DataFacade.setDefaultPanel(panelName);
		} else {
			System.out.println("there is no panel give specified");
		}
		// show all panels in the page template
		this.showPanels(userSession, request, response);
	}

	public void openDefaultPanel(UserSession userSession, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		OptionEntry cur = null;
		// The user's own choice wins when it resolves to a panel. An unset or unknown name falls
		// back to the system default, and only when both are null is the user sent to the file
		// browser.
		String panelName = EdmsUserManager.getDefaultPanel(userSession.userId);
		if (panelName != null) {
			cur = DataFacade.getPanel(panelName);
		}
		if (cur == null)
			cur = DataFacade.getDefaultPanel();

		if (cur != null) {
			System.out.println("show system or user defined panel: " + cur.name);
			// The panel's value becomes the action parameter of the redirect.
			response.sendRedirect(request.getRequestURI() + "?action=" + cur.value);
		} else {
			System.out.println("show file browser ");
			this.redirectToBrowser(userSession, request, response);

		}

	}

	public void redirectToBrowser(UserSession userSession, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.sendRedirect(request.getRequestURI() + "?action=" + "FILE_MANAGE_REQUEST&subaction=COMMON_BROWSER");
	}

	public void setUserPanel(UserSession userSession, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// The user id is turned into a string, and a null panelName is passed to DataFacade
		// unchanged.
		String savedUser = String.valueOf(userSession.userId);
		String panelName = null;
		panelName = request.getParameter("panelName");
		DataFacade.setUserPanel(savedUser, panelName);
		ViewManager.getInstance().handleRequest(userSession, request, response);
	}
}
