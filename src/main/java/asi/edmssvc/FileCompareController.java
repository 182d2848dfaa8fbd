/*
 * Renders a side-by-side comparison of two stored file versions and answers an identical-content
 * check. handleCompare chooses between the outer frame page and a single pane. The frame request
 * diffs both files, stores the DiffResult in the HTTP session under CompareResult, and builds the
 * pane URLs; each later pane request reads that stored result to render one side or the header.
 * Encrypted versions are decrypted into in-memory readers before diffing when an encryption key is
 * configured. When the versions are identical, or when an Error is thrown, the file version page
 * is shown with a message instead.
 */
package asi.edmssvc;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import asi.diff.FileDiffer;
import asi.diff.DiffResult;
import asi.edms.data.DocLogical;
import asi.edms.data.DocUtil;
import asi.edms.data.FileData;
import asi.edms.data.UserSession;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EncryptionSettings;
import asi.edmsapi.LabelResources;
import asi.edmsapi.ResourceApi;
import asi.edmsapi.WebFormHelper;
import asi.edmssvc.property.FileVersionPage;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.security.CryptoHelper;
import asi.utility.Logger;

/**
 * Compares two file versions and renders the diff pages.
 */
public class FileCompareController {
    private FileCompareController() {
    }

    private static FileCompareController instance =
        null;
    private static Logger logger = null;
    private static String lock = "block";

    /**
     * The instance is built and initialised inside the lock by the call that finds it null; init
     * fills the static logger shared by all calls.
     */
    public static FileCompareController getInstance() 
        throws Exception{           
        if (instance == null) {             
            synchronized (lock) {
                instance = new FileCompareController();      
                instance.init();
            }
        }
        return instance;
    }
    
    /**
     * A failed logger lookup is printed and swallowed, which leaves logger null.
     */
    private void init() throws Exception {        
        try {
            logger = Logger.getInstance();                
        } catch (Exception ex) {                
            ex.printStackTrace();            
        }
    } 
    
    /**
     * Renders the frame page that embeds both file panes and the header pane, using the URLs that
     * fillDiffPage places in the renderer.
     */
    private void showDiffFrame(UserSession userSession,
        HttpServletRequest request, HttpServletResponse response,String command) 
        throws Exception {
        PrintWriter out = response.getWriter();
        Template pageTemplate = TemplateLoader.getTemplates().
           get("oe_diff_frame");
        TemplateRenderer renderer = pageTemplate.
            createRenderer();
        try{
            // When the versions are identical, fillDiffPage calls showErrorMessage, which sets
            // message_script and renders the version page itself; comparing the attribute before
            // and after the fill detects this, so the frame is not written after that page.
            Object priorMessage = request.getAttribute("message_script");
            fillDiffPage(userSession, request, response, renderer,command);
            if (request.getAttribute("message_script") != priorMessage) {
                return;
            }
            renderer.write(out);
            out.flush();
            
        }catch (Exception ex) {
            ex.printStackTrace();
            throw new ServletException(ex);
        }catch (Error ex) {
            String message = "There was a problem comparing the selected versions; please try again.";
            showErrorMessage(message, userSession, request, response);
        } 
    }
    
    /**
     * Renders one pane: filetype=header selects the header template, and any other value, or none,
     * selects the file template.
     */
    private void showDiff(UserSession userSession, HttpServletRequest request,
        HttpServletResponse response, String command) throws Exception {
        PrintWriter out = response.getWriter();
        String filetype = request.getParameter("filetype");
        TemplateRegistry templates = TemplateLoader.getTemplates();
        Template pageTemplate = null;
        if (filetype != null && filetype.equals("header")) {
            pageTemplate = templates.get("oe_diff_header");
        } else {
            pageTemplate = templates.get("oe_diff_file");
        }
        TemplateRenderer renderer = pageTemplate.createRenderer();
        try {
            // The pane content comes from the DiffResult stored in the session by an earlier frame
            // request, not from a new diff.
            fillDiffSides(userSession, request, renderer, filetype);
            renderer.write(out);
            out.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ServletException(ex);
        }catch (Error ex) {
            String message = "There was a problem comparing the selected versions; please try again.";
            showErrorMessage(message, userSession, request, response);
        }
    }
    
