/*
 * Stand-in for com.g1.doc1.archive.RenderClient (the client of a commercial statement-archive
 * server, served by no registry). There is no such server here: this client serves databases,
 * accounts and documents from a local archive folder, the system property e2vault.archive
 * (default: data/e2vault under the working directory), laid out as
 *   <archive>/<database>/database.properties        description=... (optional)
 *   <archive>/<database>/<account number>/account.properties   name=... address=...
 *   <archive>/<database>/<account number>/<document>.pdf      one statement each
 * Documents are rendered with PDFBox: a page as a GIF image, a page's text (RAW), or the PDF.
 * Accounts are searched by account number, name or address (index searches 1, 2, 3).
 */
package com.g1.doc1.archive;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

public class RenderClient {
    private static final List<IndexSearchType> SEARCHES = Arrays.asList(
            new IndexSearchType("Account Number", "number"),
            new IndexSearchType("Name", "name"),
            new IndexSearchType("Address", "address"));

    private Database current;

    RenderClient() {
    }

    private static File archive() {
        return new File(System.getProperty("e2vault.archive", "data/e2vault"));
    }

    private static File[] sorted(File dir, boolean folders) {
        List<File> list = new ArrayList<File>();
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (folders ? files[i].isDirectory() : files[i].getName().toLowerCase().endsWith(".pdf"))
                list.add(files[i]);
        }
        list.sort(Comparator.comparing(File::getName));
        return list.toArray(new File[0]);
    }

    private static Properties properties(File file) throws IOException {
        Properties p = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            }
        }
        return p;
    }

    /** Nothing is connected: the current database is dropped and read afresh when set again. */
    public void reconnect() {
        current = null;
    }

    public Collection getDatabases() throws IOException {
        List<Database> list = new ArrayList<Database>();
        for (File dir : sorted(archive(), true))
            list.add(new Database(dir));
        return list;
    }

    public void setCurrentDatabase(String name) throws IOException {
        File dir = new File(archive(), name);
        if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.startsWith(".") || !dir.isDirectory())
            throw new IllegalArgumentException("no archive database " + name);
        current = new Database(dir);
    }

    public Database getCurrentDatabase() {
        return current;
    }

    public static class Database {
        private final File dir;
        private final String description;

        Database(File dir) throws IOException {
            this.dir = dir;
            description = properties(new File(dir, "database.properties")).getProperty("description", dir.getName());
        }

        public String getName() {
            return dir.getName();
        }

        public String getDescription() {
            return description;
        }

        public Collection getIndexSearches() {
            return SEARCHES;
        }

        /** Search number index, counted from 1. */
        public IndexSearchType getIndexSearch(int index) {
            return SEARCHES.get(index - 1);
        }

        /** match 1: the field equals value; otherwise it starts with value (case ignored). */
        public Set searchForAccounts(IndexSearchType search, String value, int match) throws IOException {
            return searchForAccountRange(search, null, value, match);
        }

        /**
         * The accounts whose field matches criteria (see searchForAccounts) and is not before
         * from, in the order of that field.
         */
        public Set searchForAccountRange(IndexSearchType search, String from, String criteria, int match)
                throws IOException {
            String want = criteria == null ? "" : criteria.toLowerCase();
            List<Account> found = new ArrayList<Account>();
            for (File accountDir : sorted(dir, true)) {
                Account account = new Account(accountDir);
                String value = account.field(search.field).toLowerCase();
                if ((match == 1 ? value.equals(want) : value.startsWith(want))
                        && (from == null || value.compareTo(from.toLowerCase()) >= 0))
                    found.add(account);
            }
            found.sort(Comparator.comparing(a -> a.field(search.field).toLowerCase()));
            return new LinkedHashSet<Account>(found);
        }
    }

    public static class Account {
        private final File dir;
        private final Properties details;

        Account(File dir) throws IOException {
            this.dir = dir;
            details = properties(new File(dir, "account.properties"));
        }

        String field(String name) {
            return name.equals("number") ? getAccountNumber() : details.getProperty(name, "");
        }

        public String getAccountNumber() {
            return dir.getName();
        }

        public String getName() {
            return details.getProperty("name", "");
        }

        public String getAddress() {
            return details.getProperty("address", "");
        }

        /** The account's statements, oldest first. */
        public List getDocuments() {
            List<Document> list = new ArrayList<Document>();
            for (File file : sorted(dir, false))
                list.add(new Document(file));
            list.sort(Comparator.comparing((Document d) -> d.file.lastModified()));
            return list;
        }
    }

    public static class Document {
        private final File file;

        Document(File file) {
            this.file = file;
        }

        /** The file name without ".pdf". */
        public String getFileName() {
            return file.getName().substring(0, file.getName().length() - 4);
        }

        public String getDate() {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(file.lastModified()));
        }

        public int getPageCount(FormatType format) throws IOException {
            try (PDDocument pdf = PDDocument.load(file)) {
                return pdf.getNumberOfPages();
            }
        }

        public void renderPageToStream(OutputStream out, FormatType format, int page) throws IOException {
            renderPageToStream(out, format, 0, page);
        }

        /** Page counts from 1; width (pixels) applies to GIF, where 0 keeps 72 dots an inch. */
        public void renderPageToStream(OutputStream out, FormatType format, int width, int page) throws IOException {
            try (PDDocument pdf = PDDocument.load(file)) {
                if (page < 1 || page > pdf.getNumberOfPages())
                    throw new IllegalArgumentException("no page " + page + " in " + file.getName());
                if (format == FormatType.GIF) {
                    float points = pdf.getPage(page - 1).getMediaBox().getWidth();
                    BufferedImage image = new PDFRenderer(pdf).renderImage(page - 1, width > 0 ? width / points : 1f);
                    ImageIO.write(image, "gif", out);
                } else {
                    writePages(pdf, out, format, page, page);
                }
            }
        }

        public void renderAllPagesToStream(OutputStream out, FormatType format) throws IOException {
            if (format == FormatType.GIF)
                throw new IllegalArgumentException("a GIF image holds one page");
            try (PDDocument pdf = PDDocument.load(file)) {
                writePages(pdf, out, format, 1, pdf.getNumberOfPages());
            }
        }

        private static void writePages(PDDocument pdf, OutputStream out, FormatType format, int first, int last)
                throws IOException {
            if (format == FormatType.RAW) {
                PDFTextStripper text = new PDFTextStripper();
                text.setStartPage(first);
                text.setEndPage(last);
                out.write(text.getText(pdf).getBytes(StandardCharsets.UTF_8));
            } else {
                try (PDDocument part = new PDDocument()) {
                    for (int i = first; i <= last; i++)
                        part.importPage(pdf.getPage(i - 1));
                    part.save(out);
                }
            }
        }
    }
}
