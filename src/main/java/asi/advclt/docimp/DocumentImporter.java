/*
 * Imports uploaded archives into the document store and registers single uploaded files.
 * importArchive resolves a path under the configured FTP upload folder and unzips it next to
 * itself. It then either walks a tab-separated domain list, importing one package per listed
 * domain, or treats the archive as one package. A package is unzipped, and its entries are picked
 * by extension and processed in a fixed order: nested zip, folders and URLs, document classes,
 * metadata, then access rules. createModel and createFileWithProperty register one file, copy it
 * into the LAN store and may start a thumbnail thread. One lazily created instance holds the
 * logger and manager these methods use.
 */
package asi.advclt.docimp;

import asi.edms.common.DocUtils;
import asi.edms.data.DataDocType;
import asi.edms.data.DocumentMgr;
import asi.edms.data.DocumentDataService;
import asi.edms.data.DocumentClass;
import asi.edms.data.DocumentRecord;
import asi.edms.data.FileResource;
import asi.edms.data.IdNamePair;
import asi.edms.data.PageResult;
import asi.edms.data.StatusCache;
import asi.edms.data.SystemDomainDao;
import asi.edms.data.UrlLink;
import asi.edms.data.UserInfo;
import asi.edms.data.UserSession;
import asi.edmsapi.CreateThumbnailsThread;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsFileManager;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.edmsapi.EdmsUserManager;
import asi.edmsapi.EncryptionSettings;
import asi.utility.RoleDataAccess;
import asi.edmsapi.IndexManager;
import asi.edmsapi.UserProfileDA;
import asi.edmsapi.WebFormHelper;
import asi.security.CryptoHelper;
import asi.utility.AppConfig;
import asi.utility.CodeEntry;
import asi.utility.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

/**
 * Singleton: the constructor is private, and callers get the shared object only through
 * getInstance.
 */
public class DocumentImporter {

    /**
     * Filled by initialize. createModel, createFileWithProperty, resolveFtpPath and extractToTemp
     * log through it, so the object must come from getInstance and not be reflected into being.
     */
    public Logger logger = null;

    private String tag = "R";

    private DocumentMgr domainService = null;

    public static String currentPath = null;
    /**
     * Created on the first getInstance call and reused afterwards; there is no locking around the
     * check.
     */
    private static DocumentImporter instance = null;

    private DocumentImporter() {
    }

    private void initialize() throws Exception {
        AppConfig cfg = AppConfig.getInstance();

        // cache the logging service
        logger = Logger.getInstance();
        domainService = DocumentMgr.getInstance();
    }

    /**
     * Builds and initializes the instance on first use, so later calls skip AppConfig, Logger and
     * DocumentMgr lookups.
     */
    public static DocumentImporter getInstance() throws Exception {
        if (instance == null) {
            instance = new DocumentImporter();
            instance.initialize();
        }
        return instance;
    }

