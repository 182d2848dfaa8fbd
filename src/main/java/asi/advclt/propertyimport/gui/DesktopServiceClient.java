/*
 * Wraps each request to the document server in a blocking HTTP POST and turns the tagged text
 * reply into client objects such as users, groups, document types, workflow templates and
 * watermarks. Each public call builds a fixed-size array of form pairs headed by an action and a
 * subaction. It sends them on a fresh HttpClient through a PostMethod supplied by
 * ServerConnection, then reads fields from the body with extractValue by tag name, with indexed
 * tags carrying list rows. Several calls take the user and domain from the static
 * AdvClientMain.loginConfig, so a login must have set it first; callers reach the class through
 * getInstance.
 */
package asi.advclt.propertyimport.gui;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import asi.advclt.docimp.FtpConfig;
import asi.edms.data.DocumentClass;
import asi.edms.data.FileResource;
import asi.edms.data.OperatorUser;
import asi.edms.data.PageResult;
import asi.edms.data.WatermarkEntry;
import asi.edms.data.UserInfo;
import asi.edms.data.WorkflowDefinition;
import asi.utility.CodeEntry;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Keeps no per-instance state: each method holds its request, client and response in locals, so a
 * result depends only on the arguments, the shared login configuration and the server reply.
 */
public class DesktopServiceClient {

    /**
     * Filled by getInstance on first use; the private constructor leaves getInstance as the way to
     * obtain an object.
     */
    private static DesktopServiceClient instance = null;
    /**
     * Monitor object held only while getInstance creates the instance.
     */
    private static String lock = "block";

    /**
     * Private so that other classes go through getInstance.
     */
    private DesktopServiceClient() {
    }

