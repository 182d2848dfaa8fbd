/*
 * Builds the HTML table rows, and the matching header cells, for a listing of documents, folders,
 * links, drive mappings, shortcuts, forums and mail items. renderRows walks the list and picks a
 * one-letter row type for each object: a FileRecord gives its own letter, a DocumentInfo code goes
 * through typeCodeToLetter, and anything else counts as "F". It then calls the builder for that
 * type, which writes the leading checkbox and icon cell. Each builder ends by calling
 * appendColumns, which writes one cell per item of the user's view, the default view, or a fixed
 * name/type/owner/date set, and adds a keyword row for "F" rows. headerRow and sortHeaderRow walk
 * the same view items, so the header cells line up with the data cells. All methods are static and
 * keep no state of their own; they read from shared singletons such as IconResolver,
 * LabelResources, AppConfig and DocumentMgr.
 */
package asi.edmssvc;

import asi.edms.common.DocUtils;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocInquiryDao;
import asi.edms.data.DocSubmission;
import asi.edms.data.DocUtil;
import asi.edms.data.DocumentInfo;
import asi.edms.data.DocSignature;
import asi.edms.data.FileData;
import asi.edms.data.FileRecord;
import asi.edms.data.ItemHolder;
import asi.edms.data.MessageDataService;
import asi.edms.data.ViewManager;
import asi.edms.data.VirtualResourceDao;
import asi.edmsapi.IconResolver;
import asi.edmsapi.ResourceApi;
import asi.edmsapi.WebFormHelper;
import asi.utility.AppConfig;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Formats a list of files.
 */
public class FileListHtml {

    /**
     * Returns the rows of HTML to display a file list.
     * @param list A list of objects; FileRecord and DocumentInfo objects are typed, any other is shown as a file.
     * @return HTML data, or an empty string if none.
     */
    public static String renderRows(String node, asi.edms.data.UserSession u, List list) throws Exception
    {
       	// Rows are joined with String concatenation. A null or empty list leaves the result as the
       	// empty string.
       	String sl = "";
        String type = null;
        u.getDomainId();

        // The user's view settings go to every row builder and, through them, to appendColumns,
        // which falls back to the default view when this is null.
        asi.edms.data.ItemHolder hview = u.getSettings();
        if (list != null) {
            for (int i = 0; i < list.size(); i ++) {
                 // The type is reset on every pass, so an object that is neither a FileRecord nor
                 // a DocumentInfo is drawn as a plain file row.
                 type = "F";
                 Object po = list.get(i);
                 // Styles alternate by index. Index 0 gets fbOdd, index 1 gets fbEven, index 2
                 // gets fbOdd, and so on, so the first row shown counts as odd.
                 String rowStyle = "fbEven";
                 // set odd numbered record style
                 if (i % 2 == 0) rowStyle = "fbOdd";
                 // determine the row type from the object
                if (po instanceof asi.edms.data.FileRecord) {
                    // A FileRecord carries its letter directly and may return null; the null case
                    // is handled just below.
                    type = ((asi.edms.data.FileRecord)po).getType();
                }else if (po instanceof asi.edms.data.DocumentInfo){
                    // A DocumentInfo carries a numeric code. For example, 104 maps to "D" and 141
                    // maps to "E".
                    type = typeCodeToLetter(((asi.edms.data.DocumentInfo)po).getType());
                }
                // An empty type matches none of the letters below, so the object ends up in
                // fileRow.
                if(type == null) type = "";

                // Each builder gets the index i and uses it to make element ids such as
                // folderIcon3, which are unique within one call of this method.
                if (type.equals("D")){
                    sl += folderRow(po,rowStyle,hview,type,u.getLocale(),i);
                } else if (type.equals("M")){
                    sl += forumRow(po,rowStyle,hview,type,u.getLocale(),i);
                } else if (type.equals("U")){
                	sl += urlRow(po,rowStyle,hview,type,u.getLocale(),i);
                } else if (type.equals("L")){
                	sl += lanRow(po,rowStyle,hview,type,u.getLocale(),i);
                } else if (type.equals("V")){
                    // Shortcut and mail rows also get the domain id, because they look up their
                    // targets or messages.
                    sl+= shortcutRow(po, rowStyle, hview, type, u.getLocale(), u.domainId, i);
                } else if (type.equals("E")){
                    sl += emailRow(po, rowStyle, hview, type, u.getLocale(), u.domainId, i);
                } else{
                    // "F", the empty string and any unknown letter all land here. Only this
                    // builder needs the node, the context path and the thumbnail setting.
                    sl+=fileRow(node,po,rowStyle,hview,type,u.getLocale(),u.appContextPath, u.getShowThumbnails(),i);
                }

            }
        }
        return sl;
    }

    /**
     * Returns a row of HTML to display a single file.
     */
    public static String downloadRow(asi.edms.data.ItemHolder hview, Object po, Locale loc) throws Exception
    {
       	// The object must be a FileData; the casts below throw ClassCastException for any other
       	// type. The row style is always fbOdd because only one row is built.
       	StringBuffer sl = new StringBuffer();
        String rowStyle = "fbOdd";

           sl.append("<tr class=\"");
           sl.append(rowStyle);
           sl.append("\">\r\n");


           sl.append("<td width=\"40\" valign=\"middle\" align=\"right\">");
           // The resource id is passed to fvalidateDownload as a quoted string, while
           // appendNameCell passes ids unquoted.
           sl.append("<a href=\"#\" onclick=\"fvalidateDownload('");
           sl.append(((FileData)po).fileResourceId);
           sl.append("');\">");
           sl.append("<img src=\"");
           // The icon code is the file name's extension. imageUrl gives an empty string when the
           // icon lookup throws.
           sl.append(imageUrl(DocUtils.getExtension(((FileData)po).fileName)));
           sl.append("\" alt=\"Download File\" BORDER=0>");
           sl.append("</a></td>");

           // The FileData access type serves as the row type for the columns. A value of "F", for
           // example, also makes appendColumns add the keyword row.
           String type = ((FileData)po).getAccessType();
           appendColumns(sl,rowStyle,po,hview,type,loc);
           sl.append("</tr>\r\n");
        return sl.toString();
    }

    /**
     * The id and name come from a FileRecord's id and name or from a DocumentInfo's revision and
     * title. Any other object leaves the id at 0.
     */
    private static String folderRow(Object po, String rowStyle, ItemHolder hview, String type, Locale loc, int i) throws Exception {
        StringBuffer sl = new StringBuffer();
        int id = 0;
        String name = null;
        if (po instanceof asi.edms.data.FileRecord) {
            id = ((asi.edms.data.FileRecord)po).getId();
            name = ((asi.edms.data.FileRecord)po).getName();
        } else if (po instanceof asi.edms.data.DocumentInfo) {
            id = ((asi.edms.data.DocumentInfo)po).getRevision();
            name = ((asi.edms.data.DocumentInfo)po).getTitle();
        }
        sl.append("<tr class=\"");
        sl.append(rowStyle);
        // Folder rows are drop targets. A drop calls moveTo with this folder's id, and cancelevent
        // on dragenter and dragover lets the drop happen.
        sl.append("\" ondrop=\"moveTo(");
        sl.append(id);
        sl.append(");\" ondragenter=\"cancelevent();\" ondragover=\"cancelevent();");
        sl.append("\" ondragstart=\"setDrag(");
        sl.append(id);
        sl.append(");");
        sl.append("\">\r\n");
        sl.append("<td width=\"40\" valign=\"middle\">");
        // Every row builder names its checkbox box2bChecked with the id as its value, so the page
        // can collect the checked ids under one name.
        sl.append("<input type=\"checkbox\" name=\"box2bChecked\" value=\"");
        sl.append(id);
        sl.append("\">");
        // onFolderMenu gets the folder id and the row index. The row index matches the
        // folderIcon{i} image id.
        sl.append("<a href=\"#\" onclick=\"onFolderMenu(");
        sl.append(id);
        sl.append(",");
        sl.append(i);
        sl.append(");\" onmouseout=\"popdown()\" >");
        sl.append("<img name=\"folderIcon");
        sl.append(i);
        sl.append("\" id=\"folderIcon");
        sl.append(i);
        sl.append("\" src=\"");
        // A read-only FileRecord or a locked DocumentInfo gets the shared-folder icon. Any other
        // object writes nothing between the src quotes.
        if (po instanceof asi.edms.data.FileRecord) {
            if (((asi.edms.data.FileRecord)po).isReadOnly())
                sl.append(imageUrl("share_closed_folder"));
            else
                sl.append(imageUrl("closed_folder"));
        } else if (po instanceof asi.edms.data.DocumentInfo) {

            if (((asi.edms.data.DocumentInfo)po).isLocked())
                sl.append(imageUrl("share_closed_folder"));
            else
                sl.append(imageUrl("closed_folder"));
        }
        sl.append("\" border=0 align=absmiddle >");
        sl.append("</a>");

        sl.append("</td>\r\n");
        appendColumns(sl, rowStyle, po, hview, type, loc);
        sl.append("</tr>\r\n");
        return sl.toString();
    }