    /**
     * Returns 1 when the chosen import step reports a positive count, otherwise 0; tagCode is
     * accepted but not read here.
     */
    public int importArchive(String userId, String domain, String fileRelPath,
                             int folderId, String tagCode) throws Exception {
        int result = 0;
        String fromArchivePath = this.resolveFtpPath(fileRelPath);
        String toArchivePath = this.extractToTemp(fromArchivePath);
        int stepResult = 1;
        // Unzipping first lets the method look for an entry with the extension "domain" among the
        // extracted folder's children; that entry decides which kind of archive this is.
        String domainFile = findFileByName(toArchivePath, "domain");
        if (domainFile == null) {
            // importPackage receives the original archive path, not the extracted folder, so it
            // unzips the same archive again into the same ".temp" folder before reading it.
            stepResult = importPackage(userId, domain, fromArchivePath, folderId);
        } else {
            stepResult = importDomainFile(userId, toArchivePath);
        }
        if (stepResult > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Reads the extracted archive's "domain" list one line at a time and keeps a running sum of
     * positive package results; it returns 1 if any listed package imported, else 0.
     */
    public int importDomainFile(String userId, String toArchivePath)
                throws Exception {
        int result = 0;
        String domainFile = findFileByName(toArchivePath, "domain");
        FileReader fr = new FileReader(domainFile);
        BufferedReader br = new BufferedReader(fr);
        String strLine = br.readLine();
        while (strLine != null) {
            // A negative limit keeps trailing empty fields, so "2\tA\t\ttrue\tp\t" splits into six
            // strings with the last one empty, and the exact-length checks below still see it.
            String[] sary = strLine.split("\t", -2);

            FileResource fileResource = null;
            String metaFile = null;

            // Type 1 rows carry seven fields: type, domain name, an unread field, PDF flag, path,
            // file id and task name; they mark the resource with an ACL flag of true.
            if (sary[0].equals("1") && sary.length == 7) {
                fileResource = new FileResource();
                fileResource.setName(sary[1]);
                fileResource.setOcrEnabled(false);// Always false
                try {
                    // Boolean.valueOf never throws. Any text other than "true", in any case,
                    // becomes false, so the catch below is not reached by ordinary input.
                    fileResource.setPdfEnabled(Boolean.valueOf(sary[3])
                        .booleanValue());
                } catch (Exception e) {
                    System.out.println("Cannot parse [" + sary[3]
                        + "] to boolean.");
                    strLine = br.readLine();
                    continue;
                }
                fileResource.setPath(sary[4]);
                fileResource.setAclFlag(true);
                fileResource.setFileId(sary[5]);
                fileResource.setTaskName(sary[6]);
            } else if (sary[0].equals("2") && sary.length == 6) {
            	fileResource = new FileResource();
            	fileResource.setName(sary[1]);
            	fileResource.setOcrEnabled(false);// Always false
            	try {
            		fileResource.setPdfEnabled(Boolean.valueOf(sary[3]).booleanValue());
            	} catch (Exception e) {
            		System.out.println("Cannot parse [" + sary[3]
            		                                  + "] to boolean.");
            		strLine = br.readLine();
            		continue;
            	}
            	fileResource.setPath(sary[4]);
            	fileResource.setAclFlag(false);
            	// resolveUnder throws if the named file would fall outside the extracted folder.
            	// Such an exception is not caught here and ends the whole method.
            	metaFile = resolveUnder(toArchivePath, sary[5]);
            } else {
                System.out.println("Wrong format.");
                strLine = br.readLine();
                continue;
            }

            // The domain is looked up by name and created from fileResource only when missing, so
            // a repeated name reuses the existing domain id instead of creating a second one.
            String domainId = SystemDomainDao.findDomainIdByName(fileResource.getName());
            if (domainId  == null) {
            	SystemDomainDao.setDomainInfo(fileResource, null);
                domainId = SystemDomainDao.findDomainIdByName(fileResource.getName());
            }
            int stepResult = 0;
            // Only rows with the ACL flag false, which means type 2 rows, import a package; type 1
            // rows only make sure their domain exists.
            if (!fileResource.getAclFlag()) {
                // Each package goes into the domain's root (folderId 0), with the looked-up domain
                // id passed as the domain.
                stepResult = importPackage(userId, domainId, metaFile, 0);
            }
            if (stepResult > 0) {
                result += stepResult;
            }
           
            strLine = br.readLine();
        }
        br.close();
        fr.close();
        if (result > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Runs five steps against the unzipped package and adds their results. importDocumentClasses,
     * attachMetadata and importAccessFile each return 1 whenever they finish, so the method
     * returns 1 unless a step throws.
     */
    public int importPackage(String userId, String domain, String fileRelPath,
                             int folderId) throws Exception {
        int result = 0;
        String toArchivePath = this.extractToTemp(fileRelPath);

        // For each step, findFileByName returns the first child with the given extension, or null;
        // a null makes that step do nothing.
        String fileMeta = findFileByName(toArchivePath, "zip");
        int stepResult = importZip(userId, domain, fileMeta, folderId);
        String folder = findFileByName(toArchivePath, "oefolder");
        stepResult += importFolders(userId, domain, folder, folderId);
        String docClass = findFileByName(toArchivePath, "txt");
        stepResult += this.importDocumentClasses(userId, domain, docClass);

        // Metadata is attached after document classes are created, so an "oe" line can name a
        // class that the "txt" file created in this same package.
        String meta = findFileByName(toArchivePath, "oe");
        stepResult += this.attachMetadata(userId, domain, meta, folderId);

        String access = findFileByName(toArchivePath, "acl");
        stepResult += this.importAccessFile(userId, domain, access, folderId);

        if (stepResult > 0) {
            result = 1;
        }
        return result;
    }

    /**
     * Imports the documents of a nested zip. It yields 1 only when extraction, scanning, import
     * and the start of indexing all succeed; any exception leaves the result at 0.
     */
    private int importZip(String userId, String domain, String fileMeta,
                          int folderId) {
        int result = 0;
        if (fileMeta != null) {
            try {
                String fromArchivePath = fileMeta;
                String toArchivePath = this.extractToTemp(fromArchivePath);
                if (toArchivePath != null) {
                    String importPath = toArchivePath;
                    // FileTreeList.scan gets the user, domain and target folder, so the tree it
                    // builds carries where the files go; a null tree skips the import.
                    FileTreeList ftree = FileTreeList.scan(importPath, userId, domain, folderId);
                    if (ftree != null) {
                        runImport(importPath, ftree);
                        // Only the nested zip is marked for removal, and only when the JVM exits;
                        // the extracted folder is kept because indexing reads from it next.
                        scheduleDelete(fromArchivePath);
                        IndexManager.getInstance(AppConfig.getInstance()).startIndexing(importPath);
                        result = 1;
                    }
                }
            } catch (Exception e) {
                // a failed zip import only yields a result of 0
            }
        }
        return result;
    }

    /**
     * Processes an "oefolder" file whose lines either create folder paths ("D", two fields) or
     * attach a URL to an existing resource ("U", four fields). Other lines print "Wrong format."
     * and are skipped.
     */
    private int importFolders(String userId, String domain, String oefolder,
                              int folderId) throws Exception {
        int result = 0;
        if (oefolder != null) {
            // The logical path of the target folder is looked up once and reused as the prefix for
            // every line.
            String parentPath = EdmsFileManager.getLogicalPath(folderId, domain);
            FileReader fr = new FileReader(oefolder);
            BufferedReader br = new BufferedReader(fr);
            String strLine = br.readLine();
            while (strLine != null) {
                String[] sary = strLine.split("\t", -2);
                if (sary[0].equals("D") && sary.length == 2) {
                    //Create folder(s)
                	String string = sary[1].substring(2);
                    String realFilePath = null;
                    // With folderId 0 the relative part is appended directly to the logical path;
                    // otherwise a separator goes between them. buildPath follows the same rule.
                    if (folderId == 0) {
                        realFilePath = parentPath + string;
                    } else {
                        realFilePath = parentPath + File.separator + string;
                    }
                    System.out.println("create  folders: " + realFilePath);
                    ImportDataManager.getInstance().createFolderPath(realFilePath, domain, userId);
                } else if (sary[0].equals("U") && sary.length == 4) {
                    //Create URLs
                    String string = sary[1].substring(2);
                    String realFilePath = null;
                    if (folderId == 0) {
                        realFilePath = parentPath + string;
                    } else {
                        realFilePath = parentPath + File.separator + string;
                    }
                    // A URL is attached only if the path already names a resource with a positive
                    // id; otherwise the line is silently skipped.
                    int fileId = EdmsFileManager.getResourceIdByPath(realFilePath, userId, domain);
                    if (fileId > 0) {
                    	String urlAddress = sary[2];
                    	String urlDesc = sary[3];
                        
                    	UserSession user = new UserSession(domain,userId);
                    	// The UrlLink is tied to the resource through setRevision(fileId). It
                    	// takes the URL and description from fields 2 and 3, puts the user id into
                    	// subject and folder, and is handed to lookupByKey with a session for this
                    	// domain and user.
                    	UrlLink url = new UrlLink(0);
                    	url.setRevision(fileId);
                    	url.setVersion(1);
                    	url.setUrl(urlAddress);
                    	url.setSubject(userId);
                    	url.setFolder(userId);
                    	url.setDescription(urlDesc);
                    	url.setCategory("C");
                    	
                    	DocumentDataService führer = DocumentDataService.getInstance();
                    	führer.lookupByKey(user,url);                                                                       
                    }
                } else {
                    System.out.println("Wrong format.");
                }

                strLine = br.readLine();
            }
            br.close();
            fr.close();
            // The result is 1 whenever the file exists, whatever happened to its individual lines.
            result = 1;
        }
        return result;
    }

    /**
     * Returns the absolute path of the first child whose extension equals type (ignoring case), or
     * null if the folder is not a directory, cannot be listed, or has no match. "First" follows
     * the order that listChildren returns.
     */
    private String findFileByName(String toArchivePath, String type) throws Exception {
        String result = null;
    	File dir = new File(toArchivePath);
        File[] files = FileTreeList.listChildren(dir);
        File file = null;
        if (dir.isDirectory() && files != null) {
            for (int i = 0; i < files.length; i++) {
              file = files[i];
              if (file != null && file.exists()) {
            	String fname = file.getAbsolutePath();
                String ext = FileTreeList.getExtension(fname);
                if (ext.equalsIgnoreCase(type)) {
                  return fname;
                }
              } else {
                // A null or vanished entry met before a match aborts the search with an exception
                // instead of being skipped.
                throw new Exception("File does not exist: " + file.getName());
              }
              file = null;
            }
        }
        return result;
    }

    /**
     * Reads an "oe" file of tab-separated lines and assigns a document class to existing
     * resources. Each failure prints a message and moves on to the next line, because break leaves
     * only the switch; the method returns 1 once the file is read.
     */
    public int attachMetadata(String userId, String domain, String attachFile,
                              int folderId) throws Exception {
        int result = 1;
        if (attachFile != null) {
            FileReader fr = new FileReader(attachFile);
            BufferedReader br = new BufferedReader(fr);
            String strLine = br.readLine();
            while (strLine != null) {
                String[] sary = strLine.split("\t", -2);

                int type = 0;
                try {
                    // A non-numeric type leaves type at 0, which falls to the default branch and
                    // prints the wrong-type message.
                    type = Integer.parseInt(sary[0]);
                } catch (Exception e1) {
                    // not a number: handled by the default case
                }

                switch (type) {
                    case 1: //metadata
                        // Type 1 lines hold path and class name, plus an optional fourth field
                        // that is stored as the class's folder value.
                        if (sary.length != 4 && sary.length != 3) {
                            System.out.println("Wrong format.");
                            break;
                        }

                        String reg = "\\\\\\\\";
                        String replace = "\\\\";
                        // The regex matches two backslashes, and the replacement writes one. A
                        // path written as "a\\b" in the file becomes "a\b" before the lookup.
                        String path = sary[1].replaceAll(reg, replace);
                        // The path is appended directly to the folder's logical path, with no
                        // separator added, so the file's paths must begin with whatever separator
                        // is needed.
                        int fileId = EdmsFileManager.getResourceIdByPath(EdmsFileManager.getLogicalPath(folderId, domain) +  path, userId,
                                                             domain);
                        if (fileId <= 0) {
                            System.out.println("File is not existed.");
                            break;
                        }

                        DocumentClass doctype = DataDocType.getDocTypeByName(
                                domain, sary[2]);
                        if (doctype == null) {
                            System.out.println("Document class is not existed.");
                            break;
                        }

                        if (sary.length == 4) {
                            doctype.setFolder(sary[3]);
                        }

                        List<DocumentClass> doctypes = new LinkedList<DocumentClass>();
                        doctypes.add(doctype);

                        try {
                            // The class is passed as a one-element list; a failure there only
                            // prints and skips this line.
                            DataDocType.addDocKeywordList(fileId, doctypes);
                        } catch (Exception e) {
                            System.out.println("Adding metadata failed.");
                            break;
                        }

                        break;
                    // Type 2 lines are accepted and ignored without a message.
                    case 2:
                        break;
                    default:
                        System.out.println("type:[" + sary[0] + "] is wrong.");
                        break;
                }
                strLine = br.readLine();
            }
            br.close();
            fr.close();
        }
        return result;
    }

    /**
     * Applies an "acl" file of user, group, membership and access lines. It writes each line plus
     * a "Failed:" reason or "Successed!!!" to a sibling file with ".output" appended; report holds
     * the current line's failure reason.
     */
    public int importAccessFile(String userId, String domain, String access,
                                int folderId) throws Exception {
        int result = 1;
        String report = null;
        if (access != null) {
            // The report file sits next to the input, so "pkg/rights.acl" produces
            // "pkg/rights.acl.output"; any earlier file of that name is overwritten.
            String output = access + ".output";
            FileWriter fw = new FileWriter(output);
            BufferedWriter bw = new BufferedWriter(fw);
        	FileReader fr = new FileReader(access);
            BufferedReader br = new BufferedReader(fr);
            String strLine = br.readLine();
            while (strLine != null) {
                String[] sary = strLine.split("\t", -2);

                int type = 0;
                try {
                    type = Integer.parseInt(sary[0]);
                } catch (Exception e1) {
                    // not a number: handled by the default case
                }

                switch (type) {
                    case 1: //user
                        // Type 1 adds a user from a 19-field line. A login that already exists is
                        // only linked to this domain, and nothing else on the line is applied to
                        // it.
                        if (sary.length == 19) {
                            if (sary[1] == null) {
                                report ="The login ID is null.";
                                break;
                            }
                            EdmsUserManager.getInstance();
                            String id = EdmsUserManager.getUserIdByLogin(sary[1]);

                            // An existing login already linked to this domain is reported as a
                            // duplicate rather than updated.
                            if (id != null) { //user exists
                                if (DocumentMgr.getInstance().isLinked(domain, id)) {
                                    report = "The login ID [" + sary[1] + "] has already existed in this domain.";
                                    break;
                                }
                                UserProfileDA.getInstance().addUserDomain(id, domain);
                                break;
                            }

                            // Only logins that do not exist yet are built from the line's fields
                            // and registered.
                            UserInfo user = createUser(sary, domain);

                            UserProfileDA.getInstance().registerUser(user);
                            
                        } else {
                            report ="Number of words on this line should be 19.";
                        }

                        break;
                    case 2: //group
                        // Type 2 creates a group from name, value and extra fields, refusing a
                        // name already used as a role in this domain.
                        if (sary.length == 4) {
                            if (sary[1] == null) {
                                report ="The group name is null.";
                                break;
                            }
                            boolean report2 = RoleDataAccess.getInstance().
                                                         isRoleExist(domain, sary[1]);
                            if (report2) {
                                report = "The group name [" + sary[1] + "] has already existed.";
                                break;
                            }
                            CodeEntry entry = createGroup(sary);
                            RoleDataAccess.getInstance().createGroup(domain, entry);
                        } else {
                            report ="Number of words on this line should be 4.";
                        }
                        break;
                    case 3: //user group
                        // Type 3 adds the login in field 1 to the group in field 2. Both must
                        // already exist, for example from earlier lines of this same file.
                        if (sary.length == 3) {
                            EdmsUserManager.getInstance();
                            String uid = EdmsUserManager.getUserIdByLogin(sary[1]);
                            if (uid == null) {
                                report ="The login ID does not exist.";
                                break;
                            }

                            CodeEntry ce = RoleDataAccess.getInstance().getRoleByName(domain,
                                                                 sary[2]);
                            if (ce == null) {
                                report ="The group does not exist.";
                                break;
                            }

                            // Membership is checked by the group's code, so a repeated pair is
                            // reported instead of added twice.
                            boolean report2 = RoleDataAccess.getInstance().
                                                         isUserInGroup(ce.getCode(), uid);
                            if (!report2) {
                                RoleDataAccess.getInstance().addMember(ce.getCode(), uid);
                            } else {
                                report = "The user is already in this group.";
                                break;
                            }
                        } else {
                            report ="Number of words on this line should be 3.";
                        }
                        break;
                    case 4:
                        // Type 4 grants an entry on an existing path. The fields are path,
                        // principal name, "P" for a person or "G" for a group, an integer, and an
                        // optional value.
                        if (sary.length == 6) {
                            String reg = "\\\\\\\\";
                            String replace = "\\\\";
                            String path = sary[1].replaceAll(reg, replace);
                            int fileId = EdmsFileManager.getResourceIdByPath(
                                    EdmsFileManager.getLogicalPath(folderId, domain) +  path, userId, domain);

                            if (fileId <= 0) {
                                report = "The path does not exist.";
                                break;
                            }

                            String id = null;
                            // For "P" the principal id is the user id found by login; for "G" it
                            // is the group's code. Any other type letter fails the line.
                            if (sary[3].equals("P")) {
                                EdmsUserManager.getInstance();
                                String aId = EdmsUserManager.getUserIdByLogin(sary[2]);
                                if (aId == null) {
                                    report = "The user does not exist.";
                                    break;
                                }
                                id = aId;
                            } else if (sary[3].equals("G")) {
                                CodeEntry groupEntry = RoleDataAccess.getInstance()
                                        .getRoleByName(domain, sary[2]);
                                if (groupEntry == null) {
                                    report = "The group does not exist.";
                                    break;
                                }
                                id = groupEntry.getCode();
                            } else {
                                report = "The resource type does not exist.";
                                break;
                            }

                            if (report == null) {
                                // Field 4 is parsed without a catch, so a non-integer there throws
                                // NumberFormatException out of the whole method.
                                DocumentRecord ia = new DocumentRecord(  fileId,
                                        id, null, sary[3], Integer.parseInt(sary[4]));
                                // An empty last field is stored as null rather than as an empty
                                // string.
                                ia.setValue(emptyToNull(sary[5]));
                                DocumentMgr.getInstance().addItem(ia);
                            }
                        } else {
                            report ="Number of words on this line should be 6.";
                        }

                        break;
                    case 5:
                        // Type 5 removes by file id, so its three-field line only needs a path
                        // that resolves to a positive id.
                        if (sary.length == 3) {
                            String reg = "\\\\\\\\";
                            String replace = "\\\\";
                            String path = sary[1].replaceAll(reg, replace);
                            int fileId = EdmsFileManager.getResourceIdByPath(
                                    EdmsFileManager.getLogicalPath(folderId, domain) + path, userId, domain);
                            if (fileId <= 0) {
                                report = "The path does not exist.";
                                break;
                            }
                            DocumentMgr.getInstance().removeItemById(fileId);

                        } else {
                            report ="Number of words on this line should be 3.";
                        }

                        break;
                    default:
                        report = "type:[" + sary[0] + "] is wrong.";
                        break;
                }

                // The echo and result are written after every line, whichever branch ran; report
                // is then cleared so the next line starts with no failure.
                bw.write(strLine);
                bw.newLine();
                if (report != null) {
                    bw.write("Failed:" + report);
                    report = null;
                } else {
                    bw.write("Successed!!!");
                }
                bw.newLine();

                strLine = br.readLine();
            }


            br.close();
            fr.close();
            bw.flush();
            fw.close();
        }
        return result;

    }

    public int importDocumentClasses(String userId, String domain, String docClass) throws Exception {
        int result = 1;
        String report = null;
        if (docClass != null) {
            EdmsDocumentClassManager metaMgr = EdmsDocumentClassManager.getInstance();
            UserSession user = new UserSession(domain, userId);
            // Object types and existing classes are loaded once before the loop, so changes made
            // by this file's lines do not appear in these lists.
            List<IdNamePair> type = metaMgr.getObjectTypes(user);
            List<DocumentClass> all = metaMgr.getDocumentClasses(user);
            // docList collects only the classes that mode 1 lines created in this run. Modes 2 and
            // 3 search it, so they can only refer to a class created by an earlier line of the
            // same file.
            List<DocumentClass> docList = null;
            List metaList = null;

            String output = docClass + ".output";
            FileWriter fw = new FileWriter(output);
            BufferedWriter bw = new BufferedWriter(fw);
            FileReader fr = new FileReader(docClass);
            BufferedReader br = new BufferedReader(fr);
            String strLine = br.readLine();
            while (strLine != null) {
                String[] sary = strLine.split("\t", -2);

                int mode = 0;
                try {
                    mode = Integer.parseInt(sary[0]);
                } catch (Exception e1) {
                    // not a number: handled by the default case
                }

                DocumentClass doc;
                switch (mode) {
                    case 1:

                        // A mode 1 line carries name and description; the new class's path is set
                        // to the session's domain id.
                        if (sary.length == 3) {
                            // Duplicate names are caught only against classes that existed before
                            // the file was read, because new classes go into docList and not into
                            // all.
                            doc = (DocumentClass) findByName(all, sary[1]);
                            if (doc == null) {
                                doc = new DocumentClass();
                                doc.setName(sary[1]);
                                doc.setDescription(sary[2]);
                                doc.setPath(user.getDomainId());
                                metaMgr.addDocumentClass(user, doc);
                                if (docList == null)
                                    docList = new LinkedList<DocumentClass>();
                                docList.add(doc);
                                doc = null;
                            } else {
                                if (sary[1] == null) {
                                    report = "The name is null.";
                                    break;
                                }
                                report = "The name [" + sary[1] + "] has already existed.";
                                break;
                            }
                        } else {
                            report ="Number of words on this line should be 2.";
                        }

                        break;
                    case 2: //metadata list
                        if (sary.length == 6) {
                            doc = (DocumentClass) findByName(docList, sary[1]);
                            if (doc == null) {
                                if (sary[1] == null) {
                                    report = "The name of document class is null.";
                                    break;
                                } else {
                                    report = "The name of document class [" +
                                            sary[1] + "] is not existed.";
                                    break;
                                }
                            }
                            if (sary[2] == null) {
                                report = "The metadata name is null.";
                                break;
                            }

                            // Attributes are reloaded from the manager for each line, so a name
                            // added by an earlier line of this file is seen as a duplicate.
                            metaList = metaMgr.getAttributes(doc.getClassId());
                            if (findByName(metaList, sary[2]) != null) {
                                report = "The metadata name [" + sary[2] + "] has already existed.";
                                break;
                            }

                            // PageResult is used as the attribute record. Its id holds the class
                            // id, total holds the order number, and pages holds the type id taken
                            // from field 4.
                            PageResult meta = new PageResult();
                            meta.setId(doc.getClassId());
                            meta.setName(sary[2]);

                            try {
                                meta.setTotal(Integer.parseInt(sary[3]));
                            } catch (Exception e) {
                                report = "The order number [" + sary[3] + "] is wrong.";
                                break;
                            }

                            // The type name must match one of the object types loaded before the
                            // loop; matching is exact and case-sensitive.
                            IdNamePair typeFound = (IdNamePair)  findByName(
                                    type, sary[4]);
                            if (typeFound == null) {
                                report = "The metadata type [" + sary[4] + "] is not existed.";
                                break;
                            }
                            meta.setPages(typeFound.getId());
                            try {
                                meta.setEnabled(Boolean.valueOf(sary[5]).booleanValue());
                            } catch (Exception e) {
                                report = "Cannot parse [" + sary[5] + "] to boolean.";
                                break;
                            }
                            metaMgr.addDetail(doc.getClassId(), meta);

                            if (metaList == null) {
                                metaList = new LinkedList();
                            }
                            metaList.add(doc);
                            meta = null;
                        } else {
                            report ="Number of words on this line should be 6.";
                        }
                        break;
                    case 3: //change metadata type
                        if (sary.length == 4) {
                            // A mode 3 line names a class, an attribute order number and a value
                            // to add as an option of that attribute.
                            doc = (DocumentClass) findByName(docList, sary[1]);
                            if (doc == null) {
                                if (sary[1] == null) {
                                    report = "The name of document class is null.";
                                    break;
                                } else {
                                    report = "The name of document class [" +
                                            sary[1] + "] is not existed.";
                                    break;
                                }
                            }

                            metaList = metaMgr.getAttributes(doc.getClassId());
                            int ord;
                            try {
                                ord = Integer.parseInt(sary[2]);
                            } catch (Exception e) {
                                report = "The order number [" + sary[2] + "] is wrong.";
                                break;
                            }
                            // The attribute is matched by its order number, the value mode 2
                            // stored with setTotal, not by its name.
                            PageResult attribute = findByOrder(metaList, ord);
                            if (attribute == null) {
                                report = "The metadata is not existed.";
                                break;
                            }
                            // The option is added under the attribute's offset value, within this
                            // user's session.
                            metaMgr.addOptionValue(user, attribute.getOffset(), sary[3]);
                        } else {
                            report ="Number of words on this line should be 4.";
                        }

                        break;
                    default:
                        report = "type:[" + sary[0] + "] is wrong.";
                        break;
                }

                bw.write(strLine);
                bw.newLine();
                if (report != null) {
                    bw.write("Failed:" + report);
                    report = null;
                } else {
                    bw.write("Successed!!!");
                }
                bw.newLine();

                strLine = br.readLine();
            }


            br.close();
            fr.close();
            bw.flush();
            fw.close();
        }
        return result;
    }

    /**
     * Finds the first element whose name equals name exactly. It checks IdNamePair, DocumentClass
     * and PageResult elements, skips any other type, and returns null for a null list or name.
     */
    private Object findByName(List list, String name) throws Exception {
        Object result = null;
        if (list != null && name != null) {
            for (int i = 0; i < list.size(); i++) {
                Object o = list.get(i);
                if (o instanceof IdNamePair) {
                    IdNamePair type = (IdNamePair)o;
                    if (type.getName().equals(name)) {
                        return type;
                    }
                } else if (o instanceof DocumentClass) {
                    DocumentClass doc = (DocumentClass)o;
                    if (doc.getName().equals(name)) {
                        return doc;
                    }
                } else if (o instanceof PageResult) {
                    PageResult meta = (PageResult)o;
                    if (meta.getName().equals(name)) {
                        return meta;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first element whose total equals ord, or null. Every element must be a
     * PageResult, since each is cast without a check.
     */
    private PageResult findByOrder(List list, int ord) throws Exception {
        PageResult result = null;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                result = (PageResult)list.get(i);
                if (result.getTotal() == ord) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Builds a user from a 19-field access line, turning empty fields into null. Field 0 is the
     * line type, and fields 8 and 15 are not used.
     */
    private UserInfo createUser(String[] sary, String domain) throws Exception {
        UserInfo uinfo = new UserInfo();
        // UserInfo's members stand for the columns usp_i_doc_user_reg takes (see UserProfileDA.registerUser)
        uinfo.setFullName(this.emptyToNull(sary[1]));
        uinfo.setMiddleInitial(this.emptyToNull(sary[2]));
        uinfo.setCompany(this.emptyToNull(sary[3]));
        uinfo.setCity(this.emptyToNull(sary[4]));
        uinfo.setEmail(this.emptyToNull(sary[5]));
        uinfo.setPhotoPath(this.emptyToNull(sary[6]));
        uinfo.setAddress(this.emptyToNull(sary[7]));
        // sary[8] (mobile) and sary[15] (department) have no column in User_Contacts
        uinfo.setDepartment(this.emptyToNull(sary[9]));
        uinfo.setJobTitle(this.emptyToNull(sary[10]));
        uinfo.setAltEmail(this.emptyToNull(sary[11]));
        uinfo.setOfficePhone(this.emptyToNull(sary[12]));
        uinfo.setFax(this.emptyToNull(sary[13]));
        uinfo.setGroupName(this.emptyToNull(sary[14]));
        uinfo.setNickname(this.emptyToNull(sary[16]));
        // Field 17 must be an integer; a parse failure propagates out of importAccessFile.
        uinfo.setAccessLevelValue(Integer.parseInt(sary[17]));
        uinfo.setMiddleName(this.emptyToNull(sary[18]));
        List<FileResource> domains = new LinkedList<FileResource>();
        // The user's group list holds only the domain being imported into.
        domains.add(SystemDomainDao.findDomain(domain));
        uinfo.setGroups(domains);
        return uinfo;
    }

    /**
     * Maps fields 1 to 3 of a group line to name, value and extra, with empty fields stored as
     * null.
     */
    private CodeEntry createGroup(String[] sary) throws Exception {
        CodeEntry em = new CodeEntry();
        em.setName(this.emptyToNull(sary[1]));
        em.setValue(this.emptyToNull(sary[2]));
        em.setExtra(this.emptyToNull(sary[3]));
        return em;

    }

    /**
     * Treats an empty string the same as null, so empty tab-separated fields reach the data layer
     * as null.
     */
    private String emptyToNull(String str) throws Exception {
        if (str == null || str.equals("")) {
            return null;
        }
        return str;
    }

    /**
     * Imports an archive of plain documents in one step. It resolves it under the FTP folder,
     * unzips, scans, imports, marks it for deletion on exit and starts indexing. It returns 1 on
     * success and 0 when the scan yields no tree; exceptions propagate to the caller.
     */
    public int importPackageFile(String userId, String domain, String fileRelPath,
                                  int folderId, String tagCode) throws Exception {
        int result = 0;
        String dest = this.resolveFtpPath(fileRelPath);
        String dir = this.extractToTemp(dest);
        if (dir != null) {
            String importPath = dir;
            FileTreeList ftree = FileTreeList.scan(importPath, userId, domain, folderId);
            if (ftree != null) {
                runImport(importPath, ftree);
                scheduleDelete(dest);
                IndexManager.getInstance(AppConfig.getInstance()).startIndexing(importPath);
                result = 1;
            }
        }
        return result;
    }

    /**
     * Registers one uploaded file and copies it into the LAN store. It returns the new file id;
     * the local result is never used.
     */
    public int createModel(String userId, String domain, String fname,
                           int folderId, String fileRelPath,
                           String childPath, long lastModified,
                           int docType, int uploadMode,
                           boolean ocrFlag,String overview) throws Exception {
        int result = 0;

        System.out.println("creat model: " + uploadMode + "::doctypeid: " + docType);

        //store file in LAN path
        String desPath = FileImporter.getLanPath();
        // The source path is resolved under the FTP upload folder before the destination checks. A
        // relative path that escapes that folder therefore fails first.
        String srcRootPath = StatusCache.getValue("Ftp_UploadFolder");
        String path = resolveUnder(srcRootPath, fileRelPath);

        // Both checks run before anything is recorded, so a missing LAN folder or source file
        // leaves no database entry behind.
        if (desPath == null) {
            logger.error("Destination path in LAN is not specified.");
            throw new Exception("Destination path in LAN is not specified.");
        }

        File fd = new File(desPath);
        if (fd == null || !fd.exists()) {
            logger.error("Upload Path is not available:" + desPath);
            throw new Exception("Upload Path is not available:" + desPath);
        }

        File srcFile = new File(path);

        if (!srcFile.exists()) {
            throw new Exception("File " + path + " does not exists");
        }
        ImportDataManager mgr = ImportDataManager.getInstance();
        // Upload mode 3 renames instead of overwriting. If "a.pdf" is taken, the name becomes
        // "a[1].pdf", "a[2].pdf" and so on.
        if (uploadMode == 3) {
            fname = uniqueFileName(fname, childPath, folderId, domain);
        }

        String mlString = fname;
        // Names over 200 characters are replaced with FileManager.sanitizeName's result. The
        // shorter name is used for the logical path, the extension and the entry name.
        if (mlString.length() > 200) {
          mlString = FileManager.sanitizeName(fname);
        }
        // The full logical path of the new file, built with the same separator rule that
        // importFolders uses.
        String fn = buildPath(mlString, childPath, folderId, domain);
        String ext = DocUtils.getExtension(mlString);
        FileEntry entry = new FileEntry(path, null, mlString, fn, ext, srcFile.length());

        // The user id is passed through setRootDir and the domain through setTitle, and importFile
        // reads them from there.
        entry.setRootDir(userId);
        entry.setTitle(domain);
        entry.docClassId = docType; // stored as the file's document class (Doc_Res_Types)
        entry.tagCode = overview;
        entry.setModified(new Timestamp(lastModified));
        // set OCR flag
        entry.setFlag(ocrFlag);
        // The id returned by importFile is stored in the entry, and getFileName derives the LAN
        // file name from it. The copy can only happen after the record exists.
        int newFileId = mgr.importFile(entry);
        entry.setPosition(newFileId);

        //copy to LAN folder
        String destLANFileName = DocumentMgr.getInstance().getFileName(entry.getPosition());
        // Locked entries are written encrypted with the configured key; others are copied byte for
        // byte.
        if (entry.isLocked()) {
          //encrypt file
          CryptoHelper.copyFile(path, destLANFileName, EncryptionSettings.getEncryptionKey());
        } else {
          //simple copy file
          FileCopier.copyFile(path, destLANFileName);
        }
        System.out.println(" ----------- debug -- path: " + path + "::dest path: " + destLANFileName);

        // create a thumbnail right away for image files
        if (!ocrFlag) {
          // Image files get their thumbnail from a separate thread started here, so the method
          // returns without waiting. When ocrFlag is set, this step is skipped.
          if (FileManager.isImageType(WebFormHelper.getExtension(entry.getName()))) {
            CreateThumbnailsThread ctt = new CreateThumbnailsThread(newFileId, domain, logger);
            ctt.start();
          }
        }

        return newFileId;
    }

    /**
     * Works like createModel, but also stores a property string on the entry and does not shorten
     * names over 200 characters.
     */
    public int createFileWithProperty(String userId, String domain, String fname,
                                      int folderId, String fileRelPath,
                                      String childPath, long lastModified,
                                      int docType, String property,
                                      int uploadMode,
                                      boolean ocrFlag, String overview) throws Exception {
        int result = 0;

        System.out.println("create file with property: " + docType + "::metadata: " + property);

        //store file in LAN path
        String desPath = FileImporter.getLanPath();
        String srcRootPath = StatusCache.getValue("Ftp_UploadFolder");
        String path = resolveUnder(srcRootPath, fileRelPath);

        if (desPath == null) {
            logger.error("Destination path in LAN is not specified.");
            throw new Exception("Destination path in LAN is not specified.");
        }

        File fd = new File(desPath);
        if (fd == null || !fd.exists()) {
            logger.error("Upload Path is not available:" + desPath);
            throw new Exception("Upload Path is not available:" + desPath);
        }

        File srcFile = new File(path);

        if (!srcFile.exists()) {
            throw new Exception("File " + path + " does not exists");
        }
        ImportDataManager pm = ImportDataManager.getInstance();
        if (uploadMode == 3) {
            fname = uniqueFileName(fname, childPath, folderId, domain);
        }
        String fn = buildPath(fname, childPath, folderId, domain);
        String ext = DocUtils.getExtension(fname);
        FileEntry entry = new FileEntry(path, null, fname, fn, ext, srcFile.length());
        entry.docClassId = docType; // the class and its field values, as the web upload stores them
        // The property text travels in docClassName next to the document class id, so importFile
        // can store both together.
        entry.docClassName = property;
        entry.tagCode = overview;
        entry.setRootDir(userId);
        entry.setTitle(domain);
        // set OCR flag
        entry.setFlag(ocrFlag);
        entry.setModified(new Timestamp(lastModified));
        int newFileId = pm.importFile(entry);
        entry.setPosition(newFileId);

        //copy to LAN folder
        String destLANFileName = DocumentMgr.getInstance().getFileName(entry.getPosition());
        if (entry.isLocked()) {
          //encrypt file
          CryptoHelper.copyFile(path, destLANFileName,
                              EncryptionSettings.getEncryptionKey());
        } else {
          //simple copy file
          FileCopier.copyFile(path,
                                           destLANFileName);
        }

        // create a thumbnail right away for image files
        if (!ocrFlag) {
          if (FileManager.isImageType(WebFormHelper.getExtension(entry.getName()))) {
            CreateThumbnailsThread ctt = new CreateThumbnailsThread(newFileId, domain, logger);
              ctt.start();
          }
        }

        return newFileId;
    }

    /**
     * Returns the upload folder joined with importPath. A null or empty "Ftp_UploadFolder" setting
     * is logged and raised as an exception.
     */
    private String resolveFtpPath(String importPath) throws Exception {
        String finalPath = null;
        String dest = null;
        String source = null;
        AppConfig cfg = AppConfig.getInstance();
        String folder = StatusCache.getValue("Ftp_UploadFolder");
        if (folder != null && folder.length() > 0) {
            source = resolveUnder(folder, importPath);
            return source;
        }
        logger.error("there is not ftp folder defined in the cfg file");
        throw new Exception("there is not ftp folder defined");
    }

    /**
     * Joins root and relPath and checks the canonical result against the canonical root. It
     * returns the joined, non-canonical string, and throws when the target lies outside.
     */
    private String resolveUnder(String root, String relPath) throws Exception {
        String path = root + File.separator + relPath;
        File base = new File(root + File.separator).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        // Path.startsWith compares whole name elements. With root "/data/up", the relative path
        // "../x.zip" resolves to "/data/x.zip" and is rejected, and "/data/upload" would also not
        // count as inside "/data/up".
        if (!target.toPath().startsWith(base.toPath())) {
            throw new Exception("Path is outside of its base folder: " + relPath);
        }
        return path;
    }

    /**
     * Unzips source into a sibling folder named after it, so "/ftp/a.zip" goes to
     * "/ftp/a.zip.temp". The folder is recreated through ZipUtil before unzipping.
     */
    public String extractToTemp(String source) throws Exception {
        String targetFolder = source + ".temp";

        //Make target folder
        ZipUtil.recreateDirectory(targetFolder);
        logger.info("create directroy: " + targetFolder);

        //Decompress file(s)
        logger.info("Decompressing files to " + targetFolder);
        ZipUtil.unzip(targetFolder, source);
        return targetFolder;
    }

    /**
     * Hands the extracted folder and its scanned tree to a new FileImporter, which does the actual
     * per-file import.
     */
    public void runImport(String importPath, FileTreeList ftree) throws Exception {
        if (importPath == null) {
            throw new Exception("Import Path is null.");
        }
        FileImporter fi = new FileImporter(importPath, ftree);
        fi.importFiles();
    }

    /**
     * Only requests deletion when the JVM exits normally, so the file stays on disk while the
     * server keeps running.
     */
    public void scheduleDelete(String delfn) {
        File delFile = new File(delfn);
        if (delFile != null) {
            delFile.deleteOnExit();
        }

    }


    /**
     * Builds a logical file path. With folderId 0 nothing is inserted after the logical path;
     * otherwise a separator is. For example, folder "X" plus relPath "s" plus "a.pdf" gives "X" +
     * sep + "s" + sep + "a.pdf".
     */
    private String buildPath(String fname, String relPath, int folderId,
                                 String domain) throws Exception {
        String fileName = null;
        String path = EdmsFileManager.getLogicalPath(folderId, domain);
        if (folderId == 0) {
            if (relPath == null) {
                fileName = path + fname;
            } else {
                fileName = path + relPath + File.separator + fname;
            }
        } else {
            if (relPath == null) {
                fileName = path + File.separator + fname;
            } else {
                fileName = path + File.separator + relPath + File.separator +
                           fname;
            }
        }

        return fileName;
    }

    /**
     * Bumps a trailing bracketed number, or adds "[1]": "rep[3]" becomes "rep[4]", "rep" becomes
     * "rep[1]", and "rep[x]" becomes "rep[x][1]".
     */
    private String incrementSuffix(String fname) {
        String newName = fname;
        System.out.println("debug info, file name: " + fname);
        int posr = fname.lastIndexOf("]");
        int posl = fname.lastIndexOf("[");
        // The bracket must close the name and must not be its first character. So "[2]" becomes
        // "[2][1]", and a number too large for Integer.parseInt also falls back to appending
        // "[1]".
        if (posr == fname.length() - 1 && posl > 0) { //only deal with the suffix
            String str = fname.substring(posl + 1, posr);
            int num = -10;
            try {
                num = Integer.parseInt(str);
                num++;
                newName = fname.substring(0, posl) + "[" + num + "]";
            } catch (Exception e) {
                // suffix is not a number: append a numbered one
                newName = fname + "[1]";
            }
        } else {
            newName = fname + "[1]";
        }

        return newName;
    }

    /**
     * Keeps everything from the last dot onward as the extension: "a.b.pdf" becomes "a.b[1].pdf",
     * and ".env" becomes "[1].env".
     */
    private String incrementFileName(String fullName) {
        String fname = null;
        String ext = null;
        String newName = fullName;

        int pos = fullName.lastIndexOf(".");
        if (pos >= 0) {
            ext = fullName.substring(pos, fullName.length());
            fname = fullName.substring(0, pos);
            newName = incrementSuffix(fname);
            newName += ext;
        } else {
            newName = incrementSuffix(fullName);
        }
        return newName;
    }

    /**
     * Recurses until a name is free, so if "a.pdf" and "a[1].pdf" both exist it returns
     * "a[2].pdf". Only the lookup uses the decoded name; the returned name stays in its original
     * encoded form.
     */
    private String uniqueFileName(String fname, String relPath, int folderId,
                                  String domain) throws Exception {
        // the stored (decoded) name, under the logical path's separator, as getResourceIdByPath splits it
        String fileName = buildPath(java.net.URLDecoder.decode(fname, "UTF-8"), relPath,  folderId, domain).replace('/', '\\');
        System.out.println("debug path: " + fileName + "::file name: " + fname);
        int fileId = EdmsFileManager.getResourceIdByPath(fileName,
                                             null, domain);
        // URLDecoder turns "+" into a space and throws IllegalArgumentException on a malformed "%"
        // sequence, so the name must be valid URL-encoded text.
        if (fileId > 0) {
            fname = uniqueFileName(incrementFileName(fname), relPath,
                                    folderId, domain);
        }
        return fname;
    }
}
