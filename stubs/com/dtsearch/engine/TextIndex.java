/*
 * Part of the stand-in for com.dtsearch.engine (a commercial full-text search engine, served by
 * no registry): the plain index that IndexJob writes and SearchJob, FileConverter and the native
 * searchdll (stubs/native/searchdll.c) read.
 *
 * Index folder: index_a.ix, UTF-8 lines: "#index<TAB>name", then per document
 * "@mtime<TAB>text file<TAB>path" followed by one line per word "word pos pos ...", positions
 * being word numbers from 0; text/<sha1 of path>.txt holds the document's extracted text.
 * Text comes from PDFBox (.pdf), Apache POI (.doc), Swing's HTML parser (.htm, .html), else the
 * file read as UTF-8. A word is a run of ASCII letters and digits and non-ASCII characters other
 * than the Latin-1, general and CJK punctuation blocks; words are indexed in lower case.
 * A request is words and "quoted phrases", all of which must occur; * and ? are wildcards.
 * Conditions: name "pattern" keeps files whose name matches; other conditions are not applied.
 */
package com.dtsearch.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hwpf.extractor.WordExtractor;

final class TextIndex {
    static final String FILE = "index_a.ix";
    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s+\"([^\"]*)\"");

    /** One indexed document: its header fields and its word lines as stored. */
    static final class Doc {
        long mtime;
        String textName;
        String path;
        List<String> lines = new ArrayList<String>();
    }

    private TextIndex() {
    }

    static String extract(File file) throws IOException {
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".pdf")) {
            try (PDDocument pdf = PDDocument.load(file)) {
                return new PDFTextStripper().getText(pdf);
            }
        }
        if (name.endsWith(".doc")) {
            try (InputStream in = new FileInputStream(file); WordExtractor word = new WordExtractor(in)) {
                return word.getText();
            }
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        if (name.endsWith(".htm") || name.endsWith(".html")) {
            final StringBuilder sb = new StringBuilder();
            new ParserDelegator().parse(new StringReader(text), new HTMLEditorKit.ParserCallback() {
                public void handleText(char[] data, int pos) {
                    sb.append(data).append('\n');
                }
            }, true);
            text = sb.toString();
        }
        return text;
    }

    static boolean isWordChar(char c) {
        if (c < 0x80)
            return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
        return !((c >= 0xA0 && c <= 0xBF) || c == 0xD7 || c == 0xF7 || (c >= 0x2000 && c <= 0x206F)
                || (c >= 0x3000 && c <= 0x303F) || c == 0xFEFF);
    }

    /** Start and end offsets of each word of text, in order. */
    static List<int[]> words(String text) {
        List<int[]> words = new ArrayList<int[]>();
        for (int i = 0; i < text.length();) {
            if (!isWordChar(text.charAt(i))) {
                i++;
                continue;
            }
            int start = i;
            while (i < text.length() && isWordChar(text.charAt(i)))
                i++;
            words.add(new int[] { start, i });
        }
        return words;
    }

    static boolean glob(String pattern, String s) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray())
            re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        return s.matches(re.toString());
    }

    static Map<String, Doc> load(File dir) throws IOException {
        Map<String, Doc> docs = new LinkedHashMap<String, Doc>();
        File file = new File(dir, FILE);
        if (!file.isFile())
            return docs;
        Doc doc = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("@")) {
                String[] f = line.substring(1).split("\t", 3);
                doc = new Doc();
                doc.mtime = Long.parseLong(f[0]);
                doc.textName = f[1];
                doc.path = f[2];
                docs.put(doc.path, doc);
            } else if (doc != null && line.length() > 0) {
                doc.lines.add(line);
            }
        }
        return docs;
    }

    static void store(File dir, String name, Collection<Doc> docs) throws IOException {
        File tmp = new File(dir, FILE + ".tmp");
        try (Writer out = Files.newBufferedWriter(tmp.toPath(), StandardCharsets.UTF_8)) {
            out.write("#index\t" + (name == null ? "" : name) + "\n");
            for (Doc doc : docs) {
                out.write("@" + doc.mtime + "\t" + doc.textName + "\t" + doc.path + "\n");
                for (String line : doc.lines)
                    out.write(line + "\n");
            }
        }
        Files.move(tmp.toPath(), new File(dir, FILE).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Extracts the file's text into the index folder and lists its words. */
    static Doc index(File dir, File file) throws Exception {
        Doc doc = new Doc();
        doc.path = file.getPath();
        doc.mtime = file.lastModified();
        StringBuilder sha = new StringBuilder("text/");
        for (byte b : MessageDigest.getInstance("SHA-1").digest(doc.path.getBytes(StandardCharsets.UTF_8)))
            sha.append(String.format("%02x", b));
        doc.textName = sha.append(".txt").toString();
        String text = extract(file);
        File textFile = new File(dir, doc.textName);
        textFile.getParentFile().mkdirs();
        Files.write(textFile.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Map<String, StringBuilder> terms = new LinkedHashMap<String, StringBuilder>();
        int n = 0;
        for (int[] w : words(text)) {
            String term = text.substring(w[0], w[1]).toLowerCase(Locale.ROOT);
            StringBuilder line = terms.get(term);
            if (line == null)
                terms.put(term, line = new StringBuilder(term));
            line.append(' ').append(n++);
        }
        for (StringBuilder line : terms.values())
            doc.lines.add(line.toString());
        return doc;
    }

    /** The clauses of a request: each quoted phrase, and each word outside quotes. */
    private static List<List<String>> parse(String request) {
        List<List<String>> clauses = new ArrayList<List<String>>();
        List<String> phrase = null;
        for (int i = 0; i < request.length();) {
            char c = request.charAt(i);
            if (c == '"') {
                if (phrase != null && !phrase.isEmpty())
                    clauses.add(phrase);
                phrase = phrase == null ? new ArrayList<String>() : null;
                i++;
            } else if (isWordChar(c) || c == '*' || c == '?') {
                int start = i;
                while (i < request.length() && (isWordChar(request.charAt(i)) || request.charAt(i) == '*'
                        || request.charAt(i) == '?'))
                    i++;
                String term = request.substring(start, i).toLowerCase(Locale.ROOT);
                if (phrase != null) {
                    phrase.add(term);
                } else {
                    List<String> single = new ArrayList<String>();
                    single.add(term);
                    clauses.add(single);
                }
            } else {
                i++;
            }
        }
        if (phrase != null && !phrase.isEmpty())
            clauses.add(phrase);
        return clauses;
    }

    static void search(File dir, String request, String conditions, int max, SearchResults results,
            JobErrorInfo errors) {
        List<List<String>> clauses = parse(request == null ? "" : request);
        if (clauses.isEmpty()) {
            errors.add("empty search request");
            return;
        }
        List<String> names = new ArrayList<String>();
        Matcher m = CONDITION.matcher(conditions == null ? "" : conditions);
        while (m.find()) {
            if (m.group(1).equalsIgnoreCase("name"))
                names.add(m.group(2).toLowerCase(Locale.ROOT));
        }
        Map<String, Doc> docs;
        try {
            docs = load(dir);
        } catch (IOException e) {
            errors.add("cannot read index " + dir + ": " + e.getMessage());
            return;
        }
        if (docs.isEmpty())
            errors.add("index " + dir + " holds no documents");
        for (Doc doc : docs.values()) {
            String base = new File(doc.path).getName().toLowerCase(Locale.ROOT);
            boolean keep = true;
            for (String name : names)
                keep &= glob(name, base);
            TreeSet<Integer> hits = keep ? hits(doc, clauses) : null;
            if (hits != null)
                results.add(doc.path, hits);
        }
        results.sort(0);
        results.limit(max);
    }

    /** The positions of all matches when every clause matches, else null. */
    private static TreeSet<Integer> hits(Doc doc, List<List<String>> clauses) {
        Map<String, List<Integer>> terms = new HashMap<String, List<Integer>>();
        for (String line : doc.lines) {
            String[] f = line.split(" ");
            List<Integer> positions = new ArrayList<Integer>();
            for (int i = 1; i < f.length; i++)
                positions.add(Integer.valueOf(f[i]));
            terms.put(f[0], positions);
        }
        TreeSet<Integer> hits = new TreeSet<Integer>();
        for (List<String> clause : clauses) {
            List<TreeSet<Integer>> at = new ArrayList<TreeSet<Integer>>();
            for (String term : clause) {
                TreeSet<Integer> positions = new TreeSet<Integer>();
                if (term.indexOf('*') < 0 && term.indexOf('?') < 0) {
                    if (terms.containsKey(term))
                        positions.addAll(terms.get(term));
                } else {
                    for (Map.Entry<String, List<Integer>> e : terms.entrySet()) {
                        if (glob(term, e.getKey()))
                            positions.addAll(e.getValue());
                    }
                }
                at.add(positions);
            }
            boolean found = false;
            for (int start : at.get(0)) {
                boolean all = true;
                for (int i = 1; all && i < at.size(); i++)
                    all = at.get(i).contains(start + i);
                if (all) {
                    found = true;
                    for (int i = 0; i < at.size(); i++)
                        hits.add(start + i);
                }
            }
            if (!found)
                return null;
        }
        return hits;
    }
}
