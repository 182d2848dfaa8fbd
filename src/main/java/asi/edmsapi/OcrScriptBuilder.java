/*
 * Holds fixed pieces of a Windows batch script for OCR runs, as final strings with CRLF line
 * endings, and getOcrList returns the Doc.OCR.List setting read from the AppConfig singleton on
 * each call.
 */
package asi.edmsapi;

import asi.edms.data.DocumentMgr;
import asi.utility.AppConfig;
import asi.utility.Logger;

public class OcrScriptBuilder {

    private final String echoHeader = "@echo off \r\n";

    String scriptText = null;

    private final String ocrOptions = " -m -c ON -s ON -linearize -o -ot 120 -lsize 25 -quality 80 -in ";

    private final String outputOption = "-out -clobber ";

    private final String lineEnding = "\r\n\r\n";

    private String inputPath = null;

    private String outputPath = null;
	
    private DocumentMgr documentService = null;

    public static Logger logger = null;

    public static AppConfig config = null;

    private asi.utility.ComponentLoader configHelper = null;

    public static String getOcrList() throws Exception {
        AppConfig config = AppConfig.getInstance();
        return config.getProperty("Doc.OCR.List");
    }

}
