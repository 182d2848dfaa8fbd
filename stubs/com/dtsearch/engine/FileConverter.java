/*
 * Stand-in for com.dtsearch.engine.FileConverter (a commercial full-text search engine, served by
 * no registry): writes a document's text (extracted as TextIndex does) to a file or a string,
 * marking the words numbered in the hits with the before- and after-hit strings. With a base
 * href the output is HTML: the text is escaped and its line breaks become <br>. Every output
 * format gives this text form.
 */
package com.dtsearch.engine;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class FileConverter {
    private String inputFile;
    private String outputFile;
    private String beforeHit = "";
    private String afterHit = "";
    private String baseHref;
    private int outputFormat;
    private int[] hits = new int[0];
    private boolean outputToString;
    private int outputStringMaxSize;
    private String outputString;

    public void setInputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    public void setBeforeHit(String beforeHit) {
        this.beforeHit = beforeHit;
    }

    public void setAfterHit(String afterHit) {
        this.afterHit = afterHit;
    }

    public void setBaseHref(String baseHref) {
        this.baseHref = baseHref;
    }

    public void setOutputFormat(int outputFormat) {
        this.outputFormat = outputFormat;
    }

    public void setHits(int[] hits) {
        this.hits = hits == null ? new int[0] : hits.clone();
        Arrays.sort(this.hits);
    }

    public void setOutputToString(boolean outputToString) {
        this.outputToString = outputToString;
    }

    public void setOutputStringMaxSize(int outputStringMaxSize) {
        this.outputStringMaxSize = outputStringMaxSize;
    }

    public String getOutputString() {
        return outputString;
    }

    public void execute() throws IOException {
        String text = TextIndex.extract(new File(inputFile));
        boolean html = baseHref != null;
        StringBuilder out = new StringBuilder();
        int last = 0, word = 0;
        for (int[] w : TextIndex.words(text)) {
            append(out, text.substring(last, w[0]), html);
            boolean hit = Arrays.binarySearch(hits, word++) >= 0;
            if (hit)
                out.append(beforeHit);
            append(out, text.substring(w[0], w[1]), html);
            if (hit)
                out.append(afterHit);
            last = w[1];
        }
        append(out, text.substring(last), html);
        if (outputToString) {
            outputString = outputStringMaxSize > 0 && out.length() > outputStringMaxSize
                    ? out.substring(0, outputStringMaxSize) : out.toString();
        } else {
            Files.write(new File(outputFile).toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void append(StringBuilder out, String s, boolean html) {
        if (!html) {
            out.append(s);
            return;
        }
        for (char c : s.toCharArray()) {
            switch (c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '\n': out.append("<br>\n"); break;
            case '\r': break;
            default: out.append(c);
            }
        }
    }
}
