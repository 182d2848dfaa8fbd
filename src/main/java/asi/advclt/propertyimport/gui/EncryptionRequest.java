package asi.advclt.propertyimport.gui;

import java.io.File;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

import asi.advclt.docimp.FtpConfig;

/**
 * Singleton class that stores parameters for encryption and decryption
 * requests to the server, and generates the HTTP requests and interprets
 * the server's response.
 */
public class EncryptionRequest
{
	/** Used to implement the Singleton pattern */
	private static EncryptionRequest instance = null;

	/** The file that needs to be encrypted or decrypted */
	File sourceFile = null;

	/** The output from a successful encryption process */
	File outputFile = null;

	/** The resourceid of the file being processed on the server */
	int resourceId = 0;

	/** The index of the file in question */
	int index = 0;

	/**
	 * These flags are not read or written anywhere in this class, and reset() leaves them as they
	 * are.
	 */
	boolean encrypting = false;

	boolean decrypting = false;

	/** Creates a new instance of EncryptionRequest
	 */
	private EncryptionRequest(){}

	/**
	 * Returns the singleton instance of this class, creates one if necessary.
	 */
	public static EncryptionRequest getInstance()
	{
		// The instance is created lazily without synchronization, and its state is shared by every
		// caller until reset() is called.
		if (instance == null)
		{
			instance = new EncryptionRequest();
		}
		return instance;
	}

	/**
	 * Sets the file that is going to be encrypted or decrypted.
	 * @param sourceFile the file that needs to be encrypted or decrypted
	 */
	public void setSourceFile(File sourceFile)
	{
		this.sourceFile = sourceFile;
	}

	/**
	 * Sets the resourceid of the file that is in the database that needs to
	 * be encrypted or decrypted
	 * @param resourceId the current resourceid of the file in question
	 */
	public void setResourceId(int resourceId)
	{
		this.resourceId = resourceId;
	}

	/**
	 * Returns the resourceid of the file that needs to be encrypted or decrypted
	 * @return the resourceid currently in the object
	 */
	public int getResourceId()
	{
		return resourceId;
	}

	/**
	 * Sends an encryption request to the server.  If the server returns
	 * a status 200 (OK), then the filename on the server is returned to the caller.
	 * @param resourceId the resourceid of the file that is to be encrypted
	 * @param password the password to be used to encrypt the file
	 * @param keepOriginal whether or not the original file is to be retained
	 */
	public String sendEncryptRequest(int resourceId, String password, boolean keepOriginal)
		throws Exception
	{
		String finalName = null;
		FtpConfig ftp = AdvClientMain.loginConfig;
	
		NameValuePair[] params = {
				new NameValuePair("action", "DIRMON_REQUEST"),
				new NameValuePair("subaction", "encrypt"),
				new NameValuePair("userid", ftp.getUserId()),
				new NameValuePair("domainid", ftp.getDomainId()),
				new NameValuePair("resid", resourceId + ""),
				new NameValuePair("password", password),
				new NameValuePair("keepOriginal", keepOriginal + "")
		};
		HttpClient client = new HttpClient();
		PostMethod method = ServerConnection.getInstance().createPostMethod();
		method.addParameters(params);
		// Any status other than 200 throws an exception, and in that case the connection is not
		// released. On success, the result is null if the response has no $FILENAME value.
		client.executeMethod(method);
		if(method.getStatusCode()==HttpStatus.SC_OK)
		{
			String response = method.getResponseBodyAsString();
			finalName = DirMonClient.extractValue("$FILENAME", response);
			method.releaseConnection();
		}
		else
			throw new Exception("Failed to connect to server.");
		return finalName;
	}

	/**
	 * Sets the index of the file that is going to be encrypted or decrypted
	 * @param index the index of the file
	 */
	public void setIndex(int index)
	{
		this.index = index;
	}

	/**
	 * Returns the file that has been added to the internal state
	 * as the file that needs to be encrypted or decrypted
	 * @return the file that has been identified for encryption or
	 * decryption
	 */
	public File getSourceFile()
	{
		return sourceFile;
	}

	/**
	 * Sets the output file
	 * @param outputFile the output file
	 */
	public void setOutputFile(File outputFile)
	{
		this.outputFile = outputFile;
	}

	/**
	 * Returns the output file
	 * @return the output file
	 */
	public File getOutputFile()
	{
		return outputFile;
	}

	/**
	 * Resets the state of this object to be at the defaults
	 */
	public void reset()
	{
		sourceFile = null;
		outputFile = null;
		resourceId = 0;
		// The encrypting and decrypting flags are not cleared by this method.
		index = 0;
	}

}
