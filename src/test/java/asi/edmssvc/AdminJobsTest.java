package asi.edmssvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.utility.HttpServerTest;
import java.net.HttpURLConnection;
import java.net.URL;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The administration pages: users, passwords, groups, classes, retention, operations, domains, cycles, statuses. */
public class AdminJobsTest {
  static Server server;
  static String base;
  static String admin;
  static String system;

  @BeforeAll
  static void start() throws Exception {
    server = HttpServerTest.frontServlet();
    base = HttpServerTest.url(server);
    admin = login("admin", "admin");
    system = login("system", "system");
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  /** The session cookie of a fresh login, or null when it is refused. */
  static String login(String user, String pwd) throws Exception {
    HttpURLConnection c = send(null, "action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&domainId=D0001&login_name=" + user + "&password=" + pwd);
    String to = c.getHeaderField("Location");
    return to != null && to.contains("FILE_MANAGE_REQUEST") ? c.getHeaderField("Set-Cookie").split(";")[0] : null;
  }

  static HttpURLConnection send(String cookie, String body) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
    c.setInstanceFollowRedirects(false);
    c.setDoOutput(true);
    if (cookie != null) {c.setRequestProperty("Cookie", cookie);}
    c.getOutputStream().write(body.getBytes("UTF-8"));
    return c;
  }

  static String post(String cookie, String body) throws Exception {
    HttpURLConnection c = send(cookie, body);
    return c.getResponseCode() + " " + c.getHeaderField("Location") + "\n" + new String(c.getInputStream().readAllBytes(), "UTF-8");
  }

  static String admin(String query) throws Exception {
    return post(admin, "action=ADMIN_REQUEST&" + query);
  }

  @Test
  void homeListsTheTools() throws Exception {
    String page = admin("subaction=TOOL_MANAGER");
    assertTrue(page.contains(">Administration</title>") && page.contains("subaction=GROUP_MANAGER") && page.contains("subaction=VERSION_MANAGER"), page);
    for (String sub : new String[] {"SHOW_DELETION", "EXPORT_DOC_TYPE", "SHOW_IMPORT_DOC_TYPE", "EXPORT_DOMAIN", "EXPORT_SYSTEM"}) {
      assertTrue(page.contains("action=ARCHIVE_REQUEST&amp;subaction=" + sub + "\""), sub);
    }
  }

  /** A drive mapping whose name is in use answers only the settings page with its error, not the list page after it. */
  @Test
  void driveMappingOfANameInUseAnswersOnlyTheErrorPage() throws Exception {
    String name = "dm" + System.nanoTime(), add = "subaction=DRIVEMAPPING_MANAGER&treatment=add&driveLocation=/tmp/edms&driveDesc=d&driveName=" + name;
    String list = admin(add);
    String page = admin(add);
    assertTrue(page.contains("<title>Drivemapping settings</title>") && page.contains("Failed to create LAN drive") && !page.contains("<title>Drive mapping management</title>"), page);
    String id = list.replaceAll("(?s).*<option value=\"(\\d+)\">" + name + ".*", "$1");
    page = admin("subaction=DRIVEMAPPING_EDIT&treatment=edit&mappingId=" + id);
    assertTrue(page.contains("name=\"driveName\" value=\"" + name + "\""), "the Edit after the error page finds the drive: " + page);
    admin("subaction=DRIVEMAPPING_MANAGER&treatment=delete&mappingId=" + id);
  }

  /** "Archive selected" with a name and nothing ticked answers the archive page with its error and makes no archive. */
  @Test
  void archiveSelectedWithNothingTickedMakesNoArchive() throws Exception {
    String name = "none" + System.nanoTime();
    String page = post(admin, "action=ARCHIVE_REQUEST&subaction=ARCHIVE_SELECTED_FILES&resId=&archiveName=" + name + "&dateFrom=&dateTo=&keepFlag=1");
    assertTrue(page.contains("No resources have been selected."), page);
    assertEquals("0", AccountJobsTest.sql("SELECT COUNT(*) FROM archive WHERE Archive_Name=?", name));
  }

