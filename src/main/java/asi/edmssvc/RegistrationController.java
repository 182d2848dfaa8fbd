/*
 * Renders a user registration form from HTML templates and processes its submissions. Each public
 * entry point ends in renderPage. renderPage picks a template, has fillTemplateValues copy menus,
 * domain lists and form fields into the renderer, and writes the result to the response. Form
 * fields come either from request parameters or from a UserInfo stored in the "userprofile"
 * request attribute, which showAddFromTemplate and showUserProfile set before rendering.
 * handleRegister builds a UserInfo with buildUserProfile, registers it and re-renders with a
 * status message. renderPage and fillTemplateValues call equals on the "subaction" parameter
 * directly, so every request reaching them must carry it.
 */
package asi.edmssvc;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RegistrationController {

  /**
   * Single shared instance, created by the first getInstance call and returned by every later one.
   */
  private static RegistrationController instance = null;
  
  /**
   * Private so that instances come only from getInstance.
   */
  private RegistrationController()
  {
  }
  
  public static RegistrationController getInstance() throws Exception
  {
    if (instance == null)
    {
      instance = new RegistrationController();
    }
    
    return instance;
  }

  /**
   * Renders htmlTemplateName with userIdCheckMessage shown in the validation slot. Errors raised
   * while filling or writing are printed and rethrown wrapped in ServletException. Errors from the
   * template lookup before the try propagate unwrapped.
   */
  private void renderPage(HttpServletRequest request, HttpServletResponse response, String htmlTemplateName, 
                          String userIdCheckMessage)
    throws Exception
  {
    PrintWriter mainPageOut = response.getWriter();

    asi.htmltemplate.TemplateRegistry registry = asi.htmltemplate.TemplateLoader.getTemplates();
    
    // SHOW_PAGE always renders the plain registration template with no message, whatever the
    // caller passed. For example, validateUserId with subaction SHOW_PAGE renders
    // "oe_registration" and drops its check result.
    if (request.getParameter("subaction").equals("SHOW_PAGE"))
    {
      htmlTemplateName = "oe_registration";
      userIdCheckMessage = "";
    }
    
    // The name must exist in the registry, because the lookup result is used without a null check.
    asi.htmltemplate.TemplateRenderer renderer =  registry.get(htmlTemplateName).createRenderer();
    
    try {
      fillTemplateValues(request, renderer, userIdCheckMessage);

      renderer.write(mainPageOut);
      // Flushed so the rendered page is pushed to the client before the method returns.
      mainPageOut.flush();
    }
    catch (Exception e) 
    {
      e.printStackTrace();
      throw new javax.servlet.ServletException(e);
    }
  }
  
  /**
   * Escapes the five HTML-significant characters so that values can sit in markup and quoted
   * attributes; null is returned as null. Example: a<b"c becomes a&lt;b&quot;c. The buffer starts
   * at the input length and grows as entities lengthen the text.
   */
  private String encodeHtml(String text)
  {
    if (text == null)
    {
      return null;
    }

    StringBuffer buf = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        case '\'': buf.append("&#39;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * Turns an absent parameter into "" so that encodeHtml and the template always get a non-null
   * value.
   */
  private String getParameterOrEmpty(HttpServletRequest request, String paramName)
  {
    if (request.getParameter(paramName) != null)
    {
      return request.getParameter(paramName);
    }
    else
    {
      return "";
    }
  }
  
  /**
   * Fills every template slot. Menus, labels and the user's domain are filled only when a session
   * user exists. Form fields come from request parameters when no "userprofile" attribute is set,
   * and from that profile otherwise. The two domain selectors are built last from the
   * chosen-domain list that either branch produced.
   */
  private void fillTemplateValues(HttpServletRequest request, asi.htmltemplate.TemplateRenderer renderer,
                                  String userIdCheckMessage)
    throws Exception
  {
    asi.edms.data.UserSession currentUser = asi.edmsapi.EdmsUserManager.getInstance().getSessionUser(request);

    // Anonymous registrants have no session user, so the page renders without menus, labels or
    // domain values.
    if (currentUser != null)
    {
      renderer.set("COMMON_PART_MENU_SCRIPT", asi.edmsapi.WebFormHelper.buildFormOptions(
          2,
          currentUser));

      renderer.set("COMMON_PART_MENU_HEADER", asi.edmsapi.WebFormHelper.buildFormOptions(
          0,
          currentUser));

      renderer.set("COMMON_PART_MENU_FOOTER", asi.edmsapi.WebFormHelper.buildFormOptions(
          1,
          currentUser));

      renderer.set("COMMON_PART_MENU_ITEM", asi.edmsapi.HtmlPageBuilder.getInstance()
          .getTabsHtml(4,
                       currentUser));

      renderer.set("domainId", currentUser.getDomainId());
      renderer.set("domainName", currentUser.getDomainName());
     
      asi.edmsapi.LabelResources.getInstance().populateLabels(renderer, null, currentUser.getLocale());
    }
    
    // Escaped because the URI is placed into markup.
    renderer.set("actionUrl", encodeHtml(request.getRequestURI()));
    // Set without encoding, so callers escape any user text they put into the message themselves.
    renderer.set("userID_validation_message", userIdCheckMessage);
    
    // Template-based adds hide the marked element and set templateTag. The second check applies
    // the same settings when the request itself carries templateTag=template, so the state holds
    // on a later submission that posts the value back.
    if (request.getParameter("subaction").equals("ADD_FROM_TEMPLATE") || request.getParameter("subaction").equals("COPY_TEMPLATE"))
    {
         renderer.set("displayOrNot", "style=\"display:none\"");
         renderer.set("templateTag", "template");
    }
    
    if ((request.getParameter("templateTag") != null)  && (request.getParameter("templateTag").equals("template")))
    {  
        renderer.set("displayOrNot", "style=\"display:none\"");
        renderer.set("templateTag", "template");
    }
    
    // All active domains; used both to pick the default domain and to build the system user's list
    // of domains still available.
    java.util.List domainList = asi.edms.data.SystemDomainDao.listActiveDomains();
    java.util.List chosenDomainList = null;

    asi.edms.data.UserInfo profile = (asi.edms.data.UserInfo)request.getAttribute("userprofile");

    if (profile == null)
    {
      // These values are set after those from the session user above, so for these subactions the
      // default domain replaces the user's own domainName and domainId.
      if (request.getParameter("subaction").equals("SHOW_PAGE") ||
        request.getParameter("subaction").equals("VALIDATE") || request.getParameter("subaction").equals("REGISTER") )

      {
        asi.edms.data.FileResource defaultDomain = findDefaultDomain(domainList);
        if (defaultDomain != null)      
        { 
            renderer.set("domainName", defaultDomain.getName());
            renderer.set("domainId", defaultDomain.getId());
        }    
      }
  
      // Null when no chosenDomainList values were posted, which leaves the selected list empty.
      chosenDomainList = toDomainList(request.getParameterValues("chosenDomainList"));
      
      renderer.set("user_id", encodeHtml(getParameterOrEmpty(request, "user_id")));
      // Refilled from "password_tmp", not from "password", which buildUserProfile encrypts.
      renderer.set("password", encodeHtml(getParameterOrEmpty(request, "password_tmp")));
      
      renderer.set("confirmation", encodeHtml(getParameterOrEmpty(request, "confirmation")));
      renderer.set("first_name", encodeHtml(getParameterOrEmpty(request, "first_name")));
      renderer.set("last_name", encodeHtml(getParameterOrEmpty(request, "last_name")));
      renderer.set("e_mail", encodeHtml(getParameterOrEmpty(request, "e_mail")));
      renderer.set("company", encodeHtml(getParameterOrEmpty(request, "company")));
      renderer.set("phone", encodeHtml(getParameterOrEmpty(request, "phone")));
      renderer.set("street_add", encodeHtml(getParameterOrEmpty(request, "street_add")));
      renderer.set("city",  encodeHtml(getParameterOrEmpty(request, "city")));
      renderer.set("state", encodeHtml(getParameterOrEmpty(request, "state")));
      renderer.set("p_code",  encodeHtml(getParameterOrEmpty(request, "p_code")));
      // A null selection builds the country options with nothing preselected.
      renderer.set("country_list", asi.edmsapi.WebFormHelper.buildCountryOptions((String) null));
      renderer.set("url", encodeHtml(buildRequestUrl(request)));

 
      renderer.set("fax", encodeHtml(getParameterOrEmpty(request, "fax")));
      renderer.set("accountNum", encodeHtml(getParameterOrEmpty(request, "accountNum")));
      renderer.set("position", encodeHtml(getParameterOrEmpty(request, "position")));
      renderer.set("expiredDate", encodeHtml(getParameterOrEmpty(request, "expiredDate")));
  
      String disableAD = request.getParameter("ADUser");

      // Only ADUser=1 ticks the directory checkbox; any other value or none disables the
      // directory-domain selector.
      if (disableAD != null && disableAD.equals("1"))
      {
        renderer.set("AD_check_status", "checked");      
      }
      else 
      {
        renderer.set("ADDomainDisabled", "disabled");
      }
     
      // Preselects the directory domain that was posted before, or none when absent.
      renderer.set("AD_domain_list", asi.edms.data.SystemDomainDao.buildDomainOptions
        (asi.edms.data.SystemDomainDao.listAdDomains(), 
         getParameterOrEmpty(request, "ADDomain")));
    }
    else
    {
      // Each field reads the getter whose setter buildUserProfile fills from the same parameter,
      // except company, which reads getGroupNameAlt. For example, first_name is stored with
      // setCompany and read back with getCompany. This branch calls currentUser without a null
      // check, so it needs a session user.
      renderer.set("first_name", encodeHtml(profile.getCompany()));
      renderer.set("last_name", encodeHtml(profile.getCity()));
      renderer.set("e_mail", encodeHtml(profile.getEmail()));
      renderer.set("company", encodeHtml(profile.getGroupNameAlt()));
      renderer.set("phone", encodeHtml(profile.getPhotoPath()));
      renderer.set("p_code", encodeHtml(profile.getOfficePhone()));
      renderer.set("country_list", asi.edmsapi.WebFormHelper.buildCountryOptions(profile.getFax()));  
      renderer.set("fax", encodeHtml(profile.getAddress()));
      renderer.set("accountNum", encodeHtml(profile.getComments()));
      renderer.set("position", encodeHtml(profile.getNickname()));
      renderer.set("city", encodeHtml(profile.getJobTitle()));
      renderer.set("state", encodeHtml(profile.getAltEmail()));
      renderer.set("street_add", encodeHtml(profile.getDepartment()));
      renderer.set("expiredDate", encodeHtml(profile.getShortCode()));
      
      // Only the "system" login (any case) gets the profile's current domains preselected. For
      // others chosenDomainList stays null.
      if (currentUser.getUserLogin().equalsIgnoreCase("system"))
      {
        chosenDomainList = asi.edms.data.SystemDomainDao.listDomainsForUser(profile.getTitle());
      }
      
      // A null extension marks a non-directory user. Otherwise extension holds the directory
      // domain and location holds the default domain id, as buildUserProfile stores them.
      if (profile.getExtension() == null)
      {
        renderer.set("AD_domain_list", asi.edms.data.SystemDomainDao.buildDomainOptions(asi.edms.data.SystemDomainDao.listAdDomains(), ""));
        renderer.set("ADDomainDisabled", "disabled");
      } 
      else
      {
        renderer.set("AD_domain_list", asi.edms.data.SystemDomainDao.buildDomainOptions(asi.edms.data.SystemDomainDao.listAdDomains(), profile.getExtension()));
        renderer.set("AD_check_status", "checked");
        renderer.set("default_domain_id", profile.getLocation());
        renderer.set("default_domain_name", asi.edms.data.SystemDomainDao.findDomainNameById(profile.getLocation()));
      }
    }
    
    // Relies on buildDomainOptions writing each option as "<option value=...". Rewriting that to
    // "<option selected value=" marks every chosen domain, so all of them submit with the form.
    renderer.set("chosenDomains", asi.edms.data.SystemDomainDao.buildDomainOptions(chosenDomainList, null).replace("<option value=", "<option selected value="));
    
    if (currentUser != null)
    {
      // The system user chooses from active domains minus those already chosen. Other users get
      // one preselected option for their own domain, and only when it is not already chosen;
      // otherwise domainList stays unset.
      if (currentUser.getUserLogin().equalsIgnoreCase("system"))
      {
        renderer.set("domainList", 
          asi.edms.data.SystemDomainDao.buildDomainOptions(
            subtractDomains(domainList, chosenDomainList), null));
      }
      else
      {
        if (!containsDomain(chosenDomainList, currentUser.domainId))
        {
          StringBuffer buf = new StringBuffer();
          buf.append("<option value=\"");
          buf.append(currentUser.domainId);
          buf.append("\" selected>");
          buf.append(asi.edms.data.SystemDomainDao.findDomainNameById(currentUser.domainId));
          buf.append("</option>");
          
          renderer.set("domainList", buf.toString());
        }
      }
    }
  }
  
    /**
     * Returns the first non-null domain whose getOcrEnabled is true, or null for a null list or no
     * match. Example: [A(false), null, B(true), C(true)] gives B.
     */
    private asi.edms.data.FileResource findDefaultDomain(java.util.List domainList) throws Exception {
        asi.edms.data.FileResource result = null;

        if (domainList != null) {
            for (int n=0; n<domainList.size(); n++) {
                asi.edms.data.FileResource b = (asi.edms.data.FileResource) domainList.get(n);
                if (b != null && b.getOcrEnabled()) {
                    result = b;
                    break;
                }
            }
        }

        return result;
    }

  
  /**
   * Compares ids ignoring case and skips null entries. A null list or a null domainId gives false.
   */
  private boolean containsDomain(java.util.List domainList, String domainId)
    throws Exception
  {
    boolean result = false;
    if (domainList != null)
    {
      for (int n=0; n<domainList.size(); n++)
      {
        asi.edms.data.FileResource b = (asi.edms.data.FileResource) domainList.get(n);
        if (b != null)
        {
          if (b.getId().equalsIgnoreCase(domainId))
          {
            result = true;
            break;
          }
        }
      }
    }
    
    return result;
  }


    /**
     * Resolves each posted id through findDomain in posting order. A null array gives null and an
     * empty array gives an empty list.
     */
    public java.util.List toDomainList(String[] domainIds) throws Exception {
        java.util.List result = null;
        if (domainIds != null) {
            result = new java.util.LinkedList();
            for (int n=0; n<domainIds.length; n++) {
                result.add(asi.edms.data.SystemDomainDao.findDomain(domainIds[n]));
            }
        }

        return result;
    }

    /**
     * With chosenDomains null, returns domains itself rather than a new list. Otherwise it returns
     * a new list of the domains whose ids, ignoring case, are not chosen. It returns null when
     * domains is null or every domain was removed. Example: domains [a, B, c] minus chosen [b]
     * gives [a, c]; minus [a, b, c] gives null. Entries in both lists must be non-null, since
     * getId is called on them.
     */
    public java.util.List subtractDomains(java.util.List domains, java.util.List chosenDomains) throws Exception {
        if (chosenDomains == null) {
            return domains;
        }

        java.util.List result = null;

        if (domains != null) {
            for (int n=0; n<domains.size(); n++) {
                asi.edms.data.FileResource b = (asi.edms.data.FileResource) domains.get(n);
                String bid = b.getId();

                boolean contains = false;
                for (int i=0; i<chosenDomains.size(); i++) {
                    if (bid.equalsIgnoreCase(
                            ((asi.edms.data.FileResource) chosenDomains.get(i)).getId())) {
                        contains = true;
                        break;
                    }
                }

                if (!contains) {
                    if (result == null) {
                        result = new java.util.LinkedList();
                    }

                    result.add(b);
                }
            }
        }

        return result;
    }

  private String buildRequestUrl(HttpServletRequest request)
  {    
    StringBuffer buf = new StringBuffer();
    buf.append(request.getScheme());
    buf.append("://");
    buf.append(request.getServerName());
	
    if (request.getServerPort() != 80)
    {
      buf.append(":");
      buf.append(request.getServerPort());
    }
	
    buf.append(request.getRequestURI());
	
    return buf.toString();
  }
  
  /**
   * Passes a null message, so the validation slot is set to null unless subaction is SHOW_PAGE.
   */
  public void showPage(HttpServletRequest request, HttpServletResponse response, String templateName)
    throws Exception
  {
    renderPage(request, response, templateName, null);
  }
  
  /**
   * Maps the posted form into a UserInfo for registration. The password is stored encrypted by
   * AccessManager. For self-registrations it enforces the directory check and limits domains to
   * the default one.
   */
  private asi.edms.data.UserInfo buildUserProfile(HttpServletRequest request)
    throws Exception
  {
    asi.edms.data.UserInfo profile = new asi.edms.data.UserInfo();
    profile.setFullName(request.getParameter("user_id"));
    profile.setMiddleInitial(asi.edms.common.AccessManager.getInstance().encrypt(request.getParameter("password")));
    profile.setCompany(request.getParameter("first_name"));
    profile.setCity(request.getParameter("last_name"));
    profile.setEmail(request.getParameter("e_mail"));
    profile.setGroupName(request.getParameter("company"));
    profile.setPhotoPath(request.getParameter("phone"));
    profile.setDepartment(request.getParameter("street_add"));
    profile.setJobTitle(request.getParameter("city"));
    profile.setAltEmail(request.getParameter("state"));
    profile.setOfficePhone(request.getParameter("p_code"));
    profile.setFax(request.getParameter("country"));
    
    String tmp = request.getParameter("expiredDate");
    
    // Blank or whitespace-only dates are stored as null. A non-blank value is stored untrimmed, so
    // " 2" stays " 2".
    if (tmp == null || ((tmp != null) && (tmp.trim().length() == 0)))
    {
      profile.setShortCode((String)null);
    }
    else
    {
      profile.setShortCode(tmp);
    }
  
    profile.setAddress(request.getParameter("fax"));
    profile.setComments(request.getParameter("accountNum"));
    profile.setNickname(request.getParameter("position"));
  
    String ADUser = request.getParameter("ADUser");
    // Any subaction other than USER_REGISTER, including none, counts as self-registration.
    boolean selfRegistration = !"USER_REGISTER".equals(request.getParameter("subaction"));
  
    // Self-registrants must pass the directory check for the posted domain before the domain is
    // recorded. USER_REGISTER records it without checking. A failure throws, and handleRegister
    // catches and prints it without rendering.
    if (ADUser != null && ADUser.equals("1"))
    {
      if (selfRegistration)
      {
        asi.edms.data.FileResource domainDetails = asi.edms.data.SystemDomainDao.findDomain(
                request.getParameter("ADDomain"));
        // The domain must exist and have getAclFlag set before credentials are tried. The posted
        // ADPass is passed through hexDecodeShifted first.
        if (domainDetails == null || !domainDetails.getAclFlag()
            || !asi.edmsapi.LdapAuthenticator.authenticateWithPassword(
                  domainDetails.getName(),
                  domainDetails.getTaskName(),
                  domainDetails.getFileId(),
                  request.getParameter("user_id"),
                  asi.edmsapi.WebFormHelper.hexDecodeShifted(request.getParameter("ADPass"))))
        {
          throw new Exception("Active directory authentication failed.");
        }
      }
      profile.setExtension(request.getParameter("ADDomain"));
      profile.setLocation(request.getParameter("default_domain_id"));
    } 
    
    java.util.List chosenDomains = toDomainList(request.getParameterValues("chosenDomainList"));
    if (selfRegistration && chosenDomains != null)
    {
      // a registrant joins only the default domain his page offers
      asi.edms.data.FileResource defaultDomain = findDefaultDomain(asi.edms.data.SystemDomainDao.listActiveDomains());
      // Keeps only the default domain, and only if it was posted. Example: default D2 with posted
      // [D1, D2] gives [D2]; posted [D1] gives null. USER_REGISTER keeps the posted list
      // unchanged.
      chosenDomains = defaultDomain != null && containsDomain(chosenDomains, defaultDomain.getId())
        ? java.util.Collections.singletonList(defaultDomain) : null;
    }
    profile.setGroups(chosenDomains);
    
    return profile;
  }

  /**
   * Registers the posted profile and renders the outcome. Any exception is only printed, so the
   * response may carry no page.
   */
  public void handleRegister(HttpServletRequest request, HttpServletResponse response, String htmlTemplateName)
  {
    String userIdCheckMessage = null;
    String act = request.getParameter("subaction");

    try
    {
      asi.edms.data.UserInfo profile = buildUserProfile(request);
      
      boolean isSuccessful = asi.edmsapi.LookupCache.getInstance().register(profile);

      if (isSuccessful)
      {
        // On success, USER_REGISTER with sendEmail sends the notice and renders the caller's
        // template with no message. Without sendEmail it renders "oe_admin_register" with a
        // success message. Self-registration sends the notice and renders the caller's template.
        if (act != null && act.equals("USER_REGISTER"))
        {
          if (request.getParameter("sendEmail") != null && request.getParameter("sendEmail").equals("sendEmail"))
          {
            sendRegistrationNotice(request);
          } 
          else
          {
            htmlTemplateName = "oe_admin_register";
            userIdCheckMessage = "Registration completed successfully";
          }
        }
        else
        {
          sendRegistrationNotice(request);
        }
        
      }
      else
      {
        if (act != null && act.equals("USER_REGISTER"))
        {
          htmlTemplateName = "oe_admin_register";
        }
        else
        {
          htmlTemplateName = "oe_registration";    
        }
        
        // register reports failure only as false, so the message offers a taken login as the
        // likely cause.
        userIdCheckMessage = "Registration failed. Probably the login ID has already been registered.";
      }

      renderPage(request, response, htmlTemplateName, userIdCheckMessage);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Reads every detail from the request rather than the stored profile. The recipient name comes
   * from first_name and the password from the unencrypted password_tmp field.
   */
  private void sendRegistrationNotice(HttpServletRequest request)
    throws Exception
  {
    String domainName = request.getParameter("domainName");
    String recipientName = request.getParameter("first_name");
    String resourceName = request.getParameter("user_id");
    String recipientEmail = request.getParameter("e_mail");
    String password = request.getParameter("password_tmp");
  
    asi.edmsapi.MessageManager.getInstance().sendRegistrationNotify(recipientName, recipientEmail, resourceName, password, domainName);
  }
  
  /**
   * Checks that user_id is non-empty and free, then, for directory users, that the directory
   * accepts the posted credentials. The user id is escaped in messages because fillTemplateValues
   * inserts messages without encoding and they carry markup such as <br>.
   */
  public void validateUserId(HttpServletRequest request, HttpServletResponse response, String htmlTemplateName)
  {
    String userIdCheckMessage = null;

    try
    {
      if (request.getParameter("user_id") == null || request.getParameter("user_id").equals(""))
      {
        userIdCheckMessage = "Please input a valid user ID.";
      }
      else
      {     
        boolean canRegister = asi.edmsapi.LookupCache.getInstance().isLoginFree(request.getParameter("user_id"));
     
        if (canRegister)
        {
          String ADUser = request.getParameter("ADUser");
         
          if (ADUser != null && ADUser.equals("1"))
          {
            asi.edms.data.FileResource domainDetails = asi.edms.data.SystemDomainDao.findDomain(
                    request.getParameter("ADDomain"));
            
            String password = request.getParameter("password");
            String userId = request.getParameter("user_id");
            
            // ADPass is posted encoded and must be passed through hexDecodeShifted before
            // authenticating.
            String decryptPass = asi.edmsapi.WebFormHelper.hexDecodeShifted
              (request.getParameter("ADPass"));
     
            if (domainDetails != null && domainDetails.getAclFlag()
                && asi.edmsapi.LdapAuthenticator.authenticateWithPassword(           
                      domainDetails.getName(),            
                      domainDetails.getTaskName(),
                      domainDetails.getFileId(),
                      userId,
                      decryptPass))
            {
              userIdCheckMessage = "User ID is valid.";
            }
            else
            {
              userIdCheckMessage = "Fail to authenticate user " + encodeHtml(userId) + " by active directory server.";
            }
          } 
          else
          {
            userIdCheckMessage = "User ID is valid.";
          }
        } 
        else
        {
          userIdCheckMessage = "User " + encodeHtml(request.getParameter("user_id")) + " is already registered." +
                               "<br>Please select another login ID.";
        }
      }

      renderPage(request, response, htmlTemplateName, userIdCheckMessage);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

    /**
     * If the system is not ready, renders the caller's template with the missing template-user
     * message. Otherwise it stores getSystemInfo as "userprofile" so that fillTemplateValues fills
     * the form from that profile; that path needs a session user.
     */
    public void showAddFromTemplate(HttpServletRequest request, HttpServletResponse response, String htmlTemplateName)
            throws Exception {
        boolean se = asi.edmsapi.EdmsUserManager.getInstance().isSystemReady();
        String msg = "There is no Template User in system. Please set a Template User.";

        if (!se) {
            renderPage(request, response, htmlTemplateName, msg);
        } else {
            if ( request.getAttribute("userprofile") != null) {
                request.removeAttribute("userprofile");
            }

            asi.edms.data.UserInfo tmptemplateUser = asi.edmsapi.EdmsUserManager.getInstance().getSystemInfo();

            request.setAttribute("userprofile", tmptemplateUser);
            showPage(request, response, htmlTemplateName);
        }

    }


    /**
     * Loads the profile for the userId parameter and stores it as "userprofile" so that the form
     * renders from it rather than from request parameters.
     */
    public void showUserProfile(HttpServletRequest request, HttpServletResponse response, String htmlTemplateName)
            throws Exception {

        if ( request.getAttribute("userprofile") != null) {
            request.removeAttribute("userprofile");
        }

        String userId = request.getParameter("userId");

        asi.edms.data.UserInfo tmpProfile = asi.edmsapi.EdmsUserManager.getInstance().getResourceInfo(userId) ;

        request.setAttribute("userprofile", tmpProfile);

        showPage(request, response, htmlTemplateName);
    }

}