    private static String shortcutRow(Object po, String rowStyle, ItemHolder hview, String type, Locale loc, String domainId,  int i) throws Exception {
        StringBuffer sl = new StringBuffer();
        int id = 0;
        String name = null;
        // Shortcut ids come from the same two sources as in the other builders: FileRecord id or
        // DocumentInfo revision.
        if (po instanceof asi.edms.data.FileRecord) {
            id = ((asi.edms.data.FileRecord)po).getId();
            name = ((asi.edms.data.FileRecord)po).getName();
        } else if (po instanceof asi.edms.data.DocumentInfo) {
            id = ((asi.edms.data.DocumentInfo)po).getRevision();
            name = ((asi.edms.data.DocumentInfo)po).getTitle();
        }
        //find the real resource type
        VirtualResourceDao dao = new VirtualResourceDao();
        // The shortcut's own id is looked up within the user's domain to find the type and id of
        // the resource it points to. vrType must be non-null unless resId is 0, because
        // vrType.equals is called below.
        String vrType = dao.findResourceType(id, domainId);
        int resId = dao.findResourceId(id, domainId);

        // A target id of 0 means no target was found. The row then shows a folder shortcut, and
        // onShortcutMenu receives 0 as the target.
        if(resId == 0) {
            // no target resource: show it like a folder
            vrType = "D";
        }
        sl.append("<tr class=\"");
        sl.append(rowStyle);
        sl.append("\" ondragstart=\"setDrag(");
        sl.append(id);
        sl.append(");");
        sl.append("\">\r\n");

        sl.append("<td width=\"40\" valign=\"middle\">");
        sl.append("<input type=\"checkbox\" name=\"box2bChecked\" value=\"");
        sl.append(id);
        sl.append("\">");
        if(vrType.equals("D")) {
            // The argument order is target id, shortcut id, icon kind, row index. For example,
            // resId 42, id 7 and row 3 give onShortcutMenu(42,7,'folder_shortcut',3).
            sl.append("<a href=\"#\" onclick=\"onShortcutMenu(");
            sl.append(resId);
            sl.append(",");
            sl.append(id);
            sl.append(",'folder_shortcut',");
            sl.append(i);
            sl.append(");\" onmouseout=\"popdown()\" >");
            sl.append("<img name=\"folderIcon");
            sl.append(i);
            sl.append("\" id=\"folderIcon");
            sl.append(i);
            sl.append("\" src=\"");
            sl.append(imageUrl("folder_shortcut"));
            sl.append("\" border=0 align=absmiddle >");
            sl.append("</a>");
        }
        else {
        	    // Any target type other than "D" is shown as a file shortcut, with fileIcon{i}
        	    // element ids.
        	    sl.append("<a href=\"#\" onclick=\"onShortcutMenu(");
                sl.append(resId);
                sl.append(",");
                sl.append(id);
                sl.append(",'file_shortcut',");
                sl.append(i);
                sl.append(");\" onmouseout=\"popdown()\" >");
                sl.append("<img name=\"fileIcon");
                sl.append(i);
                sl.append("\" id=\"fileIcon");
                sl.append(i);
                sl.append("\" src=\"");
                sl.append(imageUrl("file_shortcut"));
                sl.append("\" border=0>");
                sl.append("</a>\r\n");
        }
        sl.append("</td>\r\n");

        appendColumns(sl, rowStyle, po, hview, type, loc);
        sl.append("</tr>\r\n");
        return sl.toString();
    }

    private static String fileRow(String node, Object po, String rowStyle, ItemHolder hview, String type, Locale loc, String appContextPath, boolean thumbnail, int i) throws Exception {
        StringBuffer sl = new StringBuffer();
        int id = 0;
        String name = null;
        String path = null;
        // The leading cell is 40 wide by default. It becomes 100 wide and 50 high when a thumbnail
        // image is used.
        String addStyle = "width='40'";
        String addHeight = "";
        boolean isDirty = false;
        if (po instanceof asi.edms.data.FileRecord) {
            id = ((asi.edms.data.FileRecord)po).getId();
            // The stored name is URL-decoded for the alt text. The icon name below uses the raw
            // stored name.
            // The stored '%' and '+' are encoded before decoding, so the name shows as stored.
            name = URLDecoder.decode( ((asi.edms.data.FileRecord)po).getName().replace("%", "%25").replace("+", "%2B"), "UTF-8");
            isDirty = ((asi.edms.data.FileRecord)po).isDirty();
            // In this method "path" holds the extension. It is set only when the FileRecord has a
            // path, or the DocumentInfo has a summary, and it is taken from the name or title.
            if(((asi.edms.data.FileRecord)po).getPath() != null)
            	path = DocUtils.getExtension(((asi.edms.data.FileRecord)po).getName());
        } else if (po instanceof asi.edms.data.DocumentInfo) {
            id = ((asi.edms.data.DocumentInfo)po).getRevision();
            name = ((asi.edms.data.DocumentInfo)po).getTitle();
            if (((asi.edms.data.DocumentInfo)po).getSummary() != null)
            	path = DocUtils.getExtension(((asi.edms.data.DocumentInfo)po).getTitle());
        }
        if(path == null)
        {
        	path = "";
        }
        
        // The extension is lowercased so that the icon and thumbnail lookups always receive a
        // lower-case code.
        path = path.toLowerCase();
        
        sl.append("<tr class=\"");
        sl.append(rowStyle);
        sl.append("\" ondragstart=\"setDrag(");
        sl.append(id);
        sl.append(");");
        sl.append("\">\r\n");

        // Gives the extension's icon, or the record's photo path when thumbnails are on and a real
        // photo exists.
        String thumbUrl = thumbnailUrl(id, path,
                appContextPath, thumbnail);
        // A thumbnail is recognised by "thumbnails" appearing in the returned URL. Only then does
        // the leading cell grow.
        if(thumbUrl != null && thumbUrl.indexOf("thumbnails")!=-1) {
        	addHeight = " height='50' ";
        	addStyle= "width='100'";
        }
        sl.append( new StringBuffer().append("<td ").append(addStyle).append(" valign=\"middle\" ").append(addHeight).append(" nowrap>").toString());
        sl.append("<input type=\"checkbox\" name=\"box2bChecked\" value=\"");
        sl.append(id);
        sl.append("\">");

        // The Workflow setting is read from AppConfig on every file row. It counts as enabled only
        // when the value equals TRUE, ignoring case.
        String workflows = AppConfig.getInstance().getProperty("Workflow");
        boolean hasWorkflows = (workflows != null && workflows.equalsIgnoreCase("TRUE"))? true : false;
        sl.append("<a href=\"#\" onclick=\"onFileMenu(");
        sl.append(id);
        sl.append(",");
        sl.append(i);
        sl.append(",");
        // The two booleans print as the JavaScript literals true or false. For example,
        // onFileMenu(12,0,false,true) is written for a dirty file in the first row with workflows
        // off.
        sl.append(hasWorkflows);
        sl.append(",");
        sl.append(isDirty);
        sl.append(");\" onmouseout=\"popdown()\" >");

        sl.append("<img name=\"fileIcon");
        sl.append(i);
        sl.append("\" id=\"fileIcon");
        sl.append(i);
        sl.append("\" src=\"");
        sl.append(thumbUrl);

        sl.append("\" BORDER=\"0\" alt=\"");
        // The alt text uses the decoded name, HTML-escaped. For an object of neither known type
        // the name stays null, escapeHtml returns null, and StringBuffer writes the text null.
        sl.append(escapeHtml(name));
        sl.append("\">");

        sl.append("</a></td>\r\n");

        appendColumns(sl, rowStyle, po, hview, type, loc);
        sl.append("</tr>\r\n");
        return sl.toString();
    }

    private static String urlRow(Object po, String rowStyle, ItemHolder hview, String type, Locale loc, int i) throws Exception {
        StringBuffer sl = new StringBuffer();
        int id = 0;
        String name = null;
        String uriName = "";
        if (po instanceof asi.edms.data.FileRecord) {
            id = ((asi.edms.data.FileRecord)po).getId();
            name = ((asi.edms.data.FileRecord)po).getName();
            uriName = java.net.URLEncoder.encode(((asi.edms.data.FileRecord)po).getName(), java.nio.charset.StandardCharsets.UTF_8);
        } else if (po instanceof asi.edms.data.DocumentInfo) {
            id = ((asi.edms.data.DocumentInfo)po).getRevision();
            name = ((asi.edms.data.DocumentInfo)po).getTitle();
            uriName = java.net.URLEncoder.encode(((asi.edms.data.DocumentInfo)po).getTitle(), java.nio.charset.StandardCharsets.UTF_8);
        }
        sl.append("<tr class=\"");
        sl.append(rowStyle);
        sl.append("\" ondragstart=\"setDrag(");
        sl.append(id);
        sl.append(");");
        sl.append("\">\r\n");
        sl.append("<td width=\"40\" valign=\"middle\">");
        sl.append("<input type=\"checkbox\" name=\"box2bChecked\" value=\"");
        sl.append(id);
        sl.append("\">");
        // onUrlMenu gets the id, the row index and the encoded name as a single-quoted string
        // argument.
        sl.append("<a href=\"#\" onclick=\"onUrlMenu(");
        sl.append(id);
        sl.append(",");
        sl.append(i);
        sl.append(",'");
        sl.append(escapeJs(uriName));
        sl.append("');\" onmouseout=\"popdown()\" >");

        sl.append("<img name=\"urlIcon");
        sl.append(i);
        sl.append("\" id=\"urlIcon");
        sl.append(i);
        sl.append("\" src=\"");
        // Link rows always use the fixed link icon, whatever the URL is.
        sl.append(imageUrl("link"));
        sl.append("\" BORDER=\"0\"></td>\r\n");
        sl.append("</a>");

        appendColumns(sl, rowStyle, po, hview, type, loc);
        sl.append("</tr>\r\n");
        return sl.toString();
    }

