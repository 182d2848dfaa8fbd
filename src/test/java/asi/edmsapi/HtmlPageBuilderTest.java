package asi.edmsapi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import asi.edms.data.UserSession;
import org.junit.jupiter.api.Test;

/** A page part rendered from its registered template with values read from the edms database. */
public class HtmlPageBuilderTest {

  @Test
  void footerListsTheUsersDomains() throws Exception {
    UserSession s = new UserSession("D0001", "U0001");
    s.setUserLogin("admin");
    s.fullName = "System Administrator";
    s.domainName = "EDMS";
    String html = HtmlPageBuilder.getInstance().getPageHtml(1, s, false); // common_page_footer
    assertTrue(html.contains("<td>System Administrator</td>"), html);
    // The session's domain ID is the option value and is marked selected, with the session's
    // domain name as its text.
    assertTrue(html.contains("<option value=\"D0001\" selected>EDMS</option>"), html);
  }
}
