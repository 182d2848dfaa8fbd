/*
 * Holds one entry of a document's operation history: the resource and its subject, the user login
 * and IP address behind an operation, the operation name and count, and page figures. It is a
 * plain bean whose setters only assign values and never check them. The frType and frName values
 * are kept apart from subject and change only through their own setters.
 */
package asi.edms.data;

import java.sql.Timestamp;

public class DocHistory
{
  /**
   * Every int field defaults to zero and every reference to null, so an entry filled by no setter
   * reports zeros and nulls.
   */
  private int resourceId = 0;
  private int pageCount = 0;
  private String subject = null;
  private String userLogin = null;
  private String ipAddress = null;
  private String operation = null;
  private Timestamp operationDate = null;
  private Timestamp createdTime = null;
  /**
   * A count supplied by the caller through setOperationNum; nothing here derives or limits it.
   */
  private int operationNum = 0;
  private int totalPage = 0;
  private int frType = 0;
  private String frName = null;
  private String userId = null;
  
  
  public int getResourceId()
  {
    return resourceId;
  }

  public int getTotalPage()
  {
    return totalPage;
  }
  
  public int getOperationNum()
  {
    return operationNum;
  }  
  
  public int getFrType()
  {
    return frType;
  }
  
  public String getFrName(){
	  return frName;
  }
  
  public java.lang.String getUserLogin()
  {
    return userLogin;
  }
  
  public java.lang.String getSubject()
  {
    return subject;
  }
  
  public java.lang.String getIpAddress()
  {
    return ipAddress;
  }
  public java.lang.String getOperation()
  {
    return operation;
  }
  public java.sql.Timestamp getOperationDate()
  {
    return createdTime;
  }
  public int getPageCount()
  {
    return pageCount;
  }
  public void setResourceId(int resourceId)
  {
    this.resourceId = resourceId;
  }
  
  public void setTotalPage(int totalPage)
  {
    this.totalPage = totalPage;
  }
  
  public void setOperationNum(int num)
  {
    this.operationNum = num;
  }
  
  public void setFrType(int frType)
  {
    this.frType = frType;
  }
  
  public void setFrName(String frName){
	this.frName = frName;  
  }
  
  public void setUserLogin(java.lang.String userLogin)
  {
    this.userLogin = userLogin;
  }
  
  public void setSubject(java.lang.String subject)
  {
    this.subject = subject;
  }
  
  public void setIpAddress(java.lang.String ipAddress)
  {
    this.ipAddress = ipAddress;
  }
  public void setOperation(java.lang.String operation)
  {
    this.operation = operation;
  }
  public void setOperationDate(java.sql.Timestamp opdate)
  {
    this.operationDate = opdate;
  }
  public void setCreatedTime(java.sql.Timestamp createdTime)
  {
    this.createdTime = createdTime;
  }
  public void setUserId(String userId){
	  this.userId = userId;
  }
}
