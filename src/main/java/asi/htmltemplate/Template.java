/*
 * Loads a template file into memory and splits it into an ordered list of literal text and
 * placeholder parts. The constructor stores the path and calls load, which reads the whole file
 * and passes it to parse. parse scans the characters with a three-state machine: 0 in text, 1 just
 * after "$", 2 inside a key. It turns each ${name} into an upper-cased key part and everything
 * else into literal parts. TemplateRenderer later walks these parts in order through getParts and
 * substitutes values.
 */
package asi.htmltemplate;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class Template {

	private String path;
	
	private Vector parts = null;

    public Template(String name) throws IOException {
    	this.path = name;
        
        parts = new Vector();
        this.load();
    }

    public TemplateRenderer createRenderer() {
        return new TemplateRenderer(this);
    }

   protected Vector getParts() {
       return this.parts;
   }

    /**
     * Example: "a${x}b" gives literal "a", key "X", literal "b"; "${}" and "$}" stay as literal
     * text.
     */
    private void parse(StringBuffer data) throws IOException {
        TemplatePart tp;
        int i;
        int state = 0;
        int length = data.length();
        char ck;
        StringBuffer keyBuffer = new StringBuffer();
        StringBuffer textBuffer = new StringBuffer();

        for (i = 0; i < length; i++) {
            ck = data.charAt(i);

            switch (ck) {
                case '$':
                   // A second "$" emits the first one as text, so "$${x}" gives literal "$" and
                   // then key "X".
                   if (state == 1) textBuffer.append("$");
                    state = 1; /* 1 = on $ */
                    break;
                case '{':
                    if (state == 1) {
                        state = 2; /*  2 = in keyname name */
                        // Text seen before "${" is flushed as its own part so parts keep file
                        // order.
                        if (textBuffer.length() > 0) {
                            tp = new TemplatePart(textBuffer.toString(), true);
                            parts.addElement(tp);
                        }
                        textBuffer.setLength(0);
                        keyBuffer.setLength(0);
                    } else {
                        textBuffer.append(ck);
                        state = 0;
                    }

                    break;
                case '}':
                    if (state == 2) {
                        if (keyBuffer.length() != 0){
                            // Keys are upper-cased here and in TemplateRenderer.set, so
                            // placeholder names match regardless of case.
                            tp = new TemplatePart(keyBuffer.toString()
                                    .toUpperCase(), false);
                        parts.addElement(tp);
                        } else{ // empty 
                        	// Empty braces are not a key; "${}" is kept as literal text.
                        	textBuffer.append("${}");
                        }
                        state = 0;
                        break;
                    }else if (state == 1){
                    	textBuffer.append("$");
                    	state = 0;
                    }
                    	textBuffer.append(ck);
                    
                    break;
                default:
                    if (state == 2) {
                        keyBuffer.append(ck);
                    } else {
                    	// A "$" followed by any other character is literal, e.g. "$5" stays "$5".
                    	if (state == 1){ // no }
                    		textBuffer.append("$");
                            state = 0;
                    }
                    	textBuffer.append(ck);
                    }
                    
            }
        }

        // Trailing text after the last placeholder becomes the final literal part.
        if (textBuffer.length() > 0) {
            tp = new TemplatePart(textBuffer.toString(), true);
            parts.addElement(tp);
        }
        textBuffer.setLength(0);
        textBuffer = null;
        keyBuffer.setLength(0);
        keyBuffer = null;
        // Empties the caller's buffer as well, so the file text is not kept after parsing.
        data.setLength(0);
        data = null;
    }


    private void load() throws IOException {
        char[] buffer = new char[4096];
        int bytesRead = 0;
        int i;
        StringBuffer sb = new StringBuffer();
        FileReader fr;
        try {
			// A missing file is rethrown as an IOException whose message names the path.
			fr = new FileReader(this.path);
		} catch (FileNotFoundException e) {
			throw new IOException(new StringBuffer().append("Cannot find file:").append(this.path).toString());
		}

        // Reads in 4096-character chunks until read returns -1, decoding with the platform default
        // charset.
        while ((bytesRead = fr.read(buffer)) > 0) {
            for (i = 0; i < bytesRead; i++) {
                sb.append(buffer[i]);
            }
        }

        fr.close();
        fr = null;

        this.parse(sb);
    }
}