  @Test
  void usersAreAddedFromTheFormAndListedWithTheirControls() throws Exception {
    String form = post(admin, "action=REGISTRATION_REQUEST&subaction=USER_ADD");
    assertTrue(form.contains("<input type=\"text\" name=\"user_id\"") && form.contains("<select name=\"chosenDomainList\" multiple><option value=\"D0001\" selected>"), form);
    String login = "m" + System.nanoTime();
    post(admin, "action=REGISTRATION_REQUEST&subaction=USER_REGISTER&user_id=" + login + "&password=p1&password_tmp=p1&first_name=Mo&last_name=L&chosenDomainList=D0001");
    assertTrue(login(login, "p1") != null, "the new user logs in");
    String id = AccountJobsTest.sql("SELECT User_ID FROM users WHERE User_Login=?", login);
    String page = admin("subaction=USER_MANAGER&searchNickName=" + login);
    assertTrue(page.contains("<td>" + login + "</td><td>Mo L</td>") && page.contains("userCommand('USER_SUSPEND', '" + id + "', '" + login + "')"), page);
    assertTrue(page.contains("userCommand('USER_DELEGATE', '" + id + "'") && page.contains("function userCommand("), page);

    page = post(admin, "action=REGISTRATION_REQUEST&subaction=TEMPLATE_USER_VALIDATE&templateTag=template&user_id=" + login);
    assertTrue(page.contains("User " + login + " is already registered") && page.contains("name=\"templateTag\" value=\"template\""), page);
    assertTrue(post(admin, "action=REGISTRATION_REQUEST&subaction=COPY_TEMPLATE").contains("name=\"templateTag\" value=\"template\""));
  }

  @Test
  void suspendAndDeleteWorkOnAFreshDataService() throws Exception {
    java.lang.reflect.Constructor<asi.edms.data.DataService> make = asi.edms.data.DataService.class.getDeclaredConstructor();
    make.setAccessible(true);
    assertTrue(make.newInstance().isAdmin("U0001"));
    make.newInstance().deleteUserRoles("none" + System.nanoTime());
  }

  @Test
  void listPagesNameTheirSelectionAsTheirHandlersRead() throws Exception {
    String[][] pages = {{"GROUP_MANAGER", "groupId", "GROUP_EDIT"}, {"METADATA_MANAGER", "fileTypeId", "METADATA_EDIT"},
        {"RETENTION_MANAGER", "categoryId", "RETENTION_EDIT"}, {"VERSION_MANAGER", "cycleId", "VERSION_EDIT"}};
    for (String[] p : pages) {
      String page = admin("subaction=" + p[0]);
      assertTrue(page.contains("<select name=\"" + p[1] + "\" size=\"10\">") && page.contains("name=\"subaction\" value=\"" + p[2] + "\""), page);
    }
    String page = post(system, "action=ADMIN_REQUEST&subaction=DOMAIN_MANAGER");
    assertTrue(page.contains("<input type=\"hidden\" name=\"domainId\"") && page.contains("value=\"DOMAIN_EDIT\"") && !page.contains("OPERATION_MANAGER"), page);
    String id = page.replaceAll("(?s).*<select name=\"Domain\"[^>]*><option value=\"([^:\"]*):.*", "$1");
    assertTrue(post(system, "action=ADMIN_REQUEST&subaction=DOMAIN_EDIT&treatment=edit&domainId=" + id).contains("name=\"domainId\" value=\"" + id + "\""));
  }

  @Test
  void optionValuesOfAListFieldAreSaved() throws Exception {
    String name = "o" + System.nanoTime();
    admin("subaction=METADATA_MANAGER&treatment=add&TypeName=" + name + "&TypeDesc=d&TypeVal=Colour&DataType=5&reqOpt=0");
    String type = AccountJobsTest.sql("SELECT Doc_Types_ID FROM doc_types WHERE Name=?", name);
    String details = AccountJobsTest.sql("SELECT Details_ID FROM doc_type_details WHERE Doc_Types_ID=?", type);
    assertTrue(admin("subaction=METADATA_EDIT&treatment=edit&fileTypeId=" + type).contains("window.location.href = \"/oe2/servlet/edms.do?action=ADMIN_REQUEST&subaction=METADATA_OPT&"));
    String page = admin("subaction=METADATA_OPT&fileTypeId=" + type + "&detailsId=" + details + "&doc_ot_id=5&orderNum=0&typeItemName=Colour");
    assertTrue(page.contains("name=\"subaction\" value=\"METADATA_EDIT\"") && page.contains("name=\"treatment\" value=\"save\"") && page.contains("<select name=\"valueList\""), page);
    admin("subaction=METADATA_EDIT&treatment=save&fileTypeId=" + type + "&detailsId=" + details + "&doc_ot_id=5&orderNum=0&typeItemName=Colour&valueList=Red&valueList=Blue");
    assertEquals("2", AccountJobsTest.sql("SELECT COUNT(*) FROM doc_opt_type_values WHERE Details_ID=?", details));
    admin("subaction=METADATA_MANAGER&treatment=delete&fileTypeId=" + type);
  }

