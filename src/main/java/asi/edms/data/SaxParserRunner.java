/*
 * Runs a SAX parse of a file or stream into a given handler, and offers static shortcuts that
 * create a WorkflowXmlHandler, parse, and then read the WorkflowDefinition that handler assembled.
 * Each runner builds its parser once in the constructor and reuses it for every parse call.
 * Loading of external entities and external DTDs is switched off on the factory before the parser
 * is created.
 */
package asi.edms.data;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Wraps a SAX parser bound to one handler. Parse failures are printed and thrown on to callers.
 */
public class SaxParserRunner
{
	private SAXParser parser;
	private DefaultHandler handler;

	public SaxParserRunner(DefaultHandler xmlHandler)
	{
		this.handler = xmlHandler;
		createParser();
	}

	private void createParser()
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			// Do not resolve external entities or external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser = factory.newSAXParser();
		}
		catch(Throwable ex)
		{
			// A failure in the factory or in a feature setting is only printed, and parser stays
			// null; the next parse call then fails with a NullPointerException, which that method
			// prints and rethrows.
			ex.printStackTrace();
		}
	}

	public void parseFileInto( File xmlFile ) throws Exception
	{
		try 
		{
			parser.parse(xmlFile, this.handler);
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
			// The caught Throwable is rethrown unchanged, so callers receive the original
			// exception after it has been written to standard error.
			throw ex;
		}
	}

	public void parseStreamInto( InputStream stream) throws Exception
	{
		try
		{
			parser.parse(stream, this.handler);
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Returns the handler's template; a file that fails to parse throws.
	 */
	public static WorkflowDefinition parseFile(File xmlFile) throws Exception
	{
		WorkflowDefinition template = null;
		WorkflowXmlHandler handler = new WorkflowXmlHandler();
		SaxParserRunner spr = new SaxParserRunner(handler);
		spr.parseFileInto(xmlFile);
		template = handler.getTemplate();
		return template;
	}

	public static WorkflowDefinition parseStream(InputStream stream) throws Exception
	{
		WorkflowXmlHandler handler = new WorkflowXmlHandler();
		// Delegates to parseStreamWith with a newly created handler, so no state carries over
		// between calls.
		return parseStreamWith(stream, handler);
	}

	public static WorkflowDefinition parseFileWith(File xmlFile, WorkflowXmlHandler handler) throws Exception
	{
		WorkflowDefinition template = null;
		SaxParserRunner spr = new SaxParserRunner(handler);
		spr.parseFileInto(xmlFile);
		// The caller keeps the handler and can read more from it after this returns; the template
		// is read only once the parse has finished without an exception.
		template = handler.getTemplate();
		return template;
	}

	public static WorkflowDefinition parseStreamWith(InputStream stream, WorkflowXmlHandler handler) throws Exception
	{
		WorkflowDefinition template = null;
		SaxParserRunner spr = new SaxParserRunner(handler);
		spr.parseStreamInto(stream);
		template = handler.getTemplate();
		return template;
	}
}
