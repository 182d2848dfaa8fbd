package asi.advclt.propertyimport.gui;

import java.io.File;
import java.net.URI;
import java.util.StringTokenizer;

/**
 * Turns dropped text into the files it names: one path or file: URI per line.
 */
class AssignmentStatus {
    static File[] toFiles(String source) throws Exception {
        // The tokenizer merges consecutive line breaks, so there are no empty entries. A line of
        // only spaces still becomes an empty path, and a malformed file: URI throws.
        StringTokenizer lines = new StringTokenizer(source, "\r\n");
        File[] files = new File[lines.countTokens()];
        for (int i = 0; i < files.length; i++) {
            String line = lines.nextToken().trim();
            files[i] = line.startsWith("file:") ? new File(new URI(line)) : new File(line);
        }
        return files;
    }
}
