/*
 * Serves the compare-files page. handleCompareFiles splits the "::"-separated resource ids and
 * blanks out any id whose file record is not of access type "F", adding a message for it. When
 * exactly two ids pass with no error, it redirects to the property page that compares them. It
 * then renders the "oe_compare_files" template through populateCompareView, which fills the menus,
 * the labels, the error text and an option list built by buildFileOptions. getInstance builds the
 * singleton and runs init, which fetches the logger.
 */
package asi.edmssvc;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import asi.utility.ValueUtil;

public class CompareFilesHandler 
{
        /**
         * Static logger set by init when the singleton is first built; it stays null if
         * Logger.getInstance throws, because init only prints the stack trace.
         */
        private static asi.utility.Logger logger = null;
        private static CompareFilesHandler instance = null;
        private static String lock = "block";

        /**
         * The instance is created and init is run inside the synchronized block only when the
         * field is still null; later calls return the stored instance.
         */
        public static CompareFilesHandler getInstance()
        {
                if (instance == null) 
                {
                synchronized(lock)
                      {
                     instance = new CompareFilesHandler();
                         instance.init();
                      }
                }
                return instance;
        }

        private CompareFilesHandler()
        {
        }
        private void init()
        {
                try {
                        logger = asi.utility.Logger.getInstance();
                } catch (Exception e) { e.printStackTrace(); }
        }

	/**
	 * Fills every placeholder of the compare template: three menu fragments, the tab strip, the
	 * "G32." labels, the form action, the error HTML and the file options for resIds, which may be
	 * null or hold null entries.
	 */
	private void populateCompareView(asi.htmltemplate.TemplateRenderer renderer,
						  asi.edms.data.UserSession usrSession, HttpServletRequest request,
						  String[] resIds, String error) throws Exception
	{
                String action = request.getRequestURI();
                
		// The numeric argument picks the fragment; as paired with the keys here, 2 goes to the
		// script slot, 0 to the header and 1 to the footer.
		renderer.set("COMMON_PART_MENU_SCRIPT", asi.edmsapi.WebFormHelper.buildFormOptions(
				2,usrSession));
		renderer.set("COMMON_PART_MENU_HEADER", asi.edmsapi.WebFormHelper.buildFormOptions(
				0,usrSession));
		renderer.set("COMMON_PART_MENU_FOOTER", asi.edmsapi.WebFormHelper.buildFormOptions(
				1,usrSession));
		renderer.set("COMMON_PART_MENU_ITEM", asi.edmsapi.HtmlPageBuilder.getInstance().getTabsHtml(0,usrSession));
		asi.edmsapi.LabelResources.getInstance().populateLabels(renderer,"G32.",
					usrSession.getLocale());

		renderer.set("actionURL", action);
                renderer.set("error",error);
                renderer.set("fileList", buildFileOptions(usrSession,resIds));
	}
        /**
         * Builds one <option> per usable id, with the numeric id as the value and the HTML-escaped
         * logical path as the text. An entry that fails to parse, including a null one blanked by
         * handleCompareFiles, or whose path lookup throws, is skipped before anything is appended.
         * For example, {"12", null} yields only the option for 12.
         */
        private String buildFileOptions(asi.edms.data.UserSession usrSession, String[] resIds)throws Exception
        {
                StringBuffer buf = new StringBuffer();
                // A null array, as on the first visit with no ids, gives an empty list.
                if (resIds != null)
                {
                        for (int i = 0; i < resIds.length; i++)
                        {
                                try {
                                        int resId = Integer.parseInt(resIds[i]);
                                        String strFile = asi.edms.data.DocResourceQueryDao.getLogicalPath(usrSession,resId);
		                        buf.append("<option value=\"");
		                        buf.append(resId);
		                        buf.append("\">");
		                        buf.append(ValueUtil.escapeHtml(strFile));
                                } catch (Exception exp) { continue;}
                        }
                }
                return buf.toString();
        }

	public void handleCompareFiles(asi.edms.data.UserSession usrSession, HttpServletRequest request, HttpServletResponse response)
				throws Exception
	{

                // Expected form is ids joined by "::", for example "12::34".
                String fileIdStr = request.getParameter("resIdStr");
                String[] fileIds = null;
                String error = "";
                // No ids submitted: the page is rendered with an empty list and no error.
                if (fileIdStr == null || fileIdStr.equals(""))
                {
                }
                else // submit for compare
                {
                        // "12::34" becomes {"12", "34"}. A non-numeric piece makes
                        // Integer.parseInt below throw out of this method.
                        fileIds = fileIdStr.split("::");
                        for (int i = 0; i < fileIds.length; i++)
                        {
                                 asi.edms.data.FileData fileData = asi.edmsapi.EdmsFileManager.getFileDataById(Integer.parseInt(fileIds[i]),usrSession.domainId);
                                 // A null record leaves the id in place. A record whose access
                                 // type is not "F" adds an escaped message line and nulls the
                                 // slot, so buildFileOptions leaves it out.
                                 if (fileData != null && fileData.getAccessType().equals("F") == false) {
                                        error = error + ValueUtil.escapeHtml(fileData.fileName) + " is not a file.<br>";
                                        fileIds[i] = null;
                                 }
                        }

                        if (error.equals(""))
                        {
                                // Only a clean pair is forwarded, for example "12::34" redirects
                                // with "&resId=12&resId=34". One id or three ids fall through to
                                // the page, which lists them again.
                                if (fileIds.length == 2) // case 1
                                {  // show the next page
                                        response.sendRedirect(request.getRequestURI() + "?action=PROPERTY_REQUEST&subaction=COMPARE_FILES"
                                                +"&resId=" + fileIds[0] + "&resId=" + fileIds[1]);

                                }
                        }
                }


		// The template is rendered on every path through this method, including after the redirect
		// above has been issued.
		PrintWriter writer = response.getWriter();
		asi.htmltemplate.TemplateRegistry registry = asi.htmltemplate.TemplateLoader.getTemplates();
		asi.htmltemplate.Template template = null;
		template = registry.get("oe_compare_files");

		asi.htmltemplate.TemplateRenderer renderer = template.createRenderer();
                
		populateCompareView(renderer,usrSession,request,fileIds,error);
                renderer.write(writer);
	}
}
