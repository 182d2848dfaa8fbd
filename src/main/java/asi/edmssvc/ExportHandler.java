/*
 * Exports either one domain or the whole system into zip files under the archive drive's "Export"
 * folder. Afterwards it emails download links, writes an audit entry, stores a message on the
 * request and lets ArchiveHandler render the page. createDomainArchive builds one domain's
 * archive: it gathers doc type, user and ACL export files and walks the folder tree from the
 * domain root. ArchiveManager writes the items into a working directory and into ".oe" and
 * ".oefolder" lists; that directory is zipped, then bundled with the side files into one
 * "...Total.zip", and the pieces are deleted. exportSystem writes a ".domain" index with one line
 * per active domain, archives each domain whose ACL flag is false, and zips the whole set. One
 * date and time pair is taken per export and passed down, so all names built in that export share
 * the same stamp.
 */
package asi.edmssvc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Date;
import java.sql.Time;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipOutputStream;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import asi.edms.common.DocUtils;
import asi.edms.data.DocAudit;
import asi.edms.data.DocumentMgr;
import asi.edms.data.FileResource;
import asi.edms.data.StatusCache;
import asi.edms.data.SystemDomainDao;
import asi.edms.data.UserSession;
import asi.edms.data.ArchiveManager;
import asi.edmsapi.FileManager;
import asi.edmsapi.MessageManager;
import asi.utility.FileUtil;
import asi.utility.Logger;
import asi.utility.ZipUtil;

public class ExportHandler
{
    /**
     * Single shared handler; getInstance creates it and runs init.
     */
    private static ExportHandler instance = null;
    private static String lock = "block";
    private Logger logger = null;

    private ExportHandler()
    {
    }

    private void init() throws Exception
    {
        logger = Logger.getInstance();
    }

    /**
     * Returns the shared handler, creating it and setting its logger on the first call.
     */
    public static ExportHandler getInstance() throws Exception
    {
        if (instance == null)
        {
            synchronized (lock)
            {
                instance = new ExportHandler();
                instance.init();
            }
        }
        return instance;
    }

    /**
     * Main function which handles all export domain actions.
     *
     * @param session
     * @param request
     */
    public void exportDomain(final UserSession session,
                             final HttpServletRequest request,
                             final HttpServletResponse response) throws Exception
    {
        // Taken once here and reused for every file name built during this export.
        final Date date = new Date(System.currentTimeMillis());
        final Time time = new Time(System.currentTimeMillis());

        // Archives the caller's own domain, using the caller's user id.
        final String totalArchiveName = createDomainArchive(session.userId, session.domainId, date, time, request);

        // sendExportEmail catches its own exceptions, so a failed email does not stop the audit
        // entry or the page.
        sendExportEmail(session, totalArchiveName, request.getRequestURI());

        //write audit log
        DocAudit.audit(session, 0, 98, "Export Domain");

        // The Java literal "\\\"" puts a backslash and a quote into the text, so the path appears
        // as \"...\". Separators become '/', so a path such as D:\Export\OE_x reads
        // D:/Export/OE_x.
        final StringBuffer m = new StringBuffer();
        m.append("The domain file you exported is located at \\\"")
                .append(totalArchiveName.replace(File.separatorChar, '/'))
                .append("\\\" on server.");
        request.setAttribute("message", m.toString());

        // Rendering is handed to ArchiveHandler, with the message stored as a request attribute.
        ArchiveHandler.getInstance().handleRequest(session, request, response);
    }

