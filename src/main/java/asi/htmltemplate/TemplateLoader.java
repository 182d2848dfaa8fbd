/*
 * Builds one process-wide registry of templates from AppConfig. load reads Default.Template.Path
 * as a root directory. For each property key starting with "Template." it registers a Template
 * under the rest of the key, trying the value as given and then relative to the root. getTemplates
 * triggers load and returns the registry, and the initialized flag stops reloading after the first
 * full success.
 */
package asi.htmltemplate;

import asi.utility.AppConfig;

import java.util.Enumeration;

public class TemplateLoader {
	private static TemplateRegistry templates=null;

	private static String defaultPath = null;
	
	private static PropertyBag propertyBag = null;
	
	private static String  configKey = null;
	
	private static String configValue = null;
	
	private static String rootPath = null ;
	
	private static boolean initialized = false;
	
	public static TemplateRegistry getTemplates() throws Exception{
		// If the first load failed, templates is still null and a second attempt is made; null can
		// still be returned.
		load();
		if (templates == null ){
			load();
			System.out.println("No HTML template caches are configured");
		}
		return templates;		
	}
	
	public static void setRootPath(String rootPath){
		TemplateLoader.rootPath = rootPath;
	}
	
	protected static void setTemplates(TemplateRegistry r){
		templates = r;
	}
	
	
	public static void load() {
		try{
			// After one successful load this returns at once; a failed load leaves the flag false
			// so the next call retries.
			if (initialized == true) return;
			
			String path ;
			AppConfig config = AppConfig.getInstance();
	        path = config.getProperty("Default.Template.Path");

	        if (path != null) {
	            String sep = System.getProperty("file.separator");

	            // A missing separator is added, so "/web/tpl" becomes "/web/tpl/" and file names
	            // can be appended directly.
	            if (!path.endsWith(sep)){
	            	 path = new StringBuffer().append(path).append(sep).toString();     
	            }
	        
	            setRootPath(path.trim());
	        }

	        TemplateRegistry registry = new TemplateRegistry();
	        String key;
	        String fName;
	        String name;
	        Template template;

	        Enumeration en = config.getPropertyNames();

	        while (en.hasMoreElements()) {
	            key = (String) en.nextElement();

	            if (key.startsWith("Template.")) {
	                // "Template.login" registers under the name "login"; a bare "Template." key is
	                // skipped.
	                fName = key.substring("Template.".length());

	                if (fName.length() > 0) {
	                	name = config.getProperty(key);
	                    try {
	                        template = new Template(name.trim() );
	                        registry.register(fName.trim(), template);
	                    } catch (Exception e) {
	                    	 if (path != null){
		                    	try{
		                    		// Fallback resolves the value against the root path, e.g.
		                    		// "login.html" under the configured template directory.
		                    		name = new StringBuffer().append(path).append(config.getProperty(key)).toString();
			                        template = new Template(name.trim());
			                        registry.register(fName.trim(), template);
		                    	}catch (Exception e1){
		                    		e.printStackTrace();
		                    		// When both attempts fail, the first error's message is
		                    		// rethrown and caught below, so the whole registry is dropped
		                    		// and nothing is set.
		                    		throw new Exception (e.getMessage());
		                    	}
	                    	 }else{
	                    		e.printStackTrace();
	                    		throw new Exception (e.getMessage());
	                    	}
	                    	
	                    }
	                }
	            }
	        }

	        setTemplates(registry);

	        initialized = true;
	        en = null;
	        registry = null;
		}catch(Exception e){
			// Errors are only printed; load itself never throws.
			e.printStackTrace();
		}
	}
}
