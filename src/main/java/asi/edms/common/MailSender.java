/*
 * Builds and sends one SMTP email with JavaMail. The constructor reads host, credentials,
 * authentication and HTML settings from StatusCache and writes mail.smtp.host and mail.smtp.auth
 * into the JVM-wide System properties. initSession then creates the MimeMessage and an empty
 * multipart body, which the setters fill, and send makes that multipart the content, connects and
 * transmits it. initSession must run before any header, body or attachment call, because message
 * and body stay null until it does. Body parts keep accumulating until initSession replaces
 * message and body.
 */
package asi.edms.common;

import asi.edms.data.DocUtil;
import asi.edms.data.StatusCache;
import asi.utility.AppConfig;
import asi.utility.Logger;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSender 
{
  private MimeMessage message = null;
  private Session session = null;
  private Properties mailProperties = null;
  /**
   * Defaults to true; loadConfig clears it only when Email_Authenticate is present and is not
   * exactly "true".
   */
  private boolean authenticate = true;
  private String userName = "";
  private String password = "";
  /**
   * Parts are sent in the order they are added; send installs this multipart as the message
   * content.
   */
  private Multipart body = null;
  
  private String smtpHost =null;
  private String ignoredSetting = null;
  private String defaultSender =null;
  private String forwardSubject ="-Not Defined-";
  private boolean htmlEnabled = false;
  
	private  Logger logger =null;
  
  /**
   * Config is loaded first so that smtpHost and authenticate hold the StatusCache values before
   * they are written into the mail properties; with no Email_HostName, any existing mail.smtp.host
   * system property is left as it was.
   */
  public MailSender(AppConfig config)
  {
  	try
    {
    	logger = Logger.getInstance();
    }
    catch(Exception e)
    {
    	e.printStackTrace();
    }
    
    loadConfig(config);
    
    if(smtpHost!=null)
      setSmtpHost(smtpHost);
    
    setAuthEnabled(authenticate);
  }
  
  /**
   * mailProperties is the System properties object itself, so the host set here is seen by the
   * whole JVM and by later MailSender instances.
   */
  public void setSmtpHost(String smtpHost)
  {
  	logger.debug("MsgSendMail:setSmtpHost:Preparing system property\u00a3\u00bamail.smtp.host = "+smtpHost);
    if(mailProperties==null)
      mailProperties = System.getProperties();
      
    mailProperties.put("mail.smtp.host", smtpHost);
  }
  
  public void initSession()
  {
    // Get a Session object
    try
    {
      logger.debug("Preparing to get session...");
      // getDefaultInstance returns the JVM-wide default Session; send does not transmit through it
      // but builds its own Session from the same properties.
      session = Session.getDefaultInstance(mailProperties, null);
    }
    catch(Exception e)
    {
      // Failures are logged and printed, not thrown, so callers get no exception here; if message
      // was not created, the later setters throw when they use it.
      logger.error("Failed to get session.",e);
      System.out.println("!!!FAILED TO INITIALIZE EMAIL SERVICE. PLEASE REFER TO THE LOG FILE FOR DETAIL INFORMATION.");
    }
    
    logger.debug("Preparing MIME object...");
    // construct the message
    // Create a new message
    try
    {
      message = new MimeMessage(session);
      body = new MimeMultipart();
    }
    catch(Exception e)
    {
      logger.error("Failed to create MIME object.",e);
      System.out.println("!!!FAILED TO INITIALIZE EMAIL SERVICE. PLEASE REFER TO THE LOG FILE FOR DETAIL INFORMATION.");
    }
  }
  
  public void setAuthEnabled(boolean enabled)
  {
    logger.debug("Setting: mail.smtp.auth = "+enabled);
    if(mailProperties==null)
      mailProperties = System.getProperties();
    
    // The flag is stored as the string "true" or "false", the form JavaMail reads for
    // mail.smtp.auth.
    if(enabled)
      mailProperties.put("mail.smtp.auth", "true");
    else
  		mailProperties.put("mail.smtp.auth", "false");
  }
  
  public void setSubject(String subject) throws Exception
  {
    try
    {
    	// A null subject becomes placeholder text rather than an empty header.
    	if(subject==null)
    		subject = " - No Subject - ";
    		
      message.setSubject(subject);
    }
    catch(Exception e)
    {
      logger.error("Failed to set SUBJECT.",e);
      throw e;
    }
  }
  
  public void setHtmlEnabled(boolean enabled)
  {
  	htmlEnabled = enabled;
  }
  
  public void addBodyText(String text) throws Exception
  {
    // set the message content here
    try
    {
      BodyPart bodyPart = new MimeBodyPart();

      // htmlEnabled is read on each call, so setHtmlEnabled only affects parts added after it; in
      // HTML mode the meta tag is prepended to declare UTF-8, and plain text goes through setText.
      if(htmlEnabled)
        bodyPart.setContent("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"+text, "text/html;charset=UTF-8");
      else
        bodyPart.setText(text);
       
      // Each call adds a new part and never merges text into an earlier one.
      body.addBodyPart(bodyPart);
    }
    catch(Exception e)
    {
      logger.error("Failed to set MAIL BODY.",e);
      throw e;
    }
  }
  
  public void attachFile(String fileName) throws Exception
  {
    try
    {
      MimeBodyPart bp = new MimeBodyPart();
      
      // attach a file
      FileDataSource fds = null;
      fds = new FileDataSource(fileName);
      if (fds != null) 
      {
        // set the data handler and file name
        DataHandler dh = null;
        dh = new DataHandler(fds);
        if (dh != null) 
        {
          bp.setDataHandler(dh);
          // The attachment is named by the file's last path component, so /data/out/report.pdf is
          // attached as report.pdf.
          bp.setFileName(fds.getName());

          // add the body part to the multipart
          body.addBodyPart(bp);
        }
      }
    }
    catch(Exception e)
    {
      logger.error("Failed to attach: "+fileName+"\n", e);
      throw e;
    }
  }
  
  public void setFrom(String address) throws Exception
  {
    try
    {
      // The string must parse as a single address; setFromAddress takes one already built.
      message.setFrom(new InternetAddress(address));
    }
    catch(Exception e)
    {
      logger.error("Failed to set From",e);
      throw e;
    }
  }
  
  public void setFromAddress(InternetAddress address) throws Exception
  {
    try
    {
      message.setFrom(address);
    }
    catch(Exception e)
    {
      logger.error("Failed to set From",e);
      throw e;
    }
  }
  
  public void setTo(String addr) throws Exception
  {
  	if(addr==null)
  		return;
  		
    try
    {
      message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(addr));
    }
    catch(Exception e)
    {
      logger.error("Failed to set To",e);
      throw e;
    }
  }
  
  
  public void setCc(String addr) throws Exception
  {
  	if(addr==null)
  		return;
  		
    try
    {
      // Like setTo, this replaces any earlier Cc list.
      message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(addr));
    }
    catch(Exception e)
    {
      logger.error("Failed to set CopyTo",e);
      throw e;
    }
  }
  
  public void setBccList(List list) throws Exception
  {
  	if(list==null || list.size()==0)
  		return;
  		
    try
    {
     for(int i=0;i<list.size();i++)
     {
     	// addRecipients appends, so every element is kept; each element must be a String and may
     	// itself hold several comma-separated addresses. A later setBcc call replaces the whole
     	// Bcc list built here.
     	message.addRecipients(Message.RecipientType.BCC, InternetAddress.parse((String)list.get(i)));
     }
    }
    catch(Exception e)
    {
      logger.error("Failed to set To",e);
      throw e;
    }
  }
  
  
  public void setBcc(String addr) throws Exception
  {
  	if(addr==null)
  		return;
    try
    {
      message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(addr));
    }
    catch(Exception e)
    {
      logger.error("Failed to set BCC",e);
      throw e;
    }
  }

  /**
   * Content is attached only here, so everything added up to this call is sent; getAllRecipients
   * combines the To, Cc and Bcc addresses.
   */
  public void send() throws Exception
  {
    // put all message parts in the message
    message.setContent(body);

    // Save changes
    message.saveChanges();
    
    // set the sent date to current time
    Date today = new Date(System.currentTimeMillis());
    message.setSentDate(today);
    
    // Instantiate a new transport
    Transport tr = Session.getInstance(mailProperties, null).getTransport("smtp");
    
    // Connect with SMTP transport and host
    tr.connect((String)mailProperties.get("mail.smtp.host"), userName, password);
    
    // Send the message
    
    tr.sendMessage(message, message.getAllRecipients());
    // Close and terminate the connection
    tr.close();
  }

  /**
   * Each setting found in StatusCache overrides its field's default, and a missing one keeps the
   * default; a missing host is only logged. Any exception is printed and swallowed, leaving the
   * remaining settings at their defaults.
   */
  public void loadConfig(AppConfig config)
  {
    String setting = null;

    try
    {
    	setting = StatusCache.getValue("Email_HostName");
    	
    	if(setting!=null)
        smtpHost = setting;
      else
        logger.warn("FAILED TO LOAD EMAIL HOSTNAME. Email service could not work propoerly.");
      
      setting = StatusCache.getValue("Email_DefaultSender");
      if ( setting!=null )
      {
        defaultSender = setting;
      }
  
      setting = StatusCache.getValue("Email_ForwardSubject");
      if ( setting!=null )
      {
        forwardSubject = setting;
      }
      
      setting = StatusCache.getValue("Email_UserName");
      if ( setting!=null )
      {
        userName = setting;
      }
      
      setting = StatusCache.getValue("Email_Password");
      if ( setting!=null )
      {
        password = setting;
      }
      
      setting = StatusCache.getValue("Email_Authenticate");
      if ( setting!=null )
      {
        // Only the exact string "true" enables authentication: "TRUE" or "yes" turns it off, while
        // an absent setting keeps the default of true.
        if(setting.equals("true"))
        	authenticate = true;
        else
        	authenticate = false;
      }

  		// With authentication off, the credentials become null even if configured, so send
  		// connects without a user or password.
  		if(authenticate==false)
  		{
  			userName=null;
  			password=null;
  			
  		}
  		
  		// The HTML flag comes from DocUtil rather than StatusCache, and setHtmlEnabled can change
  		// it later.
  		htmlEnabled = DocUtil.isEmailHtml();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
}
