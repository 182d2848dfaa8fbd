/*
 * Serves the new-file pages of the document store. It renders one of three form templates. On
 * submission it either stores an uploaded file as a document or creates a document by copying a
 * template document. processRequest routes on the subaction parameter. The upload path runs
 * parseUpload, saveUpload, optional PDF conversion, workflow and quota checks, record creation and
 * file placement, then starts background thumbnail, PDF and indexing work. Form values travel
 * between these steps in a DocumentDetails whose properties are reused for unrelated fields, so
 * every reader must match the setters in parseUpload.
 */
package asi.edmssvc;

import asi.edms.common.DocUtils;
import asi.edms.data.DataDocType;
import asi.edms.data.DocumentClass;
import asi.edms.data.FileData;
import asi.edms.data.DocLogical;
import asi.edms.data.DocumentVersion;
import asi.edms.data.NotificationSettings;
import asi.edms.data.NewFileNotifier;
import asi.edms.data.DocUtil;
import asi.edms.data.UserSession;
import asi.edms.data.DocVersionDao;
import asi.edms.data.WorkflowInfo;
import asi.edms.data.DocumentProperties;
import asi.edms.data.MessageDataService;
import asi.edmsapi.CreateThumbnailsThread;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.WebFormHelper;
import asi.edmsapi.EncryptionSettings;
import asi.edmsapi.FileManager;
import asi.edmsapi.IndexManager;
import asi.edmsapi.LabelResources;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.WorkflowStartHandler;
import asi.edmsapi.OcrScriptBuilder;
import asi.edmsapi.PdfEngine;
import asi.edmsapi.PdfEngineThread;
import asi.edmsapi.ResourceApi;
import asi.edmsapi.DocumentDetails;
import asi.edmsapi.WorkflowHelper;
import asi.htmltemplate.Template;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.pdftool.PDFEngine;
import asi.utility.AppConfig;
import asi.utility.Logger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

/**
 * Singleton whose only instance field is the logger; all request data travels through method
 * parameters and the UserSession.
 */
public class FileCreateHandler
{

    private static FileCreateHandler instance = null;

    /**
     * Stays null if Logger.getInstance throws in the constructor, because that exception is only
     * printed.
     */
    private Logger logger = null;

    private static String lock = "BLOCK";

