/*
 * Sends the client's server requests as HTTP POSTs of form parameters and reads values back out of
 * the reply body. Each request method builds a fixed-size array of name/value pairs headed by an
 * action and a subaction, takes the caller's userid and domainid from the shared
 * AdvClientMain.loginConfig, posts it through a PostMethod from ServerConnection, and checks for
 * status 200. Values come out of the body through extractValue, which returns the text between two
 * delimiters that follow a tag. login must succeed first, because it is the method that fills
 * loginConfig for the requests after it. The listing methods also read and write paging and count
 * fields in GuiState.
 */
package asi.advclt.propertyimport.gui;

import asi.advclt.TableRow;
import asi.advclt.docimp.Delimiters;
import asi.advclt.docimp.FtpConfig;
import asi.edms.data.FileRecord;
import asi.edms.data.ResourceInfo;

import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * One shared instance is reached through getInstance. Each request creates its own HttpClient and
 * PostMethod, so no per-request state is kept in fields.
 */
public class DirMonClient
{
    /**
     * Created on the first getInstance call and returned by each later call.
     */
    private static DirMonClient instance = null;
    /**
     * Monitor used only around the construction in getInstance.
     */
    private static String lock = "block";

    /**
     * Private, so instances come only from getInstance.
     */
    private DirMonClient()
    {
    }

    public static DirMonClient getInstance()
    {
        // Returns the shared instance and creates it on first use.
        if (instance == null)
        {
            synchronized (lock)
            {
                instance = new DirMonClient();
            }
        }
        return instance;
    }

