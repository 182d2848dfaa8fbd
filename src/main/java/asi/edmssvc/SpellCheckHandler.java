/*
 * Serves a spell check dialog in three steps. showSpellingEntry turns request parameters whose
 * names start with element_ into hidden inputs, plus a script that copies the matching fields from
 * the opener window into them. showSpellingResult reads back numbered element_N_name and
 * element_N_value pairs, checks them with the shared SpellCheckService and writes the findings as
 * a JavaScript array. sendSuggestions checks a single value and writes its misspellings as indexed
 * fields. The service sits in a static field set by init when getInstance first builds the
 * instance, and request text placed in HTML attributes or script strings passes through
 * escapeAttribute or escapeJavaScript.
 */
package asi.edmssvc;

import asi.edms.data.CodeLabel;
import asi.edms.data.ItemGroup;
import asi.edms.data.NamePair;
import asi.edms.data.ParameterSet;
import asi.edmsapi.LabelResources;
import asi.edmsapi.SpellCheckService;
import asi.edmsapi.WebFormHelper;
import asi.edms.data.UserSession;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handle spelling check request
 *
 */
public class SpellCheckHandler {
	
	//Service singletons
	private static SpellCheckService spellingChecker = null;
	private static SpellCheckHandler instance = null;

	//Logger
	private Logger logger = null;
	
	//Lock of single instance creation
	private static String lock = "BLOCK";

	
	private SpellCheckHandler() {
		try {
			logger = Logger.getLogger();
		}
		catch(Exception excp) {
			excp.printStackTrace();
		}		
	}

	/**
	 * The null check and the creation both run inside the lock, so concurrent first calls produce
	 * one instance and init runs once.
	 */
	public static SpellCheckHandler getInstance()
		throws Exception {
			
		synchronized(lock) {
			if(instance == null) {
				instance = new SpellCheckHandler();
				instance.init();
			}
		}
		return instance;
	}
	
	
	/**
	 * Init handler
	 */
	private void init()
		throws Exception {
		spellingChecker = SpellCheckService.getInstance();
	}

		
	
	/**
	 * Renders the entry page; any failure is printed and rethrown wrapped in a ServletException.
	 */
	public void showSpellingEntry(HttpServletRequest request, 
										 HttpServletResponse response) 
		throws Exception {

		try {
			PrintWriter writer = response.getWriter();
						
			//Launch template
			TemplateRenderer renderer = 
				TemplateLoader.getTemplates().
					get("oe_spelling_entry").
						createRenderer();
			
			//Replace tags
			renderer.set("actionURL", request.getRequestURI());
			// properties holds the hidden fields and assigns the script that fills them; both come
			// from the same element_ parameters, so each hidden _value field gets a matching
			// assignment.
			renderer.set("properties", buildHiddenInputs(request));
			renderer.set("assigns", buildValueScript(request));			
			
			//Write page
			renderer.write(writer);
			writer.flush();
		}
		catch(Exception excp) {
			excp.printStackTrace();
			throw new ServletException(excp);
		}
	}	
	
	/**
	 * Renders the result page, whose init script carries the checked entries; labels come from the
	 * G80. prefix in the user's locale.
	 */
	public void showSpellingResult(UserSession user, 
		HttpServletRequest request, 
		HttpServletResponse response)
		throws Exception {
		
		try {
			//Print writer
			PrintWriter writer = response.getWriter();
			
			//Launch template
			TemplateRenderer renderer = 
				TemplateLoader.getTemplates().
					get("oe_spelling_result").
						createRenderer();
			
			//Populate labels
			LabelResources labels = LabelResources.getInstance();
			labels.populateLabels(renderer, 
				"G80.", user.getLocale());
			
			//Replace tags
			renderer.set("initScript", buildInitScript(request));
			
			//Write page
			renderer.write(writer);
			writer.flush();			
		}
		catch(Exception excp) {
			excp.printStackTrace();
			throw new ServletException(excp);
		}
	}


	/**
	 * Replies with SIZE followed by, for each finding i, POSITION, INVALID and SUGGESTED taken
	 * from the item's code, label and description. The writer is closed after flushing, so nothing
	 * more can be written to this response.
	 */
	public void sendSuggestions(HttpServletRequest request, 
		HttpServletResponse response) 
		throws Exception {		
			
		//Get print writer
		PrintWriter writer = response.getWriter();
	
		//Read parameters
		String text = request.getParameter("value");
		
		//Check text
		List invalid = spellingChecker.checkText(text);
		
		//Send results
		int size = invalid.size();
		// SIZE comes first so the reader knows how many indexed triples follow; an empty result
		// writes SIZE 0 and nothing else.
		WebFormHelper.writeField(writer, "SIZE", size);

		CodeLabel item;
		for(int i=0; i<size; i++) {
			//Get item
			item = (CodeLabel)invalid.get(i);
	
			//Write results
			WebFormHelper.writeField(writer, "POSITION", i, item.getCode());
			WebFormHelper.writeField(writer, "INVALID", i, item.getLabel());
			WebFormHelper.writeField(writer, "SUGGESTED", i, item.getDescription());
		}

		//Close writer
		writer.flush();
		writer.close();
	}
	
	
	
