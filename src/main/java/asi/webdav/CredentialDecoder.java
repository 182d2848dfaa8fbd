package asi.webdav;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes the credentials of a Basic Authorization header.
 */
public class CredentialDecoder
{
  /** "dXNlcjpwYXNz" gives "user:pass". */
  public static String decode(String base64)
  {
    // The decoded bytes are read as UTF-8. Bad Base64 throws IllegalArgumentException.
    return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
  }
}