  @Test
  void registerListSuspendDeleteAndDelegate() throws Exception {
    String login = "u" + System.nanoTime();
    assertTrue(post(admin, "action=REGISTRATION_REQUEST&subaction=USER_REGISTER&user_id=" + login + "&password=p1&password_tmp=p1"
        + "&first_name=F&last_name=L&e_mail=u@localhost&chosenDomainList=D0001").contains("Registration completed successfully"));
    String id = AccountJobsTest.sql("SELECT User_ID FROM users WHERE User_Login=?", login);
    assertTrue(admin("subaction=USER_GETLIST&searchNickName=" + login).contains("$SIZE\u000b1\f\n$USERID0\u000b" + id + "\f"));
    assertTrue(admin("subaction=USER_MANAGER").contains("x.open('POST', '/oe2/servlet/edms.do', false);"), "the users page's commands post to the servlet");

    admin("subaction=USER_CHGPWD&userId=" + id + "&newPassword=p2");
    assertTrue(login(login, "p2") != null, "new password logs in");

    String other = login("admin", "admin");
    assertTrue(post(other, "action=ADMIN_REQUEST&subaction=USER_DELEGATE_LOGIN&userId=" + id + "&delegateLoginId=" + login
        + "&adminLoginId=admin&newPassword=admin").contains("FILE_MANAGE_REQUEST"));
    assertTrue(post(other, "action=ADMIN_REQUEST&subaction=USER_MANAGER").contains("not authorized"), "now acting as the user");

    assertTrue(admin("subaction=USER_SUSPEND&userId=" + id).contains("$RESULT\u000b1\f"));
    assertEquals("0", AccountJobsTest.sql("SELECT Active FROM users WHERE User_ID=?", id));
    admin("subaction=USER_DELETE&userId=" + id);
    assertTrue(admin("subaction=USER_GETLIST&searchNickName=" + login).contains("$SIZE\u000b0\f"));
  }

  @Test
  void setPasswordPageSendsAScriptRequestWhenBothFieldsAgree() throws Exception {
    String page = admin("subaction=USER_SETPWD&userId=U0001");
    assertTrue(page.contains("onsubmit=\"return setPassword()\"") && page.contains("if (f.newPassword.value != f.password1.value)") && page.contains("x.open('POST', '/")
        && page.contains("x.send('action=ADMIN_REQUEST&subaction=USER_CHGPWD&userId=") && page.contains("/\\$RESULT\\u000b"), page);
  }

  @Test
  void holderOfTheDelegationOperationOpensADelegatedSession() throws Exception {
    String bob = "b" + System.nanoTime(), carol = "c" + System.nanoTime();
    for (String u : new String[] {bob, carol}) {
      post(admin, "action=REGISTRATION_REQUEST&subaction=USER_REGISTER&user_id=" + u + "&password=p1&password_tmp=p1&first_name=F&last_name=L&chosenDomainList=D0001");
    }
    String b = AccountJobsTest.sql("SELECT User_ID FROM users WHERE User_Login=?", bob);
    admin("subaction=OPERATION_MANAGER&treatment=add&perOrGroupId=" + b + "&Name=" + bob + "&userOrGroupType=P&AssignedActionList=13");
    assertTrue(post(login(bob, "p1"), "action=ADMIN_REQUEST&subaction=USER_DELEGATE_LOGIN&userId=" + AccountJobsTest.sql("SELECT User_ID FROM users WHERE User_Login=?", carol)
        + "&delegateLoginId=" + carol + "&adminLoginId=" + bob + "&newPassword=p1").startsWith("302 "));
  }

  /** A group's name is shown as its text in the list of groups. */
  @Test
  void groupListShowsTheNamesAsText() throws Exception {
    String name = "<b>l" + System.nanoTime() + "</b>";
    admin("subaction=GROUP_ACTION&treatment=add&Name=" + java.net.URLEncoder.encode(name, "UTF-8") + "&Desc=d&MemberList=U0001");
    String id = AccountJobsTest.sql("SELECT Role_ID FROM roles WHERE Role_Name=? AND Domain_ID='D0001'", name);
    String page = admin("subaction=GROUP_MANAGER");
    admin("subaction=GROUP_ACTION&treatment=delete&groupId=" + id);
    assertTrue(page.contains("<option value=\"" + id + "\">" + name.replace("<", "&lt;").replace(">", "&gt;") + "&nbsp;"), page);
  }