    private static String forumRow(Object po, String rowStyle, ItemHolder hview, String type, Locale loc, int i) throws Exception {
        StringBuffer sl = new StringBuffer();
        int id = 0;
        String name = null;
        if (po instanceof asi.edms.data.FileRecord) {
            // Forum ids come from FileRecord id or DocumentInfo revision, as in the other
            // builders.
            id = ((asi.edms.data.FileRecord)po).getId();
            name = ((asi.edms.data.FileRecord)po).getName();
        } else if (po instanceof asi.edms.data.DocumentInfo) {
            id = ((asi.edms.data.DocumentInfo)po).getRevision();
            name = ((asi.edms.data.DocumentInfo)po).getTitle();
        }
        sl.append("<tr class=\"");
        sl.append(rowStyle);
        sl.append("\" ondragstart=\"setDrag(");
        sl.append(id);
        sl.append(");");
        sl.append("\">\r\n");
        sl.append("<td width=\"40\" valign=\"middle\">");
        sl.append("<input type=\"checkbox\" name=\"box2bChecked\" value=\"");
        sl.append(id);
        sl.append("\">");
        // onForumMenu gets the forum id and row index. The forumIcon{i} image id ties the icon to
        // that row.
        sl.append("<a href=\"#\" onclick=\"onForumMenu(");
        sl.append(id);
        sl.append(",");
        sl.append(i);
        sl.append(");\" onmouseout=\"popdown()\" >");
        sl.append("<img name=\"forumIcon");
        sl.append(i);
        sl.append("\" id=\"forumIcon");
        sl.append(i);
        int forumPostsCount = 1;
        sl.append("\" src=\"");
        if (forumPostsCount > 0) {
            // Forum icons come through resolveImage, which calls IconResolver.getImage, while the
            // other builders use imageUrl, which calls getIcon.
            sl.append(resolveImage("navForumA"));
        } else {
            sl.append(resolveImage("navForumI"));
        }
        sl.append("\" alt=\"Open Forum\" border=0 align=absmiddle >");
        sl.append("</a>");
        sl.append("</td>\r\n");
        appendColumns(sl, rowStyle, po, hview, type, loc);
        sl.append("</tr>\r\n");
        return sl.toString();
    }

    private static String lanRow(Object po, String rowStyle, ItemHolder hview, String type, Locale loc, int i) throws Exception {
        StringBuffer sl = new StringBuffer();
        int id = 0;
        String path = null;
        // For drive mappings the stored name or title is the target path itself.
        if (po instanceof asi.edms.data.FileRecord) {
            id = ((asi.edms.data.FileRecord)po).getId();
            path = ((asi.edms.data.FileRecord)po).getName();
        } else if (po instanceof asi.edms.data.DocumentInfo) {
            id = ((asi.edms.data.DocumentInfo)po).getRevision();
            path = ((asi.edms.data.DocumentInfo)po).getTitle();
        }
        sl.append("<tr class=\"");
        sl.append(rowStyle);
        sl.append("\" ondragstart=\"setDrag(");
        sl.append(id);
        sl.append(");");
        sl.append("\">\r\n");
        sl.append("<td width=\"40\" valign=\"middle\">");
        // The checkbox value starts with a space, and the box is disabled. Browsers do not submit
        // disabled controls, so mapping rows cannot be selected.
        sl.append("<input type=\"checkbox\" name=\"box2bChecked\" value=\" ");
        sl.append(id);
        sl.append("\" disabled>");
        sl.append("<a href=\"#\" onclick=\"onLanMenu(");
        sl.append(id);
        sl.append(",");
        sl.append(i);
        sl.append(",'");
        sl.append(escapeJs(path));
        sl.append("');\" onmouseout=\"popdown()\" >");

        sl.append("<img name=\"lanIcon");
        sl.append(i);
        sl.append("\" id=\"lanIcon");
        sl.append(i);
        sl.append("\" src=\"");
        // Every drive-mapping row shows the fixed ic_local icon.
        sl.append(imageUrl("ic_local"));
        sl.append("\" border=0 align=absmiddle >");
        sl.append("</a>");

        sl.append("</td>\r\n");
        appendColumns(sl, rowStyle, po, hview, type, loc);
        sl.append("</tr>\r\n");
        return sl.toString();
    }

    private static String emailRow(Object po, String rowStyle, ItemHolder hview, String type, Locale loc, String domainId, int i) throws Exception {
        StringBuffer sl = new StringBuffer();
        int id = 0;
        String name = null;
        String seqNum = null;
        if (po instanceof asi.edms.data.FileRecord) {
            // For a FileRecord, the id used in this row is the message id found for the resource
            // id, converted with parseIntSafe, not the resource id itself.
            id = asi.edms.data.DocUtil.parseIntSafe(asi.edms.data.MailDataAccess.getInstance().getMessageIdsByResource(String.valueOf(((asi.edms.data.FileRecord)po).getId())));
            name = ((asi.edms.data.FileRecord)po).getName();
        } else if (po instanceof asi.edms.data.DocumentInfo) {
            id = ((asi.edms.data.DocumentInfo)po).getRevision();
            name = ((asi.edms.data.DocumentInfo)po).getTitle();
            // For a DocumentInfo, the category holds the sequence number that selects showMessage
            // over previewMessage below.
            seqNum = ((asi.edms.data.DocumentInfo)po).getCategory();
        }

        sl.append("<tr class=\"");
        sl.append(rowStyle);
        sl.append("\" ondragstart=\"setDrag(");
        sl.append(id);
        sl.append(");");
        sl.append("\">\r\n");
        sl.append("<td width=\"40\" valign=\"middle\">");
        // As with drive mappings, the checkbox value starts with a space.
        sl.append("<input type=\"checkbox\" name=\"box2bChecked\" value=\" ");
        sl.append(id);
        sl.append("\">");

        // A non-empty sequence number opens the message with showMessage(id, 'seq'). Otherwise
        // previewMessage(id) is called with the id alone.
        if (seqNum != null && !seqNum.equals("")){
        	sl.append("<a href=\"#\" onclick=\"showMessage(");
        	sl.append(id);
        	sl.append(", '");
        	sl.append(escapeJs(seqNum));
        	sl.append("')\">");
        } else {
        	sl.append("<a href=\"#\" onclick=\"previewMessage(");
        	sl.append(id);
        	sl.append(")\">");
        }
        sl.append("<img name=\"emailIcon");
        sl.append(i);
        sl.append("\" id=\"emailIcon");
        sl.append(i);
        sl.append("\" src=\"");
        sl.append(imageUrl("mail"));
        sl.append("\" border=0 align=absmiddle >");
        sl.append("</a>");
        sl.append("</td>\r\n");
        appendColumns(sl, rowStyle, po, hview, type, loc);
        sl.append("</tr>\r\n");
        return sl.toString();
    }

    /**
     * Resolves an image URL for an icon.
     */
    private static String imageUrl(String code)
    {
       	// Any exception from the icon lookup is printed and swallowed, and the caller gets the
       	// empty string instead.
       	String url = "";
       	try { url = IconResolver.getInstance().getIcon(code);
       	} catch (Exception ex) { ex.printStackTrace(); }
       	return url;
    }

    /**
     * Returns an image URL for a thumbnail if available.
     * @return Image URL for thumbnail, or generic icon.
     */
    private static String thumbnailUrl(int id, String path, String appContextName, boolean thumbnail)
    {
        // The extension's icon is the default. A thumbnail replaces it only when the thumbnail
        // flag is set.
        String url = imageUrl(path);
        if (thumbnail) {
            try{
                // The "T" argument asks buildPhotoPath for the thumbnail form of the record's
                // photo path.
                String thurl = WebFormHelper.buildPhotoPath(id, appContextName, "T");

                // A null path, or one pointing at no_photo_signature.jpg, keeps the extension
                // icon. For example, a record without a photo still shows the pdf icon.
                if (thurl != null && thurl.indexOf("no_photo_signature.jpg")==-1) url = thurl;
            }catch(Exception e){
                // If the photo lookup throws, the row falls back to the extension icon instead of
                // failing.
                url = imageUrl(path);
            }
        }
        return url;
    }

    private static String resolveImage(String s)
    {
        // Works like imageUrl but asks IconResolver.getImage. Exceptions are printed and give an
        // empty string.
        String url = "";
        try { url = IconResolver.getInstance().getImage(s);
        } catch (Exception ex) { ex.printStackTrace(); }
        return url;
    }

    /**
     * The result, including the three dots, is at most maxLength long. For example, abcdefghij
     * with 8 gives abcde.... A maxLength of 3 or less, or a null input, returns the input
     * unchanged.
     */
    public static String truncate(String s, int maxLength) {
        if (s != null && s.length() > maxLength) {
            if (maxLength > 3) {
                return s.substring(0,maxLength-3) + "...";
            }
        }
        return s;
    }

    /**
     * Returns stars icon class from 1 of 9 stars classes (stars-x-y).
     */
    public static String starsClass(float rate, float score) {
        // The score is divided by the rate and sorted into half-star steps, with borders at .25
        // and .75. For example, score 14 and rate 4 give 3.5, which is below 3.75, so the result
        // is stars-3-5. A rate of 0 gives null.
        String cssClass = null;
        if (rate != 0) {
            score = score/rate;
            // Any ratio below 1.25, including 0 and negative ratios, gets the lowest class,
            // stars-1-0.
            if (score < 1.25f) {
                cssClass = "stars-1-0";
            } else if (score < 1.75f) {
                cssClass = "stars-1-5";
            } else if (score < 2.25f) {
                cssClass = "stars-2-0";
            } else if (score < 2.75f) {
                cssClass = "stars-2-5";
            } else if (score < 3.25f) {
                cssClass = "stars-3-0";
            } else if (score < 3.75f) {
                cssClass = "stars-3-5";
            } else if (score < 4.25f) {
                cssClass = "stars-4-0";
            } else if (score < 4.75f) {
                cssClass = "stars-4-5";
            } else {
                cssClass = "stars-5-0";
            }
        }
        return cssClass;
    }

    /**
     * If name is longer than 50 characters, shorten it.
     */
    private static String shortenName(String p){
        // Names over 50 characters are cut to 47 plus three dots, so the result is exactly 50
        // long. A null argument throws NullPointerException.
        if (p.length() > 50) {
            p = p.substring(0, 47) + "...";
        }
        return p;
    }