    /**
     * Builds a separate UserSession for the given domain and user, so it can run for domains other
     * than the caller's; exportDriveFiles passes each domain's id. Returns the path of the
     * finished Total.zip.
     */
    private String createDomainArchive(final String userId, final String domainId, final Date date, final Time time, final HttpServletRequest request) throws Exception
    {
        final UserSession userSession = new UserSession(domainId, userId);
        // The domain name looked up by id becomes part of the export folder and file names.
        userSession.setDomainName(SystemDomainDao.findDomainNameById(domainId));


        // Each exporter returns a file path. The user and ACL files are merged into one ".acl"
        // file and deleted; the doc type file goes into the final bundle and is deleted after.
        final String docTypeFileName = DocTypeExporter.getInstance().writeExportFile(userSession, request);
        final String userFileName = UserExportService.getInstance().exportUsers(userSession, request);
        final String aclFileName = AclExportService.getInstance().exportAcl(userSession, request);
        // This path is both the working directory and the prefix for the side files ".oe",
        // ".oefolder", ".acl", ".zip" and "Total.zip". Those files sit beside the directory, not
        // inside it, so they stay out of the directory zip.
        final String fullArchiveFileName = buildExportPath(userSession.getDomainName(), date, time);

        final File fileTemp = new File(fullArchiveFileName);

        // A failure to create the directory, or a path that is not a directory, is only printed to
        // standard output; the export carries on.
        if (!fileTemp.exists())
        {
            if (!fileTemp.mkdirs())
            {
                System.out.println("create directory " + fileTemp + " error.");
            }
        }
        else
        {
            if (!fileTemp.isDirectory())
            {
                System.out.println(fullArchiveFileName + " is not a directory.");
            }
        }

        final String tmpAclFileName = mergeAclFiles(userFileName, aclFileName, fullArchiveFileName);

        // Breadth-first walk of the tree: ids are appended to the list while it is being read, and
        // size() is checked on each pass, so new children are visited in turn. Example: roots
        // [1,2]; item 1 has child 3, giving [1,2,3]; then 2 and 3 are visited. The loop ends when
        // a pass adds nothing. Entries must be Integer.
        final LinkedList results = DocumentMgr.getInstance().listIdsByName(userSession.domainId);
        for (int i = 0; i < results.size(); i++) // each folder's current items follow it, down the whole tree
            results.addAll(DocumentMgr.getInstance().listSubIds(((Integer) results.get(i)).intValue()));

        // ArchiveManager.writeArchive writes item records here and folder records to the
        // ".oefolder" file, while copying content into the working directory.
        final String oeFileName = fullArchiveFileName + ".oe";
        FileWriter fwResults = new FileWriter(oeFileName);
        BufferedWriter brResults = new BufferedWriter(fwResults);

        final String oeFolderFileName = fullArchiveFileName + ".oefolder";
        FileWriter fwResultFolders = new FileWriter(oeFolderFileName);
        BufferedWriter brResultFolders = new BufferedWriter(fwResultFolders);

        try
        {
            // A failure is logged and rethrown, which stops the export for this domain and its
            // caller.
            ArchiveManager.writeArchive(results, userSession.domainId, fileTemp, brResults, brResultFolders);
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.getInstance().log("ExportSystem:exportSystem:", e);
            throw e;
        }
        // Each buffer is flushed before its FileWriter is closed, so the buffered text reaches the
        // file.
        brResults.flush();
        fwResults.close();
        brResultFolders.flush();
        fwResultFolders.close();

        final String zipName = fullArchiveFileName + ".zip";
        try
        {

            // Only the contents of the working directory go into this inner "<path>.zip".
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipName));