  @Test
  void groupsKeepTheirMembersAndSystemGroupsStay() throws Exception {
    String name = "g" + System.nanoTime();
    admin("subaction=GROUP_ACTION&treatment=add&Name=" + name + "&Desc=d&MemberList=U0001");
    String id = AccountJobsTest.sql("SELECT Role_ID FROM roles WHERE Role_Name=? AND Domain_ID='D0001'", name);
    assertTrue(admin("subaction=GROUP_EDIT&groupId=" + id).contains("<option value=\"U0001\">System Administrator"));
    assertTrue(admin("subaction=GROUP_ADD").contains("name=\"recipients\" multiple></select> <input type=\"button\" value=\"Add member\" onclick=\"window.open('/oe2/servlet/edms.do?action=PERSON_SEARCH_REQUEST&subaction=SHOW_PERSON_SEARCH&popup=1'")); // members are picked
    assertTrue(admin("subaction=GROUP_ACTION&treatment=delete&groupId=R0001").contains("deleteErrorFlag=true"));
    assertTrue(admin("subaction=GROUP_ACTION&treatment=delete&groupId=" + id).contains("deleteErrorFlag=false"));
  }

  /** A group's name and description are shown as their text on its edit page. */
  @Test
  void groupEditPageShowsItsNameAsText() throws Exception {
    String name = "<b>g" + System.nanoTime() + "</b>";
    admin("subaction=GROUP_ACTION&treatment=add&Name=" + java.net.URLEncoder.encode(name, "UTF-8") + "&Desc=%3Ci%3Ed%3C%2Fi%3E&MemberList=U0001");
    String id = AccountJobsTest.sql("SELECT Role_ID FROM roles WHERE Role_Name=? AND Domain_ID='D0001'", name);
    String page = admin("subaction=GROUP_EDIT&groupId=" + id);
    admin("subaction=GROUP_ACTION&treatment=delete&groupId=" + id);
    assertTrue(page.contains("name=\"Name\" value=\"" + name.replace("<", "&lt;").replace(">", "&gt;") + "\"") && page.contains("name=\"Desc\" value=\"&lt;i&gt;d&lt;/i&gt;\""), page);
  }

  @Test
  void documentClassesAndRetention() throws Exception {
    String name = "c" + System.nanoTime();
    String page = admin("subaction=METADATA_MANAGER&treatment=add&TypeName=" + name + "&TypeDesc=d&TypeVal=Ref&DataType=1&TypeVal=Sum&DataType=2&reqOpt=1,0");
    String id = AccountJobsTest.sql("SELECT Doc_Types_ID FROM doc_types WHERE Name=?", name);
    assertTrue(page.contains("<option value=\"" + id + "\">" + name), page);
    assertEquals("1", AccountJobsTest.sql("SELECT Required FROM doc_type_details WHERE Name='Ref' AND Doc_Types_ID=?", id));

    assertTrue(admin("subaction=RETENTION_ADD&treatment=add").contains("<select name=\"recipients\" multiple></select>\n <input type=\"button\" value=\"Add person\" onclick=\"window.open('/oe2/servlet/edms.do?action=PERSON_SEARCH_REQUEST")); // whom to notify is picked
    String rule = "r" + System.nanoTime();
    admin("subaction=RETENTION_MANAGER&treatment=add&CgrName=" + rule + "&TypeRChk=1&classId=" + id + "&Duration=30&DurationRChk=D&DeleteRChk=0");
    String rid = AccountJobsTest.sql("SELECT Category_ID FROM category WHERE Category_Name=?", rule);
    assertEquals(id, AccountJobsTest.sql("SELECT Class_ID FROM category WHERE Category_ID=?", rid));
    page = admin("subaction=RETENTION_MANAGER&treatment=edit&CgrID=" + rid + "&CgrName=" + rule + "&TypeRChk=0&Duration=2&DurationRChk=W&DeleteRChk=1&folderName=Public");
    assertTrue(page.contains(rule + "&nbsp;") && page.contains("2 Weeks"), page);
    assertEquals("Public", AccountJobsTest.sql("SELECT Folder_Name FROM category WHERE Category_ID=?", rid));
    admin("subaction=RETENTION_MANAGER&treatment=delete&Id=" + rid);
    admin("subaction=METADATA_MANAGER&treatment=delete&fileTypeId=" + id);
    assertEquals(null, AccountJobsTest.sql("SELECT Name FROM doc_types WHERE Doc_Types_ID=?", id));
  }