    private static void appendNameCell(StringBuffer sl, Object po, String type,  Locale loc) throws Exception
    {
        // True draws the label in blue through styledName; false draws it in green.
        boolean isExpire = true;
        String name = null ;
        String label;
        int id = 0;
    	String filename = null;
        String fileJs = "fvalidateDownload";
        String fontBegin = "<font color=\"#FF0000\">";
        String fontEnd = "</font>";
        if (po instanceof asi.edms.data.FileRecord){
    	  asi.edms.data.FileRecord rec = (asi.edms.data.FileRecord)po;
          // An archived FileRecord of type "F" is drawn in green.
          boolean readonly = rec.isArchived();
          // The stored '%' and '+' are encoded before decoding, so the name shows as stored.
          name = URLDecoder.decode(rec.getName().replace("%", "%25").replace("+", "%2B"), "UTF-8");
          if ("F".equals(rec.getType()) && readonly){
              isExpire = false;
          }
          id = rec.getId();
    	  filename = rec.getName();
        }else if(po instanceof FileData){
    	  asi.edms.data.FileData rec = (asi.edms.data.FileData)po;
    	  boolean expire = (rec).isExpired();
          name = rec.getFileName();
          // An expired FileData with access type "F" is drawn in green.
          if (rec.getAccessType().equals("F") && expire){
              isExpire = false;
          }
          id = rec.getFileResourceId();
    	  filename = rec.getFileName();
        }else if(po instanceof asi.edms.data.DocumentInfo){
    	  asi.edms.data.DocumentInfo rec = (asi.edms.data.DocumentInfo)po;
          String lk = rec.getLocation();
          name = rec.getTitle();
          shortenName(name);

          boolean isimage = false;
              // A DocumentInfo with code 106 and location "1" is drawn in green.
              if (lk != null && lk.equals("1")) isimage = true;
              if (rec.getType() == 106 && isimage){
                  isExpire = false;
              }
          id = rec.getRevision();
    	  filename = rec.getTitle();
        }
        // A dirty FileRecord of type "F" or "D" is drawn in red instead. In every case the name is
        // shortened before escaping, so entities do not count toward the 50 characters and are
        // never cut in half.
        if ((type.equals("F") || type.equals("D")) && po instanceof asi.edms.data.FileRecord && ((FileRecord)po).isDirty()){
            label = fontBegin + escapeHtml(shortenName(name)) + fontEnd;
        }else{
            label = styledName(escapeHtml(shortenName(name)), isExpire);
        }
        if (!asi.edms.data.DocUtil.isIncludedInSearch(name)) fileJs = "fvalidateDownload";

        if (type == null) type = "";
        if (type.equals("D")) {
            // Folders open with openFolder('id') and get a folder property link after the label.
            sl.append("<td>");
            sl.append("<a href=\"#\" onclick=\"openFolder('");
            sl.append(id);
            sl.append("');\">");
            sl.append(label);
            sl.append("</a>");
            sl.append(propertyLink(id,type));
            sl.append("</td>\r\n");
        } else if (type.equals("M")) {
            sl.append("<td>");
            sl.append("<a href=\"#\" onclick=\"openForum2('");
            sl.append(id);
            sl.append("');\">");
            sl.append(label);
            sl.append("</a></td>\r\n");
        } else if (type.equals("L")){
            // Drive-mapping names link to ../../ plus the escaped name, opening in a window named
            // blank. A drive-mapping object that is not a FileRecord writes no cell here.
            if (po instanceof asi.edms.data.FileRecord){
                sl.append("<td>");
                sl.append("<a href=\"../../");
                sl.append(escapeHtml(name));
                sl.append("\" target=\"blank\" >");
                sl.append(label);
                sl.append("</a>");
                sl.append(propertyLink(id,type));
                sl.append("</td>\r\n");
            }
        } else if (type.equals("U")){
            sl.append("<td>");
            sl.append("<a href=\"");
            // A name whose scheme isScriptUrl flags is replaced by # in the href. Any other name
            // is escaped and used as the link target, opened in a window named new.
            sl.append(isScriptUrl(name) ? "#" : escapeHtml(name));
            sl.append("\" target=\"new\">");
            sl.append(label);
            sl.append("</a>");
            sl.append(propertyLink(id, type));
            sl.append("</td>\r\n");
        } else if (type.equals("E")) {
            if (po instanceof asi.edms.data.FileRecord) {
                sl.append("<td>");
                sl.append("<a href=\"#\" onclick=\"previewMessage(");
                // Uses the same resource-to-message lookup as emailRow, so the label opens the
                // same message as the icon.
                sl.append(asi.edms.data.MailDataAccess.getInstance().getMessageIdsByResource(String.valueOf(id)));
                sl.append(")\">");
                sl.append(label);
                sl.append("</a></td>\r\n");
            } else {
                // For a DocumentInfo, the sequence-number choice mirrors emailRow: showMessage
                // when a category is present, previewMessage otherwise.
                String seqNum = ((asi.edms.data.DocumentInfo)po).getCategory();
                if (seqNum != null && !seqNum.equals("")) {
                    sl.append("<td>");
                    sl.append("<a href=\"#\" onclick=\"showMessage(");
                    sl.append(id);
                    sl.append(", '");
                    sl.append(escapeJs(seqNum));
                    sl.append("')\">");
                    sl.append(label);
                    sl.append("</a></td>\r\n");
                } else {
                    sl.append("<td>");
                    sl.append("<a href=\"#\" onclick=\"previewMessage(");
                    sl.append(id);
                    sl.append(")\">");
                    sl.append(label);
                    sl.append("</a></td>\r\n");
                }
            }
        } else if(type.equals("V")) {
            VirtualResourceDao dao = new VirtualResourceDao();
            String resource_type = "";
            int resource_id = 0;
            try {
                // Unlike shortcutRow, the target is looked up in any domain. A failure is ignored;
                // if both lookups fail, the type stays empty and the id stays 0, so the download
                // branch below is taken with id 0.
                resource_type = dao.findResourceTypeInAnyDomain(id);
                resource_id = dao.findResourceIdInAnyDomain(id);

                if(resource_id == 0) {
                    // no target resource: show it as a folder
                    resource_type = "D";
                }
            }
            catch(Exception e) {
                // ignore lookup failures
            }

            // A folder target opens the target's folder id, not the shortcut's id.
            if(resource_type.equals("D")) {
                if (po instanceof asi.edms.data.FileRecord) {
                    sl.append("<td>");
                    sl.append("<a href=\"#\" onclick=\"openFolder('");
                    sl.append(resource_id);
                    sl.append("');\">");
                    sl.append(label);
                    sl.append("</a></td>\r\n");
                } else {
                    sl.append("<td>");
                    sl.append("<a href=\"#\" onclick=\"openFolder('");
                    sl.append(resource_id);
                    sl.append("');\">");
                    sl.append(label);
                    sl.append("</a></td>\r\n");
                }
            }
            else {
                sl.append("<td>");
                // Any other target type downloads the target resource through fvalidateDownload
                // with its id unquoted.
                sl.append("<a href=\"#\" onclick=\"fvalidateDownload(");
                sl.append(resource_id);
                sl.append(");\">");
                sl.append(label);
                sl.append("</a>");
                sl.append("</td>\r\n");
            }
        } else {
            String hittext = "";
            if (po instanceof asi.edms.data.DocumentInfo){
                // For a DocumentInfo, the parent id field holds the hit count. A positive count
                // adds a [n] link that calls showHits with the revision.
                int hits = ((asi.edms.data.DocumentInfo)po).getParentId();
                if (hits > 0) {
                    hittext = new StringBuffer().append("<span><a class=\"messagesmall\" href=\"javascript:showHits('").append(((asi.edms.data.DocumentInfo)po).getRevision()).append("')\">[")
                            .append(hits).append("]</a></span>").toString();
                }
            }

            sl.append("<td>");
            sl.append(hittext);
            // The label opens the item through fileJs, passing the id without quotes.
            sl.append(new StringBuffer().append("<a href=\"#\" onclick=\"").append(fileJs).append("(").toString());
            sl.append(id);

            sl.append(");\">");
            sl.append(label);
            sl.append("</a>");
            if (type.equals("F")) {}
            if (type.equals("F")) {
                // Signature and subfile lookups share one try block. A failure in either is
                // printed, and the task and lock indicators are still added afterwards.
                try {
                    ArrayList sigs = asi.edms.data.SignatureDao.listSignatures(id);
                    if (sigs != null && sigs.size() > 0) {
                        sl.append( signedByTooltip(sigs,loc) );
                    }
                     List subs  = DocumentMgr.getInstance().listSubIds(id);
                     if (subs != null && subs.size() > 0){
                           sl.append(subfileTooltip(subs,loc));
                     }

                } catch (Exception e) { e.printStackTrace(); }
                sl.append(taskIndicator(po,loc));
                sl.append(lockIndicator(po,loc));
            }
            // propertyLink gives an empty buffer for types other than F, D, L and U, so those rows
            // get no property icon.
            sl.append(propertyLink(id,type));
            sl.append("</td>\r\n");
        }
    }

    private static String signedByTooltip(ArrayList sigs, Locale loc) {
        Date sigdate = null;
        // The two labels are fetched once per call, not once per signature.
        String signedbylabel = asi.edmsapi.LabelResources.getInstance().getLabel("G05.", loc, "SignedBy");
        String ondatelabel = asi.edmsapi.LabelResources.getInstance().getLabel("G05.", loc, "onDate");
        String signedbyTooltip = "";
        for(int i =0; i<sigs.size(); i++){
              DocSignature sig = (DocSignature) sigs.get(i);
              // The signature date is built from the record's sign date, read as epoch
              // milliseconds.
              sigdate = new Date(sig.getSignDate());
              // "&#10;&#13;" puts a line break in the title tooltip; the text goes inside a
              // single-quoted attribute, so the parts are escaped.
              signedbyTooltip = signedbyTooltip + signedbylabel + "&nbsp; " + escapeHtml(sig.getFirstName())  + " &nbsp; " + escapeHtml(sig.getLastName()) +" &nbsp; " + ondatelabel + "&nbsp;" + DocUtil.formatDate(sigdate)  +"&#10;&#13;"; // &#10;&#13; is a line break
        }
        // All signers share one image, with the joined text as its title. Because the src is
        // relative, it resolves against the page's own URL.
        String signedby = "<img border='0' src='../images/frontpage.gif' width='15' height='15'title='" + signedbyTooltip + "'>";
        return signedby;
    }

