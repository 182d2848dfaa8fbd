/*
 * Forwards its four strings unchanged to MailDataAccess.insertDocMessage; any exception from there
 * propagates to the caller.
 */
package asi.edmsapi;

import asi.edms.data.MailDataAccess;

public class SecurityDelegate
{
  public static void invokeAzService(String property, String revision, String templateId, String domainId) throws Exception 
  {
    MailDataAccess.insertDocMessage(property, revision, templateId, domainId);
  }
}
