/*
 * Drives the front servlet over HTTP through the Jetty server from HttpServerTest.frontServlet,
 * covering registration, login, password reset, profile, images, signature, views, the error page
 * and file links. start registers one user and logs it in once, and most tests share that login.
 * Those that change passwords or need a second account register their own with a unique login.
 * send and post build raw requests that never follow redirects and return the status, Location and
 * page as one string. sql reads a single stored value back through DbConnectionManager to check
 * what a request wrote. Image files the requests create are deleted by the tests that made them.
 */
package asi.edmssvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.utility.DbConnectionManager;
import asi.utility.HttpServerTest;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Account jobs through the front servlet, as a user who registers himself (the administrator's password stays untouched). */
public class AccountJobsTest {
  /**
   * Set once by start and read by every test; cookie is the shared user's session, and its
   * password pw1 must stay unchanged.
   */
  static Server server;
  static String base, user, userId, cookie;

  @BeforeAll
  static void start() throws Exception {
    server = HttpServerTest.frontServlet();
    base = HttpServerTest.url(server);
    // Registration must come before the lookup and the login, since both need the row it creates.
    user = register("ac");
    userId = sql("SELECT User_ID FROM Users WHERE User_Login=?", user);
    cookie = login(user, "pw1");
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  /** Status, redirect target and page of one request; the body goes as the query when data is given. */
  static String send(String ck, String body, String type, byte[] data) throws Exception {
    // With data null the body is the posted form; with data given the body moves to the query
    // string and data is posted instead. A multipart upload therefore keeps its action in the URL.
    HttpURLConnection c = (HttpURLConnection) new URL(base + (data == null ? "" : "?" + body)).openConnection();
    // Redirects stay unfollowed so a 302 and its Location show up in the result, as the logout and
    // domain-change checks expect.
    c.setInstanceFollowRedirects(false);
    c.setDoOutput(true);
    if (ck != null) {c.setRequestProperty("Cookie", ck);}
    if (type != null) {c.setRequestProperty("Content-Type", type);}
    // Writing through the output stream with doOutput set turns the request into a POST; an empty
    // array still sends a POST with an empty body.
    c.getOutputStream().write(data == null ? body.getBytes("UTF-8") : data);
    int code = c.getResponseCode();
    // A missing Location header prints as "null", so a plain page starts "200 null\n".
    String s = code + " " + c.getHeaderField("Location") + "\n";
    // For status 400 and up only the first line comes back, since getInputStream throws on error
    // statuses.
    return code < 400 ? s + new String(c.getInputStream().readAllBytes(), "UTF-8") : s;
  }

  static String post(String ck, String body) throws Exception {
    return send(ck, body, null, null);
  }

  static String login(String login, String pwd) throws Exception {
    // Returns the session cookie, or null when the login is refused; the assertNull checks below
    // rely on that.
    return HttpServerTest.login(base, login, pwd);
  }

  /** Registers a new login with password pw1 as the registration page posts it. */
  static String register(String prefix) throws Exception {
    // A nanoTime suffix keeps each login new across tests and runs, so registration never meets an
    // existing user.
    String login = prefix + System.nanoTime();
    String page = post(null, "action=REGISTRATION_REQUEST&subaction=REGISTER&user_id=" + login + "&password=pw1&password_tmp=pw1"
        + "&first_name=Reg&last_name=User&e_mail=reg@localhost&company=Co&country=US&accountNum=7&chosenDomainList=D0001");
    assertTrue(page.contains("<h3>Registration complete</h3>"), page);
    return login;
  }

  static String sql(String query, String arg) throws Exception {
    // Gives back the first column of the first row, or null when no row matches. The connection
    // goes back to the manager even when the query throws.
    java.sql.Connection cn = DbConnectionManager.getDefaultInstance().getConnection();
    try {
      java.sql.PreparedStatement st = cn.prepareStatement(query);
      st.setString(1, arg);
      java.sql.ResultSet rs = st.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    } finally {
      DbConnectionManager.getDefaultInstance().releaseConnection(cn);
    }
  }

  @Test
  void selfRegistration() throws Exception {
    assertTrue(post(null, "action=LOGIN_REQUEST&subaction=SHOW_PAGE").contains("?action=REGISTRATION_REQUEST&amp;subaction=SHOW_PAGE\">"), "reached from the login page");
    String page = post(null, "action=REGISTRATION_REQUEST&subaction=SHOW_PAGE");
    assertTrue(page.contains("name=\"user_id\"") && page.contains("name=\"chosenDomainList\" value=\"D0001\""), page);
    // The built-in admin login is taken, and a fresh nanoTime login is free.
    assertTrue(post(null, "action=REGISTRATION_REQUEST&subaction=VALIDATE&user_id=admin").contains("User admin is already registered."));
    assertTrue(post(null, "action=REGISTRATION_REQUEST&subaction=VALIDATE&user_id=x" + System.nanoTime()).contains("User ID is valid."));
    assertNotNull(cookie, "the registered user logs in with his password");
    // The domain picked at registration ends up in User_Domain for the new user.
    assertEquals("D0001", sql("SELECT Domain_ID FROM User_Domain WHERE User_ID=?", userId));
    // Registering a login that already exists is refused.
    assertTrue(post(null, "action=REGISTRATION_REQUEST&subaction=REGISTER&user_id=" + user + "&password=pw1")
        .contains("Registration failed."));
  }

  /** A registrant who ticks the directory-user flag is not registered unless the directory server takes his password. */
  @Test
  void selfRegistrationAsDirectoryUserNeedsTheDirectoryPassword() throws Exception {
    String login = "ad" + System.nanoTime();
    post(null, "action=REGISTRATION_REQUEST&subaction=REGISTER&user_id=" + login + "&password=pw1&password_tmp=pw1"
        + "&first_name=Reg&last_name=User&e_mail=reg@localhost&chosenDomainList=D0001&ADUser=1&ADDomain=D0001");
    // No Users row may exist, because the directory server did not accept pw1.
    assertNull(sql("SELECT User_ID FROM Users WHERE User_Login=?", login));
  }

  @Test
  void loginSessionDomainPasswordAndLogout() throws Exception {
    assertTrue(post(null, "action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&login_name=" + user + "&password=bad")
        .contains("Invalid login ID or password."));
    String ck = login(user, "pw1");
    assertTrue(post(ck, "action=LOGIN_REQUEST&subaction=REMIND_SESSION").contains(">Session reminder</title>"));
    // Changing domain answers with a redirect back into the servlet, not with a page.
    assertTrue(post(ck, "action=LOGIN_REQUEST&subaction=CHANGE_DOMAIN&currentDomainId=D0001").startsWith("302 " + base + "?action="));
    assertTrue(post(ck, "action=LOGIN_REQUEST&subaction=LOGOUT").startsWith("302 " + base + "?action=LOGIN_REQUEST"));
    // After logout the old cookie only reaches the login page.
    assertTrue(post(ck, "action=USER_PROFILE_REQUEST&subaction=SHOW_USER_PROFILE").contains(">Login</title>"));

    String other = register("fg");
    String page = post(null, "action=LOGIN_REQUEST&subaction=FORGOT&domain_name=EDMS&login_name=" + other);
    assertTrue(page.contains("New temporary password was send"), page);
    // A refused old password shows the reset stored a new one.
    assertNull(login(other, "pw1"), "a new password replaces the old one before the mail goes out");
    // Country US comes from the registration form and must survive the reset.
    assertEquals("US", sql("SELECT Country FROM User_Contacts c JOIN Users u ON u.User_ID=c.User_ID WHERE User_Login=?", other));
    page = post(null, "action=LOGIN_REQUEST&subaction=FORGOT&domain_name=EDMS&login_name=nobody" + System.nanoTime());
    assertTrue(page.contains("There were some problem during sending password."), page);
  }

  /** The password an administrator's notify sets is not the user's login name. */
  @Test
  void notifyUserSetsPasswordOtherThanLogin() throws Exception {
    String other = register("nu");
    String admin = login("admin", "admin");
    post(admin, "action=ADMIN_REQUEST&subaction=NOTIFY_USER&userId=" + sql("SELECT User_ID FROM Users WHERE User_Login=?", other));
    assertNull(login(other, "pw1"), "the notify sets a new password");
    assertNull(login(other, other), "the new password is not the login name");
  }

  @Test
  void fileLinkAsksForLogin() throws Exception {
    String admin = login("admin", "admin"), name = "ref" + System.nanoTime() + ".txt";
    post(admin, "action=FILE_MANAGE_REQUEST&subaction=CREATE_TXT_FILE&resId=1&saveAs=" + name + "&filecontent=a&fileTitle=t&notes=n");
    String id = sql("SELECT Doc_Resource_ID FROM Doc_Resources WHERE FR_Name=?", name);
    assertTrue(post(null, "action=FILE_REF_REQUEST&getfile=" + id).contains("name=\"getfile\" value=\"" + id + "\""));
    String target = base + "?action=FILE_MANAGE_REQUEST&subaction=FILE_DOWNLOAD&resId=" + id;
    // the download link itself, opened without a session, answers with the login page, not with the file
    String asked = send(null, "action=FILE_MANAGE_REQUEST&subaction=FILE_DOWNLOAD&resId=" + id, null, new byte[0]);
    assertTrue(asked.startsWith("200 null\n") && asked.contains("<h3>Login</h3>"), asked);
    assertTrue(post(null, "action=FILE_REF_REQUEST&getfile=" + id + "&domain=D0001&login_name=admin&password=admin").startsWith("302 " + target));
    String refused = post(null, "action=FILE_REF_REQUEST&getfile=" + id + "&domain=D0001&login_name=admin&password=x");
    assertTrue(refused.contains("name=\"getfile\"") && refused.contains("Invalid login ID or password."), refused);
    assertTrue(post(null, "action=FILE_REF_REQUEST&getfile=0").contains("message=FileNotExist"));
  }

  @Test
  void profileUpdateKeepsTheAccount() throws Exception {
    // Locals shadow the shared user, so changing this password to pw2 leaves the shared login at
    // pw1.
    String user = register("pf"), userId = sql("SELECT User_ID FROM Users WHERE User_Login=?", user), cookie = login(user, "pw1");
    String page = post(cookie, "action=USER_PROFILE_REQUEST&subaction=SHOW_USER_PROFILE");
    assertTrue(page.contains("name=\"fname\" value=\"Reg\"") && page.contains("name=\"status\" value=\"1\" checked"), page);
    // The stored password value must not appear anywhere in the profile page.
    assertFalse(page.contains(sql("SELECT User_Password FROM Users WHERE User_ID=?", userId)), "the stored hash stays off the page");
    // Finds the last "<!--" and needs a "-->" after it; indexOf gives -1 when the comment is never
    // closed.
    assertTrue(page.indexOf("-->", page.lastIndexOf("<!--")) > 0, "the form is not left inside an open comment");
    String form = "action=USER_PROFILE_REQUEST&subaction=UPDATE_USER_PROFILE&userId=" + userId + "&login_Id=" + user
        + "&fname=Renamed&lname=User&email=reg@localhost&status=1&sessionTimeout=30&country=DE&phone=555-1&chosenDomainList=D0001&new_password=";
    page = post(cookie, form);
    assertTrue(page.contains("The profile was successfully updated.") && page.contains("name=\"fname\" value=\"Renamed\""), page);
    assertTrue(page.contains("name=\"phone\" value=\"555-1\"") && page.contains("value=\"DE\" selected"), page);
    // No title is sent, so the column stays null.
    assertNull(sql("SELECT Title FROM User_Contacts WHERE User_ID=?", userId));
    assertNotNull(login(user, "pw1"), "an empty new password keeps the old one");
    post(cookie, form + "pw2");
    assertNotNull(login(user, "pw2"), "a new password is stored as login compares it");
    post(cookie, "action=USER_PROFILE_REQUEST&subaction=UPDATE_USER_WORKING_FOLDER&folder=/tmp/wf");
    assertEquals("/tmp/wf", sql("SELECT Working_Folder FROM User_Contacts WHERE User_ID=?", userId));
  }

  @Test
  void pictureSignatureAndImageEdit() throws Exception {
    ByteArrayOutputStream jpg = new ByteArrayOutputStream();
    // A blank 20 by 30 JPEG is enough for the upload to be stored.
    javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpg);
    String b = "--img\r\nContent-Disposition: form-data; name=\"imageFile\"; filename=\"p.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n";
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    body.write(b.getBytes());
    body.write(jpg.toByteArray());
    body.write("\r\n--img--\r\n".getBytes());
    // The multipart body goes through send, so the action rides in the query string.
    String page = send(cookie, "action=IMAGE_UPLOAD_REQUEST&subaction=upload&target=P&userId=" + userId,
        "multipart/form-data; boundary=img", body.toByteArray());
    assertTrue(page.contains("window.opener.mnProfile1()"), page);
    String pic = sql("SELECT Profile_Image FROM User_Contacts WHERE User_ID=?", userId);
    // delete returns false when the file is absent, so this checks the file was written under the
    // name held in Profile_Image and also cleans it up.
    assertTrue(new File("src/main/webapp/images/profile/" + pic + ".jpg").delete());

    assertTrue(post(cookie, "action=SIGNATURE_REQUEST&subaction=saveSignature&userId=" + userId + "&signature=")
        .contains("Signature is invalid."));
    // In a form body "+" decodes to a space, so the signature reaches the server as
    // space-separated numbers.
    page = post(cookie, "action=SIGNATURE_REQUEST&subaction=saveSignature&userId=" + userId + "&signature=1+1+100+20+100+20+170+5");
    assertTrue(page.contains("window.opener.mnProfile1()"), page);
    String sig = sql("SELECT Signature_Image FROM User_Contacts WHERE User_ID=?", userId);
    assertTrue(new File("src/main/webapp/images/signature/" + sig + ".jpg").delete());

    assertTrue(post(cookie, "action=FILE_EDIT_REQUEST&subaction=EDIT&fileResId=" + pic).contains(">Edit file</title>"));
    // Opening the image for editing leaves a thumbnail under the same id, which is checked and
    // removed.
    assertTrue(new File("src/main/webapp/images/thumbnails/" + pic + ".jpg").delete(), "thumbnail of the edited image");
  }

  /** Save with nothing drawn redraws the pad with its user, so drawing and saving again stores the signature. */
  @Test
  void signaturePadKeepsItsUserAfterAnEmptySave() throws Exception {
    String page = post(cookie, "action=SIGNATURE_REQUEST&subaction=saveSignature&userId=" + userId + "&signature=");
    // Reads the userId the redrawn pad carries in its hidden field and posts it back, as the page
    // would.
    String uid = page.replaceAll("(?s).*name=\"userId\" value=\"([^\"]*)\".*", "$1");
    page = post(cookie, "action=SIGNATURE_REQUEST&subaction=saveSignature&userId=" + uid + "&signature=1+1+100+20");
    assertTrue(page.contains("window.opener.mnProfile1()"), page);
    assertTrue(new File("src/main/webapp/images/signature/" + sql("SELECT Signature_Image FROM User_Contacts WHERE User_ID=?", userId) + ".jpg").delete());
  }

  /** Profile (on to its picture and signature pages), options and tree view are reached from the file browser's header and toolbar. */
  @Test
  void profileOptionsAndTreeReachedFromTheBrowser() throws Exception {
    // The browser page passes through HttpServerTest.withScripts before its header links are read.
    String page = HttpServerTest.withScripts(post(cookie, "action=FILE_MANAGE_REQUEST&subaction=BROWSER"));
    String profile = post(cookie, menu(page, "Profile"));
    assertTrue(profile.contains("<h3>User profile</h3>") && profile.contains("IMAGE_UPLOAD_REQUEST&target=P") && profile.contains("SIGNATURE_REQUEST&userId="), profile);
    assertTrue(post(cookie, menu(page, "Options")).contains("<h3>View manager</h3>"));
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("goUrl\\('([^']*)' \\+ resId\\);\">Tree view<").matcher(page);
    assertTrue(m.find(), page);
    // The Tree view link builds its URL as a prefix plus resId, so the page's resId variable is
    // appended to the captured prefix.
    String tree = post(cookie, m.group(1) + page.replaceAll("(?s).*var resId = \"(\\d*)\".*", "$1"));
    // Folder links must run openFolder as javascript, never as a plain href.
    assertTrue(tree.contains("name=\"treePageNumber\"") && tree.contains("javascript:{openFolder(") && !tree.contains("href=\"openFolder("), tree); // its folder links open folders
  }

  /** The query a header link's menu function goes to. */
  static String menu(String page, String label) {
    // Finds the header link labelled label and captures the name of the function it calls.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("javascript:(\\w+)\\(\\);\">" + label + "<").matcher(page);
    assertTrue(m.find(), page);
    // Returns the argument that function passes to goTo. For a link to mnProfile() whose body is
    // goTo("action=X"), the result is "action=X". When nothing matches, replaceAll leaves the page
    // unchanged.
    return page.replaceAll("(?s).*function " + m.group(1) + "\\(\\) \\{ goTo\\(\"([^\"]*)\".*", "$1");
  }

  @Test
  void errorPage() throws Exception {
    // errorFlag=1 without a session gives the Error heading and a link back to login.
    String page = post(null, "action=ERROR_MSG_REQUEST&errorFlag=1&message=FileNotExist");
    assertTrue(page.contains("<h3>Error</h3>") && page.contains("The file does not exist.") && page.contains("LOGIN_REQUEST"), page);
    page = post(cookie, "action=ERROR_MSG_REQUEST&message=Some+%3Cb%3Etext");
    // Without the flag the message shows under Warning with its markup escaped, and a logged-in
    // user gets no login link.
    assertTrue(page.contains("<h3>Warning</h3>") && page.contains("Some &lt;b&gt;text") && !page.contains("action=LOGIN_REQUEST\">"), page);
  }

  @Test
  void viewsDisplayOptionsAndPanel() throws Exception {
    String opt = "action=OPTION_REQUEST&userId=" + userId + "&subaction=";
    assertTrue(post(cookie, opt + "CREATE_VIEW").contains("name=\"userId\" value=\"" + userId + "\""), "the view page posts its user");
    // list2 is repeated, one value per chosen column; 1 and 6 come back below as Name and Size.
    String page = post(cookie, opt + "SAVE_VIEW&viewName=Mine&list2=1&list2=6");
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("<option value=\"(\\d+)\">Mine<").matcher(page);
    assertTrue(m.find(), page);
    assertTrue(post(cookie, opt + "SET_VIEW&viewId=" + m.group(1)).contains("Current View</td><td>Mine<"));
    page = post(cookie, opt + "EDIT_VIEW&viewId=" + m.group(1));
    assertTrue(page.contains("<select name=\"list2\" multiple size=\"12\"><option value=\"1\">Name</option><option value=\"6\">Size</option></select>"), page);
    post(cookie, opt + "UPDATE_DISPLAY_TYPE&displayType=1&thumbnailStatus=0&itemsPerPage=25");
    assertEquals("1", sql("SELECT Display_Type FROM Users WHERE User_ID=?", userId));
    assertFalse(post(cookie, opt + "DELETE_VIEW&viewId=" + m.group(1)).contains(">Mine<"));
    post(cookie, opt + "UPDATE_PANELNAME&panelName=Workflow");
    String other = sql("SELECT User_ID FROM Users WHERE User_Login=?", register("po"));
    // Posting another user's id must not change that user's panel; the session decides whose panel
    // is set.
    post(cookie, "action=OPTION_REQUEST&userId=" + other + "&subaction=UPDATE_PANELNAME&panelName=Workflow");
    assertNull(sql("SELECT Default_Panel FROM Users WHERE User_ID=?", other), "the panel is set for the session's user only");
    // A raw connection with no cookie, so this login gets a fresh session and its redirect can be
    // read.
    HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
    c.setInstanceFollowRedirects(false);
    c.setDoOutput(true);
    c.getOutputStream().write(("action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&login_name=" + user + "&password=pw1").getBytes());
    assertTrue(c.getHeaderField("Location").contains("action=WORKFLOW_TASK_REQUEST"), "the chosen panel opens after login");
  }

  /** A view's name is shown as its text, in the list of views and as the current view. */
  @Test
  void viewNameIsShownAsText() throws Exception {
    String opt = "action=OPTION_REQUEST&userId=" + userId + "&subaction=", view = "<b>v" + System.nanoTime() + "</b>";
    String page = post(cookie, opt + "SAVE_VIEW&list2=1&viewName=" + java.net.URLEncoder.encode(view, "UTF-8"));
    // The same escaping the page applies, so the regex matches the name shown as text.
    String name = view.replace("<", "&lt;").replace(">", "&gt;");
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("<option value=\"(\\d+)\">" + name + "<").matcher(page);
    assertTrue(m.find(), page);
    assertTrue(post(cookie, opt + "SET_VIEW&viewId=" + m.group(1)).contains("Current View</td><td>" + name + "<"));
    post(cookie, opt + "DELETE_VIEW&viewId=" + m.group(1));
  }

  /** A new login's landing page and its Documents tab open the display type stored in the view manager. */
  @Test
  void storedDisplayTypeOpensTheBrowser() throws Exception {
    String u = register("dt"), id = sql("SELECT User_ID FROM Users WHERE User_Login=?", u), ck = login(u, "pw1"), tree = "name=\"subaction\" value=\"TREE_BROWSER\"";
    // Type 1 first, then 0, so each pass has to override the value stored by the pass before.
    for (String type : new String[] {"1", "0"}) {
      post(ck, "action=OPTION_REQUEST&userId=" + id + "&subaction=UPDATE_DISPLAY_TYPE&displayType=" + type + "&thumbnailStatus=0&itemsPerPage=25");
      HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
      c.setInstanceFollowRedirects(false);
      c.setDoOutput(true);
      c.getOutputStream().write(("action=LOGIN_REQUEST&subaction=LOGIN&domain_name=EDMS&domainId=D0001&login_name=" + u + "&password=pw1").getBytes());
      // Keeps only the name=value part of the new session cookie and posts the query after "?" of
      // the login redirect.
      String nk = c.getHeaderField("Set-Cookie").split(";")[0], landing = post(nk, c.getHeaderField("Location").replaceAll(".*\\?", ""));
      // The tree browser's subaction field appears only when the stored display type is 1.
      assertEquals(type.equals("1"), landing.contains(tree), landing);
      assertEquals(type.equals("1"), post(nk, menu(HttpServerTest.withScripts(landing), "Documents")).contains(tree), type);
    }
  }

  // Another user's picture and signature
  /** A user's upload or drawing for another user's id leaves that user's images alone; an administrator still sets them. */
  @Test
  void anotherUsersPictureAndSignatureOnlyByAdministrator() throws Exception {
    // A second user whose images the shared user tries to change, plus an administrator session to
    // set them after.
    String other = sql("SELECT User_ID FROM Users WHERE User_Login=?", register("im")), admin = login("admin", "admin");
    ByteArrayOutputStream jpg = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
    javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpg);
    body.write("--img\r\nContent-Disposition: form-data; name=\"imageFile\"; filename=\"p.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n".getBytes());
    body.write(jpg.toByteArray());
    body.write("\r\n--img--\r\n".getBytes());
    // The upload and the drawing both name the other user's id, not the session's own.
    String upload = "action=IMAGE_UPLOAD_REQUEST&subaction=upload&target=P&userId=" + other, sign = "action=SIGNATURE_REQUEST&subaction=saveSignature&userId=" + other + "&signature=1+1+100+20";
    assertTrue(send(cookie, upload, "multipart/form-data; boundary=img", body.toByteArray()).contains("You are not authorized"));
    assertTrue(post(cookie, sign).contains("You are not authorized"));
    // Both image columns must still be null after the refused attempts.
    assertNull(sql("SELECT Profile_Image FROM User_Contacts WHERE User_ID=?", other));
    assertNull(sql("SELECT Signature_Image FROM User_Contacts WHERE User_ID=?", other));
    assertTrue(send(admin, upload, "multipart/form-data; boundary=img", body.toByteArray()).contains("window.opener.mnProfile1()"));
    assertTrue(post(admin, sign).contains("window.opener.mnProfile1()"));
    // The files the administrator's requests wrote are checked and removed.
    assertTrue(new File("src/main/webapp/images/profile/" + sql("SELECT Profile_Image FROM User_Contacts WHERE User_ID=?", other) + ".jpg").delete());
    assertTrue(new File("src/main/webapp/images/signature/" + sql("SELECT Signature_Image FROM User_Contacts WHERE User_ID=?", other) + ".jpg").delete());
  }
}