    public int getResId(int targetResId, String remoteName, String targetName) throws Exception
    {
        // Asks for the resource id of targetName under targetResId, optionally inside the folder
        // remoteName. A reply without $RESID, or with a blank value, gives 0, and any status other
        // than 200 throws.
        int result = 0;
        // loginConfig must already be set by login; if it is null, the getUserId call below throws
        // NullPointerException.
        FtpConfig config = AdvClientMain.loginConfig;

        NameValuePair[] dataBody = new NameValuePair[7];
        dataBody[0] = new NameValuePair("action", "DIRMON_REQUEST");
        dataBody[1] = new NameValuePair("subaction", "getresid");
        dataBody[2] = new NameValuePair("userid", config.getUserId());
        dataBody[3] = new NameValuePair("domainid", config.getDomainId());
        dataBody[4] = new NameValuePair("targetid", targetResId+"");
        dataBody[5] = new NameValuePair("filename", targetName);

        // With no folder, slot 6 still gets a pair named unused with an empty value, so the fixed
        // seven-slot array has no null entry and no foldername parameter is sent.
        if (remoteName != null)
        {
            dataBody[6] = new NameValuePair("foldername", remoteName);
        }
        else
        {
            dataBody[6] = new NameValuePair("unused", "");
        }

        // A new HttpClient is made for each request, while the PostMethod with its target comes
        // from ServerConnection.
        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK)
        {
            // Example: a body holding $RESID, the verticalTab delimiter, 57 and the formFeed
            // delimiter gives tmp "57" and result 57. A non-numeric value makes parseInt throw
            // NumberFormatException out of this method.
            String tmp = extractValue("$RESID", method.getResponseBodyAsString());
            if (tmp != null)
            {
                result = Integer.parseInt(tmp);
            }
            // Released after the body has been read into a String, because getResponseBodyAsString
            // reads from the open connection.
            method.releaseConnection();
        }
        else
        {
            throw new Exception("Failed to connect to server.");
        }
        return result;
    }

    /**
     *
     * @param targetResId int
     * @param remoteName String
     * @param targetName String
     * @return long
     * @throws Exception
     */
    public long getResTime(int targetResId, String remoteName, String targetName) throws Exception
    {
        // Same request as getResId with subaction getrestime. The $TIME value is parsed as a long,
        // so values beyond the int range are kept, and 0 means the tag was absent or blank.
        long result = 0;
        FtpConfig config = AdvClientMain.loginConfig;

        NameValuePair[] dataBody = new NameValuePair[7];
        dataBody[0] = new NameValuePair("action", "DIRMON_REQUEST");
        dataBody[1] = new NameValuePair("subaction", "getrestime");
        dataBody[2] = new NameValuePair("userid", config.getUserId());
        dataBody[3] = new NameValuePair("domainid", config.getDomainId());
        dataBody[4] = new NameValuePair("targetid", targetResId+"");
        dataBody[5] = new NameValuePair("filename", targetName);

        if (remoteName != null)
        {
            dataBody[6] = new NameValuePair("foldername", remoteName);
        }
        else
        {
            dataBody[6] = new NameValuePair("unused", "");
        }

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK)
        {
            String tmp = extractValue("$TIME", method.getResponseBodyAsString());
            if (tmp != null)
            {
                result = Long.parseLong(tmp);
            }
            method.releaseConnection();
        }
        else
        {
            throw new Exception("Failed to connect to server.");
        }
        return result;
    }

    public int getResIdByPath(String path) throws Exception
    {
        // Looks the resource up by one path string instead of a parent id plus a name, so only
        // five parameters are sent and no placeholder slot is needed.
        int result = 0;
        FtpConfig config = AdvClientMain.loginConfig;

        NameValuePair[] dataBody = new NameValuePair[5];
        dataBody[0] = new NameValuePair("action", "DIRMON_REQUEST");
        dataBody[1] = new NameValuePair("subaction", "getresidbypath");
        dataBody[2] = new NameValuePair("userid", config.getUserId());
        dataBody[3] = new NameValuePair("domainid", config.getDomainId());
        dataBody[4] = new NameValuePair("path", path);

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK)
        {
            String tmp = extractValue("$RESID", method.getResponseBodyAsString());
            if (tmp != null)
            {
                result = Integer.parseInt(tmp);
            }
            method.releaseConnection();
        }
        else
        {
            throw new Exception("Failed to connect to server.");
        }
        return result;
    }

    /**
     * Registers a file already placed by FTP. The OCR flag is sent as the text "true" or "false".
     * Returns the $FTPID value, or 0 if it is absent.
     */
    public int uploadFtpFile(String targetName, int targetResId, String fullName, String targetPath, long fileTime, int model, int docType, boolean isOCR, String overview) throws Exception
    {
        // Sends thirteen parameters, with the numbers and the flag as decimal or boolean text, so
        // a model of 3 goes as "3". When overview or targetPath is null, its slot gets the
        // placeholder name unused1 or unused2 with an empty value, so the real parameter name is
        // not sent.
        int result = 0;
        FtpConfig config = AdvClientMain.loginConfig;

        NameValuePair[] dataBody = new NameValuePair[13];
        dataBody[0] = new NameValuePair("action", "UPLOAD_REQUEST");
        dataBody[1] = new NameValuePair("subaction", "ftpfile");
        dataBody[2] = new NameValuePair("userid", config.getUserId());
        dataBody[3] = new NameValuePair("domainid", config.getDomainId());
        dataBody[4] = new NameValuePair("targetresid", targetResId+"");
        dataBody[5] = new NameValuePair("filename", fullName);
        dataBody[6] = new NameValuePair("ftpname", targetName);
        dataBody[7] = new NameValuePair("filetime", fileTime+"");
        dataBody[8] = new NameValuePair("model", model+"");
        dataBody[9] = new NameValuePair("doctype", docType+"");
        dataBody[10] = new NameValuePair("ocrflag", isOCR+"");
        if (overview != null)
        {
            dataBody[11] = new NameValuePair("overview", overview);
        }
        else
        {
            dataBody[11] = new NameValuePair("unused1", "");
        }
        if (targetPath != null)
        {
            dataBody[12] = new NameValuePair("foldername", targetPath);
        }
        else
        {
            dataBody[12] = new NameValuePair("unused2", "");
        }

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK)
        {
            String tmp = extractValue("$FTPID", method.getResponseBodyAsString());
            if (tmp != null)
            {
                result = Integer.parseInt(tmp);
            }
            method.releaseConnection();
        }
        else
        {
            throw new Exception("Failed to connect to server.");
        }
        return result;
    }

    /**
     * Variant that takes the document type and metadata from the table row in place of docType.
     * It needs a non-null entry.
     */
    public int uploadFtpFile(String targetName, int targetResId, String fullName, String targetPath, long fileTime, TableRow entry, int model, boolean isOCR, String overview) throws Exception
    {
        // Differs from the other overload only in the parameters it builds: doctype comes from
        // entry.getId() and an extra metadata parameter comes from entry.getValue(), which gives
        // fourteen slots. The placeholders for a null overview or targetPath work the same way.
        int result = 0;
        FtpConfig config = AdvClientMain.loginConfig;

        NameValuePair[] dataBody = new NameValuePair[14];
        dataBody[0] = new NameValuePair("action", "UPLOAD_REQUEST");
        dataBody[1] = new NameValuePair("subaction", "ftpfile");
        dataBody[2] = new NameValuePair("userid", config.getUserId());
        dataBody[3] = new NameValuePair("domainid", config.getDomainId());
        dataBody[4] = new NameValuePair("targetresid", targetResId+"");
        dataBody[5] = new NameValuePair("filename", fullName);
        dataBody[6] = new NameValuePair("ftpname", targetName);
        dataBody[7] = new NameValuePair("filetime", fileTime+"");
        dataBody[8] = new NameValuePair("doctype", entry.getId()+"");
        dataBody[9] = new NameValuePair("metadata", entry.getValue());
        dataBody[10] = new NameValuePair("model", model+"");
        dataBody[11] = new NameValuePair("ocrflag", isOCR+"");
        if (overview != null)
        {
            dataBody[12] = new NameValuePair("overview", overview);
        }
        else
        {
            dataBody[12] = new NameValuePair("unused1", "");
        }
        if (targetPath != null)
        {
            dataBody[13] = new NameValuePair("foldername", targetPath);
        }
        else
        {
            dataBody[13] = new NameValuePair("unused2", "");
        }

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK)
        {
            String tmp = extractValue("$FTPID", method.getResponseBodyAsString());
            if (tmp != null)
            {
                result = Integer.parseInt(tmp);
            }
            method.releaseConnection();
        }
        else
        {
            throw new Exception("Failed to connect to server.");
        }
        return result;
    }

    public long getDownloadFileSize(String resType, int resId, StringBuffer file) throws Exception
    {
        // Returns the size from $FILESIZE and passes the download name back through the caller's
        // StringBuffer. The name is appended, not assigned, so a buffer that already holds text
        // ends up holding both.
        FtpConfig config = AdvClientMain.loginConfig;
        long fileSize = 0;
        String fullName = null;

        NameValuePair[] dataBody = new NameValuePair[6];
        dataBody[0] = new NameValuePair("action", "DOWNLOAD_REQUEST");
        dataBody[1] = new NameValuePair("subaction", "getdownloadname");
        dataBody[2] = new NameValuePair("userid", config.getUserId());
        dataBody[3] = new NameValuePair("domainid", config.getDomainId());
        dataBody[4] = new NameValuePair("resid", resId+"");
        dataBody[5] = new NameValuePair("restype", resType);

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK)
        {
            String result = method.getResponseBodyAsString();
            // extractValue gives null for a missing or blank name, and StringBuffer.append of a
            // null String adds the four characters null.
            file.append(extractValue("$FILENAME", result));
            String tmp = extractValue("$FILESIZE", result);
            if (tmp != null)
            {
                // A missing $FILESIZE leaves the size at 0. A non-numeric value throws out of this
                // method.
                fileSize = Long.parseLong(tmp);
            }
            System.out.println("1. donwload zip file name: " + file);
            method.releaseConnection();
        }
        else
        {
            throw new Exception("Failed to connect to server.");
        }
        return fileSize;
    }

    /**
     * 发送邮件添加邮件信息
     * @param from String
     * @param password String
     * @return boolean
     * @throws Exception
     */
    public boolean saveEmailInfo(String from, String password) throws Exception
    {
        // Sends the given address and password to the server. The reply body is not read, so true
        // only means the server answered 200, and any other status throws instead of returning
        // false.
        FtpConfig config = AdvClientMain.loginConfig;
        boolean result = false;

        NameValuePair[] dataBody = new NameValuePair[6];
        dataBody[0] = new NameValuePair("action", "DIRMON_REQUEST");
        dataBody[1] = new NameValuePair("subaction", "saveemailinfo");
        dataBody[2] = new NameValuePair("userid", config.getUserId());
        dataBody[3] = new NameValuePair("domainid", config.getDomainId());
        dataBody[4] = new NameValuePair("emailaddress", from);
        dataBody[5] = new NameValuePair("password", password);

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK)
        {
            result = true;
            method.releaseConnection();
        }
        else
        {
            throw new Exception("Failed to connect to server.");
        }
        return result;
    }

    /**
     * Logs in and, on HTTP 200, replaces the shared AdvClientMain.loginConfig with a fresh
     * FtpConfig built from the response. Every other request takes its userid and domainid from
     * this object, so they depend on login having succeeded first.
     */
    public boolean login(String userId,
        String password, String activeDirPwd, String server) throws Exception
    {
        // Unlike the other requests, this one takes the user id from the argument, because
        // loginConfig for this session is built only from this reply.
        boolean result = false;
        FtpConfig config;

        NameValuePair[] dataBody = new NameValuePair[7];
        dataBody[0] = new NameValuePair("action", "DIRMON_REQUEST");
        dataBody[1] = new NameValuePair("subaction", "LOGIN");
        dataBody[2] = new NameValuePair("userid", userId);
        dataBody[3] = new NameValuePair("password", password);
        dataBody[4] = new NameValuePair("activeDirPwd", activeDirPwd);
        dataBody[5] = new NameValuePair("version", "1.9.7");
        // The server name is URL-encoded in UTF-8 before it is added, so "my domain" becomes
        // "my+domain". With no name, the placeholder pair keeps the seventh slot filled.
        if(server != null)
          dataBody[6] = new NameValuePair("domainname", URLEncoder.encode(server,"UTF-8"));
        else
          dataBody[6] = new NameValuePair("unused", "");

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        // Any other status leaves loginConfig untouched and returns false. The connection is
        // released at the end on both paths.
        if (method.getStatusCode() == HttpStatus.SC_OK)
        {
            config = new FtpConfig();
            // The FtpConfig fields hold the login data from the response. loginId keeps the
            // typed user id, and userId keeps the server-side user id
            // that later requests send as "userid".
            config.setLoginId(userId);

            String response = method.getResponseBodyAsString();
            config.setUserId(extractValue("$USERID", response));

            String tmp = extractValue("$FTPSERVER", response);
            // An absent or empty $FTPSERVER makes the FTP host default to AdvClientMain.host.
            if (tmp != null && tmp.length() > 0)
            {
                config.setFtpServer(tmp);
                System.out.println("debug ftp server: " + tmp);
            }
            else
            {
                config.setFtpServer(AdvClientMain.host);
            }

          tmp = extractValue("$UPLOADLIMIT", response);
          // Without $UPLOADLIMIT the limit is 100. A present but non-numeric value makes parseInt
          // throw, and the login ends before loginConfig is replaced.
          if (tmp != null)
          {
            int i = Integer.parseInt(tmp);
            config.setUploadLimit(i);
          }
          else
          {
            config.setUploadLimit(100);
          }

          // The FTP login and password go into the ftpLogin and ftpPassword fields. Each one is
          // set only when present, so a fresh config leaves it at its default.
          tmp = extractValue("$FTPLOGIN", response);
          if (tmp != null)
          {
            config.setFtpLogin(tmp);
          }
          tmp = extractValue("$FTPPASSWORD", response);
          if (tmp != null)
          {
            config.setFtpPassword(tmp);
          }
          // Get email data two params, the email address
          //						and the email password.

          tmp = extractValue("$EMAILADDRESS", response);
          // As with the FTP fields, each email field is set only when its tag has a non-blank
          // value.
          if (tmp != null)
          {
            config.setEmailAddress(tmp);
          }
          tmp = extractValue("$EMAILPASSWORD", response);
          if (tmp != null)
          {
            config.setEmailPassword(tmp);
          }
            String domainname;
            // domainId holds the domain id that every later request sends as "domainid", and
            // domainName holds the domain name; then come the first and last name.
            tmp = extractValue("$DOMAINID", response);
            // Unlike the fields above, these are set even when the tag is missing. A reply without
            // $DOMAINID therefore leaves domainId null in the new config.
            config.setDomainId(tmp);
            domainname = extractValue("$DOMAINNAME", response);
            config.setDomainName(domainname);

            tmp = extractValue("$FIRSTNAME", response);
            config.setFirstName(tmp);

            tmp = extractValue("$LASTNAME", response);
            config.setLastName(tmp);

            // serverVersion holds a connection message built from AdvClientMain.host, not a value
            // from the reply.
            config.setServerVersion("Connected to server: " + AdvClientMain.host);

            tmp = extractValue("$WORKFLOW", response);
            // Boolean.valueOf gives true only for the text true, in any letter case, so a missing
            // $WORKFLOW (null) turns workflow off.
            config.setWorkflowEnabled(Boolean.valueOf(tmp).booleanValue());

            // The shared config is replaced in one assignment after every field is filled, so an
            // exception above leaves the previous config in place.
            AdvClientMain.loginConfig = config;
            result = true;
        }
        method.releaseConnection();
        return result;
    }

    /**
     *
     * @param tag String
     * @param src String
     * @return String
     */
    static synchronized String extractValue(String tag, String src)
    {
        // Finds the first occurrence of tag, then the first verticalTab delimiter at or after it,
        // then the first formFeed delimiter at or after that, and returns the text strictly
        // between the two.
        String ret = null;
        int i, pb, pe;
        try
        {
            // Example, taking each delimiter as one character (as the pb + 1 step does) and
            // writing them VT and FF: in "$A VT x FF $B VT 7 FF" without spaces, tag "$B" is found
            // at 5, pb is 7, pe is 9, and substring(8, 9) gives "7".
            i = src.indexOf(tag);
            if (i >= 0)
            {
                pb = src.indexOf(Delimiters.verticalTab, i);
                pe = src.indexOf(Delimiters.formFeed, pb);
                ret = src.substring(pb + 1, pe);
            }
        }
        catch (Exception e)
        {
          // Any runtime failure, such as a null src or no formFeed after the verticalTab (pe of -1
          // makes substring throw), becomes null instead of an exception.
          ret = null;
        }
        // Empty or whitespace-only values are also reported as null, so callers see a blank value
        // the same way as a missing tag.
        if (ret != null && ret.trim().length() == 0)
        {
            ret = null;
        }
        return ret;
    }

    /**
     * Similar to Integer.parseInt(), but no throw
     *
     * @param str the string input
     *
     * @return the parsed value of the string, or 0 if no number or parse
     *         failure.
     */
    protected static synchronized int parseIntSafely(String str)
    {
        int result;

        // Used by getFileTree for the layer and id fields, where a missing tag gives null and so
        // 0.
        try
        {
            result = Integer.parseInt(str);
        }
        catch (Exception _ex)
        {
            result = 0;
        }

        return result;
    }

    /**
     * Fetches the domain names; the default domain is put first.
     *
     * @return Vector
     * @throws Exception
     */
    public Vector getDomainList() throws Exception
    {
    	// Needs no login: unlike the other requests it sends neither userid nor domainid, so it
    	// can run before login fills loginConfig.
    	Vector list = new Vector();

        NameValuePair[] dataBody = new NameValuePair[2];
        dataBody[0] = new NameValuePair("action", "DIRMON_REQUEST");
        dataBody[1] = new NameValuePair("subaction", "domainlist");

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK)
        {


            String response = method.getResponseBodyAsString();
            String tmp = extractValue("$COUNT", response);
            int l=0;
            String defaultdomain = null;
            String domainname = null;
            if (tmp != null)
            {
                // Example: $COUNT 3 with $DEFAULT1 true and the others false builds [name0], then
                // [name1, name0], then [name1, name0, name2], because the default entry goes in at
                // index 0 ahead of the names already added.
                l = Integer.parseInt(tmp);
                for(int k = 0;k<l;k++){
                  domainname = extractValue("$NAME"+k, response);
                  defaultdomain = extractValue("$DEFAULT"+k, response);
                  if(defaultdomain.equals("true"))
                    list.add(0,domainname);
                  else
                    list.add(domainname);
                }
            }
            else
            {
                // A missing $COUNT is only printed, and an empty Vector is returned.
                System.out.println("Failed to get domain list.");
            }

           method.releaseConnection();
        }
        else
        {
            throw new Exception("Failed to connect to server.");
        }
        return list;
    }

    public synchronized int uploadFile(String filename, String resType, String resName, int parentId, long fileSize) throws Exception
    {
        // This method and the three after it are synchronized on the shared instance, so only one
        // of them runs at a time. It sends the zip file name, resource type and name, parent id
        // and size, and returns the server's $DOCIMPID.
        int result = 0;
        FtpConfig config = AdvClientMain.loginConfig;

        NameValuePair[] dataBody = new NameValuePair[9];
        dataBody[0] = new NameValuePair("action", "UPLOAD_REQUEST");
        dataBody[1] = new NameValuePair("subaction", "upload");
        dataBody[2] = new NameValuePair("userid", config.getUserId());
        dataBody[3] = new NameValuePair("domainid", config.getDomainId());
        dataBody[4] = new NameValuePair("zipfilename", filename);
        dataBody[5] = new NameValuePair("restype", resType);
        dataBody[6] = new NameValuePair("resname", resName);
        dataBody[7] = new NameValuePair("targetresid", String.valueOf(parentId));
        dataBody[8] = new NameValuePair("size", fileSize+"");

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK)
        {
        	String response = method.getResponseBodyAsString();
            String zipFileSign = extractValue("$DOCIMPID", response);

            // A missing or non-numeric $DOCIMPID is only printed, and result stays 0 for the
            // caller.
            try {
            	result = Integer.parseInt(zipFileSign);
            } catch (Exception e) {
            	e.printStackTrace();
            }

            method.releaseConnection();
        }
        else
        {
            throw new Exception("communication error for upload request");
        }
        return result;
    }

    public synchronized int addFileFolder(String filename, String resType, String resName, int parentId, long fileSize) throws Exception
    {
        // Same parameters and parsing as uploadFile, under subaction addFileFolder.
        int result = 0;
        FtpConfig config = AdvClientMain.loginConfig;

        NameValuePair[] dataBody = new NameValuePair[9];
        dataBody[0] = new NameValuePair("action", "UPLOAD_REQUEST");
        dataBody[1] = new NameValuePair("subaction", "addFileFolder");
        dataBody[2] = new NameValuePair("userid", config.getUserId());
        dataBody[3] = new NameValuePair("domainid", config.getDomainId());
        dataBody[4] = new NameValuePair("zipfilename", filename);
        dataBody[5] = new NameValuePair("restype", resType);
        dataBody[6] = new NameValuePair("resname", resName);
        dataBody[7] = new NameValuePair("targetresid", String.valueOf(parentId));
        dataBody[8] = new NameValuePair("size", fileSize+"");

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK)
        {
        	String response = method.getResponseBodyAsString();
            String zipFileSign = extractValue("$DOCIMPID", response);

            try {
            	result = Integer.parseInt(zipFileSign);
            } catch (Exception e) {
            	e.printStackTrace();
            }

            method.releaseConnection();
        }
        else
        {
            throw new Exception("communication error for upload request");
        }
        return result;
    }

    public synchronized int addProperty(String filename, int parentId) throws Exception
    {
        // Sends only a property file name and the parent id. The reply is read for $DOCIMPID as in
        // uploadFile, with 0 when it cannot be parsed.
        int result = 0;
        FtpConfig config = AdvClientMain.loginConfig;

        NameValuePair[] dataBody = new NameValuePair[6];
        dataBody[0] = new NameValuePair("action", "UPLOAD_REQUEST");
        dataBody[1] = new NameValuePair("subaction", "addProperty");
        dataBody[2] = new NameValuePair("userid", config.getUserId());
        dataBody[3] = new NameValuePair("domainid", config.getDomainId());
        dataBody[4] = new NameValuePair("propfilename", filename);
        dataBody[5] = new NameValuePair("targetresid", String.valueOf(parentId));

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK)
        {
        	String response = method.getResponseBodyAsString();
            String zipFileSign = extractValue("$DOCIMPID", response);

            try {
            	result = Integer.parseInt(zipFileSign);
            } catch (Exception e) {
            	e.printStackTrace();
            }

            method.releaseConnection();
        }
        else
        {
            throw new Exception("communication error for upload request");
        }
        return result;
    }

    public synchronized int addAcl(String filename, int parentId) throws Exception
    {
        // Same as addProperty, but sends the file name as aclfilename under subaction addAcl.
        int result = 0;
        FtpConfig config = AdvClientMain.loginConfig;

        NameValuePair[] dataBody = new NameValuePair[6];
        dataBody[0] = new NameValuePair("action", "UPLOAD_REQUEST");
        dataBody[1] = new NameValuePair("subaction", "addAcl");
        dataBody[2] = new NameValuePair("userid", config.getUserId());
        dataBody[3] = new NameValuePair("domainid", config.getDomainId());
        dataBody[4] = new NameValuePair("aclfilename", filename);
        dataBody[5] = new NameValuePair("targetresid", String.valueOf(parentId));

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK)
        {
        	String response = method.getResponseBodyAsString();
            String zipFileSign = extractValue("$DOCIMPID", response);

            try {
            	result = Integer.parseInt(zipFileSign);
            } catch (Exception e) {
            	e.printStackTrace();
            }

            method.releaseConnection();
        }
        else
        {
            throw new Exception("communication error for upload request");
        }
        return result;
    }

    public List getFileList(int parentId) throws Exception {
    	// Fetches one page of the children of parentId and turns each indexed record into a
    	// FileRecord. The page to fetch and the direction come from GuiState, and the reply's page
    	// total and current page are written back there, together with the folder and file counts.
    	FtpConfig config = AdvClientMain.loginConfig;

        // reset counters;
        GuiState.folderCount = 0;
        GuiState.fileCount = 0;

        // The counters are cleared before the request, so a non-200 reply leaves both at 0.
        NameValuePair[] dataBody = new NameValuePair[7];
        // counter is the next free slot, and the seven pairs fill the array exactly.
        int counter = 0;
        dataBody[counter ++] = new NameValuePair("action", "DIRMON_REQUEST");
        dataBody[counter ++] = new NameValuePair("subaction", "getfilelist");
        dataBody[counter ++] = new NameValuePair("parentid", String.valueOf(parentId));
        dataBody[counter ++] = new NameValuePair("direction", "" + GuiState.fileListDirection);
        dataBody[counter ++] = new NameValuePair("pagenum", "" + GuiState.fileListPage);
        dataBody[counter ++] = new NameValuePair("userid", config.getUserId());
        dataBody[counter ++] = new NameValuePair("domainid", config.getDomainId());

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);

        // Stays null when the status is not 200, which is how a failed request shows here. An
        // empty LinkedList means success with no records.
        List list = null;

        if (method.getStatusCode() == HttpStatus.SC_OK)
        {
        	String tmp = method.getResponseBodyAsString();
            String tp = extractValue("$FILELISTSIZE", tmp);
            int rcdcount = 0;

            if (tp != null)
            {
            	rcdcount = Integer.parseInt(tp);
            }

            list = new LinkedList();
            tp = null;
            tp = extractValue("$PAGETOTAL", tmp);
            if (tp != null)
            {
                GuiState.fileListPageCount = Integer.parseInt(tp);
            }
            tp = extractValue("$PAGECURRENT", tmp);
            if (tp != null)
            {
                GuiState.fileListPage = Integer.parseInt(tp);
                // Example: $PAGECURRENT 0 with $FILELISTSIZE 5 sets the page to 1, so a page that
                // has records is not reported as page 0.
                if (GuiState.fileListPage == 0 && rcdcount > 0) {
                    GuiState.fileListPage = 1;
                }
            }
            // Records are read by index suffix, $RESID0, $RESID1 and so on. The loop stops at the
            // first index without a $RESID, so fewer records than $FILELISTSIZE can come back.
            for (int i = 0; i < rcdcount; ++i)
            {
            	tp = extractValue("$RESID" + i, tmp);
                if (tp == null)
                {
                    break;
                }
                int resid = Integer.parseInt(tp);
                tp = extractValue("$PARENTID" + i, tmp);
                int parentid = Integer.parseInt(tp);
                String name = extractValue("$NAME" + i, tmp);
                String remotePath = extractValue("$PATH" + i, tmp);
                String ts = extractValue("$DATE" + i, tmp);
                // The last argument is the record's index i within this page.
                FileRecord record = new FileRecord(resid, name, parentid, remotePath, i);
                try
                {
                    // Timestamp.valueOf expects the JDBC form yyyy-mm-dd hh:mm:ss with optional
                    // fractions. A missing or differently formatted date is printed, and this
                    // method sets no created time for that record.
                    record.setCreated(Timestamp.valueOf(ts));
                }
                catch (Exception e)
                {
                	e.printStackTrace();
                }
                // These three tags are looked up without the $ prefix that the other tags use.
                // Only the exact text true sets the read-only and dirty flags, and anything else
                // clears them.
                String isReadOnly = extractValue("ACL_FLAG" + i, tmp);
                if ("true".equals(isReadOnly)) {
                	record.setReadOnly(true);
                }
                else{
      		      record.setReadOnly(false);
                }
                // The ISENC flag is stored through setDirty on the record.
                tp = extractValue("ISENC"+i, tmp);
                if ("true".equals(tp)){
                  record.setDirty(true);
                }else
                	record.setDirty(false);
                tp = null;
                // The LOGICALPATH value goes into the record's mime type field unchanged, and it
                // may be null.
                tp = extractValue("LOGICALPATH"+i, tmp);
                record.setMimeType(tp);
                tp = null;
                tp = extractValue("$TYPE"+i, tmp);
                record.setType(tp);
                // Type "D" counts toward folderCount and every other type counts toward fileCount.
                if (tp.equals("D"))
                    GuiState.folderCount++;
                else
                    GuiState.fileCount++;

                // A missing or unparsable $SIZE gives 0, so one bad size does not stop the
                // listing. Sizes beyond the int range also end up as 0.
                int tmpSize = 0;

                try{
                	tp = extractValue("$SIZE"+i, tmp);
                	tmpSize = Integer.parseInt(tp);
                } catch(Exception e){
                	tmpSize = 0;
                }
                record.setSize(tmpSize);
               list.add(record);
            } // for
        } // send request successfully

        // Reached on both the 200 and the non-200 path.
        method.releaseConnection();

        return list;
    }

    /**
     *
     */
    public List getFileTree() throws Exception
    {
        // Fetches one page of the folder tree around GuiState.currentFolder and returns
        // ResourceInfo nodes. When the first node's layer is above 1, the ancestors from
        // getDirTreeAncestor go into the list ahead of this page's nodes.
        List list = new LinkedList();
        FtpConfig config = AdvClientMain.loginConfig;

        NameValuePair[] dataBody = new NameValuePair[6];
        int counter = 0;
        // curId falls back to 0 when no folder is selected.
        int curId = GuiState.currentFolder != null ? GuiState.currentFolder.getId() : 0;
        dataBody[counter ++] = new NameValuePair("action", "DIRMON_REQUEST");
        dataBody[counter ++] = new NameValuePair("subaction", "getfiletree");
        dataBody[counter ++] = new NameValuePair("curid", String.valueOf(curId));
        // The tree page number is read from treePage and then replaced by the server's
        // $PAGECURRENT.
        dataBody[counter ++] = new NameValuePair("pagenum", "" + GuiState.treePage);
        dataBody[counter ++] = new NameValuePair("userid", config.getUserId());
        dataBody[counter ++] = new NameValuePair("domainid", config.getDomainId());

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK)
        {
            String tmp = method.getResponseBodyAsString();
            String tp = extractValue("$CODE", tmp);
            // a missing code or -1 means no tree could be returned
            if (tp == null||tp.equals("-1")) {
            	return null;
            }
            List thelist;
            int rcdcount = 0;
            tp = extractValue("$COUNT", tmp);
            if (tp != null)
            {
                rcdcount = Integer.parseInt(tp);
            }
            tp = null;
            tp = extractValue("$PAGETOTAL", tmp);
            if (tp != null)
            {
                GuiState.treePageCount = Integer.parseInt(tp);
            }
            tp = null;
            tp = extractValue("$PAGECURRENT", tmp);
            if (tp != null)
            {
                GuiState.treePage = Integer.parseInt(tp);
            }
            int layer;
            tp = null;
            // $LAYER0 is read as the first node's layer. parseIntSafely turns a missing or bad
            // value into 0, which skips the ancestor step.
            tp = extractValue("$LAYER0", tmp);
            layer = parseIntSafely(tp);
            if (layer > 1) {
                tp = null;
                // The layer variable is reused here to hold the first node's resource id, which
                // becomes the starting id of the ancestor request. Example: $LAYER0 3 and $RESID0
                // 120 call getDirTreeAncestor(list, 120).
                tp = extractValue("$RESID0", tmp);
                layer = parseIntSafely(tp);
                getDirTreeAncestor(list, layer);
            }
            // Same stopping rule as getFileList: reading ends at the first index without $RESIDi.
            for (int i = 0; i < rcdcount; ++i)
            {
            	tp = extractValue("$RESID" + i, tmp);
                if (tp == null)
                {
                    break;
                }
                int resid = Integer.parseInt(tp);
                tp = extractValue("$PARENTID" + i, tmp);
                int parentid = Integer.parseInt(tp);
                String name = extractValue("$NAME" + i, tmp);
                String type = extractValue("$TYPE" + i, tmp);
                ResourceInfo dir = new ResourceInfo(resid, name, parentid, type);

                // $ISACL true marks the node hidden, and anything else, including a missing tag,
                // clears the flag.
                tp = extractValue("$ISACL" + i, tmp);
                if (tp != null && tp.equals("true")) {
                  dir.setHidden(true);
                } else {
                     dir.setHidden(false);
                }
                // $ISENC true sets the deleted flag. Otherwise this method leaves the flag as
                // ResourceInfo set it.
                tp = extractValue("$ISENC" + i, tmp);
                if ("true".equals(tp)){
                  dir.setDeleted(true);
                }

                // $NODETYPE has no fallback here: a missing or non-numeric value makes parseInt
                // throw. The parsed value becomes the node's priority.
                tp = extractValue("$NODETYPE" + i, tmp);
                int nodeType = Integer.parseInt(tp);
                if (nodeType == 0) {
                    nodeType = 0;
                }
                dir.setPriority(nodeType);
                list.add(dir);
            }
        }
        else
        {
            // On a non-200 reply the message is printed and the empty list is returned.
            System.out.println("communication failed in get file list");
        }

        method.releaseConnection();
        return list;
    }

    /**
     * 判断文件是否存在
     *
     * @param resid int
     * @return boolean
     */
    public boolean isFileExist(int resid) throws Exception{
    	// Sends only the resource id and the domain id, with no userid. The result is true only
    	// when $FLAG reads exactly true, and a non-200 reply gives false.
    	FtpConfig config = AdvClientMain.loginConfig;
        boolean result = false;

        int counter = 0;
        NameValuePair[] dataBody = new NameValuePair[4];
        dataBody[counter ++] = new NameValuePair("action", "DIRMON_REQUEST");
        dataBody[counter ++] = new NameValuePair("subaction", "isfileexist");
        dataBody[counter ++] = new NameValuePair("resid", "" + resid);
        dataBody[counter ++] = new NameValuePair("domainid", config.getDomainId());

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK) {
        	String tmp = method.getResponseBodyAsString();
            tmp = extractValue("$FLAG", tmp);

            result = tmp.equals("true");
        }

        method.releaseConnection();
        return result;
    }

    /**
     * 添加目录
     *
     * @param name String
     * @param parentid int
     * @param datemodified long
     * @return int
     */
    public int addFolder(String name, int parentid, long datemodified) throws Exception {
    	// Creates a folder under parentid and returns its new id from $RESID. The name is
    	// URL-encoded in UTF-8 first, so "a b" is sent as "a+b", while the other overload sends
    	// frName as given.
    	FtpConfig config = AdvClientMain.loginConfig;
        int result = 0;

        int counter = 0;
        NameValuePair[] dataBody = new NameValuePair[7];
        dataBody[counter ++] = new NameValuePair("action", "DIRMON_REQUEST");
        dataBody[counter ++] = new NameValuePair("subaction", "addfolder");
        dataBody[counter ++] = new NameValuePair("userid", config.getUserId());
        dataBody[counter ++] = new NameValuePair("frname", URLEncoder.encode(name,"UTF-8"));
        dataBody[counter ++] = new NameValuePair("parentid", ""	+ parentid);
        dataBody[counter ++] = new NameValuePair("domainid", config.getDomainId());
        dataBody[counter ++] = new NameValuePair("filetime", "" + datemodified);

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String tmp = extractValue("$RESID",
                    method.getResponseBodyAsString());
            result = Integer.parseInt(tmp);
            method.releaseConnection();
        } else {
        	throw new Exception("Communication error, please connect system administration");
        }
        return result;
    }

    /**
     *
     * @param frName String
     * @param folderName String
     * @param parentid int
     * @param datemodified long
     * @return int
     */
    public int addFolder(String frName, String folderName, int parentid, long datemodified) throws Exception {
    	// Sends both frName and folderName without encoding and turns two special ids into
    	// exceptions: -1 means the name already exists and 0 means creation is not authorized. Any
    	// other value is returned as the new folder id.
    	FtpConfig config = AdvClientMain.loginConfig;
        int result = 0;

        int counter = 0;
        NameValuePair[] dataBody = new NameValuePair[8];
        dataBody[counter ++] =
                           new NameValuePair("action", "DIRMON_REQUEST");
        dataBody[counter ++] =
                           new NameValuePair("subaction", "addfolder");
        dataBody[counter ++] =
                           new NameValuePair("userid", config.getUserId());
        dataBody[counter ++] =
                           new NameValuePair("frname", frName);
        dataBody[counter ++] =
                           new NameValuePair("foldername", folderName);
        dataBody[counter ++] =
                           new NameValuePair("parentid", "" + parentid);
        dataBody[counter ++] =
                           new NameValuePair("domainid", config.getDomainId());
        dataBody[counter ++] =
                           new NameValuePair("filetime", "" + datemodified);

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK) {
            String tmp = extractValue("$RESID",
                    method.getResponseBodyAsString());
            result = Integer.parseInt(tmp);
            if (result == -1)
            	throw new Exception("A File with the name you specified already exists. \nSpecify a different file name.");
            else if (result == 0)
            	throw new Exception("Authorization is required to create new folder");

            method.releaseConnection();
        } else {
        	throw new Exception("Communication error, please connect system administration");
        }
        return result;
    }

    public void editFolder(int resid, String folderName, boolean isEncrypted) throws Exception
    {
    	// Renames the folder and sends the encryption setting as the text true or false. It
    	// returns nothing and reports failure only by exception.
    	FtpConfig config = AdvClientMain.loginConfig;

        NameValuePair[] dataBody = new NameValuePair[7];
        dataBody[0] = new NameValuePair("action", "DIRMON_REQUEST");
        dataBody[1] = new NameValuePair("subaction", "editFolder");
        dataBody[2] = new NameValuePair("userid", config.getUserId());
        dataBody[3] = new NameValuePair("resid", "" + resid);
        dataBody[4] = new NameValuePair("domainid", config.getDomainId());
        dataBody[5] = new NameValuePair("folderName", folderName);
        dataBody[6] = new NameValuePair("isEncrypted", Boolean.toString(isEncrypted));

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        try
        {
            // A status other than 200 is not treated as an error here. Only a 200 reply whose
            // $RESID is 0 throws.
            if (method.getStatusCode() == HttpStatus.SC_OK)
            {
                String tmp = extractValue("$RESID", method.getResponseBodyAsString());
                int result = Integer.parseInt(tmp);
                if (result == 0)
                {
                    throw new Exception("EditFolder failed");
                }
            }
        }
        catch (Exception e)
        {
        	// Every exception from the block, including NumberFormatException for a missing or
        	// non-numeric $RESID, is printed and then rethrown unchanged.
        	e.printStackTrace();
        	throw e;
        }

        method.releaseConnection();
    }

    /**
     * 删除资源
     *
     * @param resid int
     */
    public void deleteResource(int resid) throws Exception {
    	// Works like editFolder: a 200 reply whose $RESID is 0 throws, any other id counts as
    	// success, and a non-200 status passes without an exception.
    	FtpConfig config = AdvClientMain.loginConfig;

        int counter = 0;
        NameValuePair[] dataBody = new NameValuePair[5];
        dataBody[counter ++] = new NameValuePair("action", "DIRMON_REQUEST");
        dataBody[counter ++] = new NameValuePair("subaction", "deleteresource");
        dataBody[counter ++] = new NameValuePair("userid", config.getUserId());
        dataBody[counter ++] = new NameValuePair("resid", "" + resid);
        dataBody[counter ++] = new NameValuePair("domainid", config.getDomainId());

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        try
        {
            if (method.getStatusCode() == HttpStatus.SC_OK)
            {
                String tmp = extractValue("$RESID", method.getResponseBodyAsString());
                int result = Integer.parseInt(tmp);
                if (result == 0)
                {
                    throw new Exception("delete resource failed");
                }
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	throw e;
        }

        method.releaseConnection();
    }

    /**
     * @return String
     */
    public static String getHost(String hostString) {
    	// taking out port number if exist
    	if (hostString == null)
    		return null;

        // Returns the text before the first colon. Example: "server:8080" gives "server". A string
        // with no colon, or with its colon at index 0 such as ":8080", is returned whole.
        String idx = hostString;
        int j = hostString.indexOf(':');
        if (j > 0)
            idx = hostString.substring(0, j);
        return idx;
    }

    /**
     * @return int, the port after ':', or 80 by default.
     */
    public static int getPort(String hostString) {
    	// taking out port number if exist
    	int port = 80;
    	if (hostString == null)
    		return port;

        // Example: "server:8080" gives 8080, and "server" or ":8080" gives 80. All text after the
        // first colon is parsed, so "server:" or "server:80/x" fails to parse, prints the stack
        // trace and falls back to 80.
        String idx = "80";
        int i = hostString.indexOf(':');
        if (i > 0) {
        	idx = hostString.substring(i + 1);
        }

        try {
        	port = Integer.parseInt(idx);
        } catch (Exception ex) {
        	port = 80;
        	ex.printStackTrace();
        }

        return port;
    }

    public void getDirTreeAncestor(List list, int pid) throws Exception {
    	// Appends the ancestors of node pid to the caller's list in the order the reply indexes
    	// them, reading the same node fields as getFileTree. A missing or -1 $CODE returns without
    	// adding anything, and a non-200 reply is only printed.
    	FtpConfig config = AdvClientMain.loginConfig;

        int counter = 0;
        NameValuePair[] dataBody = new NameValuePair[5];
        dataBody[counter ++] = new NameValuePair("action", "DIRMON_REQUEST");
        dataBody[counter ++] = new NameValuePair("subaction", "getdirtreeancestor");
        dataBody[counter ++] = new NameValuePair("curid", String.valueOf(pid));
        dataBody[counter ++] = new NameValuePair("userid", config.getUserId());
        dataBody[counter ++] = new NameValuePair("domainid", config.getDomainId());

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);
        if (method.getStatusCode() == HttpStatus.SC_OK)
        {
          String tmp = method.getResponseBodyAsString();
           String tp = extractValue("$CODE", tmp);
           if (tp == null||tp.equals("-1")) {
             return;
           }

           List thelist;
           int rcdcount = 0;
           tp = null;
           tp = extractValue("$COUNT", tmp);
           if (tp != null)
           {
            rcdcount = Integer.parseInt(tp);
           }
            for (int i = 0; i < rcdcount; ++i)
            {
              String name;
              tp = null;
              tp = extractValue("$RESID" + i, tmp);
                if (tp == null)
                {
                    break;
                }
              // The value is read a second time here, because the lookup above only checks that
              // the index exists.
              tp = extractValue("$RESID" + i, tmp);
              int resid = Integer.parseInt(tp);
              tp = null;
              tp = extractValue("$PARENTID" + i, tmp);
              int parentid = Integer.parseInt(tp);
              tp = null;
              name = extractValue("$NAME" + i, tmp);
              tp = null;
              String type = extractValue("$TYPE" + i, tmp);
              ResourceInfo dir = new ResourceInfo(resid, name, parentid, type);

              tp = null;
              tp = extractValue("$ISACL" + i, tmp);
              if (tp != null && tp.equals("true")) {
                dir.setHidden(true);
              } else {
                dir.setHidden(false);
              }
              tp = extractValue("$ISENC" + i, tmp);
              if ("true".equals(tp)) {
                dir.setDeleted(true); // the Encrypted flag, as getFileTree reads it
              }

              tp = null;
              tp = extractValue("$NODETYPE" + i, tmp);
              // A missing or non-numeric $NODETYPE throws NumberFormatException out of this
              // method, and through it out of getFileTree.
              int nodeType = Integer.parseInt(tp);
              if (nodeType == 0) {
                nodeType = 0;
              }
              dir.setPriority(nodeType);
              list.add(dir);
            }
        }
        else
        {
            System.out.println("communication failed in get file list");
        }

        method.releaseConnection();
    }

    public int addWorkflow(String workflowData) throws Exception {
    	// Returns the $CODE number from the reply, or -1 when the status is not 200.
    	int result = -1;
    	FtpConfig config = AdvClientMain.loginConfig;

        int counter = 0;
        NameValuePair[] dataBody = new NameValuePair[5];
        dataBody[counter ++] = new NameValuePair("action", "DIRMON_REQUEST");
        dataBody[counter ++] = new NameValuePair("subaction", "addworkflow");
        // workflowData goes as one form parameter, in whatever format the caller built.
        dataBody[counter ++] = new NameValuePair("workflowdata", workflowData);
        dataBody[counter ++] = new NameValuePair("userid", config.getUserId());
        dataBody[counter ++] = new NameValuePair("domainid", config.getDomainId());

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);

    	if (method.getStatusCode() == HttpStatus.SC_OK) {
    		result = Integer.parseInt(extractValue("$CODE", method.getResponseBodyAsString()));
    	}

    	method.releaseConnection();
    	return result;
    }

    public InputStream getWorkflowTemplateData(int templateId) throws Exception {
    	// Returns the raw response body as a stream, or null on a non-200 status. This method does
    	// not release the connection, so the caller reads the stream from the open connection and
    	// must close it.
    	InputStream result = null;
    	FtpConfig config = AdvClientMain.loginConfig;

        int counter = 0;
        NameValuePair[] dataBody = new NameValuePair[5];
        dataBody[counter ++] = new NameValuePair("action", "DIRMON_REQUEST");
        dataBody[counter ++] = new NameValuePair("subaction", "getworkflowtemplatedata");
        dataBody[counter ++] = new NameValuePair("templateId", String.valueOf(templateId));
        dataBody[counter ++] = new NameValuePair("userid", config.getUserId());
        dataBody[counter ++] = new NameValuePair("domainid", config.getDomainId());

        HttpClient client = new HttpClient();
        PostMethod method = ServerConnection.getInstance().createPostMethod();
        method.addParameters(dataBody);
        client.executeMethod(method);

    	if (method.getStatusCode() == HttpStatus.SC_OK) {
    		result = method.getResponseBodyAsStream();
    	}

    	return result;
    }
}
