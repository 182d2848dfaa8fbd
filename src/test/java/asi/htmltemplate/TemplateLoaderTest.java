/*
 * Fetches a registered template by name, sets values on a renderer taken from it, and checks the
 * rendered HTML; it also checks that asking for a name that was never registered fails at lookup.
 */
package asi.htmltemplate;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Templates registered in edms.properties, looked up by name and rendered with values. */
public class TemplateLoaderTest {

  @Test
  void rendersRegisteredTemplateWithValues() throws Exception {
    // The lookup returns the template itself, and the values are set on the renderer that
    // createRenderer gives before render is called.
    TemplateRenderer r = TemplateLoader.getTemplates().get("oe_encrypt_key").createRenderer();
    r.set("actionurl", "/oe2/servlet/edms.do");
    r.set("isSetEncPassword", "false");
    String html = r.render().toString();
    assertTrue(html.contains("action=\"/oe2/servlet/edms.do\""));
    assertTrue(html.contains("Key already set: false"));
    assertFalse(html.contains("${"), "a placeholder with no value renders empty");
  }

  @Test
  void unknownTemplateNameThrows() throws Exception {
    // The failure comes from get itself, as an IllegalArgumentException, and not as a null result
    // handed back to the caller.
    assertThrows(IllegalArgumentException.class, () -> TemplateLoader.getTemplates().get("no_such_template"));
  }
}