            ZipUtil.addDirectory(zos, fileTemp, fileTemp);
            zos.flush();
            zos.finish();
            zos.close();
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.getInstance().log("ExportSystem:exportSystem:zip", e);
            throw e;
        }

        // "Total.zip" is appended with no separator, for example
        // ".../OE_Sales_<date>_14.05.09Total.zip".
        final String totalArchiveName = totalArchiveName(fullArchiveFileName);
        try
        {
            final File oneZipFile = new File(zipName);
            final File oneOeFolderFile = new File(oeFolderFileName);
            final File oneAclFile = new File(tmpAclFileName);
            final File oneOeFile = new File(oeFileName);
            final File oneDoctypeFile = new File(docTypeFileName);

            // Bundles the inner zip, the ".oefolder" file, the merged ".acl" file, the ".oe" file
            // and the doc type export, then deletes these five once createZip returns; the delete
            // results are not checked.
            ZipUtil.createZip(totalArchiveName, new File[]{oneZipFile, oneOeFolderFile, oneAclFile, oneOeFile, oneDoctypeFile});

            oneZipFile.delete();
            oneOeFolderFile.delete();
            oneAclFile.delete();
            oneOeFile.delete();
            oneDoctypeFile.delete();
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.getInstance().log("EdmsArchiveManager:packArchive:zip2", e);
            throw e;
        }

        // The working directory goes only after the bundle exists, because its contents live on
        // inside the inner zip.
        FileUtil.deleteFile(fileTemp); //we don't need it anymore once we have zip file.

        return totalArchiveName;
    }

    /**
     * Exports every active domain into one system zip, then emails a link, audits the action and
     * renders the archive page.
     */
    public void exportSystem(final UserSession session, final HttpServletRequest request, final HttpServletResponse response) throws Exception
    {
        // The entries are later cast to FileResource, so the list must hold FileResource objects
        // or nulls.
        final List domainList = SystemDomainDao.listActiveDomains(); //If whole system then get whole domain list;
        final Date date = new Date(System.currentTimeMillis());
        final Time time = new Time(System.currentTimeMillis());

        // Gives <archive drive>/Export/OE_System_<date>_<time>, with time colons as dots, for
        // example 14.05.09. It serves as the working directory and as the prefix for ".domain" and
        // ".zip".
        final String dirPath = new StringBuilder().append(FileManager.getArchiveDrive())
                .append(File.separator)
                .append("Export")
                .append(File.separator)
                .append("OE_System_")
                .append(date.toString())
                .append("_")
                .append(time.toString().replaceAll(":", "."))
                .toString();

        final File fileTemp = new File(dirPath);

        if (!fileTemp.exists())
        {
            if (!fileTemp.mkdirs())
            {
                System.out.println("create directory " + fileTemp + " error.");
            }
        }
        else
        {
            if (!fileTemp.isDirectory())
            {
                System.out.println(dirPath + " is not a directory.");
            }
        }

        // The index file is written beside the directory, then moved into it so that it ends up in
        // the zip.
        final String domainFileName = writeDomainFile(domainList, dirPath, date, time);

        FileUtil.moveToDirectory(new File(domainFileName), fileTemp);

        // Each exported domain's Total.zip is moved into the system directory.
        exportDriveFiles(domainList, session.userId, date, time, request, fileTemp);

        final String totalArchiveName = new StringBuilder().append(dirPath)
                .append(".zip")
                .toString();

        // The system zip holds the directory's files: the ".domain" index plus each moved domain
        // archive. Its name ends in ".zip", not "Total.zip".
        ZipUtil.createZip(totalArchiveName, fileTemp.listFiles());

        FileUtil.deleteFile(fileTemp); //we don't need it anymore once we have zip file.

        sendExportEmail(session, totalArchiveName, request.getRequestURI());

        //write audit log
        DocAudit.audit(session, 0, 98, "Export System");

        final StringBuffer m = new StringBuffer();
        m.append("The system file you exported is located at \\\"")
                .append(totalArchiveName.replace(File.separatorChar, '/'))
                .append("\\\" on server.");
        request.setAttribute("message", m.toString());

        ArchiveHandler.getInstance().handleRequest(session, request, response);
    }

    /**
     * Runs createDomainArchive only for non-null domains whose getAclFlag() is false, with the
     * shared date and time. A null or empty list exports nothing.
     */
    private void exportDriveFiles(final List domainList, final String userId, final Date date, final Time time, final HttpServletRequest request, final File fileTemp) throws Exception
    {
        if (domainList != null && domainList.size() > 0)
        {
            for (int i = 0; i < domainList.size(); i++)
            {
                final FileResource oneDrive = (FileResource) domainList.get(i);
                if (oneDrive != null)
                {
                    if (oneDrive.getAclFlag() == false)
                    {
                        final String driveArchiveName = createDomainArchive(userId, oneDrive.getId(), date, time, request);
                        FileUtil.moveToDirectory(new File(driveArchiveName), fileTemp);
                    }
                }
            }
        }
    }

    /**
     * Writes one tab-separated line per non-null domain to "<dirPath>.domain" and returns that
     * path. A null or empty list leaves an empty file.
     */
    private String writeDomainFile(final List domainList, final String dirPath, final Date date, final Time time) throws Exception
    {
        final String domainFileName = new StringBuilder().append(dirPath)
                .append(".domain")
                .toString();
        final FileWriter fwDomain = new FileWriter(domainFileName);
        final BufferedWriter brDomain = new BufferedWriter(fwDomain);

        if (domainList != null && domainList.size() > 0)
        {
            for (int i = 0; i < domainList.size(); i++)
            {
                final FileResource oneDrive = (FileResource) domainList.get(i);
                if (oneDrive != null)
                {
                    writeDriveLine(oneDrive, brDomain, date, time);
                }
            }
        }

        brDomain.flush();
        fwDomain.close();

        return domainFileName;
    }

    /**
     * Type "1" lines, for a true ACL flag, hold: type, name, OCR flag, PDF flag, path, file id,
     * task name. Type "2" lines hold: type, name, OCR flag, PDF flag, path, archive name. A null
     * path, file id or task name leaves an empty field, but its tab is still written, so each type
     * keeps a fixed column count.
     */
    private void writeDriveLine(final FileResource oneDrive, final BufferedWriter brDomain, final Date date, final Time time) throws Exception
    {
        final StringBuffer strTemp = new StringBuffer();

        final String splitter = "\t";

        if (oneDrive.getAclFlag())
        {
            strTemp.append("1").append("\t");
            strTemp.append(oneDrive.getName()).append(splitter);
            strTemp.append(String.valueOf(oneDrive.getOcrEnabled())).append(splitter);
            strTemp.append(String.valueOf(oneDrive.getPdfEnabled())).append(splitter);
            if (oneDrive.getPath() != null)
            {
                strTemp.append(oneDrive.getPath());
            }
            strTemp.append(splitter);
            if (oneDrive.getFileId() != null)
            {
                strTemp.append(oneDrive.getFileId());
            }
            strTemp.append(splitter);
            if (oneDrive.getTaskName() != null)
            {
                strTemp.append(oneDrive.getTaskName());
            }
        }
        else
        {
            strTemp.append("2").append("\t");
            strTemp.append(oneDrive.getName()).append(splitter);
            strTemp.append(String.valueOf(oneDrive.getOcrEnabled())).append(splitter);
            strTemp.append(String.valueOf(oneDrive.getPdfEnabled())).append(splitter);
            if (oneDrive.getPath() != null)
            {
                strTemp.append(oneDrive.getPath());
            }
            strTemp.append(splitter);
            // Only the file name with no directory, built the same way as the archive name in
            // createDomainArchive: drive name plus the shared date and time, then "Total.zip".
            strTemp.append(totalArchiveName(buildExportName(oneDrive.getName(), date, time)));
        }

        brDomain.write(strTemp.toString()); // write it out to the text file
        brDomain.newLine(); //make a new line
    }

    /**
     * Copies every line of the user export and then every line of the ACL export into
     * "<dirPath>.acl", users first. newLine writes the platform line separator after each line.
     * Both inputs are closed and then deleted, and the merged path is returned.
     */
    private String mergeAclFiles(final String userFileName, final String aclFileName, final String dirPath) throws Exception
    {
        final String mergeAclFileName = new StringBuilder().append(dirPath).append(".acl").toString();

        FileWriter fwMerge = new FileWriter(mergeAclFileName);
        BufferedWriter brMerge = new BufferedWriter(fwMerge);

        FileReader frUser = new FileReader(userFileName);
        BufferedReader brUser = new BufferedReader(frUser);

        String strTemp = brUser.readLine();

        while (strTemp != null)
        {
            brMerge.write(strTemp);
            brMerge.newLine();
            strTemp = brUser.readLine();
        }
        brUser.close();
        frUser.close();

        FileReader frGroup = new FileReader(aclFileName);
        BufferedReader brGroup = new BufferedReader(frGroup);

        strTemp = brGroup.readLine();

        while (strTemp != null)
        {
            brMerge.write(strTemp);
            brMerge.newLine();
            strTemp = brGroup.readLine();
        }
        brGroup.close();
        frGroup.close();

        brMerge.flush();
        fwMerge.close();

        //Delete separately files.
        final File deleteUser = new File(userFileName);
        final File deleteGroup = new File(aclFileName);

        deleteUser.delete();
        deleteGroup.delete();

        return mergeAclFileName;
    }

    /**
     * Emails the user one link per archive name. The session's userId, escaped, is the recipient,
     * and the Email_DefaultSender setting is the sender. Any exception is logged and swallowed.
     */
    private void sendExportEmail(UserSession session, final String archiveName, final String uri) throws Exception
    {
        try
        {
            final String subject = "Exported Whole Domain Files";

            final String defaultSender = StatusCache.getValue("Email_DefaultSender");
            InternetAddress sender = new InternetAddress(defaultSender);
            String sendTo = DocumentMgr.getInstance().escapeText(session.userId);
            StringBuffer content = new StringBuffer();

            String inviter = session.userId;
            inviter = DocumentMgr.getInstance().sanitizeName(inviter);

            content.append("Dear ");
            content.append(inviter);
            content.append(", <BR><BR>These are links of your exported files:");

            String encodedFileNames;


            // Names joined with "#" give one link each; a name with no "#" gives a single link.
            final String[] fileNames = archiveName.split("#");

            for (int i = 0; i < fileNames.length; i++)
            {
                // Keeps only the text after the last separator, so ".../Export/OE_xTotal.zip"
                // becomes "OE_xTotal.zip". With no separator, lastIndexOf returns -1 and the whole
                // name is kept.
                encodedFileNames = fileNames[i].substring(fileNames[i].lastIndexOf(File.separator) + 1);
                final StringBuffer url = new StringBuffer();
                // The link is the Email_FooterURL setting followed by the request URI and a
                // download query with the file name, domain id and user id.
                url.append(StatusCache.getValue("Email_FooterURL"))
                        .append(uri)
                        .append("?action=FILE_MANAGE_REQUEST&subaction=EXPORT_FILE_DOWNLOAD&fileName=")
                        .append(encodedFileNames).append("&domainId=")
                        .append(session.domainId).append("&userId=")
                        .append(session.userId);
                content.append("<BR><a href=\"").append(url).append("\" target=_blank>").append(encodedFileNames).append("</a>");
            }
            content.append("<BR><BR>Best Regards,<BR>DocArchive.example");

            MessageManager.getInstance().sendEmailWithAttachments(sender, sendTo, null, null, subject, content.toString(), null);
        } catch (Exception e)
        {
            Logger.getInstance().log("ExportSystem:sendExportFileByEmail:", e);
            e.printStackTrace();
        }
    }

    /**
     * Appends "Total.zip" directly: "X" becomes "XTotal.zip".
     */
    private String totalArchiveName(final String path)
    {
        return new StringBuilder().append(path).append("Total.zip").toString();
    }

    /**
     * Full path <archive drive>/Export/<export name>, with no extension.
     */
    private String buildExportPath(final String driveName, final Date date, final Time time) throws Exception
    {
        final StringBuilder sb = new StringBuilder().append(FileManager.getArchiveDrive())
                .append(File.separator)
                .append("Export")
                .append(File.separator)
                .append(buildExportName(driveName, date, time));

        return sb.toString();
    }

    /**
     * Gives "OE_<name>_<date>_<time>". Colons in the time become dots, so "14:05:09" becomes
     * "14.05.09".
     */
    private String buildExportName(final String driveName, final Date date, final Time time)
    {
        final StringBuilder sb = new StringBuilder().append("OE_")
                .append(driveName)
                .append("_")
                .append(date.toString())
                .append("_")
                .append(time.toString().replaceAll(":", "."));

        return sb.toString();
    }
}
