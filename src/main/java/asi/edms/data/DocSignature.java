package asi.edms.data;

/**
 * Holds one document signature: the document's id, the signer's credential id, first and last name,
 * the sign date in epoch milliseconds, the signature bytes, the signature image id and the reason.
 */
public class DocSignature {
	private int id;
	private String credentialId;
	private String firstName;
	private String lastName;
	private long signDate;
	private byte [] content;
	private int signatureImageId;
	private String reason;

	public DocSignature(int id) {
	    this.id = id;
	}	
	
	/**
	 * Leaves every field at its default: id, signDate and signatureImageId 0, credentialId, names,
	 * reason and content null.
	 */
	public DocSignature() {
	}
	
	public String getCredentialId(){
	  return credentialId;
	}
	
	/**
	 * Returns the stored array itself, so changes made through it alter this signature's content.
	 */
	public byte [] getContent(){
	  return content;
	}

	public int getSignatureImageId(){
	  return signatureImageId;
	}

	public long getSignDate(){
	  return signDate;
	}

	public int getId(){
	  return id;
	}

	public String getFirstName(){
	  return firstName;
	}
	
	public String getLastName(){
	  return lastName;
	}
	
	public String getReason() {
		return reason;
	}
	
	public void setCredentialId(String credentialId){
	  this.credentialId = credentialId;
	}
	
	/**
	 * The array is stored as given, so later changes by the caller show through.
	 */
	public void setContent(byte [] content){
	  this.content = content;
	}

	public void setSignatureImageId(int signatureImageId){
	  this.signatureImageId = signatureImageId;
	}

	public void setSignDate(long signDate){
	  this.signDate = signDate;
	}

	public void setId(int id){
	  this.id = id;
	}

	public void setFirstName(String firstName){
	  this.firstName = firstName;
	}
	
	public void setLastName(String lastName){
	  this.lastName = lastName;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

}
