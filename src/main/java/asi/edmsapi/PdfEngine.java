/*
 * Converts queued documents to PDF and registers each result as a new file, and separately
 * converts email attachments to PDF before forwarding them. runPendingRequests fetches the pending
 * request list and passes each request to convertRequest. convertRequest runs the converter on the
 * source, with a watermark image when the request names one, and then calls generatePdf to
 * register, move, mark and mail the result. The singleton holds one UserSession created in init,
 * and generatePdf finalises every upload under it.
 */
package asi.edmsapi;

import asi.edms.common.DocUtils;
import asi.edms.data.FileData;
import asi.edms.data.PdfRequest;
import asi.edms.data.SystemDomainDao;
import asi.edms.data.UserSession;
import asi.pdftool.PDFEngine;
import asi.utility.AppConfig;
import asi.utility.ComponentLoader;
import asi.utility.Logger;

import java.io.File;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

public class PdfEngine
{
  private Logger logger = null;
  private AppConfig config = null;
  private ComponentLoader auditLog = null;
  private static PdfEngine instance = null;
  private UserSession session = null;

  private PdfEngine()
  {
  }

  public static PdfEngine getInstance() throws Exception
  {
    if (instance == null)
    {
      instance = new PdfEngine();
      // Only a failure to read AppConfig propagates out of init. Any later failure is printed and
      // leaves the remaining fields unset.
      instance.init();
    }

    return instance;
  }