    private static String subfileTooltip(List subs, Locale loc) throws Exception{
        // Each list element must be an Integer, or the cast below throws ClassCastException.
        if (subs == null) return "";
        String submarklabel = asi.edmsapi.LabelResources.getInstance().getLabel("G05.", loc, "Subfile");
        String subfilesTooltip = submarklabel + ":";
        for(int i =0; i<subs.size(); i++){
              int subid = ((Integer) subs.get(i)).intValue();
              // Each sub-item's title is fetched and escaped, and placed on its own line indented
              // by three non-breaking spaces under the Subfile label.
              String subname = escapeHtml(DocumentMgr.getInstance().getTitle(subid));
              subfilesTooltip = subfilesTooltip + "&#10;&#13;&nbsp;&nbsp;&nbsp;" +subname; //&#10;&#13; is a new line.
        }
        // Like the signature icon, this uses a relative image path and a single-quoted title
        // attribute.
        String subfiles = "<img border='0' src='../images/icon_mail_attachment.gif' title='" + subfilesTooltip + "'>";
        return subfiles;
    }

    private static String taskIndicator(Object po, Locale loc) throws Exception   {
        String wfIndicator = "";
        String wfTitle = "";
        int versionId = 0;
        boolean isImage = false;
        if (po instanceof asi.edms.data.FileRecord){
            // Only a FileRecord supplies an id. Any other object queries with 0.
            versionId = ((FileRecord)po).getId();
            if (DocInquiryDao.getVersionInfo(versionId) != null) isImage = true;
        }
        // When countById gives a positive value, that value is passed to getNameById, and the
        // escaped name is shown after the Task label in the icon's title.
        int msgid =  MessageDataService.getInstance().countById(versionId);
        if (msgid > 0) {
            try {
                String nameid = escapeHtml(MessageDataService.getInstance().getNameById(msgid));
                wfTitle = asi.edmsapi.LabelResources.getInstance().getLabel("G05.", loc, "Task")+":" +  nameid;
                wfIndicator += new StringBuffer().append("&nbsp;<IMG SRC='").append(resolveImage("workflow_in_progress"))
                   .append("' title='").append(wfTitle).append("' BORDER=0 align=absmiddle>").toString();
            } catch (MissingResourceException e) {
                // If the Task label is missing, an icon is still written, using the image resolved
                // for an empty code and whatever title text was built so far.
                wfIndicator += new StringBuffer().append("&nbsp;<IMG SRC='").append(resolveImage("")).append("' title='")
                        .append(wfTitle).append("' BORDER=0 align=absmiddle>").toString();
            }
        }
        return wfIndicator;
    }

    private static StringBuffer propertyLink(int id, String type)
    {
        StringBuffer sl  = new StringBuffer();
        // F, D, L and U map to their property kinds. Any other type returns an empty buffer at
        // once, so no link is written.
        String prmType   = "FILE_PROPERTY";
        if (type.equals("F")){
            prmType = "FILE_PROPERTY";
        }else if (type.equals("D")){
            prmType = "FOLDER_PROPERTY";
        }else if (type.equals("L")){
            prmType = "LAN_FOLDER_PROPERTY";
        }else if (type.equals("U")){
            prmType = "URL_PROPERTY";
        }else{
            return sl;
        }
            
        // The id and kind are both passed as quoted strings, for example displayProperty('7',
        // 'FOLDER_PROPERTY').
        sl.append("<a href=\"#\" onclick=\"displayProperty('");
        sl.append(id);
        sl.append("', ");
        sl.append("'"+prmType+"');\">");
        sl.append("<img src=\"../images/property.gif\" alt=\"Show Property\" BORDER=0>");
        sl.append("</a>");
        return sl;
    }

    private static String lockIndicator(Object po, Locale loc){
        String lockImage = "";
        String id = "";
        String user ="";
        DocSubmission docsub = null;
        if (po instanceof asi.edms.data.FileRecord){
            // A FileRecord and a FileData give lock information; a DocumentInfo gives owner
            // information in the same DocSubmission form.
            docsub = ((asi.edms.data.FileRecord)po).getLockInfo();
            id  = String.valueOf(((asi.edms.data.FileRecord)po).getId());
        }else if (po instanceof asi.edms.data.FileData){
            docsub = ((FileData)po).getLockInfo();
            id  = String.valueOf(((FileData)po).getFileResourceId());
        } else if (po instanceof asi.edms.data.DocumentInfo){
            docsub = ((DocumentInfo)po).getOwnerInfo();
            id  = String.valueOf(((DocumentInfo)po).getRevision());
        }
        String lockValue = "";
	      if (docsub!=null && id != null){
           // lockState gives locker, frozen or unlocker. Only the first two add the escaped owner
           // name and, when known, " in " plus the lock time.
           lockValue = lockState(docsub);
           if (lockValue!=null && (lockValue.equals("locker") || lockValue.equals("frozen"))){
    	         user = escapeHtml(docsub.getOwnerName());
               if (docsub.getLockTime() != null){
                 user = user + " in " + WebFormHelper.formatDateTime(docsub.getLockTime(), 2, loc);
               }
           }
           // FileRecord and DocumentInfo icons are clickable. A locked or frozen item calls
           // unlockFile with its id, and an unlocked item calls lockFile.
           if (po instanceof asi.edms.data.FileRecord || po instanceof asi.edms.data.DocumentInfo){
             if (lockValue!=null){
                if (lockValue.equals("locker")){
                   // The alt text is the localized lock-state label followed by the user text. For
                   // example, a locked file gives its locker label, a space, and the owner name
                   // with the time.
                   lockImage = new StringBuffer().append("<a href='javascript:unlockFile(").append(id)
                     .append(");' ><img border ='0' src=\"").append(imageUrl("locker")).append("\" alt = '")
                     .append(asi.edmsapi.LabelResources.getInstance().getLabel("G05.", loc, lockValue)).append(" ").append(user).append("' align=absmiddle/></a>").toString();
                }else if (lockValue.equals("frozen")){
                   lockImage = new StringBuffer().append("<a href='javascript:unlockFile(").append(id)
                     .append(");' ><img border ='0' src=\"").append(imageUrl("frozenlocker")).append("\" alt = '")
                     .append(asi.edmsapi.LabelResources.getInstance().getLabel("G05.", loc, lockValue)).append(" ").append(user).append("' align=absmiddle/></a>").toString();
                }else if (lockValue.equals("unlocker")){
                   lockImage = new StringBuffer().append("<a href='javascript:lockFile(").append(id)
                      .append(");' ><img border ='0' src=\"").append(imageUrl("unlocker")).append("\" align=absmiddle/></a>").toString();
                }
             }
           }else{
             // FileData rows, and any other objects with lock information, get the same icons
             // without the link.
             if (lockValue!=null){
               if (lockValue.equals("locker")){
                   lockImage = new StringBuffer().append("<img border ='0' src=\"").append(imageUrl("locker"))
                      .append("\" alt = '").append(asi.edmsapi.LabelResources.getInstance().getLabel("G05.", loc, lockValue)).append(" ")
                      .append(user).append("' align=absmiddle/>").toString();
               }else if (lockValue.equals("frozen")){
                   lockImage = new StringBuffer().append("<img border ='0' src=\"").append(imageUrl("frozenlocker"))
                      .append("\" alt = '").append(asi.edmsapi.LabelResources.getInstance().getLabel("G05.", loc, lockValue))
                      .append(" ").append(user).append("' align=absmiddle/>").toString();
               }else if (lockValue.equals("unlocker")){
                   lockImage = new StringBuffer().append("<img border ='0' src=\"").append(imageUrl("unlocker"))
                      .append("\" align=absmiddle/>").toString();
               }
            }
          }
        }
        return lockImage;
    }

    private static String lockState(DocSubmission docsub){
        String lockState = null;
        if (docsub != null){
              if (docsub.isLocked()){
                  // A locked version is "frozen" when its lock type is 3, otherwise "locker";
                  // when it is not locked the result is "unlocker". A null input gives null.
                  if( docsub.getLockType() == 3){
                      lockState = "frozen";
                  }else{
                      lockState = "locker";
                  }
              }else{
                  lockState = "unlocker";
              }
        }
        return lockState;
    }

    private static void appendOwnerCell(StringBuffer sl, Object po, String type)
    {
        // The owner column reads a different field for each type. A FileRecord gives getThumbnail,
        // and a null value there is written as the text null.
        String owner = null;
        if (po instanceof asi.edms.data.FileRecord){
            owner = ((asi.edms.data.FileRecord)po).getThumbnail();
        }else if (po instanceof FileData){
            try{
                // A failure while cleaning the FileData subject shows N/A instead of stopping the
                // row.
                owner = DocumentMgr.getInstance().sanitizeName(((FileData)po).subject);
            }catch(Exception e){
                owner = "N/A";
            }
        }else if (po instanceof DocumentInfo){
            // A DocumentInfo shows its mime-type field, or N/A when it is null.
            owner = ((DocumentInfo)po).getMimeType();
            if (owner == null){
                owner = "N/A";
            }
        }
        sl.append("<td align=\"center\">");
        sl.append(escapeHtml(owner));
        sl.append("</td>\r\n");
    }