    /**
     * Creates the object while the field is still null, then returns the field.
     */
    public static DesktopServiceClient getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new DesktopServiceClient();
            }
        }
        return (instance);
    }

    /**
     * Asks the server for the user's group data and keeps only the $ROLENAME tag. Returns a
     * CodeEntry with the user id as code and the role as name. Returns null when the status is not
     * 200 or the role is missing or empty.
     */
    public CodeEntry getGroup(String domainId, String userId)
            throws Exception {

        CodeEntry group = null;
        // The array holds exactly four pairs; adding a parameter means enlarging it, or the extra
        // assignment throws ArrayIndexOutOfBoundsException.
        NameValuePair[] pairs = new NameValuePair[4];
        int index = 0;
        pairs[index++] = new NameValuePair("action", "DESKTOP_REQUEST");
        pairs[index++] = new NameValuePair("subaction", "get_groupdata");
        pairs[index++] = new NameValuePair("userid", userId);
        pairs[index++] = new NameValuePair("domainid", domainId);

        // A new HttpClient is created for each call, so no client settings carry over from earlier
        // requests.
        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(pairs);

        // executeMethod blocks until the reply arrives; on an I/O error the exception leaves the
        // method before releaseConnection.
        client.executeMethod(method);
        // Only status 200 is parsed; any other status leaves the result null and prints a line to
        // standard output.
        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String response = method.getResponseBodyAsString();
            String roleName = extractValue("$ROLENAME", response);
            if (roleName != null && roleName.length() > 0) {
                group = new CodeEntry(userId, roleName, null);
            }
        }
        else {
            System.out.println("getDocType error.....................");
        }
        // Frees the connection held by the PostMethod; the body has to be read before this call.
        method.releaseConnection();

        return (group);
    }

    /**
     * Fetches login id and first and last name for one user. The returned OperatorUser also
     * carries the requested user id, and the domain id as its alias.
     */
    public OperatorUser getPersonData(String domainId, String userId)
            throws Exception {

        OperatorUser user = null;
        NameValuePair[] pairs = new NameValuePair[4];
        int index = 0;
        pairs[index++] = new NameValuePair("action", "DESKTOP_REQUEST");
        pairs[index++] = new NameValuePair("subaction", "get_persondata");
        pairs[index++] = new NameValuePair("userid", userId);
        pairs[index++] = new NameValuePair("domainid", domainId);

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(pairs);

        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String response = method.getResponseBodyAsString();
            String loginId = extractValue("$LOGINID", response);
            String firstName = extractValue("$FIRSTNAME", response);
            String lastName = extractValue("$LASTNAME", response);
            // A 200 reply yields a non-null OperatorUser even when every tag is absent, with the
            // missing names left null.
            user = new OperatorUser(loginId, firstName, lastName);
            user.setOperatorId(userId);
            user.setAlias(domainId);
        }
        else {
            System.out.println("get person data error.....................");
        }
        method.releaseConnection();

        return (user);
    }

    /**
     * Looks up a document type by numeric id. The result keeps the passed id, takes its name from
     * $DOCTYPENAME and stores the domain id as its path.
     */
    public DocumentClass getDocType(String domainId, int docTypeId)
            throws Exception {

        DocumentClass type = null;
        NameValuePair[] pairs = new NameValuePair[4];
        int index = 0;
        pairs[index++] = new NameValuePair("action", "DESKTOP_REQUEST");
        pairs[index++] = new NameValuePair("subaction", "get_doctype");
        // The id is sent as decimal text, so 42 becomes "42".
        pairs[index++] = new NameValuePair("typeid", "" + docTypeId);
        pairs[index++] = new NameValuePair("domainid", domainId);

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(pairs);

        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String response = method.getResponseBodyAsString();
            String typeName = extractValue("$DOCTYPENAME", response);
            // A 200 reply yields an object even when $DOCTYPENAME is missing, in which case the
            // name is null.
            type = new DocumentClass();
            type.setClassId(docTypeId);
            type.setName(typeName);
            type.setPath(domainId);
        }
        else {
            System.out.println("getDocType error.....................");
        }
        method.releaseConnection();

        return (type);
    }

    /**
     * Looks up a document type by name, and also reads its attribute rows into the type's
     * attribute list.
     */
    public DocumentClass getDocTypeByName(String domainId, String docTypeName)
            throws Exception {

        DocumentClass type = null;
        NameValuePair[] pairs = new NameValuePair[4];
        int index = 0;
        pairs[index++] = new NameValuePair("action", "DESKTOP_REQUEST");
        pairs[index++] = new NameValuePair("subaction", "get_doctype_by_name");
        pairs[index++] = new NameValuePair("typename", docTypeName);
        pairs[index++] = new NameValuePair("domainid", domainId);

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(pairs);

        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String response = method.getResponseBodyAsString();

            String typeId = extractValue("$DOCTYPEID", response);
            // Integer.parseInt throws NumberFormatException when $DOCTYPEID is absent or not
            // numeric, so an unknown name ends in an exception rather than null, and
            // releaseConnection is not reached.
            int docTypeId = Integer.parseInt(typeId);

            type = new DocumentClass();
            type.setClassId(docTypeId);
            type.setName(docTypeName);
            type.setPath(domainId);

            // Without $SIZE no attribute list is set at all, and the type keeps whatever
            // attributes DocumentClass starts with.
            String value = extractValue("$SIZE", response);
            int size = 0;
            if (value != null) {
                size = Integer.parseInt(value);
                int id = 0;
                String name = null;
                int otId = 0;
                int orderNum = 0;
                List list = new LinkedList();

                // Rows are read by index until $SIZE is reached or a row lacks its id, otId or
                // order tag. For example, with $SIZE 3 and only rows 0 and 1 having $DOCTYPESOTID,
                // the list gets two PageResults. A missing name does not stop the loop and gives a
                // null name; a non-numeric value throws.
                for (int i = 0; i < size; i++) {
                    value = extractValue("$DOCTYPESID" + i, response);
                    if (value == null) {
                        break;
                    }
                    id = Integer.parseInt(value);
                    name = extractValue("$DOCTYPESNAME" + i, response);
                    value = extractValue("$DOCTYPESOTID" + i, response);
                    if (value == null) {
                        break;
                    }
                    otId = Integer.parseInt(value);
                    value = extractValue("$DOCTYPESORDERNUM" + i, response);
                    if (value == null) {
                        break;
                    }
                    orderNum = Integer.parseInt(value);
                    list.add(new PageResult(id, name, otId, orderNum));
                }
                // The list is set even when it is empty, as with $SIZE 0.
                type.setAttributes(list);
            }
        }
        else {
            System.out.println("getDocType error.....................");
        }
        method.releaseConnection();

        return (type);
    }

    /**
     * Lists the document types visible to the importer's user in its domain. Returns an empty
     * Vector for a null config and on a non-200 status.
     */
    public Vector getDocTypes(FtpConfig docImporter)
            throws Exception {

        Vector result = new Vector();
        String domainId = null;
        int typeId = 0;
        String sessionId = null;
        if (docImporter == null) {
            return result;
        }
        NameValuePair[] pairs = new NameValuePair[4];
        int index = 0;
        pairs[index++] = new NameValuePair("action", "DESKTOP_REQUEST");
        pairs[index++] = new NameValuePair("subaction", "getdoctypes");
        // domainId first carries the user id for the userid pair, then is reassigned to the domain
        // id for the domainid pair.
        domainId = docImporter.getUserId();
        pairs[index++] = new NameValuePair("userid", domainId);
        domainId = docImporter.getDomainId();
        pairs[index++] = new NameValuePair("domainid", domainId);

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(pairs);
        client.executeMethod(method);

        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String response = method.getResponseBodyAsString();
            String value = null;
            String strTypeId = null;
            String strTypeName = null;
            DocumentClass type = null;
            int size = 0;
            // A missing $TYPESIZE leaves size at 0, so the result stays empty; a non-numeric value
            // throws.
            value = extractValue("$TYPESIZE", response);
            if (value != null) {
                size = Integer.parseInt(value);
            }

            // Stops at the first index without $DOCTYPEID. Entries hold only id and name; no path
            // is set.
            for (int i = 0; i < size; i++) {
                strTypeId = extractValue("$DOCTYPEID" + i, response);
                if (strTypeId == null) {
                    break;
                }
                typeId = Integer.parseInt(strTypeId);
                strTypeName = extractValue("$DOCTYPENAME" + i,
                                           response);
                type = new DocumentClass();
                type.setClassId(typeId);
                type.setName(strTypeName);

                result.add(type);
            }
        }
        else {
            // On failure only the server name is printed, and the empty Vector is returned.
            System.out.println("getDocType:SessionID:" +
                               docImporter.getServerName());
        }
        method.releaseConnection();

        return (result);
    }

    /**
     * Reads the detail rows of a document type. Returns null on a non-200 status, and an empty
     * list when $DETAILSIZE is missing.
     */
    public List getDocTypeDetails(int docTypeId)
            throws Exception {

        List result = null;
        // Three pairs only; this request carries no user or domain id.
        NameValuePair[] pairs = new NameValuePair[3];
        int index = 0;
        pairs[index++] = new NameValuePair("action", "DESKTOP_REQUEST");
        pairs[index++] = new NameValuePair("subaction", "getdoctypedetails");
        pairs[index++] = new NameValuePair("doctypeid",
                                           Integer.toString(docTypeId));

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(pairs);

        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String response = method.getResponseBodyAsString();
            String value = null;
            PageResult pr = null;
            int size = 0;
            int detailsId = 0;
            int otId = 0;
            int orderNum = 0;
            String typeDetailName = null;

            value = extractValue("$DETAILSIZE", response);
            result = new LinkedList();
            if (value != null) {
                size = Integer.parseInt(value);
            }

            // No row stops early on a missing tag. Each id, otId and order value goes straight to
            // Integer.parseInt, so a reply with fewer rows than $DETAILSIZE throws
            // NumberFormatException.
            for (int i = 0; i < size; i++) {
                detailsId = Integer.parseInt(extractValue(
                        "$DETAILSID" + i, response));
                typeDetailName = extractValue("$TYPEDETAILNAME" + i,
                                              response);
                otId = Integer.parseInt(extractValue(
                        "$TYPEDETAILOTID" + i, response));
                orderNum = Integer.parseInt(extractValue(
                        "$TYPEDETAILORDER" + i, response));
                // The PageResult carries the document type id in its id slot; the detail row's own
                // id is stored through setOffset.
                pr = new PageResult(docTypeId, typeDetailName, otId,
                                    orderNum);
                pr.setOffset(detailsId);
                result.add(pr);
            }
        }
        else {
            System.out.println("getDocTypeDetails error.");
        }
        method.releaseConnection();

        return (result);
    }

    /**
     * Sends the same getdoctypedetails request as getDocTypeDetails but returns only the detail
     * names, or an empty Vector on a non-200 status. type must be non-null, because its class id
     * is read before any request is made.
     */
    public Vector getDocTypeDetailNames(DocumentClass type)
            throws Exception {

        Vector result = new Vector();
        NameValuePair[] pairs = new NameValuePair[3];
        int index = 0;
        pairs[index++] = new NameValuePair("action", "DESKTOP_REQUEST");
        pairs[index++] = new NameValuePair("subaction", "getdoctypedetails");
        pairs[index++] = new NameValuePair("doctypeid", Integer.toString(type.
                getClassId()));

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(pairs);

        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String response = method.getResponseBodyAsString();
            String value = null;
            String typeDetailName = null;
            int size = 0;

            value = extractValue("$DETAILSIZE", response);
            if (value != null) {
                size = Integer.parseInt(value);
            }

            // Iterates $DETAILSIZE times without stopping on missing tags, so an absent name is
            // added as null.
            for (int i = 0; i < size; i++) {
                typeDetailName = extractValue("$TYPEDETAILNAME" +
                                              i,
                                              response);
                // The otId and order values are read and overwritten without being used.
                // Only the name reaches the result.
                value = extractValue("$TYPEDETAILOTID" + i,
                                    response);
                value = extractValue("$TYPEDETAILORDER" + i, response);
                result.add(typeDetailName);
            }
        }
        else {
            System.out.println("getDocTypeDetails error.");
        }
        method.releaseConnection();

        return (result);
    }

    /**
     * Serialises every tag lookup of this class on the class lock and delegates to
     * DirMonClient.extractValue. The callers here treat a null return as a missing tag.
     */
    private static synchronized String extractValue(String name, String html) {
        return DirMonClient.extractValue(name, html);
    }

    /**
     * Resolves a resource id in a domain to its $PATH value. Returns null when the status is not
     * 200 or the tag is absent.
     */
    public String getResourcePath(int resId, String domainId) throws Exception {
        String path = null;

        NameValuePair[] pairs = new NameValuePair[4];
        int index = 0;
        pairs[index++] = new NameValuePair("action", "DESKTOP_REQUEST");
        pairs[index++] = new NameValuePair("subaction", "getrespath");
        pairs[index++] = new NameValuePair("resid", "" + resId);
        pairs[index++] = new NameValuePair("domainid", domainId);

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(pairs);

        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String response = method.getResponseBodyAsString();
            path = extractValue("$PATH", response);
        }
        else {
            System.out.println("error get res path");
        }
        method.releaseConnection();

        return (path);
    }

    /**
     * The domain comes from the static AdvClientMain.loginConfig. If that field is null, this
     * method throws NullPointerException, where the sibling methods return early.
     */
    public List getMetadataOptions(int detailsId) throws Exception {

        // Stays null on a non-200 status, so callers must tell null apart from an empty list.
        List result = null;
        // The domain is read at call time, so a later change to loginConfig affects later calls.
        String domainId = AdvClientMain.loginConfig.getDomainId();
        NameValuePair[] pairs = new NameValuePair[4];
        int index = 0;
        pairs[index++] = new NameValuePair("action", "DESKTOP_REQUEST");
        pairs[index++] = new NameValuePair("subaction", "getmetadataoptions");
        pairs[index++] = new NameValuePair("detailsId", Integer.toString(detailsId));
        pairs[index++] = new NameValuePair("domainid", domainId);

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(pairs);

        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String response = method.getResponseBodyAsString();
            String value = null;
            int size = 0;

            value = extractValue("$SIZE", response);
            result = new LinkedList();
            if (value != null) {
                size = Integer.parseInt(value);
            }
            // Each $OPTION value is added as read, so a missing tag puts a null into the list. For
            // example, $SIZE 2 with only $OPTION0 present gives one value followed by a null.
            for (int i = 0; i < size; i++) {
                value = extractValue("$OPTION"+i, response);
                result.add(value);
            }
        }
        else {
            System.out.println("getDocTypeDetails error.");
        }
        method.releaseConnection();

        return (result);
    }

    // Process a workflow template with the given treatment
    public String processTemplate(int templateId,
                                  String treatment) throws Exception {
        // Returns the server's $RESULT text for the template and treatment. Returns null when no
        // login config is set, on a non-200 status, or when the tag is absent.
        String result = null;

        FtpConfig docImporter = AdvClientMain.loginConfig;
        if (docImporter == null) {
            return result;
        }
        // Six pairs fill the array exactly: action, subaction, user, domain, template id and
        // treatment.
        NameValuePair[] pairs = new NameValuePair[6];
        int index = 0;
        pairs[index++] = new NameValuePair("action", "DESKTOP_REQUEST");
        pairs[index++] = new NameValuePair("subaction", "process_template");

        String str = docImporter.getUserId();
        pairs[index++] = new NameValuePair("userid", str);
        str = docImporter.getDomainId();
        pairs[index++] = new NameValuePair("domainid", str);

        pairs[index++] = new NameValuePair("templateid",
                                           String.valueOf(templateId));
        pairs[index++] = new NameValuePair("treatment", treatment);

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(pairs);

        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String response = method.getResponseBodyAsString();
            result = extractValue("$RESULT", response);
        }
        else {
            System.out.println("processWorkflowTemplate:treatment:" + treatment +
                               "   templateId:" +
                               templateId);
        }
        method.releaseConnection();

        return (result);
    }

    /**
     * Catches any exception from fetchGroupList, prints its stack trace and returns null. With no
     * login config it returns the empty list that fetchGroupList gives instead.
     */
    public List getGroupList() {
        List groups = null;
        try {
            groups = fetchGroupList(AdvClientMain.loginConfig);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Lists the groups for the importer's user and domain. Returns an empty list for a null config
     * or on a non-200 status.
     */
    public List fetchGroupList(FtpConfig docImporter) throws Exception {
        List result = new LinkedList();
        String domainId = null;
        String sessionId = null;
        if (docImporter == null) {
            return result;
        }
        NameValuePair[] pairs = new NameValuePair[4];
        int index = 0;
        pairs[index++] = new NameValuePair("action", "DESKTOP_REQUEST");
        pairs[index++] = new NameValuePair("subaction", "get_group_list");
        domainId = docImporter.getUserId();
        pairs[index++] = new NameValuePair("userid", domainId);
        domainId = docImporter.getDomainId();
        pairs[index++] = new NameValuePair("domainid", domainId);

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(pairs);
        client.executeMethod(method);

        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String response = method.getResponseBodyAsString();
            String value = null;
            String strGroupId = null;
            String strGroupName = null;
            String strGroupDesc = null;
            String strGroupDefault = null;
            int size = 0;
            value = extractValue("$LISTSIZE", response);
            // A non-numeric $LISTSIZE is ignored and leaves size at 0, so the list stays empty
            // instead of throwing.
            try {
                if (value != null) {
                    size = Integer.parseInt(value);
                }
            }
            catch (Exception ex) {
            }

            // Missing row tags give null fields rather than ending the loop. The $GROUPDEFAULT
            // text goes into the entry's extra slot without being parsed.
            for (int i = 0; i < size; i++) {
                strGroupId = extractValue("$GROUPID" + i, response);
                strGroupName = extractValue("$GROUPNAME" + i,
                                            response);
                strGroupDesc = extractValue("$GROUPDESC" + i,
                                            response);
                strGroupDefault = extractValue("$GROUPDEFAULT" +
                        i, response);

                CodeEntry group = new CodeEntry(strGroupId, strGroupName,
                        strGroupDesc);
                group.setExtra(strGroupDefault);
                result.add(group);
            }
        }
        else {
            System.out.println("getGroupList:SessionID:" +
                               docImporter.getServerName());
        }
        method.releaseConnection();

        return (result);
    }

    /**
     * Searches users in the login domain using the values held in searchOptions, which must be
     * non-null. Returns an empty list with no login config or on a non-200 status.
     */
    public List getUserList(OperatorUser searchOptions) throws Exception {
        List result = new LinkedList();
        String sessionId = null;

        FtpConfig docImporter = AdvClientMain.loginConfig;
        if (docImporter == null) {
            return result;
        }

        // Ten pairs fill the array exactly.
        NameValuePair[] pairs = new NameValuePair[10];
        int index = 0;
        pairs[index++] = new NameValuePair("action", "DESKTOP_REQUEST");
        pairs[index++] = new NameValuePair("subaction", "get_user_list");
        pairs[index++] = new NameValuePair("domainid", docImporter.getDomainId());
        pairs[index++] = new NameValuePair("login_id", searchOptions.getLoginName());
        // Only the first and last names are URL-encoded as UTF-8 before being added, and
        // URLEncoder.encode throws NullPointerException if either is null. The other fields are
        // added as they are.
        pairs[index++] = new NameValuePair("first_name", URLEncoder.encode(searchOptions.getFirstName(), "UTF-8"));
        pairs[index++] = new NameValuePair("last_name", URLEncoder.encode(searchOptions.getLastName(), "UTF-8"));
        pairs[index++] = new NameValuePair("email", searchOptions.getDepartment());
        pairs[index++] = new NameValuePair("phone", searchOptions.getEmailAddress());
        pairs[index++] = new NameValuePair("fax", searchOptions.getMiddleInitial());
        pairs[index++] = new NameValuePair("group_id", searchOptions.getMobile());

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(pairs);
        client.executeMethod(method);

        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String response = method.getResponseBodyAsString();
            String value = null;
            String strUserId = null;
            String loginId = null;
            String firstName = null;
            String lastName = null;
            int size = 0;
            value = extractValue("$LISTSIZE", response);
            // As in fetchGroupList, an unparsable $LISTSIZE yields an empty result.
            try {
                if (value != null) {
                    size = Integer.parseInt(value);
                }
            }
            catch (Exception ex) {
            }

            // Each row becomes an OperatorUser with id, login, first and last name; absent tags
            // leave those fields null.
            for (int i = 0; i < size; i++) {
                strUserId = extractValue("$USERID" + i, response);
                loginId = extractValue("$LOGINID" + i, response);
                firstName = extractValue("$FIRSTNAME" + i, response);
                lastName = extractValue("$LASTNAME" + i, response);
                OperatorUser resource = new OperatorUser();
                resource.setOperatorId(strUserId);
                resource.setLoginName(loginId);
                resource.setFirstName(firstName);
                resource.setLastName(lastName);
                result.add(resource);
            }
        }
        else {
            System.out.println("getUserList:SessionID:" +
                               docImporter.getServerName());
        }
        method.releaseConnection();

        return (result);
    }

    /**
     * Reads the profile of one user and the domains the user belongs to. The request sends no
     * domain id, and the login id passed in becomes the profile's title. Returns null on a non-200
     * status.
     */
    public UserInfo getUserProfile(String loginId) throws Exception {
        UserInfo profile = null;

        NameValuePair[] pairs = new NameValuePair[3];
        int index = 0;
        
        pairs[index++] = new NameValuePair("action", "DESKTOP_REQUEST");
        pairs[index++] = new NameValuePair("subaction", "get_userprofile");
        pairs[index++] = new NameValuePair("userid", loginId);

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(pairs);

        client.executeMethod(method);

        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String response = method.getResponseBodyAsString();
            String temp = null;
            // The profile is created before any tag is checked, so absent tags leave its string
            // fields null.
            profile = new UserInfo();
            profile.setTitle(loginId);

            temp = extractValue("$LOGINID", response);
            profile.setFullName(temp);
            temp = extractValue("$FIRSTNAME", response);
            profile.setCompany(temp);
            temp = extractValue("$LASTNAME", response);
            profile.setCity(temp);
            temp = extractValue("$EMAIL", response);
            profile.setEmail(temp);
            temp = extractValue("$USERTYPE", response);
            profile.setLoginName(temp);
            temp = extractValue("$CREATEDATE", response);
            // Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form. A missing
            // $CREATEDATE or any other format throws IllegalArgumentException, which ends the
            // call.
            profile.setCreatedDate(Timestamp.valueOf(temp));
            temp = extractValue("$EXPIREDDATE", response);
            profile.setShortCode(temp);
            temp = extractValue("$COMPANY", response);
            profile.setGroupName(temp);
            temp = extractValue("$POSITION", response);
            profile.setNickname(temp);
            temp = extractValue("$ADDRESS", response);
            profile.setDepartment(temp);
            temp = extractValue("$CITY", response);
            profile.setJobTitle(temp);
            temp = extractValue("$STATE", response);
            profile.setAltEmail(temp);
            temp = extractValue("$POSTCODE", response);
            profile.setOfficePhone(temp);
            temp = extractValue("$COUNTRY", response);
            profile.setFax(temp);
            temp = extractValue("$TELEPHONE", response);
            profile.setPhotoPath(temp);
            temp = extractValue("$FAX", response);
            profile.setAddress(temp);
            temp = extractValue("$WORKINGFOLDER", response);
            profile.setMemo(temp);
            temp = extractValue("$SESSIONTIMEOUT", response);
            profile.setMaxRetriesText(temp);

            temp = extractValue("$DEFAULTDOMAINID", response);
            profile.setLocation(temp);
            temp = extractValue("$DEFAULTDOMAINNAME", response);
            profile.setState(temp);
            temp = extractValue("$ADDOMAINID", response);
            profile.setExtension(temp);
            temp = extractValue("$ADDOMAINNAME", response);
            profile.setCountry(temp);
            int size = 0;
            temp = extractValue("$LISTSIZE", response);
            // A bad $LISTSIZE leaves size at 0, so the profile gets an empty domain list.
            try {
                if (temp != null) {
                    size = Integer.parseInt(temp);
                }
            }
            catch (Exception ex) {
            }

            String strGroupId = null;
            String strGroupName = null;
            List resources = new LinkedList();
            // Each domain row becomes a FileResource of id and name; the list is set on the
            // profile even when empty.
            for (int i = 0; i < size; i++) {
                strGroupId = extractValue("$DOMAINID" + i, response);
                strGroupName = extractValue("$DOMAINNAME" + i,
                                            response);
                FileResource resource = new FileResource(strGroupId,
                        strGroupName);
                resources.add(resource);
            }
            profile.setGroups(resources);
        }
        else {
            System.out.println("getUserProfile:userId:" + loginId);
        }
        method.releaseConnection();

        return (profile);
    }

    /**
     * Lists workflow templates for the login user and domain. Returns an empty list with no login
     * config or on a non-200 status.
     */
    public List getTemplateList() throws Exception {
        List result = new LinkedList();
        String sessionId = null;

        FtpConfig docImporter = AdvClientMain.loginConfig;
        if (docImporter == null) {
            return result;
        }

        NameValuePair[] pairs = new NameValuePair[4];
        int index = 0;
        pairs[index++] = new NameValuePair("action", "DESKTOP_REQUEST");
        pairs[index++] = new NameValuePair("subaction", "get_template_list");
        pairs[index++] = new NameValuePair("userid", docImporter.getUserId());
        pairs[index++] = new NameValuePair("domainid", docImporter.getDomainId());

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(pairs);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String response = method.getResponseBodyAsString();
            String value = null;
            String templateId = null;
            String templateName = null;
            String ownerName = null;
            String version = null;
            String active = null;
            String suspend = null;
            String validity = null;
            int size = 0;
            value = extractValue("$LISTSIZE", response);
            try {
                if (value != null) {
                    size = Integer.parseInt(value);
                }
            }
            catch (Exception ex) {
            }
            // Numeric fields are parsed strictly, so a missing or malformed $TEMPLATEID, $VERSION
            // or $VALIDITY throws. Boolean.valueOf is lenient: only "true" in any case gives true,
            // so "TRUE" reads as true while "yes" or a missing tag reads as false.
            for (int i = 0; i < size; i++) {
                templateId = extractValue("$TEMPLATEID" + i,
                                          response);
                templateName = extractValue("$TEMPLATENAME" + i,
                                            response);
                ownerName = extractValue("$OWNERNAME" + i, response);
                version = extractValue("$VERSION" + i, response);
                active = extractValue("$ACTIVE" + i, response);
                suspend = extractValue("$SUSPEND" + i, response);
                validity = extractValue("$VALIDITY" + i, response);
                WorkflowDefinition template = new WorkflowDefinition();
                template.setTemplateId(Integer.parseInt(templateId));
                template.setName(templateName);
                template.setOwnerId(ownerName);
                template.setVersion(Float.valueOf(version).floatValue());
                template.setActive(Boolean.valueOf(active).booleanValue());
                template.setSuspend(Boolean.valueOf(suspend).booleanValue());
                template.setValidated(Integer.parseInt(validity));

                result.add(template);
            }
        }
        else {
            System.out.println("getTemplateList:SessionID:" +
                               docImporter.getServerName());
        }
        method.releaseConnection();

        return (result);
    }

    /**
     * Returns the $SUMMARY text for one template. Returns null with no login config, on a non-200
     * status, or when the tag is missing.
     */
    public String getTemplateSummary(int templateId) throws Exception {
        String summary = null;

        FtpConfig docImporter = AdvClientMain.loginConfig;
        if (docImporter == null) {
            return summary;
        }

        NameValuePair[] pairs = new NameValuePair[5];
        int index = 0;
        pairs[index++] = new NameValuePair("action", "DESKTOP_REQUEST");
        pairs[index++] = new NameValuePair("subaction", "get_template_summary");
        pairs[index++] = new NameValuePair("userid", docImporter.getUserId());
        pairs[index++] = new NameValuePair("domainid", docImporter.getDomainId());
        pairs[index++] = new NameValuePair("templateid",
                                           String.valueOf(templateId));

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(pairs);

        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String response = method.getResponseBodyAsString();
            summary = extractValue("$SUMMARY", response);
        }
        else {
            System.out.println("getTemplateSummary: templateId:" + templateId);
        }
        method.releaseConnection();

        return (summary);
    }

    /**
     * Asks the server whether the named folder generator class passes its check. Returns false on
     * a non-200 status.
     */
    public boolean isFolderGeneratorValid(String className) throws Exception {
        boolean validation = false;
        NameValuePair[] pairs = new NameValuePair[3];
        int index = 0;
        pairs[index++] = new NameValuePair("action", "DESKTOP_REQUEST");
        pairs[index++] = new NameValuePair("subaction",
                                           "validate_folder_generator");
        pairs[index++] = new NameValuePair("className", className);

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(pairs);

        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String response = method.getResponseBodyAsString();
            String str = extractValue("$VALIDITY", response);
            // Boolean.valueOf(String) gives false for null or any text other than "true" ignoring
            // case, so a missing $VALIDITY tag means false; the Boolean then unboxes into the
            // primitive.
            validation = Boolean.valueOf(str);
        }
        else {
            System.out.println("isFolderGeneratorValid: className:" +
                               className);
        }
        method.releaseConnection();

        return (validation);
    }
    
    /**
     * Fetches watermark names and titles. Unlike the other calls it sends the DIRMON_REQUEST
     * action, with no user or domain. Returns null and prints nothing on a non-200 status.
     */
    public List getWatermarkList() throws Exception {
        List result= null;
        String value = null;
        String strName = null;
        String strTitle = null;

        NameValuePair[] pairs = new NameValuePair[2];
        int index = 0;
        pairs[index++] = new NameValuePair("action", "DIRMON_REQUEST");
        pairs[index++] = new NameValuePair("subaction", "getwatermarklist");

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(pairs);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String response = method.getResponseBodyAsString();

            // Without $COUNT the list is empty; a non-numeric count throws before
            // releaseConnection.
            value = extractValue("$COUNT", response);
            int count = 0;
            if (value != null) {
                count = Integer.parseInt(value);
            }
            result = new LinkedList();
            WatermarkEntry resource = null;
            // Each row pairs the $NAME value as first with the $TITLE value as second; missing
            // tags give nulls.
            for (int i = 0; i < count; i++) {
                strName = extractValue("$NAME" + i, response);
                strTitle = extractValue("$TITLE" + i, response);
                resource = new WatermarkEntry();
                resource.setFirst(strName);
                resource.setSecond(strTitle);
                result.add(resource);
            }
        }
        method.releaseConnection();

        return(result);
    }    
}