  private void init( ) throws Exception
  {
    this.config = AppConfig.getInstance();

    try
    {
      this.logger = Logger.getInstance();
      this.auditLog = ComponentLoader.getInstance(this.config);
      this.session = new UserSession();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public static String getTarget(String source) throws Exception
  {
    // The converter library derives the output path from the source path. generatePdf finds
    // converted output only through this mapping.
    return PDFEngine.getTarget(source);
  }

  /**
   * Runs after conversion. If the target file exists, it registers the PDF as a file record, moves
   * it into the date directory named after its new resource id, then marks the request done.
   */
  private void generatePdf(PdfRequest req) throws Exception
  {
    FileData file = null;
    String content = "System generated PDF file";
    String source = req.getPhysicalPath();
    // generatePdf relies on the convert call in convertRequest having written its output to the
    // path derived here.
    String target = PdfEngine.getTarget(source);
    File pdfFile = new File(target);

    int pdf_res_id = 0;

    if (pdfFile.exists())
    {
      System.out.println("exit pdf file: "+target);
      // The display name comes from applying the same target mapping to the original file name.
      String pdfName = PdfEngine.getTarget(req.getFileName());
      // The source file's own record is reused with a new name and new times, so its other fields
      // carry over into the registered PDF record.
      file = EdmsFileManager.getFileDataById(req.getResourceId(), req.getDomainId());
      file.setFileName(pdfName);
      Timestamp now = new Timestamp(System.currentTimeMillis());
      file.setCreatedTime(now);
      file.setModifiedTime(now);
      file.setArchivedTime(now);
      file = EdmsFileManager.finalizeFileUpload(this.session, file, ".pdf", pdfFile.length());
      pdf_res_id = file.getFileResourceId();
      System.out.println("pdf file res id: "+pdf_res_id);

      // The PDF is moved to the date directory as <new resource id>.pdf, so resource 42 ends up as
      // 42.pdf. A failed rename throws before the status change and before any mail is sent.
      String newName = FileManager.getDateDirectory()+File.separator+pdf_res_id+".pdf";
      if (!pdfFile.renameTo(new File(newName)))
      {
        throw new Exception("PdfEngine::ERROR::moving " + target + " to " + newName);
      }
      // The request status changes once the PDF is registered and moved.
      PdfRequest.changePdfStatus(req.getResourceId());
      // the "send to me" mails of the request, with the PDF attached
      List mails = PdfRequest.takeMailTasks(req.getResourceId());
      for (int i = 0; i < mails.size(); i++)
      {
        // Each mail is sent from the Email_DefaultSender address to the address string in the task
        // list, with the moved PDF attached.
        MessageManager.getInstance().sendEmailWithAttachments(new javax.mail.internet.InternetAddress(
            asi.edms.data.StatusCache.getValue("Email_DefaultSender")), (String) mails.get(i), null, null, pdfName, content, newName);
      }
      // The audit entry is logged under the default domain, with the user "system" and the new
      // PDF's resource id.
      ComponentLoader.logAction("PDF Convert", SystemDomainDao.getDefaultDomainId(), "system", ""+pdf_res_id, "PDF ENGINE");
    }
    else
    {
      this.logger.error("PdfEngine::ERROR::creating " + target + " from file: " + source);
    }
  }

  public static boolean convertFile (String source, String target) throws Exception
  {
    return PDFEngine.convert(source, target);
  }

  /**
   * Returns true only when at least one attachment converted and the forward call returned. A null
   * or empty list returns false at once, and files whose names are not enabled for PDF conversion
   * are skipped silently.
   */
  public static boolean sendWithPdfAttachments(List attachment, UserSession session, List to, List cc, String subject, String message) throws Exception
  {
      if(attachment == null  || attachment.size() == 0){
          return false;
      }
      String attachmentPathStr = "";
      for (int cnt = 0; cnt < attachment.size(); cnt++) {
          FileData currentFileData = (FileData) attachment.get(cnt);
          if (DocUtils.isToPdfEnabled(currentFileData.getFileName())) {
              // The conversion source is the file that findThumbnailFile returns for the resource
              // id and domain.
              File mainfile = FileManager.findThumbnailFile(currentFileData.getFileResourceId(), session.getDomainId());
              // Strips the last extension, so "report.final.doc" gives "report.final". A name
              // without a dot makes lastIndexOf return -1, and substring then throws.
              String file = currentFileData.getFileName().substring(0, currentFileData.getFileName().lastIndexOf('.'));
              AppConfig config = AppConfig.getInstance();
              String topdfDir = config.getProperty("Email.Attachment.Temp.Path");
              
              String pdfDir = topdfDir + File.separator + currentFileData.getFileResourceId();
              // For resource 42 the output is <Email.Attachment.Temp.Path>/42/<base name>.pdf.
              new File(pdfDir).mkdirs();
              String pdfFileName = pdfDir + File.separator + file + ".pdf";
              // Each file converts into its own directory, so equal base names do not collide.
              boolean isSuccess = PdfEngine.convertFile(mainfile.getPath(), pdfFileName);
              if (isSuccess) {
                  if(attachmentPathStr.equals("")){
                      attachmentPathStr += pdfFileName;
                  }else{
                      // Successful outputs are joined with '#', e.g. "a.pdf#b.pdf", and this
                      // string is passed to forwardAttachmentToUsers.
                      attachmentPathStr += '#' + pdfFileName;
                  }
              }
          }
      }
      boolean emailSuccess = false;
      if(!attachmentPathStr.equals("")){
          MessageManager.getInstance().forwardAttachmentToUsers(session, to, cc, subject, message, attachmentPathStr);
          emailSuccess = true;
      }
      return emailSuccess;
  }

  /**
   * Processes all pending requests in order, one run at a time. A failure in one request is
   * caught inside convertRequest and does not stop the rest.
   */
  public synchronized void runPendingRequests()
  {
    PdfRequest req = null;
    LinkedList reqList = null;

    try
    {
      reqList = PdfRequest.getPdfRequestFileList();
      // A null list means there is no work and nothing is logged.
      if(reqList != null){

      this.logger.info("PdfEngine:run:TOTAL PDF Requests: " + reqList.size());
      System.out.println("PdfEngine:run:TOTAL PDF Request: " + reqList.size());
      
      for (int i = 0; i < reqList.size(); i++)
      {
        req = (PdfRequest) reqList.get(i);
        convertRequest(req);
      }
      }
    }
    catch (Exception e)
    {
      this.logger.logException("PdfEngine:run:PDF RUN METHOD ", e);
      e.printStackTrace();
    }
  }


  private void convertRequest(PdfRequest req){
      
      try{

      String source = req.getPhysicalPath();
      String watermarkId = req.getWatermarkFileName();
      boolean backupFile = false;
      
      // A non-empty watermark name selects the watermarked conversion and becomes a path under
      // Image.Path.Physical, e.g. "mark.png" becomes <path>/watermark/mark.png.
      if(watermarkId != null && !watermarkId.equals("")){
          backupFile = true;
          String path = config.getProperty("Image.Path.Physical");
          watermarkId = path + "/watermark/" + watermarkId;
      }
    
      File sourceFile = new File(source);

      // A missing source is only printed to stdout, and the request itself is left untouched.
      if (sourceFile.exists())
      {
        System.out.println("Creat PDF file from "+source);
        if(backupFile){
        PDFEngine.convert(source, true, watermarkId);
        }else{
        PDFEngine.convert(source);
        }

        // The converter's return value is not checked. generatePdf decides success by whether the
        // target file exists.
        this.generatePdf(req);
      }
      else
      {
          System.out.println("File "+source+" dose not exist in the system.");
      }

     }catch (Exception e)
    {
      this.logger.logException("PdfEngine:run:PDF RUN METHOD ", e);
      e.printStackTrace();
    }

  }

  /**
   * Returns the Doc.TOPDF.List setting as unparsed text.
   */
  public static String getTopdfList() throws Exception
  {
    return (AppConfig.getInstance().getProperty("Doc.TOPDF.List"));
  }
}