    private static void appendPreviewCell(StringBuffer sl, Object po, String type, Locale loc) throws Exception
    {
        String source = null;
        String preview = null;
        String fileJs = "fpreview";
        int id = 0;
        if (po instanceof asi.edms.data.FileRecord){
            source = ((asi.edms.data.FileRecord)po).getName();
            preview = ((asi.edms.data.FileRecord)po).getTag();
            id = ((asi.edms.data.FileRecord)po).getId();
        } else if (po instanceof FileData){
            source = ((asi.edms.data.FileData)po).getFileName();
            preview = ((asi.edms.data.FileData)po).getNote();
            id = ((asi.edms.data.FileData)po).getFileResourceId();
        } else if (po instanceof DocumentInfo){
            source = ((asi.edms.data.DocumentInfo)po).getTitle();
            preview = ((asi.edms.data.DocumentInfo)po).getExtension();
            id = ((asi.edms.data.DocumentInfo)po).getRevision();
        }
        // Folder and drive-mapping rows show their name cell in this column instead of a preview.
        if(type.equals("D")) {
            appendNameCell(sl, po, type, loc);
            return;
        }
        if(type.equals("L")) {
            appendNameCell(sl, po, type, loc);
            return;
        }
        if (!asi.edms.data.DocUtil.isIncludedInSearch(source)) fileJs = "fvalidateDownload";

        // An empty or null preview is shown as N/A.
        if (preview == null || preview.equals("")) preview = "N/A";
        sl.append("<td>");
        // Only "F" rows with a real preview become a link calling fileJs('id'). Other rows show
        // the text alone.
        if (type.equals("F") && !preview.equals("N/A")) {
            sl.append(new StringBuffer().append("<a href=\"#\" onclick=\"").append(fileJs).append("('").toString());
            sl.append(id);
            sl.append("');\">");
            sl.append("<font color=\"blue\">");
        }
        // The preview is cut to 50 characters before escaping, the same order as in the name cell.
        sl.append(escapeHtml(shortenName(preview)));

        if (type.equals("F") && !preview.equals("N/A")) {
            sl.append("</font>");
            sl.append("</a>");
        }
        sl.append("</td>\r\n");
    }

    private static void appendTypeCell(StringBuffer sl, Object po, String type, Locale loc)
    {
        String ftype = null;
        if (po instanceof asi.edms.data.FileRecord){
            // The record's own text is HTML-escaped here.
            ftype = escapeHtml(((asi.edms.data.FileRecord)po).getDescription());
        }else if (po instanceof FileData){
            ftype = escapeHtml(((FileData)po).storageKey);
        }else if (po instanceof DocumentInfo){
            ftype = escapeHtml(((asi.edms.data.DocumentInfo)po).getPlaceholder());
        }
        // For D, M, U, L and V rows, the record's text is replaced by a localized label, and that
        // label is not passed through escapeHtml.
        if(type.equals("D")) {
          ftype = asi.edmsapi.LabelResources.getInstance().getLabel("G05.", loc, "Folder");
        } else if(type.equals("M")) {
          ftype = asi.edmsapi.LabelResources.getInstance().getLabel("G05.", loc, "WebMeeting");
        } else if(type.equals("U")) {
          ftype = asi.edmsapi.LabelResources.getInstance().getLabel("G05.", loc, "WebLink");
        } else if(type.equals("L")) {
           ftype = asi.edmsapi.LabelResources.getInstance().getLabel("G05.", loc, "DriveMapping");
        } else if(type.equals("V")) {
           ftype = asi.edmsapi.LabelResources.getInstance().getLabel("G05.", loc, "VirtualResouce");
        }

        // An object of an unknown type, or a null field, shows N/A.
        if (ftype == null) ftype = "N/A";
        sl.append("<td align=\"center\">");
        sl.append(ftype);
        sl.append("</td>\r\n");
    }

    private static void appendDateCell(StringBuffer sl, Object po, String type, Locale loc)
    {
        java.util.Date date = null;
        if (po instanceof asi.edms.data.FileRecord){
            date = ((asi.edms.data.FileRecord)po).getCreated();
        } else if (po instanceof asi.edms.data.FileData){
            date = ((asi.edms.data.FileData)po).getArchivedTime();
        } else if (po instanceof asi.edms.data.DocumentInfo){
            date = ((asi.edms.data.DocumentInfo)po).getCreatedDate();
        }
        sl.append("<td align=\"center\">");
        // Dates are formatted with style 2 in the user's locale, the same style the lock indicator
        // uses.
        sl.append(WebFormHelper.formatDateTime(date, 2, loc));
        sl.append("</td>\r\n");
    }

    private static void appendSizeCell(StringBuffer sl, Object po, String type) throws Exception
    {
        String size = "N/A";
        if (po instanceof asi.edms.data.FileRecord){
            // Sizes are shown only for "F" rows, and also for "E" rows when the object is a
            // DocumentInfo. Every other case shows N/A.
            if(type.equals("F")) {
                size = WebFormHelper.formatFileSize(((asi.edms.data.FileRecord)po).getSize());
            }
        } else if (po instanceof asi.edms.data.FileData){
            if(type.equals("F")) {
                size = WebFormHelper.formatFileSize(((asi.edms.data.FileData)po).sizeBytes);
            }
        } else if (po instanceof DocumentInfo){
            if(type.equals("F") || type.equals("E")) {
                size = WebFormHelper.formatFileSize(((asi.edms.data.DocumentInfo)po).getSize());
            }
        }
        sl.append("<td align=\"center\">");
        sl.append(size);
        sl.append("</td>\r\n");
    }

    private static void appendNotesCell(StringBuffer sl, Object po, String type) throws Exception
    {
        String notes = null;
        if (po instanceof asi.edms.data.FileRecord){
            // Notes are read only for "F" rows. A null or empty value becomes N/A before escaping.
            if(type.equals("F")) {
                notes = ((asi.edms.data.FileRecord)po).getOwner();
            }
        } else if (po instanceof asi.edms.data.FileData){
            if(type.equals("F")) {
                notes = ((asi.edms.data.FileData)po).reference;
            }
        } else if (po instanceof asi.edms.data.DocumentInfo){
            if(type.equals("F")) {
                notes = ((asi.edms.data.DocumentInfo)po).getSubject();
            }
        }
        if (notes == null || (notes != null && notes.equals(""))){
            notes = "N/A";
        }
        sl.append("<td align=\"center\">");
        sl.append(escapeHtml(notes));
        sl.append("</td>\r\n");
    }

    private static void appendIdCell(StringBuffer sl, Object po, String type) throws Exception
    {
        int id = 0;
        // The id follows the same per-type source as the row builders, and is 0 for unknown
        // objects.
        if (po instanceof asi.edms.data.FileRecord){
            id = ((asi.edms.data.FileRecord)po).getId();
        } else if (po instanceof asi.edms.data.FileData){
            id = ((asi.edms.data.FileData)po).getFileResourceId();
        } else if (po instanceof asi.edms.data.DocumentInfo){
            id = ((asi.edms.data.DocumentInfo)po).getRevision();
        }
        sl.append("<td align=\"center\">");
        sl.append(id);
        sl.append("</td>\r\n");
    }

    private static void appendVersionCell(StringBuffer sl, Object po, String type) throws Exception
    {
        String version = "N/A";
        String filedetails = "";
        int id = 0;

        if (po instanceof asi.edms.data.FileRecord) {
            id = ((asi.edms.data.FileRecord)po).getId();
            if (type.equals("F"))  version = ((asi.edms.data.FileRecord)po).getFolder();
        } else if (po instanceof FileData) {
            id = ((asi.edms.data.FileData)po).getFileResourceId();
            if (type.equals("F"))  version = ((asi.edms.data.FileData)po).getPath();
        } else if (po instanceof DocumentInfo) {
            id = ((asi.edms.data.DocumentInfo)po).getRevision();
            if (type.equals("F"))  version = ((asi.edms.data.DocumentInfo)po).getKeywords();
        }
        // For "F" rows the text shown is ResourceApi.getDisplayName(id), linked to
        // versionControl(id). Other rows show N/A without a link.
        if (type.equals("F")) version = ResourceApi.getDisplayName(id);

        filedetails = new StringBuffer()
                .append("versionControl(").append(id).append(")").toString();
        sl.append("<td align=\"center\">");
        if (type.equals("F")) {
            sl.append("<a href=\"#\" onclick=\"");
            sl.append(filedetails);
            sl.append(";\">");
            sl.append("<font color=\"blue\" >");
        }
        sl.append(escapeHtml(version));
        if (type.equals("F")) {
            sl.append("</font>");
            sl.append("</a>");
        }
        sl.append("</td>\r\n");
    }

    private static void appendTitleCell(StringBuffer sl, Object po, String type) {
        String title = null;
        if (po instanceof asi.edms.data.FileRecord){
            title = ((asi.edms.data.FileRecord)po).getComment();
        } else if (po instanceof FileData){
            title = ((FileData)po).getReference();
        } else if (po instanceof asi.edms.data.DocumentInfo){
            title = ((asi.edms.data.DocumentInfo)po).getNotes();
        }
        if (title == null){
            title = "N/A";
        }else{
            // The text is cut to 20 characters and then escaped. For example, a 25-character
            // comment becomes its first 17 characters plus three dots.
            title = escapeHtml(truncate(title, 20));
        }
        sl.append("<td align=\"left\">");
        sl.append(title);
        sl.append("</td>\r\n");
    }

    private static void appendIconCell(StringBuffer sl, Object po, String type) {
        int baseValue = 0;
        int numerator = 0;
        String starsImage = null;
        String starsName = "N/A";
        if (po instanceof asi.edms.data.FileRecord){
            numerator = ((asi.edms.data.FileRecord)po).getRevision();
            baseValue = ((asi.edms.data.FileRecord)po).getRank();
        } else if (po instanceof FileData){
            numerator = ((FileData)po).getCopies();
            baseValue = ((FileData)po).getLineCount();
        } else if (po instanceof asi.edms.data.DocumentInfo){
            numerator = ((asi.edms.data.DocumentInfo)po).getPageNumber();
            baseValue = ((asi.edms.data.DocumentInfo)po).getSortIndex();
        }
        // The second field is the divisor. For example, a FileRecord with revision 9 and rank 2
        // gives 4.5, which maps to stars-4-5. A rank of 0 makes starsClass return null, and the
        // cell shows N/A.
        starsImage = starsClass(baseValue, numerator);
        if (starsImage != null) {
            starsName = new StringBuffer().append("<img border=\"0\" src=\"").append(imageUrl(starsImage)).append("\" >").toString();
        }
        sl.append("<td align=\"center\">");
        sl.append(starsName);
        sl.append("</td>\r\n");
    }