	//************************************************************************
	//PRIVATE UTILITIES
	//************************************************************************
	private List collectElements(HttpServletRequest request) {
	
		// Reads pairs from index 0 upward and stops at the first index missing either part, so a
		// gap ends the list: with element_0 and element_2 present only element_0 is collected.
		List elements = new LinkedList();
		for(int m=0; ; m++) {
			//Get value and label		
			String value = 
				request.getParameter("element_" + m + "_value");
			String label = 
				request.getParameter("element_" + m + "_name");
			
			if(value != null && label != null) {
				elements.add(new NamePair(label, value));
			}
			else {
				break;
			}
		}
		
		return elements;
	}

	
	private String buildInitScript(HttpServletRequest request) {
		
		//Build list of entries
		List entries = collectElements(request);
		// The result is cast entry by entry to ParameterSet in buildCheckedElementsScript.
		List checkedElements = spellingChecker.checkEntries(entries);

		return buildCheckedElementsScript(checkedElements);
	}

	
	/**
	 * Emits one statement per line building a nested array: checkedElements[i] holds label, an
	 * array of groups and value; each group holds label, count and an array of item strings.
	 * Example: one section with one group of two items yields the section array, its label, group
	 * array and value, then the group array, its label, count and items array, then two item
	 * assignments. The page must already declare checkedElements, and getCount must not exceed the
	 * number of entries or entries.get throws.
	 */
	public String buildCheckedElementsScript(List checkedElements) {
		StringBuffer buffer = new StringBuffer();	
		for(int index=0; index < checkedElements.size(); index++) {
			//Get this checked section
			ParameterSet paramSet = (ParameterSet)checkedElements.get(index);	
			
			//Get the section parts
			String label = paramSet.getLabel();
			int groups = paramSet.getCount();
			String value = paramSet.getValue();
			List entries = paramSet.getEntries();
			
			//Section
			buffer.append("checkedElements[");
			buffer.append(index);
			buffer.append("] = new Array(3);");
			buffer.append("\r\n");
		
			//Name of section
			buffer.append("checkedElements[");
			buffer.append(index);
			buffer.append("][0] = '");
			// Labels, values and items go inside single quoted script strings, so each is escaped.
			buffer.append(escapeJavaScript(label));
			buffer.append("';");
			buffer.append("\r\n");
			
			//Section count
			buffer.append("checkedElements[");
			buffer.append(index);
			buffer.append("][1] = new Array(");
			// Counts are written as bare numbers, unquoted.
			buffer.append(groups);
			buffer.append(");");
			buffer.append("\r\n");
			
			//Section value
			buffer.append("checkedElements[");
			buffer.append(index);
			buffer.append("][2] = '");
			buffer.append(escapeJavaScript(value));
			buffer.append("';");
			buffer.append("\r\n");

			//Group of entries
			ItemGroup group;
			for(int groupIndex=0; groupIndex < groups; groupIndex++) {
				//Get group members
				group = (ItemGroup)entries.get(groupIndex);
				String groupLabel = group.getLabel();
				int count = group.getCount();
				List items = group.getItems();
				
				//Group
				buffer.append("checkedElements[");
				buffer.append(index);
				buffer.append("][1][");
				buffer.append(groupIndex);
				buffer.append("] = new Array(3);");
				buffer.append("\r\n");
			
				//Name of group
				buffer.append("checkedElements[");
				buffer.append(index);
				buffer.append("][1][");
				buffer.append(groupIndex);
				buffer.append("][0] = '");
				buffer.append(escapeJavaScript(groupLabel));
				buffer.append("';");
				buffer.append("\r\n");
				
				//Group count
				buffer.append("checkedElements[");
				buffer.append(index);
				buffer.append("][1][");
				buffer.append(groupIndex);
				buffer.append("][1] = ");
				buffer.append(count);
				buffer.append(";");
				buffer.append("\r\n");
		
				//Items
				buffer.append("checkedElements[");
				buffer.append(index);
				buffer.append("][1][");
				buffer.append(groupIndex);
				buffer.append("][2] = new Array(");
				buffer.append(items.size());
				buffer.append(");");
				buffer.append("\r\n");
	
				//Sentence items
				String item;
				for(int itemIndex=0; itemIndex<items.size(); itemIndex++) {
					item = (String)items.get(itemIndex);					
				
					//Item
					buffer.append("checkedElements[");
					buffer.append(index);
					buffer.append("][1][");
					buffer.append(groupIndex);
					buffer.append("][2][");
					buffer.append(itemIndex);
					buffer.append("] = '");				
					buffer.append(escapeJavaScript(item));
					buffer.append("';");
					buffer.append("\r\n");
				}
			}
		}
		
		return buffer.toString();
	}	

			
	/**
	 * For each element_ parameter writes a hidden _name input holding the parameter's value and an
	 * empty _value input for the script to fill: element_0=form1.body gives element_0_name with
	 * value form1.body and an empty element_0_value, the names collectElements reads back.
	 */
	private String buildHiddenInputs(HttpServletRequest request) {
	
		//Read parameters
		StringBuffer buffer = new StringBuffer();
		Enumeration parameters = request.getParameterNames();
		String name;
		while(parameters.hasMoreElements()) {
			
			//Get this parameter
			name = (String)parameters.nextElement();
			// Other request parameters are not copied.
			if(name.startsWith("element_")) {
				//Element name and value
				String label = 
					request.getParameter(name);

				//Write label
				buffer.append("<input type=\"hidden\" name=\"");
				buffer.append(escapeAttribute(name));
				buffer.append("_name\" value=\"");
				buffer.append(escapeAttribute(label));
				buffer.append("\"/>");
				buffer.append("\r\n");
				buffer.append("<input type=\"hidden\" name=\"");
				buffer.append(escapeAttribute(name));				
				buffer.append("_value\"/>");
				buffer.append("\r\n");
			}
		}
		return buffer.toString();
	}