    /**
     * Any failure while rendering the version page is only printed, so the caller carries on as if
     * the message had been shown.
     */
    private void showErrorMessage(String message,  
        UserSession userSession, HttpServletRequest request,
        HttpServletResponse response) {
        try {
            request.setAttribute("message_script", message);
            FileVersionPage.getInstance().showFileVersion(userSession,
                request, response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Expects at least two resId values, and the second one becomes side one: resId=12&resId=15
     * compares 15 as resId1 against 12 as resId2. With fewer than two values, the array access
     * throws.
     */
    private void fillDiffPage(UserSession userSession, HttpServletRequest request,
        HttpServletResponse response, 
        TemplateRenderer renderer, String command) 
        throws Exception,Error{
        HttpSession httpSession = request.getSession();
        // Base URL for the pane requests; show_file=YES routes them through handleCompare to
        // showDiff, and each pane's resource id is appended to it.
        StringBuffer treatment = new StringBuffer();
        treatment.append(request.getRequestURI()).append(
                "?action=PROPERTY_REQUEST&subaction=COMPARE_FILES&show_file=YES&resId=");
        String resourceId1 = null;    
        String resourceId2 = null;        
        String[] resId = null;
        String page = null;
        String wrapFlag = null;
        String show_file_str = null;
        int show_file = 1;
        // A missing or invalid page number falls back to the first page
        int cpage = 0;            
        resId = request.getParameterValues("resId");
        page = request.getParameter("page");
        wrapFlag = request.getParameter("wrapFlag");        
        cpage = DocUtil.parseIntSafe(page);        
        if (cpage == 0) {
            cpage = 1;
        }
        resourceId1 = resId[1];
        int resourceId1Int = Integer.parseInt(resourceId1);
        resourceId2 = resId[0];
        int resourceId2Int = Integer.parseInt(resourceId2);
        String filePath1 = EdmsFileManager.getStoredFilePath(resourceId1Int,
            userSession.domainId);
        String filePath2 = EdmsFileManager.getStoredFilePath(resourceId2Int,
            userSession.domainId);        
        String resourceKey1 = EdmsFileManager.getResourceKey(resourceId1Int,
            userSession.domainId);
        String resourceKey2 = EdmsFileManager.getResourceKey(resourceId2Int,
            userSession.domainId);
        
        String displayName1 = 
            ResourceApi.getDisplayName(resourceId1Int);
        String displayName2 = 
            ResourceApi.getDisplayName(resourceId2Int);
        BufferedReader in1 = null;
        BufferedReader in2 = null;
        
        // A reader over decrypted content is supplied only when the version is flagged encrypted
        // and a key is configured; otherwise in1 stays null and only the stored path and key are
        // passed for that side.
        if(DocLogical.load(resourceId1Int).isEncrypted() && EncryptionSettings.getEncryptionKey() != null) {
            byte[] encBytes = CryptoHelper.readFile(filePath1);
            byte[] decBytes = CryptoHelper.decryptPbe(
                    EncryptionSettings.getEncryptionKey().toCharArray(), encBytes);
            ByteArrayInputStream bArrayInputStream = new ByteArrayInputStream(decBytes);
            // InputStreamReader without a charset argument decodes the decrypted bytes with the
            // platform default charset.
            in1 = new BufferedReader(new InputStreamReader(bArrayInputStream));
        }

        if(DocLogical.load(resourceId2Int).isEncrypted() && EncryptionSettings.getEncryptionKey() != null) {
            byte[] encBytes = CryptoHelper.readFile(filePath2);
            byte[] decBytes = CryptoHelper.decryptPbe(
                    EncryptionSettings.getEncryptionKey().toCharArray(), encBytes);
            ByteArrayInputStream bArrayInputStream = new ByteArrayInputStream(decBytes);
            in2 =  new BufferedReader(new InputStreamReader(bArrayInputStream));
        }

        // The trailing 0 argument and the two readers are passed in the same way in
        // filesIdentical, so both paths diff the files alike.
        DiffResult compareRet = FileDiffer.compareFiles(filePath1,
            resourceKey1,displayName1, filePath2, resourceKey2,
            displayName2, 0, in1 ,in2);
        // A null result is treated as identical versions; the message page replaces the frame, and
        // nothing is stored in the session.
        if (compareRet == null) {
            String message = "The selected versions are identical.";
            showErrorMessage(message, 
                userSession, request, response);
            
            return;
        }
        // The parent id is resolved from side one's resource only.
        compareRet.parentId = EdmsFileManager.getParentIdByDomain(
            userSession.domainId, resourceId1Int);
        // Kept in the HTTP session so the pane requests can render without diffing again; a later
        // comparison in the same session replaces it.
        httpSession.setAttribute("CompareResult", compareRet);
        
        LabelResources.getInstance().populateLabels(renderer, "G32.", 
            userSession.getLocale());                       
        renderer.set("wrapFlag", wrapFlag);       
        renderer.set("resId1", resourceId1);
        renderer.set("resId2", resourceId2);
        renderer.set("page", String.valueOf(cpage));
        // With resId1=15 and resId2=12, every pane URL ends in &resId1=15&resId2=12, and
        // fillDiffSides copies these values into its template.
        String ids = "&resId1=" + resourceId1 + "&resId2=" + resourceId2;
        // The two pane URLs differ only in their resource id and index; fillDiffSides reads index
        // 0 as the first side and any other index as the second.
        renderer.set("show_file1", 
                treatment.toString() + resourceId1 +
                ("&index=0&page=" + cpage) +("&wrapFlag=") +wrapFlag + ids);
        renderer.set("show_file2", 
                treatment.toString() + resourceId2 +
                ("&index=1&page=" + cpage) +("&wrapFlag=") +wrapFlag + ids);
        // The header pane is given resId 0, which fillDiffSides treats as a request for no file
        // content.
        renderer.set("show_header",  
            treatment.toString() + 0 + ("&filetype=header&page=" + cpage) +("&wrapFlag=") +wrapFlag + ids);
    }
    
    /**
     * Requires the CompareResult stored by fillDiffPage; if none is present and a file pane is
     * requested, the field access throws. A missing index is parsed as 0, so it selects the first
     * side.
     */
    private void fillDiffSides(UserSession userSession,
        HttpServletRequest request, TemplateRenderer renderer, String command)
        throws Exception, Error {
        HttpSession httpSession = request.getSession();
        String resourceId = request.getParameter("resId");
        String page = request.getParameter("page");
        String wrapFlag = request.getParameter("wrapFlag");       
        int index = DocUtil.parseIntSafe(request.getParameter("index"));
        String title = null;
        String filename = null;
        String content = null;
        LabelResources.getInstance().populateLabels(renderer, "G32.", 
            userSession.getLocale());               
        DiffResult fileResource = 
            (DiffResult)httpSession.getAttribute("CompareResult");
        if (command == null) {
            if (!resourceId.equals("0")) {
                if (index == 0) {
                    filename = fileResource.first.header;
                    content = fileResource.first.html;
                    title = fileResource.first.file2;
                } else {
                    filename = fileResource.second.header;
                    content = fileResource.second.html;
                    title = fileResource.second.file2;
                }
                // A non-null file2 is appended in parentheses, so header "a.txt" and file2 "v2"
                // give "a.txt (v2)".
                if (title != null) {
                    filename = filename + " (" + title + ")";
                }
                renderer.set("fileName", filename);
                renderer.set("fileContent", content);
            }
        }
        renderer.set("resId", resourceId);       
        renderer.set("resId1", request.getParameter("resId1"));
        renderer.set("resId2", request.getParameter("resId2"));
        renderer.set("page", page);
        // Only wrapFlag=1 turns wrapping on and checks the box; any other value, or none, gives
        // nowrap and an unchecked box.
        if (wrapFlag != null && wrapFlag.equals("1")) {
            renderer.set("wrapStatus", "wrap");
            renderer.set("checkStatus", "checked");
        } else {
            renderer.set("wrapStatus", "nowrap");
            renderer.set("checkStatus", "");
        }
    }
    
    /**
     * The pane URLs built by fillDiffPage carry show_file=YES, so the first request renders the
     * frame and the panes come back through showDiff.
     */
    public void handleCompare(UserSession userSession,HttpServletRequest request,HttpServletResponse response) 
    throws Exception{
        String show_file_str = request.getParameter("show_file");        
        
        if (show_file_str != null && show_file_str.equals("YES")) {           
            showDiff(userSession, request, response, null);
        } else {            
            showDiffFrame(userSession,request, response,null);
        } 
    }
    
    /**
     * Takes ids joined by "::", such as "12::15". Any found record whose access type is not F
     * marks the batch as wrong, and RESULT then stays false. Ids with no record are passed over.
     * Only when nothing is wrong and exactly two ids were given are they diffed, and RESULT
     * becomes true if they are identical. An absent or empty parameter also answers false.
     */
    public void checkFilesIdentical(UserSession userSession, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        String resIdStrArray = request.getParameter("resIdStr");
        String[] resIdStr = null;
        String result = "false";
        
        boolean isWrongFiles=false;
        String sError="";
        if (resIdStrArray != null && !resIdStrArray.equals("")) {
            resIdStr = resIdStrArray.split("::");
            for (int i=0; i<resIdStr.length; i++) {
                FileData fileData = EdmsFileManager.getFileDataById(Integer.parseInt(resIdStr[i]), userSession.domainId);
                if (fileData!=null&&!fileData.getAccessType().equals("F")) {
                    isWrongFiles = true;                             
                    sError+=fileData.fileName+" is not a file.<br>";
                    resIdStr[i] = null;                    
                }
            }
            if(!isWrongFiles){
                if(resIdStr.length==2&&filesIdentical(userSession, resIdStr)){
                    result = "true";    
                }    
            }
        }
        

        PrintWriter out = response.getWriter();
        WebFormHelper.writeField(out, "RESULT", result);
        out.flush();       
        out.close();
    }

    /**
     * Repeats the path, key and decryption steps of fillDiffPage for two ids and reports true
     * exactly when the diff result is null.
     */
    private boolean filesIdentical(UserSession userSession, String[] resIdArray) throws Exception {
        int resourceId1Int = Integer.parseInt(resIdArray[0]);
        int resourceId2Int = Integer.parseInt(resIdArray[1]);
        String filePath1 = EdmsFileManager.getStoredFilePath(resourceId1Int,
            userSession.domainId);
        String filePath2 = EdmsFileManager.getStoredFilePath(resourceId2Int,
            userSession.domainId);        
        String resourceKey1 = EdmsFileManager.getResourceKey(resourceId1Int,
            userSession.domainId);
        String resourceKey2 = EdmsFileManager.getResourceKey(resourceId2Int,
            userSession.domainId);
        
        String displayName1 = 
            ResourceApi.getDisplayName(resourceId1Int);
        String displayName2 = 
            ResourceApi.getDisplayName(resourceId2Int);
        BufferedReader in1 = null;
        BufferedReader in2 = null;

        if(DocLogical.load(resourceId1Int).isEncrypted() && EncryptionSettings.getEncryptionKey() != null) {
            byte[] encBytes = CryptoHelper.readFile(filePath1);
            byte[] decBytes = CryptoHelper.decryptPbe(
                    EncryptionSettings.getEncryptionKey().toCharArray(), encBytes);
            ByteArrayInputStream bArrayInputStream = new ByteArrayInputStream(decBytes);
            in1 = new BufferedReader(new InputStreamReader(bArrayInputStream));
        }

        if(DocLogical.load(resourceId2Int).isEncrypted() && EncryptionSettings.getEncryptionKey() != null) {
            byte[] encBytes = CryptoHelper.readFile(filePath2);
            byte[] decBytes = CryptoHelper.decryptPbe(
                    EncryptionSettings.getEncryptionKey().toCharArray(), encBytes);
            ByteArrayInputStream bArrayInputStream = new ByteArrayInputStream(decBytes);
            in2 =  new BufferedReader(new InputStreamReader(bArrayInputStream));
        }

        DiffResult compareRet = FileDiffer.compareFiles(filePath1,
            resourceKey1,displayName1, filePath2, resourceKey2,
            displayName2, 0, in1 ,in2);
        
        if (compareRet == null) {
            return true;
        }
        return false;
    }
    
}