    private static void appendStatusCell(StringBuffer sl, Object po, String type) throws Exception
    {
        int fileStatusId = 0;
        // The type starts as "F" for objects that are neither a FileRecord nor a DocumentInfo.
        type = "F";
        String statusName = "N/A";
        String defaultFileStatus = AppConfig.getInstance().getProperty("File.Status.Default");
        if (po instanceof asi.edms.data.FileRecord){
            fileStatusId = ((FileRecord)po).getState();
            type = ((FileRecord)po).getType();
        } else if (po instanceof asi.edms.data.DocumentInfo){
            // For a DocumentInfo, the order field holds the status id.
            fileStatusId = ((asi.edms.data.DocumentInfo)po).getOrder();
            type = typeCodeToLetter(((DocumentInfo)po).getType());
        }
        if (defaultFileStatus == null || !type.equals("F")){
            statusName = "";
        }


    	// Status ids are coloured: -2 is blank, 0 plain, 1 blue, 2 green, 3 red, 4 green, and any
    	// other id blue. The name comes from FileStatusDao.
    	switch(fileStatusId){
            case -2:    statusName = "";
            break;
            case 0:   statusName = asi.edms.data.FileStatusDao.getInstance().getDisplayName(fileStatusId);
            break;
            case 1:   statusName = "<font color=\"blue\">"+ asi.edms.data.FileStatusDao.getInstance().getDisplayName(fileStatusId) + "</font>";
            break;
            case 2:   statusName = "<font color=\"green\">"+ asi.edms.data.FileStatusDao.getInstance().getDisplayName(fileStatusId) + "</font>";
            break;
            case 3:   statusName = "<font color=\"red\">"+ asi.edms.data.FileStatusDao.getInstance().getDisplayName(fileStatusId) + "</font>";
            break;
            case 4:   statusName = "<font color=\"green\">"+ asi.edms.data.FileStatusDao.getInstance().getDisplayName(fileStatusId) + "</font>";
            break;
            default:  statusName = "<font color=\"blue\">"+ asi.edms.data.FileStatusDao.getInstance().getDisplayName(fileStatusId) + "</font>";
        };

        sl.append("<td align=\"center\">");
        sl.append(statusName);
        sl.append("</td>\r\n");
    }

    private static void appendEmptyCell(StringBuffer sl)
    {
        // Unknown field ids write a blank cell, so each row keeps one cell per view item and stays
        // aligned with the header.
        sl.append("<td align=\"center\">");
        sl.append("&nbsp;");
        sl.append("</td>\r\n");
    }

    /**
     * Appends the default cells (name, type, owner, date) to the current row.
     * Used when no view is configured.
     * @param sl
     * @param rowStyle
     * @throws java.lang.Exception
     */    
    private static void appendCells(StringBuffer sl, String rowStyle, Object po, Locale loc) throws Exception
    {
        String type = "";
        String title = null;
        String name = null;
        String fileType = null;
        int id =  0;
        if (po instanceof asi.edms.data.FileRecord){
            // Of the values read below, only the type reaches the cell writers; each cell writer
            // reads the object again itself.
            type =  ((FileRecord)po).getType();
            title = ((FileRecord)po).getTag();
            id = ((FileRecord)po).getId();
            name = ((FileRecord)po).getName();
            fileType = ((FileRecord)po).getDescription();
            fileType = (fileType != null) ? fileType : "N/A";
            String owner = ((FileRecord)po).getThumbnail();
            owner = (owner != null) ? owner : "N/A";
            Date date = ((FileRecord)po).getCreated();
        }else if (po instanceof asi.edms.data.FileData){
            type =  ((FileData)po).getAccessType();
            title = ((FileData)po).getNote();
            id = ((FileData)po).getFileResourceId();
            name = ((FileData)po).getFileName();
            fileType = ((FileData)po).storageKey;
    	    fileType = (fileType != null) ? fileType : "N/A";
            String user = null;
            try {
                user = DocumentMgr.getInstance().sanitizeName(((FileData)po).subject);
            } catch(Exception e){
                user = "N/A";
            }
            Date date = ((FileData)po).getCreatedTime();
        }else if (po instanceof asi.edms.data.DocumentInfo){
            type =  typeCodeToLetter(((DocumentInfo)po).getType());
            title = ((DocumentInfo)po).getExtension();
            id = ((DocumentInfo)po).getRevision();
            name = ((DocumentInfo)po).getTitle();
            fileType = ((DocumentInfo)po).getPlaceholder();
            fileType = (fileType != null) ? fileType : "N/A";
            String owner = ((DocumentInfo)po).getMimeType();
            Date date = ((DocumentInfo)po).getCreatedDate();
        }
        // These four cells match the fixed fallback header written by headerRow and sortHeaderRow.
        appendNameCell(sl, po, type,  loc);
        appendTypeCell(sl, po, type, loc);
        appendOwnerCell(sl, po, type);
        appendDateCell(sl, po, type, loc);
    }

    public static String headerRow(asi.edms.data.ItemHolder hviews, Locale loc){
        StringBuffer sl = new StringBuffer();
        List bases = null;

        if (hviews == null){
            try{
                // A missing view is replaced by the default view. A failure is printed, and the
                // fixed four-column header is used instead.
                hviews  = ViewManager.getInstance().getDefaultView();
            } catch(Exception ex){
                ex.printStackTrace();
            }
        }

        if (hviews != null){
            // Each view item's field name is used as the label key for its column header.
            bases = hviews.getItems();
            for (int i = 0; i < bases.size();i++){
                asi.edms.data.LabeledValue bv = (asi.edms.data.LabeledValue)bases.get(i);
                sl.append("<td align=\"center\">");
                sl.append(asi.edmsapi.LabelResources.getInstance().getLabel("G05.", loc, bv.getFieldName()));
                sl.append("</td>");
            }
        }else{
            // The fallback header has the same four columns as appendCells writes.
            sl.append(headerCell("Name", loc));
            sl.append(headerCell("Type", loc));
            sl.append(headerCell("User", loc));
            sl.append(headerCell("Date", loc));
        }

        return sl.toString();
    }

    public static String sortHeaderRow(asi.edms.data.ItemHolder hviews, Locale loc, String[] orderBy){
        StringBuffer sl = new StringBuffer();
        List bases = null;
        String base = null;
        String col = null;
        int order = 0;

        if (hviews == null){
            try{
                // The default view is used when none is given, as in headerRow.
                hviews  = ViewManager.getInstance().getDefaultView();
            } catch(Exception ex){
                ex.printStackTrace();
            }
        }

        if (hviews != null){
            bases = hviews.getItems();
            for (int i = 0; i < bases.size();i++){
                base = ((asi.edms.data.LabeledValue)bases.get(i)).getFieldName();
                // Each field name maps to a quoted sort expression for the orderBy script call,
                // and to an index into the orderBy array. For example, Size gives 'l.File_Size'
                // and index 3.
                if (base.equals("Name")) {col = "'UPPER(d.FR_Name)'";  order = 0;}
                else if (base.equals("Date")) {col = "'d.Create_Date'"; order = 1;}
                else if (base.equals("Version")){col = "'VersionValue'";order = 2;}
                else if (base.equals("Size")){col = "'l.File_Size'";order = 3;}
                else if (base.equals("Rating")){col = "'RatingLevel'";order = 4;}
                else if (base.equals("Type")){col = "'d.FR_Type'";order = 5;}
                else if (base.equals("FileID")){col = "'f.File_ID'";order = 6;}
                else if (base.equals("Title")){col = "'UPPER(d.Title)'";order = 7;}
                else if (base.equals("WFStatus")){col = "'WF_Prg_Status'";order = 8;}
                else if (base.equals("User")){col = "'u.User_Login'";order = 9;}
                else if (base.equals("Overview")){col = "'d.Notes'";order = 10;}
                else if (base.equals("ResourceID")){col = "'d.Doc_Resource_ID'";order = 11;}

                sl.append("<td align=\"center\">");
                sl.append("<a href=\"javascript:orderBy(");
                sl.append(col);
                sl.append(");\"><font color=\"white\">");
                sl.append(asi.edmsapi.LabelResources.getInstance().getLabel("G05.", loc, base));
                // orderBy[order] is written after the label, so the array needs an entry for every
                // index in use; a ResourceID column needs at least 12 entries.
                sl.append(orderBy[order]);
                sl.append("</a></font>");
                sl.append("</td>");
            }
        }else{
            sl.append(headerCell("Name", loc));
            sl.append(headerCell("Type", loc));
            sl.append(headerCell("User", loc));
            sl.append(headerCell("Date", loc));
        }

        return sl.toString();
    }
    
    private static String headerCell(String title, Locale loc){
        StringBuffer sl = new StringBuffer();
        sl.append("<td align=\"center\">");
        // Header labels are looked up under the same G05. prefix as the data cells.
        sl.append(asi.edmsapi.LabelResources.getInstance().getLabel("G05.", loc, title));
        sl.append("</td>");
        return sl.toString();
    }