    private FileCreateHandler()
    {
        try
        {
            logger = Logger.getInstance();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static FileCreateHandler getInstance() throws Exception
    {
        synchronized (lock)
        {
            if (instance == null)
            {
                instance = new FileCreateHandler();
                instance.init();
            }
        }
        return instance;
    }

    private void init() throws Exception
    {
    }

    /**
     * Fills every placeholder the new-file templates use: menus, labels, the target folder and its
     * path, document-class options, the encryption checkbox state, the convertible formats and the
     * optional user-version inputs. The folder id resolved here is echoed to the page as resId.
     */
    private void fillTemplateParams(TemplateRenderer tr, UserSession info, HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        tr.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, info));
        tr.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, info));
        tr.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, info));
        tr.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().buildTabsHtml(0, "floppy_disk.gif", info));
        LabelResources.getInstance().populateLabels(tr, "G07.", info.getLocale());
        tr.set("actionURL", request.getRequestURI());
        String domainId = info.getDomainId();
        String userId = info.getUserId();
        int resId = -1;
        // A missing, non-numeric or zero resId falls back to the folder returned by
        // getResourceIdByPath with a null path. Integer.parseInt(null) throws
        // NumberFormatException, so an absent parameter takes the catch branch.
        try
        {
            resId = Integer.parseInt(request.getParameter("resId"));
            if (resId == 0)
            {
                resId = EdmsFileManager.getResourceIdByPath(null, userId, domainId);
            }
        }
        catch (NumberFormatException ex1)
        {
            resId = EdmsFileManager.getResourceIdByPath(null, userId, domainId);
        }
        tr.set("resId", String.valueOf(resId));
        // now get the path.
        FileData rData = EdmsFileManager.loadFileData(resId, domainId);
        // With no FileData for the folder, logicalPath gets WebFormHelper.escapedBackslashPair
        // instead of the folder's externalRef.
        if (rData == null)
        {
            tr.set("logicalPath", WebFormHelper.escapedBackslashPair);
        }
        else
        {
            tr.set("logicalPath", rData.externalRef);
        }
        // The folder's default document class, when there is one, is removed from the option list
        // by a script call and rendered separately as defaultDocType; for class id 7 the script
        // text is removeDefaultDocType(7);.
        DocumentClass documentClass = WebFormHelper.getDefaultDocumentClass(info.domainId, resId);
        if (documentClass != null)
        {
            tr.set("removeDefaultDocType", new StringBuffer().append("removeDefaultDocType(")
                    .append(documentClass.getClassId()).append(");").toString());
        }
        tr.set("docTypeList", WebFormHelper.buildOptionsWithDefault(info, resId, true));
        tr.set("defaultDocType", buildDefaultDocType(documentClass));
        tr.set("FIDList", WebFormHelper.buildFileIdOptions(domainId));
        // check if doc encrypt enabled
        if (EncryptionSettings.isConfigured())
        {
            if (rData != null && rData.isFlagged())
            {
                tr.set("Encrypt_checked", "checked");
                tr.set("Encrypt_disabled", "disabled");
                tr.set("Encrypt_disabled_Patch",
                        "<input type=\"hidden\" name=\"Encrypt\" value=\"on\"></input>");
            }
        }
        else
        {
            tr.set("Encrypt_disabled", "disabled");
            tr.set("Encrypt_disabled_Patch", "<input type=\"hidden\" name=\"Encrypt\" value=\"off\"></input>");
        }
        // put the current time to the template
        tr.set("currentTime", String.valueOf(new Date().getTime()));

        // Get Doc.Prohibited.List from the configuration file
        tr.set("prohibitList", AppConfig.getInstance().getProperty("Doc.Prohibited.List"));

        tr.set("userId", info.userId);
        tr.set("domainId", info.getDomainId());

        // send formats string
        String pdfFormats = null;
        // get pdf formats
        pdfFormats = PdfEngine.getTopdfList();
        // get ocr formats
        String ocrList = OcrScriptBuilder.getOcrList();
        // The OCR formats are appended after a comma, so the page gets one comma-separated list
        // covering both; a PDF list doc,xls and an OCR list tif give doc,xls,tif.
        if (ocrList != null)
        {
            pdfFormats = new StringBuffer().append(pdfFormats).append(",").append(ocrList).toString();
        }
        // The version inputs appear only when the domain allows user versions; parseUpload reads
        // their prefix, level, number and SetUserVersion fields back into title, pageCount,
        // position and enabled.
        if (ResourceApi.isUserVersionEnabled(domainId))
        {
            tr.set("SetVersion", buildSetVersionHtml());
        }
        if (pdfFormats != null)
        {
            tr.set("pdfformats", pdfFormats);
        }
        tr.set("availableTemplates", WebFormHelper.getAvailableTemplates(info));
        // required attributes
        tr.set("reqAttrDocTyps", WebFormHelper.buildRequiredAttrScript(info.getDomainId()));
    }

    /**
     * @return the HTML inputs for setting a user specified version
     */
    private String buildSetVersionHtml()
    {
        // The level and number inputs start at 1 and 0, so an untouched form shows 1.0 after the
        // prefix; the ${CheckUserVersion} text stays in the returned markup as written.
        StringBuffer sb = new StringBuffer(
                "Set Version Prefix: <input type=\"text\" size=\"5\" name=\"prefix\" style=\"width:30px\" maxlength=\"5\" />");
        sb.append(
                "&nbsp;<input type=\"number\" size=\"2\" value=\"1\" name=\"level\" style=\"width:20px\" maxlength=\"2\" />");
        sb.append(
                ".<input type=\"number\" size=\"2\" value=\"0\" name=\"number\" style=\"width:20px\" maxlength=\"2\" />");
        sb.append(
                "&nbsp;<input type=\"checkbox\" name=\"SetUserVersion\" ${CheckUserVersion}>Use Specified Value");
        return sb.toString();
    }

    /**
     * @param dc the default document class, may be null
     * @return the rendered default doc type, or null
     */
    private String buildDefaultDocType(DocumentClass dc) throws Exception
    {
        // Wraps the single class in a list so that the same option renderer used for whole lists
        // produces its markup; a null class gives a null result.
        String docType = null;
        if (dc != null)
        {
            List<DocumentClass> l = new LinkedList<DocumentClass>();
            l.add(dc);
            docType = WebFormHelper.renderOptions(l);
        }
        return docType;
    }

    /**
     * Dispatches on subaction: CREATE_NEW_FILE and CREATE_FILE_FROM_TEMPLATE create a document and
     * redirect, and any other value, including none, renders a form. A null or empty message from
     * the creation step means success. On success the user is redirected to the BROWSER view when
     * the session flags are 0 and to TREE_BROWSER otherwise, with resId passed through unchanged.
     * Every exception is printed and rethrown wrapped in ServletException.
     */
    public void processRequest(UserSession info, HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        try
        {
            String subAction = request.getParameter("subaction");
            // if it is a save page request
            if (subAction != null && subAction.equals("CREATE_NEW_FILE"))
            {
                String errorType = handleUpload(info, request);
                if (errorType == null || errorType.equals(""))
                {
                    if (info.getFlags() == 0)
                    {
                        response.sendRedirect(new StringBuffer()
                                .append(request.getRequestURI())
                                .append("?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=")
                                .append(request.getParameter("resId"))
                                .toString());
                    }
                    else
                        response.sendRedirect(new StringBuffer()
                                .append(request.getRequestURI())
                                .append("?action=FILE_MANAGE_REQUEST&subaction=TREE_BROWSER&resId=")
                                .append(request.getParameter("resId"))
                                .toString());
                    return;
                }
                else
                    WebFormHelper.redirectWithError(errorType, request, response, info);
            }
            else if (subAction != null && subAction.equals("CREATE_FILE_FROM_TEMPLATE"))
            {
                // A failed template creation is reported through the error page.
                String errorType = createFromTemplate(info, request);
                if (errorType != null && !errorType.equals(""))
                {
                    WebFormHelper.redirectWithError(errorType, request, response, info);
                    return;
                }
                if (info.getFlags() == 0)
                {
                    response.sendRedirect(new StringBuffer().append(request.getRequestURI())
                            .append("?action=FILE_MANAGE_REQUEST&subaction=BROWSER&resId=")
                            .append(request.getParameter("resId"))
                            .toString());

                }
                else
                    response.sendRedirect(new StringBuffer().append(request.getRequestURI())
                            .append("?action=FILE_MANAGE_REQUEST&subaction=TREE_BROWSER&resId=")
                            .append(request.getParameter("resId"))
                            .toString());
                return;
            }
            else
            {
                PrintWriter out = response.getWriter();
                TemplateRegistry templateRegistry = TemplateLoader.getTemplates();
                // oe_new_file is the default, so an unknown or missing subaction renders the same
                // page as SHOW_CREATE_NEW_FILE.
                Template template = templateRegistry.get("oe_new_file");
                if (subAction != null && subAction.equals("SHOW_CREATE_NEW_FILE"))
                {
                    template = templateRegistry.get("oe_new_file");
                }
                else if (subAction != null && subAction.equals("SHOW_CREATE_NEW_TEMPLATE"))
                {
                    template = templateRegistry.get("oe_new_file_template");
                }
                else if (subAction != null && subAction.equals("SHOW_CREATE_FILE_FROM_TEMPLATE"))
                {
                    template = templateRegistry.get("oe_new_file_from_template");
                }
                TemplateRenderer tr = template.createRenderer();
                // The renderer is filled completely before anything is written to the response
                // writer.
                fillTemplateParams(tr, info, request, response);
                // put out the content
                tr.write(out);
                out.flush();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new ServletException(e);
        }
    }

    // parses "value[:label]"; the label is looked up when missing
    private DocumentClass parseDocType(String domainId, String docTypeStr) throws Exception
    {
        DocumentClass documentClass = null;
        if (docTypeStr != null)
        {
            // The limit of 2 keeps later colons inside the label. For example, 12:Tax:A gives
            // class 12 labelled Tax:A, while 12 alone looks up the label for 12. A non-numeric
            // value part throws NumberFormatException, and a null string returns null.
            String[] docTypePair = docTypeStr.split(":", 2);
            int value = Integer.parseInt(docTypePair[0]);
            String label = null;
            if (docTypePair.length > 1)
            {
                label = docTypePair[1];
            }
            else
            {
                label = EdmsDocumentClassManager.getInstance().getValueString(domainId, value);
            }
            documentClass = new DocumentClass(value, label, domainId);
        }
        return documentClass;
    }

    /**
     * Reads the multipart form into an DocumentDetails. Several form fields are stored in DocumentDetails
     * properties with unrelated names, for example saveAs goes to label, prefix to title, level to
     * pageCount, number to position, TOPDF to type, keepOriginal to owner and Encrypt to summary.
     * Later code reads them back through those same properties.
     */
    private DocumentDetails parseUpload(UserSession info, HttpServletRequest request) throws Exception
    {
        DocumentDetails retObj = null;
        DiskFileUpload df = WebFormHelper.createUploadHandler();
        df.setHeaderEncoding("UTF-8");
        List fileList = df.parseRequest(request);
        // resId is read through getParameter, not from the parsed items; a missing or non-numeric
        // value throws. It is stored as the session's secondary parent id and later in
        // retObj.priority, which handleUpload uses as the parent folder.
        int primaryResource = Integer.parseInt(request.getParameter("resId"));
        info.setSecondaryParentId(primaryResource);
        retObj = new DocumentDetails();
        // Collects the extention field as its description and today's date as its expiration, and
        // is attached to retObj after the loop.
        DocumentProperties workflow = new DocumentProperties();
        // get the file item
        for (Iterator iter = fileList.iterator(); iter.hasNext();)
        {
            FileItem ftmp = (FileItem) iter.next();
            // Form fields fill properties by name, and unknown names are ignored. Any other item
            // is taken as the uploaded file and overwrites attachment, so with several file parts
            // only the last one is kept.
            if (ftmp.isFormField())
            {
                String fieldName = ftmp.getFieldName();
                // Values are decoded as UTF-8, matching the header encoding set above, so
                // non-ASCII file names and titles keep their characters.
                String value = ftmp.getString("UTF-8");
                if (fieldName.equals("saveAs"))
                {
                    retObj.setLabel(value);
                }
                else if (fieldName.equals("extention"))
                {
                    workflow.setDescription(value);
                }

                else if (fieldName.equals("fileTitle"))
                {
                    retObj.setKey(value);
                }
                else if (fieldName.equals("versionOption"))
                {
                    retObj.setRevision(value.toUpperCase());
                }
                else if (fieldName.equals("prefix"))
                {
                    retObj.setTitle(value);
                }
                else if (fieldName.equals("level"))
                {
                    // An unparsable level or number is ignored, leaving the DocumentDetails
                    // default in pageCount or position.
                    try
                    {
                        retObj.setPageCount(Integer.parseInt(value));
                    }
                    catch (Exception e)
                    {
                    }
                }
                else if (fieldName.equals("number"))
                {
                    try
                    {
                        retObj.setPosition(Integer.parseInt(value));
                    }
                    catch (Exception e)
                    {
                    }
                }
                else if (fieldName.equals("SetUserVersion"))
                {
                    try
                    {
                        // Only a value of on, in any letter case, sets enabled; an unchecked box
                        // sends no field, so enabled keeps its default.
                        if (value != null && value.equalsIgnoreCase("on"))
                            retObj.setEnabled(true);
                    }
                    catch (Exception e)
                    {
                    }
                }
                else if (fieldName.equals("asTemplate"))
                {
                    // asTemplate lands in the public active field; any value but exactly on gives
                    // false.
                    retObj.active = value != null && value.equals("on");
                }
                else if (fieldName.equals("docType"))
                {
                    // Each docType field adds one record, so a form carrying several docType
                    // fields yields several classes.
                    retObj.addRecord(parseDocType(info.getDomainId(), value));
                }
                else if (fieldName.equals("fileAbstract"))
                {
                    retObj.setStatus(value);
                }
                else if (fieldName.equals("comment"))
                {
                    retObj.setComment(value);
                }
                else if (fieldName.equals("TOPDF"))
                {
                    retObj.setType(value);
                }
                else if (fieldName.equals("keepOriginal"))
                {
                    retObj.setOwner(value);
                }
                else if (fieldName.equals("Encrypt"))
                {
                    retObj.setSummary(value);
                }
            }
            else
            {
                // suppose it is like:
                // <input type="file" name="userfile" size="50">
                retObj.attachment = ftmp;
            }
        }
        // for the workflow, use the system date
        workflow.setExpiration(new java.sql.Date(new Date().getTime()));
        retObj.setWorkflow(workflow);
        DocumentClass docClass = WebFormHelper.getDefaultDocumentClass(info.domainId, primaryResource);
        // check doc version
        if (retObj.getVersion() == 0)
        {
            // When the form gave no version, version takes the folder's default class id, or 0 if
            // the folder has no default class; a default class 7 makes version 7.
            retObj.version = (docClass == null) ? 0 : docClass.getClassId();
        }
        // record the parent id during creation
        retObj.priority = primaryResource;
        // all done
        return retObj;
    }

    /**
     * Parses the form, writes the attachment into the temp directory under the label, and stores
     * the written byte count in size for the quota check in handleUpload.
     */
    private DocumentDetails saveUpload(UserSession info, HttpServletRequest request) throws Exception
    {
        DocumentDetails retObj = parseUpload(info, request);
        // save the file
        String servletRealPath = FileManager.getTempDirectory();
        String name = retObj.getLabel();
        // The label must resolve to a file strictly inside the temp directory, otherwise the
        // upload is refused before anything is written.
        if (name != null && !isInsideFolder(servletRealPath, name))
        {
            throw new Exception("Invalid file name: " + name);
        }
        // get the file.
        FileItem fItem = (FileItem) retObj.attachment;
        long fileLength = WebFormHelper.writeUploadedFile(fItem, name, servletRealPath);
        // The writer reports failure with a negative length, which is turned into an exception
        // carried up through handleUpload.
        if (fileLength < 0)
        {
            throw new Exception(
                    "Fail to save file to disk. Maybe your disk is full. Please contact your system administrator to solve this problem.");
        }
        retObj.size = fileLength;
        return retObj;
    }

    // checks that the named file resolves to a location inside the base folder
    private static boolean isInsideFolder(String base, String name) throws IOException
    {
        // Both paths are made canonical, resolving dot segments and symbolic links, before the
        // comparison. A null or empty base means the working directory.
        File baseDir = new File(base == null || base.length() == 0 ? "." : base).getCanonicalFile();
        File target = new File(baseDir, name).getCanonicalFile();
        // Path.startsWith compares whole name elements. With base /tmp, a/b.txt passes, ../etc/x
        // resolves to /etc/x and fails, a sibling /tmpx fails, and . resolves to the base itself
        // and is rejected by the equality test.
        return !target.equals(baseDir) && target.toPath().startsWith(baseDir.toPath());
    }

    // check the type and returns if the online pdf is enabled
    private boolean isUploadOk(DocumentDetails uploadedFileInfo)
    {
        // The TOPDF field is carried in type. Only ok passes, ignoring letter case and surrounding
        // spaces, so " OK " gives true, while null or any other value gives false.
        boolean val = false;
        String fileType = uploadedFileInfo.getType();
        if (fileType != null)
        {
            if (fileType.trim().equalsIgnoreCase("ok"))
            {
                val = true;
            }
        }
        return val;
    }

    /**
     * Saves an uploaded file and records it as a document.
     * 
     * @param info UserSession
     * @param request HttpServletRequest
     * @return String the error message, or null when all went well
     */
    public String handleUpload(UserSession info, HttpServletRequest request) throws Exception
    {
        // Returns at the first failed check with its message; when all steps pass, actionName
        // stays null. The file is already in the temp directory when the checks start, since
        // saveUpload writes it first.
        String actionName = null; // no error then no action.
        boolean pdfEnable = false;
        // next, we check the file type
        DocumentDetails retObj = saveUpload(info, request);
        boolean pdfStatus = isUploadOk(retObj);
        // Conversion runs only for a convertible name with TOPDF set to ok. convertToPdf may
        // replace the label and size with those of the converted file, so every later step works
        // with the new name.
        if (DocUtils.isPdfConvertible(retObj.getLabel()) && pdfStatus)
        {
            pdfEnable = convertToPdf(retObj, FileManager.getTempDirectory());
        }
        int expirationCheck = 0;
        int workflowStatus = 0;
        WorkflowInfo wftask = null;// get the master task id
        // check if this file went into workflow
        DocumentVersion oldVersion = DocVersionDao.getMaxVersion(retObj.priority, java.net.URLDecoder.decode(retObj.getLabel(), "UTF-8"), info.getDomainId());
        if (oldVersion != null)
        {
            int currentDocId = oldVersion.getVersionId();
            // get the task id of this file
            workflowStatus = MessageDataService.getInstance().countById(currentDocId);
            // if this old file task is not null, we have to check if
            // it is ok to upload
            if (workflowStatus > 0)
            {
                // wftask is assigned only here, so it is non-null whenever workflowStatus is above
                // 0; the workflow decision further down depends on that.
                wftask = MessageDataService.getInstance().findEntryByKey(info, workflowStatus);
                // A completed task (phase 4) does not block the upload; any other task blocks it
                // unless the task is still pending.
                if (wftask.getStatus() != 4)
                {
                    // second check if this workflow information is pending
                    if (!WorkflowHelper.isInAssignment(info, workflowStatus))
                    {
                        String openErrorMsg = new StringBuffer()
                                .append("The selected file cannot be uploaded to the current directory")
                                .append(": an identical version of the same file has already been submitted to a")
                                .append(" workflow process.").toString();
                        logger.log(openErrorMsg);
                        return openErrorMsg;
                    }
                }
            }
        }
        // size, already updated by any conversion, is checked against the parent folder's quota
        // before the database record is made.
        if (!EdmsFileManager.hasQuotaRoom(retObj.priority, info.getDomainId(), retObj.size))
        {
            String openErrorMsg = new StringBuffer()
                    .append("The file you are uploading exceed the maximum storage capacity")
                    .append(" of this folder.").toString();
            logger.log(openErrorMsg);
            return openErrorMsg;
        }
        // save the document information into the system
        FileData qdata = EdmsFileManager.createFileFromUploadDefault(info, retObj);
        // A null result means no record was created, and the method falls through to the database
        // message.
        if (qdata != null)
        {
            // The same resource id serves as the document id for later calls and as the location
            // id for placing the file.
            int currentDocumentId = qdata.getFileResourceId();
            int locationId = qdata.getFileResourceId();
            // do rename..name is based on docId
            boolean fileRename = true;
            // get the file.
            FileItem fItem = (FileItem) retObj.attachment;
            // For a flagged record the logical document is marked encrypted and the temp file is
            // placed using the configured key; otherwise it is placed without a key. An attachment
            // with an empty original name skips placement and counts as success.
            if (qdata.isFlagged())
            {
                // unlock the file
                DocLogical checkDocLogical = DocLogical.load(currentDocumentId);
                checkDocLogical.setEncrypted(true);
                checkDocLogical.save();
                if (fItem.getName() == null || fItem.getName().trim().length() == 0)
                    fileRename = true;
                else
                    fileRename = WebFormHelper.encryptFileWithKey(retObj.getLabel(), FileManager.getTempDirectory(),
                            locationId, FileManager.getDateDirectory(), EncryptionSettings.getEncryptionKey());
            }
            else
            {
                if (fItem.getName() == null || fItem.getName().trim().length() == 0)
                    fileRename = true;
                else
                    fileRename = WebFormHelper.encryptFileToPath(retObj.getLabel(), FileManager.getTempDirectory(), locationId,
                            FileManager.getDateDirectory());
            }
            if (!fileRename)
            {
                return "Fail to rename file.";
            }
            EdmsFileManager.notifyResourceShare(info, retObj.priority, currentDocumentId);
            // create thumbnails
            if (FileManager.isImageType(DocUtils.getExtension(retObj.getLabel())))
            {
                // Thumbnails are built on their own thread for image extensions, so the request
                // does not wait for them.
                CreateThumbnailsThread ct = new CreateThumbnailsThread(currentDocumentId, info.getDomainId(),
                        logger);
                ct.start();
            }
            // process the ocr part
            if (pdfStatus)
            {
                System.out.println("pdf enabled................................................");
                // When TOPDF was ok and the stored file name supports OCR, the document is marked
                // OCR pending and its PDF flag is cleared.
                if (DocUtils.isOcrSupported(qdata.getFileName()))
                {
                    System.out.println("ocr enabled................................................");
                    EdmsFileManager.getInstance();
                    EdmsFileManager.markOcrPending(currentDocumentId);
                    retObj.setType((String) null);
                    retObj.setOwner(null);
                    EdmsFileManager.getInstance();
                    EdmsFileManager.clearPdfEnabled(currentDocumentId);
                }
            }
            // check the workflow decision
            if (workflowStatus > 0 && wftask.getStatus() != 4)
            {
                // With a live task this branch is reached only when the earlier check found it in
                // assignment, so the new document is submitted to that assignment. With no task,
                // or a finished one with status 4, the normal workflow start runs for the parent
                // folder.
                WorkflowHelper.submitAssignment(info, workflowStatus, currentDocumentId);
            }
            else
            {
                WorkflowStartHandler.getInstance(AppConfig.getInstance()).handleWorkflowStart(request, currentDocumentId,
                        info.domainId, info.userId, retObj.priority);
            }

            // Indexing is keyed by the label, which is the converted file's name when conversion
            // replaced it.
            IndexManager.getInstance(AppConfig.getInstance()).startIndexing(retObj.getLabel());
            // this part is used for pdf updates
            if (pdfEnable)
            {
                // pdfEnable is true only when keepOriginal was ok; in that case convertToPdf
                // skipped conversion, and this background thread is started instead.
                PdfEngineThread pdft = new PdfEngineThread();
                pdft.start();
            }
            // remember to reset the hidden field of this page.
            info.setHidden(NewFileNotifier.getInstance().hasNewFiles(info, NotificationSettings.getInstance().getNewFileDuration()));
        }
        else
            actionName = "Fail to update database";
        return actionName;
    }

    /**
     * This method will try to convert the files into pdf documents
     * 
     * @param retObj DocumentDetails
     * @param servletRealPath String
     * @return true when the original file is kept
     * @throws Exception
     */
    private boolean convertToPdf(DocumentDetails retObj, String servletRealPath) throws Exception
    {
        // get incoming file information
        String fileType = retObj.getType();
        // The label is the file name inside the temp folder, and owner carries the keepOriginal
        // form field.
        String logicalPath = retObj.getLabel();
        String keepOriginal = retObj.getOwner();
        boolean pdfEnable = true;
        // Any keepOriginal other than ok (trimmed, any case) converts now and returns false, even
        // when conversion fails. A value of ok skips conversion and returns true.
        if (keepOriginal == null || keepOriginal.trim().equalsIgnoreCase("ok") == false)
        {
            pdfEnable = false;
            String targetFileName = PDFEngine.getTarget(logicalPath);
            // call the converter
            boolean working = PdfEngine.convertFile(new StringBuffer().append(servletRealPath)
                    .append(File.separatorChar).append(logicalPath).toString(),
                      new StringBuffer().append(servletRealPath)
                    .append(File.separatorChar).append(targetFileName).toString());
            // if all is ok, then we can set the file name to the currently
            // used pdf file name
            if (working)
            {
                // On success the document becomes the PDF, with its label and size taken from the
                // target file. On failure the original name and size remain.
                retObj.setLabel(targetFileName);
                retObj.size = new File(new StringBuffer().append(servletRealPath)
                        .append(File.separatorChar).append(targetFileName).toString())
                        .length();
            }
        }
        // at last
        return pdfEnable;
    }

    /**
     * @param info
     * @param request
     */
    private String createFromTemplate(UserSession info, HttpServletRequest request)
    {
        // FIXME: this method lack of checking
        String actionName = null; // no error then no action.
        // Every failure ends in one generic message: a missing resId, a failed template copy
        // (rethrown as RuntimeException) or an error while updating classes. A null result means
        // success.
        try
        {
            int primaryResource = Integer.parseInt(request.getParameter("resId"));
            info.setSecondaryParentId(primaryResource);
            String docTemplateIdStr = request.getParameter("selectTemplates");
            int docTemplateId = DocUtil.parseIntSafe(docTemplateIdStr);
            String notes = request.getParameter("notes");
            String chineseFileName = request.getParameter("saveAs");
            String fileTitle = request.getParameter("fileTitle");
            String versionOption = request.getParameter("versionOption");
            // A missing or empty versionOption defaults to C before being passed to the version
            // lookup.
            if (versionOption == null || (versionOption != null && versionOption.length() < 1))
            {
                versionOption = "C";
            }
            String pdfEnabling = request.getParameter("TOPDF");
            FileData qData = createFileFromTemplate(info, docTemplateId, notes, chineseFileName, fileTitle, versionOption, pdfEnabling);
            // the class chosen on the form, with the values its Fields window handed on, takes the place of the
            // template's values of that class; the file's classes are stored anew, as its properties page does
            String docType = request.getParameter("docType");
            if (docType != null)
            {
                DocumentClass chosen = parseDocType(info.getDomainId(), docType);
                List docTypes = new LinkedList();
                List copied = DataDocType.getFileDocTypes(info.getDomainId(), qData.getResourceId(), 0);
                // Copied classes with the chosen id are dropped and the chosen class is appended.
                // For example, copied classes 3 and 5 with chosen 5 give 3 followed by the form's
                // 5. All of the file's classes are deleted, then the new list is stored.
                for (int i = 0; copied != null && i < copied.size(); i++)
                    if (((DocumentClass) copied.get(i)).getClassId() != chosen.getClassId())
                        docTypes.add(copied.get(i));
                docTypes.add(chosen);
                DataDocType.deleteFileDocTypes(qData.getResourceId());
                DataDocType.addDocKeywordList(qData.getResourceId(), docTypes);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            actionName = "Some error happend during creating file from template";
        }
        return actionName;
    }

    /**
     * @param info UserSession
     * @param docTemplateId int
     * @param notes String
     * @param chineseFileName String
     * @param fileTitle String
     * @param versionOption String
     * @param toPDF String
     * @return FileData
     */
    private static FileData createFileFromTemplate(UserSession info, int docTemplateId, String notes,
            String chineseFileName, String fileTitle, String versionOption, String toPDF)
    {
        FileData qData = null;
        String extension = "";
        try
        {
            // Copies the template record, overlays the new metadata, saves it, and then copies the
            // template's physical file to the new path. Any exception is printed and passed on to
            // the caller as an unchecked exception.
            FileData tmpQData = EdmsFileManager.getFileDataById(docTemplateId, info.getDomainId());
            // create the resource
            qData = tmpQData.copy();
            // fill the file info
            qData = fillFileMetadata(qData, info, notes, chineseFileName, fileTitle, versionOption,
                    toPDF);
            // do save action
            qData = EdmsFileManager.createFileFromTemplate(tmpQData, qData, info);
            // physically create the file
            FileManager.copyAndMeasure(qData.getDisplayName(), tmpQData.getStorageLocation().getPhysicalPath());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        return qData;
    }

    /**
     * @param qData FileData
     * @param info UserSession
     * @param notes String
     * @param chineseFileName String
     * @param fileTitle String
     * @param versionOption String
     * @param pdfFile String
     * @throws Exception
     * @return FileData
     */
    private static FileData fillFileMetadata(FileData qData, UserSession info,
            String notes, String chineseFileName, String fileTitle, String versionOption,
            String pdfFile) throws Exception
    {
        qData.setFileName(chineseFileName);
        // fileTitle must not be null; its bytes in the platform charset are read back as UTF-8 for
        // the note.
        qData.setNote((new String(fileTitle.getBytes(), "UTF-8")));
        // reset encryption and the template flag here
        qData.setFlagged(false);
        qData.setExpired(false);
        // revision receives the parent folder id that createFromTemplate stored with
        // setSecondaryParentId; folder, subject and owner all get the user id.
        qData.setRevision(info.getSecondaryParentId());
        qData.setFolder(info.getUserId());
        // Each timestamp comes from its own Calendar call, so the modified, created and archived
        // times can differ by a few milliseconds.
        qData.setModifiedTime(new Timestamp(Calendar.getInstance().getTime().getTime()));

        qData.setSubject(info.getUserId());
        qData.setCreatedTime(new Timestamp(Calendar.getInstance().getTime().getTime()));
        qData.setOwnerName(info.getUserId());
        qData.setArchivedTime(new Timestamp(Calendar.getInstance().getTime().getTime()));
        // get the current release number
        String releaseNumber[] = EdmsFileManager.getFileVersionInfo(info.getSecondaryParentId(),
                java.net.URLDecoder.decode(chineseFileName, "UTF-8"), versionOption, info.getDomainId());
        qData.setVersion(DocUtil.parseIntSafe(releaseNumber[0]));
        qData.setPath(releaseNumber[1]);
        // getFileVersionInfo returns version, path and release in that order. A release that is
        // missing or unparsable, as in a two-element array, leaves the copy count at 1.
        int docRelease = 1;
        try
        {
            docRelease = Integer.parseInt(releaseNumber[2]);
        }
        catch (Exception ex1)
        {
        }
        qData.setCopyCount(docRelease);
        qData.setReference(notes);
        qData.getStorageLocation().setCreateUserId(info.getUserId());
        qData.getStorageLocation().setCreatedDate(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
        qData.getStorageLocation().setLastUserId(info.getUserId());
        qData.getStorageLocation().setModifiedDate(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
        qData.getStorageLocation().setNotes(notes);
        // A template location without a language is given EN.
        if (qData.getStorageLocation().getLanguage() == null)
            qData.getStorageLocation().setLanguage("EN");

        return qData;
    }
}
