/*
 * Holds one member's fields as plain strings, null until set; several accessor names share a
 * field, so a value set under one name is read back under the others.
 */
package asi.utility;

/**
 * One user row of a group, role or registration list.
 */
public class GroupMember {
  /**
   * name is written by both setUserName and setFullName, the later call winning; membership is
   * read back as getRole, group as getOrganization and country as getCountryCode.
   */
  private String userId, userLogin, name, email, country, registerDate, membership, group, status;

  public void setUserId(String s) { userId = s; }
  public void setUserLogin(String s) { userLogin = s; }
  public void setUserName(String s) { name = s; }
  public void setFullName(String s) { name = s; }
  public void setEmail(String s) { email = s; }
  public void setCountry(String s) { country = s; }
  public void setRegisterDate(String s) { registerDate = s; }
  public void setMembership(String s) { membership = s; }
  public void setGroup(String s) { group = s; }
  public void setStatus(String s) { status = s; }

  public String getUserId() { return userId; }
  /**
   * getUserId, getMemberId and getId all return the same userId field.
   */
  public String getMemberId() { return userId; }
  public String getId() { return userId; }
  public String getUserLogin() { return userLogin; }
  public String getFullName() { return name; }
  public String getName() { return name; }
  public String getEmail() { return email; }
  public String getCountryCode() { return country; }
  public String getRegistrationDate() { return registerDate; }
  public String getRole() { return membership; }
  public String getOrganization() { return group; }
  public String getStatus() { return status; }
}