    private static void appendKeywordRow(StringBuffer sl, Object po, String rowStyle, int fieldCount){
        try{
            String keyword = null;
            String folderPath = null;
            int pid = 0;

            if (po instanceof asi.edms.data.FileRecord) {
                // FileRecord and FileData keywords are escaped here. A DocumentInfo keyword comes
                // already escaped, with highlight tags, from highlightedName.
                keyword = escapeHtml(((asi.edms.data.FileRecord)po).getComment());
            } else if (po instanceof asi.edms.data.FileData) {
                keyword = escapeHtml(((asi.edms.data.FileData)po).getReference());
            } else if (po instanceof asi.edms.data.DocumentInfo) {
                keyword = highlightedName(po);
            	pid = ((asi.edms.data.DocumentInfo)po).getParentId();
            	// Only a DocumentInfo can supply a parent folder path, built from its parent id
            	// and tag.
            	folderPath = asi.edmsapi.EdmsFileManager.getLogicalPath(pid, ((asi.edms.data.DocumentInfo)po).getTag());
            }

            if(folderPath != null) {
            	sl.append("<tr class=\"");
                sl.append(rowStyle);
                sl.append("\">");
                sl.append("<td class=\"overview\" colspan=\"");
            	// The span is fieldCount plus one, to cover the leading icon cell as well. For
            	// example, a view with 4 fields gives colspan="5".
            	sl.append((fieldCount+1));
                // The parent folder line links to openFolder(pid), and a keyword line follows only
                // when a keyword exists.
                sl.append(new StringBuffer().append("\"><b>Parent folder:</b><a href=\"#\" onclick=\"openFolder('")
                        .append(pid).append("');\"> ").toString());
                sl.append(escapeHtml(folderPath));
                if (keyword!= null && !keyword.equals("")){
                    sl.append("</a><br><b>Keyword: </b>");
                    sl.append(keyword);
                    sl.append("</td></tr>\r\n");
                }
                else
                {
                    sl.append("</a></td></tr>\r\n");
                }
            }
            else if (keyword != null && !keyword.equals("")){
                sl.append("<tr class=\"");
                sl.append(rowStyle);
                sl.append("\">");
                sl.append("<td class=\"overview\" colspan=\"");
                sl.append((fieldCount+1));
                sl.append(new StringBuffer().append("\"><b>Keyword: </b> ").toString());
                sl.append(keyword);
                sl.append("</td></tr>\r\n");
            }
        }catch(Exception e){
            // Any failure is printed and swallowed, so a keyword problem never stops the main row.
            e.printStackTrace();
        }
    }

    private static void appendColumns(StringBuffer sl, String rowStyle, Object po, asi.edms.data.ItemHolder hviews, String type, Locale loc) throws Exception
    {
        int base = 0;
        List bases = null;
        // Four fields is the size of the fallback cell set, and it sets the keyword row's span
        // when no view exists.
        int fieldCount = 4;

        // Unlike headerRow, a failure to load the default view propagates to the caller here.
        if (hviews == null) hviews  = ViewManager.getInstance().getDefaultView();

        if (hviews == null){
            appendCells(sl, rowStyle, po, loc);
        } else {
            bases = hviews.getItems();
            fieldCount = bases.size();
            for (int i = 0; i < fieldCount; i++){
                // The numeric field id, not the field name, chooses the cell writer: 1 name, 2
                // type, 3 owner, 4 date, 5 preview, 6 size, 7 notes, 8 version, 9 title, 10
                // rating, 11 status, 12 id.
                base = ((asi.edms.data.LabeledValue)bases.get(i)).getFieldId();
                switch(base){
                    case 1: appendNameCell(sl, po, type, loc);
                        break;
                    case 2: appendTypeCell(sl, po, type, loc);
                        break;
                    case 3: appendOwnerCell(sl, po, type);
                        break;
                    case 4: appendDateCell(sl, po, type, loc);
                        break;
                    case 5: appendPreviewCell(sl, po, type, loc);
                        break;
                    case 6: appendSizeCell(sl, po, type);
                        break;
                    case 7: appendNotesCell(sl, po, type);
                        break;
                    case 8: appendVersionCell(sl, po, type);
                        break;
                    case 9: appendTitleCell(sl, po, type);
                        break;
                    case 10: appendIconCell(sl, po, type);
                        break;
                    case 11: appendStatusCell(sl, po, type);
                        break;
                    case 12: appendIdCell(sl, po, type);
                        break;
                    default:  appendEmptyCell(sl);
                }
            }
        }
        // Only "F" rows get the extra keyword or parent-folder row.
        if (type != null && type.equals("F")){
            appendKeywordRow(sl, po, rowStyle, fieldCount);
        }
    }

    // Maps a numeric resource type to its one-letter row type.
    private static String typeCodeToLetter(int code){
        // Codes 104 and 105 give "D", 136 gives "M", 140 gives "U", 141 gives "E", and 106 or any
        // other code gives "F". No code maps to "L" or "V", so a DocumentInfo is never drawn as a
        // drive-mapping or shortcut row.
        String result = "F";
        switch(code){
        case 136: result = "M";
            break;
        case 141: result = "E";
            break;
        case 140: result = "U";
            break;
        case 106: result = "F";
            break;
        case 104: result = "D";
            break;
        case 105: result = "D";
            break;
        }
        return result;
    }

    private static String styledName(String name, boolean isbold){
        String result = "";
        // The flag picks the colour: true gives blue and false gives green (#008000).
        if (isbold) {
           result = new StringBuffer().append("<font color=\"blue\">").append(name).append("</font>").toString();
        }else {
           result = new StringBuffer().append("<font color=\"#008000\">").append(name).append("</font>").toString();
        }
        return result;
    }

    // Highlights the parts of the notes that match the search keyword.
    private static String highlightedName(Object po) {

        // The notes supply the text and the region field supplies the search keyword. Null notes
        // give the empty string.
        String name = ((DocumentInfo)po).getNotes();
    	String keyword =  ((DocumentInfo)po).getRegion();
    	if (name == null) return "";

	    if (keyword == null || (keyword != null && keyword.equals(""))){
	        name = escapeHtml(name);
	    }else {
	        String ogname =  name;
	        // Matches are found on lowercased copies, but the pieces are cut from the original
	        // text, so the original letter case is kept.
	        String lkname = name.toLowerCase();
	        keyword = keyword.toLowerCase();
	        List lst  = findHighlights(lkname, keyword);
	        if (lst != null){
		   		int start = 0;
		   		int end   = 0;
		   		int pre   = 0;
	       	    int tt    = 0;
		   		int count = lst.size()/2;
	       	    StringBuffer buff = new StringBuffer();
	            for (int j = 0; j < count; j++){
	            	start = ((Integer)lst.get(j*2)).intValue();
	                end = ((Integer)lst.get(j*2+1)).intValue();
	            	end += start;
	                // Pairs come sorted by start. A match starting inside the previous one is
	                // skipped. For example, parts ab and b in the notes ab give [0,2,1,1], and the
	                // second pair is dropped because 1 is less than 2.
	                if (pre <= start){
	                    // Text between matches is escaped on its own. For example, Budget plan
	                    // with keyword plan gives Budget followed by plan wrapped in a
	                    // SearchHighLight font tag.
	                    if (start > pre)buff.append(escapeHtml(ogname.substring(pre, start)));
	                    buff.append("<font class=\"SearchHighLight\">");
	                    buff.append(escapeHtml(ogname.substring(start, end)));
	                    buff.append("</font>");
	                    pre = end;
	                }
	            }
	            tt = ogname.length();
	            // Any text after the last match is escaped and appended.
	            if (pre < tt){
	                buff.append(escapeHtml(ogname.substring(pre, tt)));
	            }
	            name = buff.toString();
	            buff = null;
	        }
	    }
    	return name;
    }

    /**
     * Finds every occurrence of each '%'-separated part of subtext in maintext,
     * as sorted (position, length) pairs.
     */
    private static List findHighlights(String maintext, String subtext){
         List highlights = null;
         // Empty or null text or keyword gives null, which highlightedName treats as "no matches".
         if (maintext == null || maintext.equals("") || subtext == null || subtext.equals("")) return null;
         highlights = new LinkedList();
         int pos = 0;
         int len =0;

         // Splitting on % skips empty parts, so %plan% searches only for plan.
         String[] parts = subtext.split("%");
         for (int i = 0; i < parts.length; i++){
            String p = parts[i];
            if (p.equals("")) continue;
            len = p.length();
            pos = 0; //has to be reset for all parts
            while((pos = maintext.indexOf(p, pos)) >= 0) {
                 insertHighlight(highlights, pos, len);
                 // The search resumes after each match, so matches of one part never overlap. For
                 // example, aa in aaa is found only at 0.
                 pos = pos+len; //end position
            }
        }

        return highlights;
    }

    private static String escapeHtml(String s) {
        // A null input returns null, not an empty string.
        if (s == null) return null;
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Five characters are replaced. For example, O'Neil & "Co" becomes O&#39;Neil &amp;
            // &quot;Co&quot;.
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    // Tells whether a link target uses a script-running scheme.
    private static boolean isScriptUrl(String s) {
        if (s == null) return false;
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Characters up to and including the space, such as control characters and blanks, are
            // dropped, and the rest are lowercased. For example, " Java Script:x" becomes
            // javascript:x and matches.
            if (c > ' ') b.append(Character.toLowerCase(c));
        }
        String t = b.toString();
        return t.startsWith("javascript:") || t.startsWith("vbscript:") || t.startsWith("data:");
    }

    // Encodes text for a single-quoted JavaScript string inside an HTML attribute.
    private static String escapeJs(String s) {
        if (s == null) return null;
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c) || " .,_-/:%".indexOf(c) >= 0) {
                b.append(c);
            } else {
                String h = Integer.toHexString(c);
                b.append("\\u");
                for (int k = h.length(); k < 4; k++) b.append('0');
                b.append(h);
            }
        }
        return b.toString();
    }

    private static void insertHighlight(List caret, int pos, int len){
        // The list holds flat (position, length) pairs, so count is the number of pairs.
        int count = caret.size()/2;

        int i = 0;

        // Skips every pair whose start is at or before pos. A new pair with an equal start
        // therefore goes after the existing ones, and starts stay in ascending order.
        while(i < count && (((Integer)caret.get(i*2)).intValue() <= pos)) {
            i++;
        }
        caret.add(i*2,  new Integer(pos));
        caret.add(i*2+1,  new Integer(len));
    }

}
