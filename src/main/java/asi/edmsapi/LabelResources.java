/*
 * Loads "LabelsBundle" resource bundles and caches one per language. It pushes label and help
 * strings into a TemplateRenderer, and looks up single labels and error messages by key.
 */
package asi.edmsapi;

import asi.htmltemplate.TemplateRenderer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public class LabelResources 
{
	private static LabelResources instance = null;	

	private Hashtable bundleCache = null;

	private LabelResources() 
	{
		bundleCache = new Hashtable();
	}

	public static LabelResources getInstance() 
	{
		synchronized("block")
		{
			if (instance == null) 
				instance = new LabelResources();
		}

		return instance;
	}

	/**
	 * A key "login.label.title" with baseName "login." is set as "label.title". Keys starting with
	 * "help." keep their full name. "lang" is set last.
	 */
	public void populateLabels(TemplateRenderer renderer, String baseName, Locale locale) 
	{
		ResourceBundle target = this.getBundle(locale);
		Enumeration labels = target.getKeys();			
		String labelPrefix = baseName + "label.";
		String helpPrefix = "help.";
		while (labels.hasMoreElements())
		{
			String labelId = (String)labels.nextElement();
			String labelValue = null;
			String labelName = null;
			if(labelId.startsWith(labelPrefix))
			{
				labelValue = target.getString(labelId);						
				labelName = labelId.substring(baseName.length());
				renderer.set(labelName, labelValue);
			}
			else if(labelId.startsWith(helpPrefix))
			{
				labelValue = target.getString(labelId);						
				renderer.set(labelId, labelValue);
			}
		}
		renderer.set("lang", locale.getLanguage());
	}

	private ResourceBundle getBundle(Locale locale)
	{		
		// The cache is keyed by language alone, so locales that differ only in country share the
		// bundle loaded first.
		ResourceBundle bundle = (ResourceBundle)bundleCache.get(locale.getLanguage());
		if(bundle == null)
		{
			bundle = ResourceBundle.getBundle("LabelsBundle", locale);
			bundleCache.put(locale.getLanguage(), bundle);
		}
		return bundle;
	}

	private String lookupString(Locale locale, String key)
	{		
		String result = null;
		result = this.getBundle(locale).getString(key);
		// ResourceBundle.getString throws for a missing key instead of returning null. Only an
		// empty value becomes "=MISSING=".
		if(result == null || result.equals(""))
			result = "=MISSING=";
		return result;
	}

	public String getLabel(String baseName, Locale locale, String labelId) 
	{
		return this.lookupString(locale, baseName + "label." + labelId);
	}

	public String getErrorMessage(String baseName, Locale locale, String errorId) 
	{
		return this.lookupString(locale, baseName + "error." + errorId);
	}

}