  /** The option of a page's list whose tag ends in tail, as the list's name=value. */
  static String option(String page, String tail) throws Exception {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?s)<select name=\"([^\"]*)\">((?!</select>).)*?<option value=\"([^\"]*)\"[^>]*" + tail).matcher(page);
    return m.find() ? m.group(1) + "=" + java.net.URLEncoder.encode(m.group(3), "UTF-8") : "";
  }

  @Test
  void aFolderKeepsTheRulePickedInItsRetentionList() throws Exception {
    String rule = "f" + System.nanoTime(), other = rule + "b", folder = "n" + System.nanoTime();
    for (String r : new String[] {rule, other}) {
      admin("subaction=RETENTION_MANAGER&treatment=add&CgrName=" + r + "&TypeRChk=0&Duration=30&DurationRChk=D&DeleteRChk=0&folderName=Public");
    }
    String page = post(admin, "action=FILE_MANAGE_REQUEST&subaction=SHOW_CREATE_NEW_FOLDER&resId=1");
    post(admin, "action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FOLDER&resId=1&docType=1&folder_name=" + folder + "&" + option(page, ">" + rule + "<"));
    String id = AccountJobsTest.sql("SELECT Doc_Resource_ID FROM doc_resources WHERE FR_Name=?", folder);
    String held = "SELECT Category_Name FROM resource_category r JOIN category c ON c.Category_ID=r.Category_ID WHERE Doc_Resource_ID=?";
    assertEquals(rule, AccountJobsTest.sql(held, id));
    String edit = "action=PROPERTY_REQUEST&subaction=EDIT_FOLDER_PROPERTY&resId=1&folderResId=" + id;
    page = post(admin, edit + "&treatment=show");
    post(admin, edit + "&treatment=update&folderName=" + folder + "&DefaultTypeId=1&list2=1&" + option(page, "selected >" + rule + "<"));
    assertEquals(rule, AccountJobsTest.sql(held, id), "kept when the Edit page is saved as shown");
    post(admin, edit + "&treatment=update&folderName=" + folder + "&DefaultTypeId=1&list2=1&" + option(page, ">" + other + "<"));
    assertEquals(other, AccountJobsTest.sql(held, id));
    page = post(admin, edit + "&treatment=update&folderName=" + folder + "&DefaultTypeId=1&list2=1&ActiveDate=2030-01-15&" + option(page, ">" + rule + "<"));
    assertTrue(page.contains("Fail to save Retention Policy."), "a date the rule can't read is reported: " + page);
    for (String r : new String[] {rule, other}) {
      admin("subaction=RETENTION_MANAGER&treatment=delete&Id=" + AccountJobsTest.sql("SELECT Category_ID FROM category WHERE Category_Name=?", r));
    }
  }

  @Test
  void retentionPageListsTheFoldersOfAFolderRule() throws Exception {
    String rule = "f" + System.nanoTime(), folder = "n" + System.nanoTime();
    admin("subaction=RETENTION_MANAGER&treatment=add&CgrName=" + rule + "&TypeRChk=0&Duration=30&DurationRChk=D&DeleteRChk=0&folderName=Public");
    String rid = AccountJobsTest.sql("SELECT Category_ID FROM category WHERE Category_Name=?", rule);
    post(admin, "action=FILE_MANAGE_REQUEST&subaction=CREATE_NEW_FOLDER&resId=1&docType=1&folder_name=" + folder + "&selectRetention=" + rid + "::30%20Days");
    String page = admin("subaction=RETENTION_SHOW_RESOURCES&categoryId=" + rid);
    admin("subaction=RETENTION_MANAGER&treatment=delete&Id=" + rid);
    assertTrue(page.contains("\">" + folder + "</a></td><td>\\\\Public\\" + folder + "</td>"), page);
  }

  @Test
  void operationsAndDomains() throws Exception {
    String form = admin("subaction=OPERATION_ADD&treatment=add");
    assertTrue(form.contains("this.userOrGroupType.value = 'P';")); // a person may be picked instead of a group
    assertTrue(form.contains("<input type=\"hidden\" name=\"Name\">") // the chosen group's or person's name goes as Name
        && form.contains("this.Name.value = this.perOrGroupId.options[this.perOrGroupId.selectedIndex].text;"));
    String add = "subaction=OPERATION_MANAGER&treatment=add&perOrGroupId=R0002&Name=Users&userOrGroupType=G&AssignedActionList=9";
    admin(add);
    assertTrue(admin(add).contains("Users has been already existed."));
    assertTrue(admin("subaction=OPERATION_MANAGER").contains("value=\"0:R0002:G\">Group:"));
    admin("subaction=OPERATION_MANAGER&treatment=delete&groupAndUserId=R0002&userOrGroupType=G");
    assertEquals(null, AccountJobsTest.sql("SELECT Resource_ID FROM doc_acl WHERE ACL_Type='O' AND Resource_ID=?", "R0002"));

    assertTrue(admin("subaction=DOMAIN_MANAGER").contains(">Not authorized</title>"));
    String name = "d" + System.nanoTime();
    post(system, "action=ADMIN_REQUEST&subaction=DOMAIN_MANAGER&treatment=add&Name=" + name + "&Display=1&FileIdMode=0");
    String id = AccountJobsTest.sql("SELECT Domain_ID FROM system_domain WHERE Domain_Name=?", name);
    assertEquals("2", AccountJobsTest.sql("SELECT COUNT(*) FROM doc_resources WHERE FR_Name IN ('Public', 'Shared') AND Domain_ID=?", id));
    assertTrue(post(system, "action=ADMIN_REQUEST&subaction=DOMAIN_EDIT&treatment=edit&domainId=" + id).contains("name=\"Name\" value=\"" + name + "\""));
    post(system, "action=ADMIN_REQUEST&subaction=DOMAIN_MANAGER&treatment=disable&domainId=" + id);
    assertEquals("D", AccountJobsTest.sql("SELECT Status FROM system_domain WHERE Domain_ID=?", id));
  }

  /** The name of a group that holds operations already is shown as its text in the error. */
  @Test
  void operationHolderInUseIsNamedAsText() throws Exception {
    String add = "subaction=OPERATION_MANAGER&treatment=add&perOrGroupId=R0002&Name=%3Cb%3EUsers%3C%2Fb%3E&userOrGroupType=G&AssignedActionList=9";
    admin(add);
    String page = admin(add);
    admin("subaction=OPERATION_MANAGER&treatment=delete&groupAndUserId=R0002&userOrGroupType=G");
    assertTrue(page.contains("&lt;b&gt;Users&lt;/b&gt; has been already existed."), page);
  }

  @Test
  void versionCycles() throws Exception {
    String name = "v" + System.nanoTime();
    admin("subaction=VERSION_MANAGER&treatment=add&cycleName=" + name + "&CycleDesc=d&showLevel=1"
        + "&level=1&levelName=Draft&prefix=D&description=x&level=2&levelName=Final&prefix=F&description=y");
    String id = AccountJobsTest.sql("SELECT Cycle_ID FROM doc_versions_cycle WHERE Name=?", name);
    assertEquals("1", AccountJobsTest.sql("SELECT Show_Level FROM doc_versions_cycle WHERE Cycle_ID=?", id));
    admin("subaction=VERSION_MANAGER&treatment=cleardefault&cycleId=" + id);
    assertTrue(admin("subaction=VERSION_MANAGER&treatment=suspend&cycleId=" + id).replace("&nbsp;", "").contains(name + "dsuspended*"));
  }

  @Test
  void certificatesStatusesAndPanelsAreTheSystemLogins() throws Exception {
    assertTrue(admin("subaction=CA_CERTIFICATE_MANAGER").contains(">Not authorized</title>"));
    assertTrue(post(system, "action=ADMIN_REQUEST&subaction=CA_CERTIFICATE_MANAGER").contains(">Ca cert management</title>"));
    String name = "s" + System.nanoTime();
    String page = post(system, "action=ADMIN_REQUEST&subaction=FILE_STATUS_SETTING&treatment=save&StatusName=" + name);
    String id = AccountJobsTest.sql("SELECT Status_ID FROM file_status WHERE Display_Name=?", name);
    assertTrue(page.contains("value='" + id + "::" + name + "::false'"), page);
    post(system, "action=ADMIN_REQUEST&subaction=FILE_STATUS_SETTING&treatment=delete&StatusID=" + id);
    assertEquals(null, AccountJobsTest.sql("SELECT Status_ID FROM file_status WHERE Display_Name=?", name));
    assertTrue(post(system, "action=ADMIN_REQUEST&subaction=PANEL_SETTING").contains("File manager(system default)"));
  }
}
