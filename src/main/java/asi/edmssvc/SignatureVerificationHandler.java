/*
 * Renders the signature verification report page for one signed document. showVerificationReport
 * fetches the oe_sign_verification_report template and passes it to fillVerificationReport. That
 * method reads signedDate, credentialsId and resId from the request, looks up the matching
 * signature and file, and sets labels, an HTML introduction, signer details, the signature image
 * path and the result. The verifyOk flag chooses between passed and failed wording, and a failure
 * also gets a reason based on the credential's inactive date. Issuer, version and validity come
 * from the signing manager's CA certificate, or are N/A when there is none.
 */
package asi.edmssvc;

import asi.edms.data.DocSignature;
import asi.edms.data.FileData;
import asi.edms.data.SignatureDao;
import asi.edms.data.UserSession;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;

import java.io.PrintWriter;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SignatureVerificationHandler {

    private static SignatureVerificationHandler instance = null;

    private static String lock = "block";

    private SignatureVerificationHandler() {
    }

    public static SignatureVerificationHandler getInstance() throws Exception {
        if (instance == null) {
            synchronized (lock) {
                instance = new SignatureVerificationHandler();
            }
        }
        return instance;
    }

    /**
     * verifyOk becomes the used flag of fillVerificationReport. The renderer writes to the
     * response writer only after every placeholder has been set.
     */
    public void showVerificationReport(UserSession usersession, HttpServletRequest r, HttpServletResponse p, boolean verifyOk) throws Exception {
        PrintWriter pw = p.getWriter();
        TemplateRegistry templateRegistry = TemplateLoader.getTemplates();
        TemplateRenderer template = null;
        template = templateRegistry.get( "oe_sign_verification_report" ).createRenderer();
        fillVerificationReport(r, usersession, template, verifyOk);
        template.write(pw);
    }

    private void fillVerificationReport( HttpServletRequest r, UserSession usersession,
        TemplateRenderer template, boolean used) throws Exception {

        String simpleFormOperationClass = r.getRequestURI();
        // fill in label information
        asi.edmsapi.LabelResources.getInstance().populateLabels( template, "G38.", usersession.getLocale() );

        // fill in the form target
        template.set("actionURL", simpleFormOperationClass);

        // Each of the three parameters is parsed numerically or read as is. A missing or
        // non-numeric signedDate or resId throws NumberFormatException before anything is written
        // to the response.
        long signedDate = Long.parseLong( r.getParameter("signedDate") );
        String credentialsId = r.getParameter( "credentialsId" );
        int resId = Integer.parseInt( r.getParameter( "resId" ) );

        DocSignature record = SignatureDao.findSignature(resId, credentialsId, signedDate);
        if (record == null) { // no such signature: the report says the verification failed, with no signer
            // Blank names make the later name appends add nothing, where a null name would print
            // as the text null.
            record = new DocSignature();
            record.setFirstName("");
            record.setLastName("");
        }

        // The file is looked up in the session's domain, and its name feeds both the introduction
        // and the fileName field.
        FileData filedata = asi.edmsapi.EdmsFileManager.getFileDataById(resId, usersession.getDomainId() );

        // now the introduction line
        String verificationResult = "";
        // verificationResult holds coloured bold HTML. It is stored unchanged in
        // veryficationResult but lowercased inside the introduction, which lowercases its tags
        // along with the label.
        if( used ) {
            // the verification passed
            verificationResult = new StringBuffer().append("<font color='green'><b>")
                .append(asi.edmsapi.LabelResources.getInstance().getLabel( "G38.", usersession.getLocale(), "VerificationPassed" ))
                .append("</b></font>").toString();
        } else {
            // verification failed
            verificationResult = new StringBuffer().append("<font color='red'><b>")
                .append(asi.edmsapi.LabelResources.getInstance().getLabel( "G38.", usersession.getLocale(), "VerificationFailed" ))
                .append("</b></font>").toString();
        }
        // The introduction is HTML: the Dear label and the user's full name, then Line1, the file
        // name in orange italics, the lowercased SignedBy label, the signer's name in orange
        // italics, HasBeen, the lowercased result and finally Line2.
        String introdaction = new StringBuffer().append(asi.edmsapi.LabelResources.getInstance().getLabel( "G38.", usersession.getLocale(), "Dear" ))
            .append("&nbsp;").append( usersession.fullName ).append(",<br><br>")
            .append(asi.edmsapi.LabelResources.getInstance().getLabel( "G38.", usersession.getLocale(), "Line1" ))
            .append("&nbsp;<i style='color:#FF6900;'>").append( filedata.getFileName() ).append("</i>&nbsp;")
            .append(asi.edmsapi.LabelResources.getInstance().getLabel( "G38.", usersession.getLocale(), "SignedBy" ).toLowerCase())
            .append("&nbsp;<i style='color:#FF6900;'>").append( record.getFirstName() ).append("&nbsp;")
            .append(record.getLastName()).append("</i>&nbsp;").append(asi.edmsapi.LabelResources.getInstance().getLabel( "G38.", usersession.getLocale(), "HasBeen" ))
            .append("&nbsp;").append(verificationResult.toLowerCase())
            .append(".<br>").append(asi.edmsapi.LabelResources.getInstance().getLabel( "G38.", usersession.getLocale(), "Line2" ))
            .toString();

        template.set( "introdaction", introdaction );

        template.set("fileName", filedata.getFileName() );
        template.set("filePath", filedata.externalRef );
        template.set("signedBy", new StringBuffer().append(record.getFirstName()).append("&nbsp;")
            .append(record.getLastName()).toString() );
        // The displayed date comes from the stored signature's sign date, not from the signedDate
        // parameter. For the blank placeholder record it is whatever a new DocSignature holds by
        // default.
        template.set("onDate", asi.edms.data.DocUtil.formatDate( new Date( record.getSignDate() )));
        //fill in the signature
        template.set("signatureURL", WebFormHelper.buildPhotoPath( record.getSignatureImageId(), r.getContextPath(), "S" ));

        // Both branches set veryficationResult; only the failure branch adds reasonLabel and
        // reason.
        if( used ) {
            // the verification passed
            template.set("veryficationResult", verificationResult);
        } else {
            // verification failed
            template.set("veryficationResult", verificationResult );
            template.set("reasonLabel", asi.edmsapi.LabelResources.getInstance().getLabel( "G38.", usersession.getLocale(), "Reason" ));
            String reason = null;
            // A non-null inactive date for the credential selects the deactivation wording, which
            // names that date and the signer. Otherwise the generic OtherReason label is used.
            String inactiveDate = SignatureDao.getInactiveDate( credentialsId );
            if( inactiveDate != null ) {
                reason = new StringBuffer().append(asi.edmsapi.LabelResources.getInstance().getLabel( "G38.", usersession.getLocale(), "CertificateDeactivatedReason" ))
                    .append("&nbsp;").append(inactiveDate).append(".<br>").append(asi.edmsapi.LabelResources.getInstance().getLabel( "G38.", usersession.getLocale(), "NewCertGeneratedReason" ))
                    .append("&nbsp;").append(record.getFirstName()).append("&nbsp;")
                    .append(record.getLastName()).append(".").toString();
            } else {
                reason = asi.edmsapi.LabelResources.getInstance().getLabel( "G38.", usersession.getLocale(), "OtherReason" );
            }
            template.set("reason", reason);
        }
        // When the signing manager returns no certificate, issuer, version and validity are all
        // set to N/A.
        X509Certificate x509certificate =asi.edmsapi.SigningManager.getInstance().getCaCertificate();

        if (x509certificate!=null)
        {	
            // Each comma in the issuer name becomes a line break, so CN=A,O=B shows CN=A and O=B
            // on separate lines.
            template.set("issuer", x509certificate.getIssuerDN().getName().replaceAll(",","<br>"));
            template.set("version", Integer.toString(x509certificate.getVersion()));
			
            try {
                // checkValidity compares the certificate's dates with the current time. Each of
                // the two exceptions maps to its own fixed English message rather than a label
                // lookup.
                x509certificate.checkValidity();
                template.set("validity", "The certificate is valid");
            }catch(CertificateExpiredException certificateexpiredexception) {
                template.set("validity", " The certificate has expired ");
            }catch(CertificateNotYetValidException certificatenotyetvalidexception) {
                template.set("validity", " The certificate is not yet valid ");
            }
        }
        else
        {	
            template.set("issuer", "N/A");
            template.set("version", "N/A");
            template.set("validity", "N/A");
        }
    }
}
