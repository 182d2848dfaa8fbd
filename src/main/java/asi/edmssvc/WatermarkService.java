/*
 * Runs the watermark management pages. handleWatermarkAction reads the "treatment" parameter and,
 * for "delete", "created" and "modified", changes stored watermarks through WatermarkManager. It
 * then chooses the list or change template and renders it with populateCommonParts, passing any
 * error text from the operation. Create and edit parse a multipart upload, take the "title" field
 * and the "uploadfile" part, and derive a stored file name. Every name handed to WatermarkManager,
 * and the name in sendSampleFile, first passes isBareFileName. The change form posts back the
 * treatment produced by getTreatmentKey: "create" leads to "created" and "edit" leads to
 * "modified", which links the form step to the handler that saves it.
 */
package asi.edmssvc;

import java.io.File;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

import asi.edms.data.UserSession;
import asi.edmsapi.LabelResources;
import asi.edmsapi.WatermarkManager;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class WatermarkService
{
    private static Logger logger = null;
    private static WatermarkService instance = null;
    private static String lock = "block";

    /** Return singleton instance */
    public static WatermarkService getInstance()
    {
        // The instance is created and init is run inside the block synchronized on lock. init has
        // no checked exceptions, so this method declares none.
        if (instance == null)
        {
            synchronized (lock)
            {
                instance = new WatermarkService();
                instance.init();
            }
        }

        return instance;
    }

    private WatermarkService()
    {
    }

    /**
     * A failure from Logger.getInstance is printed and swallowed, so construction never fails and
     * logger stays null in that case.
     */
    private void init()
    {
        try
        {
            logger = Logger.getInstance();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets every placeholder shared by the list and change templates. Labels are populated with a
     * null prefix, unlike the admin page's "G62.". Title, file name and treatment are read from
     * the current request's parameters, not from the multipart body.
     */
    private void populateCommonParts(TemplateRenderer page, UserSession session, HttpServletRequest request, String error) throws Exception
    {
        String message = "N/A";
        String actionURL = request.getRequestURI();
        String watermarkList;
        String treatment = this.getTreatmentKey(request);
        String originalTitle = this.getBaseFileName(request);
        String originalFileName = this.getFileNameParam(request);
        
        page.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions( 2,
                session));

        page.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions( 0,
                session));

        page.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions( 1,
                session));

        page.set("COMMON_PART_MENU_ITEM",
            asi.edmsapi.HtmlPageBuilder.getInstance().getTabsHtml(
                4, session));

        // set labels and parameters
        LabelResources.getInstance().populateLabels(
            page, null, session.getLocale());

        page.set("actionURL", actionURL);

        // Holds an image tag only on the edit form; every other treatment gets an empty string.
        page.set("showWatermark", buildWatermarkImageTag(request));

        watermarkList = WatermarkManager.getInstance().getWatermarkTable();
        page.set("watermarksList", watermarkList);

        // Ampersands are replaced first so the entities added by later replacements are not
        // escaped again. For example, "a<b & c" becomes "a&lt;b &amp; c". A null error becomes an
        // empty string.
        page.set("errorMsg", error == null ? "" : error.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        page.set("treatment",treatment);
        // Both values also escape double quotes, so they can sit inside a double-quoted attribute.
        // getBaseFileName and getFileNameParam never return null, so replace is always safe to
        // call here.
        page.set("originalTitle",originalTitle.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"));
        page.set("originalFileName",originalFileName.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"));
    }

    /**
     * The template defaults to the management list, so a missing or unrecognised treatment just
     * shows the list with no error. The state-changing treatments run before the page is built, so
     * the list reflects their result.
     */
    public void handleWatermarkAction(
        UserSession session, HttpServletRequest request,
        HttpServletResponse response)
    throws Exception
    {
        String treatment = null;
        String templateName = "oe_system_watermark_management";
        String error = null;

        treatment = request.getParameter("treatment");

        PrintWriter out = response.getWriter();
        TemplateRegistry templateLoader = TemplateLoader.getTemplates();
        TemplateRenderer page = null;

        if (treatment !=null)
        {
            // Deletion runs immediately, and the list is shown with whatever message
            // deleteWatermark returned.
            if (treatment.equals("delete"))
            {
                templateName = "oe_system_watermark_management";
                error = deleteWatermark(session, request, response);
            }
            else if (treatment.equals("create"))
            {
                // "create" and "edit" only display the change form. Nothing is stored until that
                // form posts "created" or "modified".
                templateName = "oe_system_watermark_change";
            }
            else if (treatment.equals("edit") )
            {
                templateName = "oe_system_watermark_change";
            }
            else if (treatment.equals("created"))
            {
                // Submission of the create form; the upload happens before the list is rendered.
                error = createWatermark(session, request, response);
                templateName = "oe_system_watermark_management";
            }
            else if (treatment.equals("modified"))
            {
            	error = editWatermark(session, request, response);
                templateName = "oe_system_watermark_management";
            }
        }

        // The renderer is built after any operation so populateCommonParts reads the updated
        // watermark table.
        page = templateLoader.get(templateName).createRenderer();
        populateCommonParts(page, session, request, error);
        page.write(out);
    }

    /**
     * Takes the name from the "filename" query parameter. A name that fails isBareFileName returns
     * a fixed message and is never passed to the manager. Otherwise the manager's return value
     * becomes the page's error text.
     */
    private String deleteWatermark(
        UserSession session,
        HttpServletRequest request, HttpServletResponse response)
    throws Exception
    {
        String filename = null;

        filename = request.getParameter("filename");

        if (!isBareFileName(filename))
        {
            return "Invalid file name.";
        }

        return asi.edmsapi.WatermarkManager.getInstance().deleteWatermark(filename);
    }

    /**
     * If parsing fails, parseUploadRequest returns null, no file part is found and the method
     * returns null, so the list shows no error. When a field or part repeats, the last "title"
     * field and the last "uploadfile" part win.
     */
    private String createWatermark(
        UserSession session,
        HttpServletRequest request, HttpServletResponse response)
    throws Exception
    {
        String filename = null;
        String title = null;
        String error = null;
        List uploadItems;
        FileItem fileItem = null;
        String itemName = "";
        String subject = "";
        String imageDir = null;

        uploadItems = parseUploadRequest(request);

        if (uploadItems != null)
        {
            for (Iterator i = uploadItems.iterator(); i.hasNext(); )
            {
                FileItem item = (FileItem) i.next();

                if (item.isFormField())
                {
                    String name = item.getFieldName();
                    String value = item.getString();

                    if (name.equals("title"))
                    {
                        title = value;
                    }
                }
                else
                {
                    if (item.getFieldName().equals("uploadfile"))
                    {
                        fileItem = item;
                    }
                }
            }
        }

        // Any "uploadfile" part is used here, including one of zero length; only editWatermark
        // checks the size through hasUploadedFile.
        if (fileItem != null)
        {
            // With title "logo" and client name "C:\img\mark.png" the stored name is "logo.png".
            // With no title it is "mark.png".
            filename = buildUploadFileName(title, fileItem.getName());
            if (!isBareFileName(filename))
            {
                return "Invalid file name.";
            }
            error = WatermarkManager.getInstance().uploadWatermark(fileItem, filename);
        }

        return error;
    }

    /**
     * Takes one of three paths. A non-empty new file replaces the old one. A changed, non-empty
     * title with no file renames the stored file and keeps its extension. Anything else changes
     * nothing and returns null.
     */
    private String editWatermark(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String filename = null;
        String title = null;
        String originalTitle = null;
        String originalFileName = null;
        String error = null;
        List uploadItems;
        FileItem fileItem = null;

        uploadItems = parseUploadRequest(request);

        for (Iterator i=uploadItems.iterator(); i.hasNext();)
        {
            FileItem item = (FileItem)i.next();
            if (item.isFormField())
            {
                String name = item.getFieldName();
                String value = item.getString();
                if (name.equals("title")) title = value;
                else if (name.equals("originalTitle")) originalTitle = value;
                else if (name.equals("originalFileName")) originalFileName = value;
            }
            else
            {
                if (item.getFieldName().equals("uploadfile")) fileItem = item;
            }
        }

        // Null fields are treated as empty strings so the rename test below can compare them
        // without null checks.
        String newTitle = (title == null) ? "" : title;
        String oldTitle = (originalTitle == null) ? "" : originalTitle;

        // Both the old and the new name are validated before anything is touched. The old file is
        // then deleted and the new one uploaded. The delete's return value is discarded, so only
        // the upload result is reported.
        if (hasUploadedFile(fileItem))
        {
            filename = buildUploadFileName(newTitle, fileItem.getName());
            if (!isBareFileName(originalFileName) || !isBareFileName(filename))
            {
                return "Invalid file name.";
            }

            // delete the previously uploaded file.
            WatermarkManager.getInstance().deleteWatermark(originalFileName);

            // upload the newly uploaded file.
            error = WatermarkManager.getInstance().uploadWatermark(fileItem, filename);
        }
        else if (!newTitle.equals(oldTitle) && !newTitle.equals(""))
        {
            // The extension starts at the first dot of the original name. For example,
            // "logo.v2.png" renamed with title "new" becomes "new.v2.png".
            int index = originalFileName.indexOf(".");
            String extension = originalFileName.substring(index);
            String newFileName = newTitle + extension;
            if (!isBareFileName(originalFileName) || !isBareFileName(newFileName))
            {
                return "Invalid file name.";
            }
            error = WatermarkManager.getInstance().renameWatermark(originalFileName,newFileName);
        }

        return error;
    }

    /**
     * Header decoding is set to UTF-8 so field names and client file names with non-ASCII
     * characters are read correctly. A FileUploadException is logged and turns into a null return
     * instead of propagating.
     */
    private List parseUploadRequest(HttpServletRequest request)
    throws Exception
    {
        DiskFileUpload upload = WebFormHelper.createUploadHandler();
        upload.setHeaderEncoding("UTF-8");
        List fileList = null;

        try
        {
            fileList = upload.parseRequest( request );
        }

        catch (FileUploadException fe)
        {
            fe.printStackTrace();
            Logger.getInstance().logError("unable to parse request. ", fe);
        }

        return fileList;
    }

    /**
     * Without a title, everything up to the last backslash is dropped, which reduces a Windows
     * client path to its last part. Forward slashes are kept here and later rejected by
     * isBareFileName. With a title, the extension is taken from the last dot of the client name,
     * so "a.b.png" with title "t" gives "t.png".
     */
    private String buildUploadFileName(String title, String itemName)
    {
        int index = 0;
        String extension = "";
        String filename = "";

        if (title == null || title.equals(""))
        {
            index = itemName.lastIndexOf("\\");
            filename = itemName.substring(index+1);
        }
        else
        {
            index = itemName.lastIndexOf(".");
            extension = itemName.substring(index);
            filename = title + extension;
        }

        return filename;
    }

    /**
     * Returns the text before the first dot. For example, "logo.png" gives "logo". A name with no
     * dot (index -1) or a leading dot (index 0), such as ".png", gives "".
     */
    private String getBaseFileName(HttpServletRequest request)
    {
        String filename;
        String baseFileName = "";
        int dotIndex = 0;

        filename = request.getParameter("filename");

        if (filename == null || filename.equals(""))
        {
            baseFileName = "";
        }
        else
        {
            dotIndex = filename.indexOf(".");

            if (dotIndex > 0)
            {
                baseFileName = filename.substring(0,dotIndex);
            }
        }

        return baseFileName;
    }

    /**
     * Maps the form being shown to the treatment its submit must carry. "create" maps to
     * "created", "edit" maps to "modified", and anything else, including null, maps to "".
     */
    private String getTreatmentKey(HttpServletRequest request)
    {
        String treatment;
        String treatmentKey = "";

        treatment = request.getParameter("treatment");

        if (treatment != null)
        {
            if (treatment.equals("create"))
            {
                treatmentKey = "created";
            }
            else if (treatment.equals("edit"))
            {
                treatmentKey = "modified";
            }
        }

        return treatmentKey;
    }

    /**
     * Builds a preview of the current watermark only for "edit" with a filename present. The path
     * is relative to the page, and the name is attribute-escaped the same way as in
     * populateCommonParts.
     */
    private String buildWatermarkImageTag(HttpServletRequest request)
    {
        String treatment;
        String filename;
        String imageTag;

        treatment = request.getParameter("treatment");
        filename = request.getParameter("filename");
        imageTag = "";

        if (treatment != null && filename != null)
        {
            if (treatment.equals("edit"))
            {
                // escape the request value before putting it into the attribute
                String safeName = filename.replace("&", "&amp;").replace("\"", "&quot;")
                        .replace("<", "&lt;").replace(">", "&gt;");
                imageTag = "<img src=\"../images/watermark/" + safeName + "\">";
            }
        }

        return imageTag;
    }

    /**
     * Null becomes "" so the chained replace calls in populateCommonParts cannot fail on a missing
     * parameter.
     */
    private String getFileNameParam(HttpServletRequest request)
    {
    	String filename = request.getParameter("filename");

        if (filename != null)
        {
        	return filename;
        }
        else
        {
        	return "";
        }
    }

    /**
     * Accepts only a single path element. The name must equal what File.getName keeps and contain
     * neither '/' nor '\\'. For example, "mark.png" passes, while "sub/mark.png", "..\\mark.png",
     * "." and ".." fail.
     */
    private boolean isBareFileName(String name)
    {
        if (name == null || name.equals("") || name.equals(".") || name.equals(".."))
        {
            return false;
        }
        return name.equals(new File(name).getName())
            && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * A file part counts only if it exists and has a positive size, so leaving the file field
     * empty on the edit form leads to the rename path instead.
     */
    private boolean hasUploadedFile(FileItem fileItem)
    {
    	boolean result = false;

    	if (fileItem != null)
        {
    		if (fileItem.getSize() > 0)
            {
        		result = true;
            }
        }

    	return result;
    }

    /**
     * An invalid name answers 404 without touching the manager. A valid name is resolved by
     * getPdfPath, and the file is always offered under the download name "Sample.pdf", whatever
     * was requested.
     */
    public void sendSampleFile(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
    	String filename = request.getParameter("filename");
    	if (!isBareFileName(filename))
    	{
    		response.sendError(HttpServletResponse.SC_NOT_FOUND);
    		return;
    	}
    	String fullPath = WatermarkManager.getInstance().getPdfPath(filename);
        String sampleName = "Sample.pdf";
    	System.out.println("fullPath:" + fullPath);
    	
        FileDownloader.sendFile(sampleName, new File(fullPath), response);
    }
}
