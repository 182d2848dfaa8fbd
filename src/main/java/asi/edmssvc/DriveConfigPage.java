/*
 * Renders and saves the disk settings page through one lazily created shared instance.
 * showDiskConfig loads the oe_disk_config template and passes it to fillDriveConfig. That method
 * adds the shared menu parts, the locale labels, the request URI as form action and the drive
 * values held in StatusCache; the page is then written to the response. saveDriveConfig works the
 * other way: readDriveParams gathers the non-blank drive fields of the posted form into a
 * Hashtable, which goes to SystemConfig.saveAll. The same six keys, ActiveDrive through OcrDrive,
 * serve as form parameter names, StatusCache keys and template variables.
 */
package asi.edmssvc;

import asi.edms.data.StatusCache;
import asi.edms.data.SystemConfig;
import asi.edms.data.UserSession;
import asi.edms.data.SystemConfig;
import asi.edmsapi.LabelResources;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRegistry;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* 磁盘设置页面的处理类
*/
public class DriveConfigPage {
	/**
	 * Static, so shared by every instance; initUtility sets it once, and it stays null if
	 * Logger.getInstance throws.
	 */
	private static Logger logger = null;
	private static DriveConfigPage instance = null;
	private static String lock = "block";
	
	/**
	 * On first call this creates the instance and runs initUtility on it inside the lock; later
	 * calls return the stored object.
	 */
	public static DriveConfigPage getInstance() {
		if ( instance == null ) {
			synchronized( lock ) {
				instance = new DriveConfigPage();
				instance.initUtility();
			}
		}
		return instance;
	}
	
	private DriveConfigPage() {		
	}
	
	/**
	 * A failure to get the logger is only printed, so creating the page never fails because of it.
	 */
	private void initUtility() {
		try {
			logger = Logger.getInstance();		
		}
		catch( Exception e ) {
			e.printStackTrace();			
		}		
	}	
	
	/**
	 * ActiveDrive is set from StatusCache with no check, even when the value is null. Each other
	 * drive value is set only when it is non-null and non-empty, so a missing cache entry leaves
	 * that template variable unset rather than blank.
	 */
	private void fillDriveConfig( TemplateRenderer tr, UserSession sessObject, HttpServletRequest request )
		throws Exception {
		String URL = request.getRequestURI();		
		int allowedSize = 5 * 1024;
		String fileTypes = "txt, doc, pdf";
		String sizeStr = String.valueOf( allowedSize );		
		
		tr.set( "COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions( 2, sessObject ) );
		tr.set( "COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions( 0, sessObject ) );
		tr.set( "COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions( 1, sessObject ) );
		tr.set( "COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml( 4, sessObject ) );
		LabelResources.getInstance().populateLabels( tr, null, sessObject.getLocale() );
		// The form posts back to the same URI that served the page.
		tr.set( "actionURL", URL );
		tr.set( 
				"ActiveDrive", StatusCache.getValue( "ActiveDrive" )
			);
		String secondaryDrives = StatusCache.getValue( "SecondaryDrives" );
		if( secondaryDrives!=null && secondaryDrives.length() > 0 ) {
			tr.set( 
					"SecondaryDrives", StatusCache.getValue( "SecondaryDrives" )
				);
		}
		String indexDrive = StatusCache.getValue( "IndexDrive" );
		if( indexDrive!=null && indexDrive.length() > 0 ) {
			tr.set( 
					"IndexDrive", StatusCache.getValue( "IndexDrive" )
				);
		}
		String indexName = StatusCache.getValue( "IndexName" );
		if( indexName!=null && indexName.length() > 0 ) {
			tr.set( 
					"IndexName", StatusCache.getValue( "IndexName" )
				);
		}
		String archiveDrive = StatusCache.getValue( "ArchiveDrive" );
		if( archiveDrive!=null && archiveDrive.length() > 0 ) {
			tr.set( 
					"ArchiveDrive", StatusCache.getValue( "ArchiveDrive" )
				);
		}
		String ocrDrive = StatusCache.getValue( "OcrDrive" );
		if( ocrDrive!=null && ocrDrive.length() > 0 ) {
			tr.set( 
					"OcrDrive", StatusCache.getValue( "OcrDrive" )
				);
		}
	}
	
	/**
	 * 显示磁盘配置模板
	 */
	public void showDiskConfig( UserSession sessObject, 
			HttpServletRequest request,
			HttpServletResponse response )
			throws Exception {		
		// The renderer is filled completely before write, so nothing reaches the response until
		// every cache value has been read.
		PrintWriter out = response.getWriter();		
				
		TemplateRegistry tf = TemplateLoader.getTemplates();
		TemplateRenderer tr = null;
		tr = tf.get( "oe_disk_config" ).createRenderer();
		fillDriveConfig( tr, sessObject, request );
		tr.write( out );
	}
	
	/**
	 * 保存硬盘设置的信息
	 */
	public void saveDriveConfig( UserSession sessObject, 
			HttpServletRequest request,
			HttpServletResponse response )
			throws Exception {
		// A null table means the form had no non-blank drive field, so nothing is saved and an
		// empty submit changes no settings.
		Hashtable diskConfig = readDriveParams( request );		
		if( diskConfig != null ) {
			 SystemConfig.getInstance().saveAll( diskConfig );
		}
	}
	
	/**
	 * 从 request 中分析出磁盘设置的参数
	 */
	private Hashtable readDriveParams( HttpServletRequest request )
		throws Exception {
		// The table is created on the first non-blank field, so the result stays null when all six
		// are missing or whitespace. Blankness is tested on the trimmed value, but the untrimmed
		// value is stored. For example, posting only IndexName=" idx " gives a one-entry table
		// holding " idx ".
		Hashtable diskConfig = null;
		String drive = request.getParameter( "ActiveDrive" );
		if( drive!=null && drive.trim().length() > 0 ) {
			diskConfig = new Hashtable();
			diskConfig.put( "ActiveDrive", drive );
		}
		// One variable is reused for every parameter; each block checks and stores only the value
		// it has just read.
		drive = request.getParameter( "SecondaryDrives" );		
		if( drive!=null && drive.trim().length() > 0 ) {
			if( diskConfig == null ) {
				diskConfig = new Hashtable();			
			}
			diskConfig.put( "SecondaryDrives", drive  );
		}
		drive = request.getParameter( "IndexDrive" );		
		if( drive!=null && drive.trim().length() > 0 ) {
			if( diskConfig == null ) {
				diskConfig = new Hashtable();			
			}
			diskConfig.put( "IndexDrive", drive  );
		}
		drive = request.getParameter( "IndexName" );		
		if( drive!=null && drive.trim().length() > 0 ) {
			if( diskConfig == null ) {
				diskConfig = new Hashtable();			
			}
			diskConfig.put( "IndexName", drive  );
		}
		drive = request.getParameter( "ArchiveDrive" );		
		if( drive!=null && drive.trim().length() > 0 ) {
			if( diskConfig == null ) {
				diskConfig = new Hashtable();			
			}
			diskConfig.put( "ArchiveDrive", drive  );
		}
		drive = request.getParameter( "OcrDrive" );		
		if( drive!=null && drive.trim().length() > 0 ) {
			if( diskConfig == null ) {
				diskConfig = new Hashtable();			
			}
			diskConfig.put( "OcrDrive", drive  );
		}
		return diskConfig;
	}		
}