	//Escape text placed inside a double quoted HTML attribute
	private static String escapeAttribute(String text) {
		// Null stays null; otherwise & < > " and ' become entities, so a"b becomes a&quot;b.
		if(text == null) {
			return null;
		}
		StringBuffer escaped = new StringBuffer();
		for(int i=0; i<text.length(); i++) {
			char ch = text.charAt(i);
			switch(ch) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(ch); break;
			}
		}
		return escaped.toString();
	}

	//Escape text placed inside a quoted JavaScript string literal
	private static String escapeJavaScript(String text) {
		if(text == null) {
			return null;
		}
		StringBuffer escaped = new StringBuffer();
		for(int i=0; i<text.length(); i++) {
			char ch = text.charAt(i);
			switch(ch) {
				case '\\': escaped.append("\\\\"); break;
				case '\'': escaped.append("\\'"); break;
				case '"': escaped.append("\\\""); break;
				// Angle brackets and ampersand are written as Unicode escapes so the string cannot
				// close a script tag or form an entity in the page.
				case '<': escaped.append("\\u003c"); break;
				case '>': escaped.append("\\u003e"); break;
				case '&': escaped.append("\\u0026"); break;
				case '\r': escaped.append("\\r"); break;
				case '\n': escaped.append("\\n"); break;
				// U+2028 and U+2029 act as line ends in older JavaScript, so they are escaped like
				// \r and \n.
				case '\u2028': escaped.append("\\u2028"); break;
				case '\u2029': escaped.append("\\u2029"); break;
				default:
					if(ch < 0x20) {
						escaped.append("\\u00");
						escaped.append(ch < 0x10 ? "0" : "");
						escaped.append(Integer.toHexString(ch));
					}
					else {
						escaped.append(ch);
					}
					break;
			}
		}
		return escaped.toString();
	}

	
	/**
	 * For each element_ parameter writes one assignment copying a field from the opener document;
	 * the value is split on dots into bracketed lookups, so element_0=form1.body becomes
	 * document.FRMSPELLING['element_0_value'].value = opener.document['form1']['body'].value;.
	 */
	private String buildValueScript(HttpServletRequest request) {

		StringBuffer buffer = new StringBuffer();	
	
		//Read parameters
		Enumeration parameters = request.getParameterNames();
		String name;
		while(parameters.hasMoreElements()) {
			//Get this parameter
			name = (String)parameters.nextElement();
			if(name.startsWith("element_")) {
				//Get element name and value	
				String value = request.getParameter(name);
				
				//Build script
				buffer.append("document.FRMSPELLING['");
				buffer.append(escapeJavaScript(name + "_value"));
				buffer.append("'].value = opener.document");
				String[] segments = value.split("\\.");
				for(int s=0; s<segments.length; s++) {
					buffer.append("['");
					buffer.append(escapeJavaScript(segments[s]));
					buffer.append("']");
				}
				buffer.append(".value;");
				buffer.append("\r\n");
			}
		}
		return buffer.toString();
	}
}
