package asi.edms.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import asi.edms.common.DocUtils;
import asi.utility.AppConfig;

/**
 * Utility functions.
 */
public class DocUtil {
  
	public static boolean isEmailHtml() throws Exception {
		boolean result = false;

		AppConfig cfg = AppConfig.getInstance();
		if (cfg != null) {
			// Only "html" gives true; "text", null or any other value gives false.
			String mimetype = StatusCache.getValue("Email_MimeType");
			if (mimetype != null) {
				if (mimetype.equals("text")) {
					result = false;
				} else if (mimetype.equals("html")) {
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Convert an ASI search string to SQL like reg expression.
	 *
	 *
	 * @param p is the search string.
	 * @param isfile flag to indicate file pattern.  If true, dot is converted
	 */
	public static String toSqlLikePattern(String p, boolean isfile) {

		// Null and all-blank input both give null; otherwise the untrimmed pattern is used.
		if (p!=null && (p==null || p.trim().length()!=0)) {
			// For file patterns every dot becomes %, so "a.txt" becomes "a%txt" and also matches
			// names without the dot.
			if (isfile && p.indexOf(".")!=-1)
				p = p.replace('.','%'); // replace dot with like %

			if (p.indexOf("*")!= -1)
				p = p.replace('*','%');

		} else {
			p = null;
		}

		return p;
	}
	

/**
 * Get maximum number of Email addresses that can be send in one time.
 * @return Email limit
 */
  public static int getEmailReceiverLimit() {

    int mail_limit = 30;
    try {
		// parseIntSafe returns 0 for null and -1 for bad text, so both fall back to 30 through the
		// check below.
		mail_limit =
        DocUtil.parseIntSafe(AppConfig.getInstance().
        getProperty("Email.Receivers.Number")); // number of receivers allowed in an email

        if (mail_limit <= 0) {
          mail_limit = 30;
        }
	} catch (Exception e) {
    	mail_limit = 30;
	}
    return mail_limit;
  }


	public static String getResourcePath(UserSession session, int destFR) throws  Exception {

	  String result = "";
	  DocumentMgr man = DocumentMgr.getInstance();
	  if (man!=null) {
		  result =  man.getDisplayName(session, destFR);
	  }

	  return result;
	}

  /**
   * Returns 0 for null, -1 for unparsable text; callers cannot tell -1 as an error from a
   * configured -1.
   */
  public static int parseIntSafe(String tp) {
    int result = 0;
    if (tp!=null) {
      try {
        result = Integer.parseInt(tp.trim());

      } catch (Exception e) {
        result = -1;
      }
    }
    return result;
       }

       /*
        * Collect file usage.
        */
       public static void recordNewFile(UserSession session, int frId, int action, String extra)
  throws Exception {

         DocumentMgr man = DocumentMgr.getInstance();
   if (man!=null) {
     man.recordAction(session, frId, action, extra);
   }
       }
	
	/**
	 * Only return parent folder id, if it is a document.
	 * @param session
	 * @param frId
	 */
    public static int resolveFolderId(UserSession session, int frId)
        throws Exception
    {
        DocumentMgr man = DocumentMgr.getInstance();
        if (man != null)
        {
        
            FileData data = man.getResource(session, frId);
            if (data != null)
            {
              // Anything that is not class "C" is replaced by its active parent folder.
              if ("C".equals(data.getClassCode()) == false) { // not class "C": use the parent folder
				frId = toFolderId(frId);
              } else {
            	  // shortcut: use the referenced id
            	  if (data.getAccessType().equals("F")) {
            		  // For class "C" with access type "F", the revision field is used as the
            		  // target id.
            		  frId = data.getRevision();
            	  }
              }
            }
        }
        
        return frId;
    }

    public static int toFolderId(int frId) throws Exception {
		return DocInquiryDao.getActiveParent(frId);
    }
	
    /**
     * Always returns 0; both arguments are ignored.
     */
    public static int getDefaultFolderId(int frId, UserSession session) throws Exception {
		return 0;
   }
   
     public static int getMaxPerPage() {
         int result = 5;
         try {
             AppConfig config = AppConfig.getInstance();
             int curResult = DocUtil.parseIntSafe(config.
                                                  getProperty("Doc.List.Nav.MaxPerPage"));
             if (curResult > 0) {
                 result = curResult;
             }
         } catch(Exception e) {
             e.printStackTrace();
             result = 5;
         }
         return result;
     }

    /**
     *  providing page size used in document difference page
     *  @return default 35
     */
    public static int getDiffPageSize() {
        int result = 35;
        try {
            AppConfig config = AppConfig.getInstance();
            int curResult = DocUtil.parseIntSafe(config.getProperty("Diff.pageSize"));
            if (curResult > 0)
            {
                result = curResult;
            }
        } catch (Exception e)  { // ignore  errors
            e.printStackTrace();
            result = 35;
        }

        return result;
    }

    /**
     *  providing max file size used in document difference page
     *  @return default 4,000,000
     */
    public static int getDiffMaxFileSize() {
        int result = 4000000;
        try {
            AppConfig config = AppConfig.getInstance();
            int curResult = DocUtil.parseIntSafe(config.getProperty("Diff.maxFileSize"));
            if (curResult > 0) {
                result = curResult;
            }
        }catch (Exception e)  { // ignore  errors
            e.printStackTrace();
            result = 4000000;
        }

        return result;
    }

     /**
      * Get the list of file extensions which should be included to search index.
      */
    public static String getSearchIncludeFilters() throws Exception {
        return  AppConfig.getInstance().getProperty("Search.IncludeFilters");
    }

     /**
      * Get the list of file extensions which should be allow for upload and edit.
      */
    public static String getFileExtensionsList() throws Exception {
        return AppConfig.getInstance().getProperty("File.Extensions.List");
    }


	public static Date parseDate(String timestamp){
		Date result = null;
		try {
			if ((timestamp != null) && (!timestamp.equals(""))) {
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				result = sdf.parse(timestamp);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}


     /**
      * Format date according to application specific format.
      * @return formatted date, or empty string if failed.
      */
     public static String formatDate(Date tp) {
         String result = "";
         try {
           if (tp!=null) {
             SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
             result = df.format(tp);
           }
         } catch (Exception e) {
           System.out.println("Date format error : date ="+tp);
         }
         return result;
       }

	/**
	 * Adjust the current page index if the condition is matched.
	 * @param session document object
	 * @param pageIndex current page index
	 * @param dist distance of the rows
	 * @return page index
	 */
	public static int normalizePageIndex(UserSession session, int pageIndex, int dist) {
		int limit = session.getRowCount();
		int result = pageIndex;
		// Only page index -1 is reset to 0, and only when dist is non-zero and dist-1 is within
		// the row count.
		if (pageIndex==-1 && dist!=0 &&  (dist-1<=limit)) {
			result = 0;
		}
		return result;
	}
	
	/**
	 * Check if the file extension should be included to search index.
	 * @param name name of the file
	 * @return true if valid
	 * @throws Exception
	 */
	public static boolean isIncludedInSearch(String name) throws Exception {
		boolean result = false;
		
		String ext = DocUtils.getExtension(name);
		// Each filter's extension is compared whole, so "doc" does not match a list that only
		// contains "docx".
		if (ext!=null && ext.length()>0) {
			String[] filters = getSearchIncludeFilters().split("[^\\w-]+");
			for (int i = 0; i < filters.length; i++) {
				if (filters[i].equals(ext)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Check if the file extension is allowed for upload and edit.
	 * @param name name of the file
	 * @return true if allowed
	 */
	public static boolean isAllowedFileExtension(String name) throws Exception {
		boolean result = false;

		String ext = DocUtils.getExtension(name);
		if (ext!=null && ext.length()>0) {
			String[] allowed = getFileExtensionsList().split("[^\\w-]+");
			for (int i = 0; i < allowed.length; i++) {
				if (allowed[i].equals(ext)) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Truncate filename if it's too long.
	 * @param name is the original file name.
	 * @return the new file name (at most 200 characters)
	 */
	public static String truncateFileName(String name) {
	  
	  try {
		  name = name.trim();	// remove leading and trailing spaces
		  int limit = 200;
	
		  // Keeps at most 200 characters, e.g. a 250-char name with extension "pdf" becomes the
		  // first 194 characters plus "..." plus "pdf".
		  if (name.length()>limit) { // User has specified long filename
			  int index = name.lastIndexOf(".");
			  
			  if (index != -1) {
				  
				  String ext = DocUtils.getExtension(name);
				  // The kept extension is lowercased, so the truncated name may differ in case
				  // from the original.
				  ext = ext.toLowerCase();
				  
				  // keep the extension after the truncated name
				  name = name.substring(0, limit-3-ext.length()) + "..." + ext;
				  
			  } else {
				  name = name.substring(0, limit-3)+"...";
			  }
		  }
	  } catch (Exception e) {
		  // A null name throws in trim, is printed, and null is returned.
		  e.printStackTrace();
	  }
		
	  return name;
	}
	
}
