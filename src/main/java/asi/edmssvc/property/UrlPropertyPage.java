/*
 * Renders a read-only properties page for a URL resource: its name, description, dates, the users
 * tied to them, and a star rating. showUrlProperty parses resId, loads the FileData and fills
 * "oe_url_property" through fillUrlPage. fillUrlPage sets the shared menus, "G11." labels and the
 * resource fields. getRatingHtml turns the stored rating total and count into a half-star icon,
 * using getRatingStars and resolveIcon. User ids are shown through getDisplayName. Callers share
 * one instance from getInstance.
 */
package asi.edmssvc.property;

import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.IconResolver;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UrlPropertyPage
{
    /**
     * Shared instance, built lazily by getInstance.
     */
    private static UrlPropertyPage instance = null;
    /**
     * Monitor object getInstance synchronizes on while creating the instance.
     */
    private static String lock = "block";
    private Logger logger = null;
    private UrlPropertyPage()
    {
    }

    private void initLogger() throws Exception
    {
        logger = Logger.getInstance();
    }

    /**
     * Returns the shared instance, creating it and its logger when none exists yet.
     */
    public static UrlPropertyPage getInstance() throws Exception
    {
        if (instance == null)
        {
            synchronized (lock)
            {
                instance = new UrlPropertyPage();
                instance.initLogger();
            }
        }
        return instance;
    }

    /**
     * If the icon lookup fails, the error is printed and an empty string is returned, so the image
     * tag gets an empty src.
     */
    private String resolveIcon(String name) {
        String icon = "";
        try {
          icon = IconResolver.getInstance().getIcon(name);
        } catch (Exception ex)
        {
          ex.printStackTrace();
        }
        return icon;
    }

    /**
     * Falls back to "N/A" when normalizeId returns null.
     */
    private String getDisplayName(String loginId) throws Exception {
        String displayName = EdmsUserManager.normalizeId(loginId);
        if (displayName == null) {
          displayName = "N/A";
        }

        return displayName;
    }

    /**
     * Snaps the average total/count to the nearest half star in bands 0.5 wide. For total 17 and
     * count 5, the average 3.4 is below 3.75 and gives "stars-3-5". A count of 0 returns null and
     * avoids the division.
     */
    private String getRatingStars(float count, float total) {
        float fRating = 0;
        String typeStarOn = null;

        if (count != 0) {
          fRating = total / count;
          // Any average below 1.25, including zero or a negative value, maps to one star; 4.75 and
          // above maps to five.
          if (fRating < 1.25)
            typeStarOn = "stars-1-0";
          else if (fRating < 1.75)
            typeStarOn = "stars-1-5";
          else if (fRating < 2.25)
            typeStarOn = "stars-2-0";
          else if (fRating < 2.75)
            typeStarOn = "stars-2-5";
          else if (fRating < 3.25)
            typeStarOn = "stars-3-0";
          else if (fRating < 3.75)
            typeStarOn = "stars-3-5";
          else if (fRating < 4.25)
            typeStarOn = "stars-4-0";
          else if (fRating < 4.75)
            typeStarOn = "stars-4-5";
          else
            typeStarOn = "stars-5-0";
        }

        return typeStarOn;
    }

    private String getRatingHtml(FileData fileData) throws Exception {
        String htmlRating = null;
        if (fileData != null) {
          int totalRating = 0;
          int ratingCount = 0;

          // The copies field is read as the rating total and the line count field as the number of
          // ratings.
          totalRating = fileData.getCopies();
          ratingCount = fileData.getLineCount();
          String typeStarOn = getRatingStars(ratingCount, totalRating);
          // No ratings (count 0) shows "N/A". A null FileData makes the method return null
          // instead.
          if (typeStarOn == null) {
            htmlRating= "N/A";
          } else {
            StringBuffer htmlTypeImg = new StringBuffer();
            htmlTypeImg.append("<img border=\"0\" src=");
            htmlTypeImg.append("\"");
            String urlRating = resolveIcon(typeStarOn);
            htmlTypeImg.append(urlRating);
            htmlTypeImg.append("\"");
            htmlTypeImg.append(" >");
            // The icon is followed by the raw figures, for example "(Total: 17 / Count: 5)".
            htmlTypeImg.append("(Total: ").append(totalRating).append(" / Count: ").
                append(ratingCount).append(")");
            htmlRating = htmlTypeImg.toString();
          }
      }
      return htmlRating;
    }

    /**
     * fill the template with the html code to form a html page
     * @param pageTemplate TemplateRenderer
     * @param userSession UserSession
     * @param fileData FileData
     */
    private void fillUrlPage(TemplateRenderer pageTemplate,
                    UserSession userSession,FileData fileData, String reqUri)
        throws Exception
    {
        // Menu slots use codes 2, 0 and 1, matching the other property pages.
        pageTemplate.set("COMMON_PART_MENU_SCRIPT",
                         WebFormHelper.buildFormOptions(2,
                                                        userSession));
        pageTemplate.set("COMMON_PART_MENU_HEADER",
                         WebFormHelper.buildFormOptions(0,
                                                        userSession));
        pageTemplate.set("COMMON_PART_MENU_FOOTER",
                         WebFormHelper.buildFormOptions(1,
                                                        userSession));
        // build left menu
        pageTemplate.set("COMMON_PART_MENU_ITEM",
                         HtmlPageBuilder.getInstance().buildTabsHtml(0,
                             "sun_glass.gif", userSession));
       LabelResources.getInstance().populateLabels(pageTemplate, "G11.", userSession.getLocale());
       // With no FileData, only menus, labels and the action URL are filled.
       if(fileData != null){
         pageTemplate.set("currentPath",fileData.externalRef);
           pageTemplate.set("URLLink",fileData.getFileName());
         pageTemplate.set("description",fileData.getReference());
         pageTemplate.set("createdDate",WebFormHelper.formatDateTime(fileData.getCreatedTime(),
             0, userSession.getLocale()));
           // The subject, owner name and folder fields are shown as creator, last updater and last
           // accessor. The created, archived and modified times fill the matching dates, formatted
           // with code 0.
           pageTemplate.set("creator",getDisplayName(fileData.getSubject()));
         pageTemplate.set("updatedDate", WebFormHelper.formatDateTime(fileData.getArchivedTime(),
             0, userSession.getLocale()));
         pageTemplate.set("lastUpdate",getDisplayName(fileData.getOwnerName()));
         pageTemplate.set("accessedDate", WebFormHelper.formatDateTime(fileData.getModifiedTime(),
             0, userSession.getLocale()));
         pageTemplate.set("lastAccess",getDisplayName(fileData.getFolder()));
         String rating=getRatingHtml(fileData);
         pageTemplate.set("rating",rating);
         pageTemplate.set("resId", String.valueOf(fileData.fileResourceId));
       }
      pageTemplate.set("actionURL", reqUri);
    }

    public void showUrlProperty(UserSession userSession, HttpServletRequest req,
                             HttpServletResponse resp) throws Exception
    {
        PrintWriter out = resp.getWriter();
        TemplateLoader.load();
        TemplateRenderer pageTemplate  = TemplateLoader.getTemplates().get("oe_url_property").createRenderer();
        // Unlike the version pages, a missing or non-numeric resId is not caught here, so
        // NumberFormatException leaves showUrlProperty before anything is written.
        int resId = Integer.parseInt(req.getParameter("resId"));
        FileData fileData = EdmsFileManager.getFileDataById(resId, userSession.getDomainId());
        fillUrlPage(pageTemplate, userSession, fileData, req.getRequestURI());
        pageTemplate.write(out);
        out.flush();
    }

}
