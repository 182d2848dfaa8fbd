/*
 * Stand-in for com.dtsearch.engine.IndexJob (a commercial full-text search engine, served by no
 * registry): builds or updates the plain index of TextIndex in the index path. Folders to index
 * are separated by ";" or new lines; a trailing "<+>" takes in subfolders too. Include filters
 * are file-name patterns (* and ?) separated by spaces, "," or ";"; none means every file.
 * Create starts an empty index, add (re)indexes new and changed files, remove-deleted drops the
 * files that are gone. The index is always rewritten whole, case-insensitive, accent-sensitive,
 * with full paths, whatever the compress and create-* settings say.
 */
package com.dtsearch.engine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class IndexJob {
    private String indexName;
    private String indexPath;
    private String foldersToIndex;
    private String includeFilters;
    private boolean actionAdd;
    private boolean actionCreate;
    private boolean actionRemoveDeleted;
    private boolean actionCompress;
    private boolean createCaseSensitive;
    private boolean createAccentSensitive;
    private boolean createRelativePaths;
    private JobErrorInfo errors = new JobErrorInfo();

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public void setFoldersToIndex(String foldersToIndex) {
        this.foldersToIndex = foldersToIndex;
    }

    public void setIncludeFilters(String includeFilters) {
        this.includeFilters = includeFilters;
    }

    public void setActionAdd(boolean actionAdd) {
        this.actionAdd = actionAdd;
    }

    public void setActionCreate(boolean actionCreate) {
        this.actionCreate = actionCreate;
    }

    public void setActionRemoveDeleted(boolean actionRemoveDeleted) {
        this.actionRemoveDeleted = actionRemoveDeleted;
    }

    public void setActionCompress(boolean actionCompress) {
        this.actionCompress = actionCompress;
    }

    public void setCreateCaseSensitive(boolean createCaseSensitive) {
        this.createCaseSensitive = createCaseSensitive;
    }

    public void setCreateAccentSensitive(boolean createAccentSensitive) {
        this.createAccentSensitive = createAccentSensitive;
    }

    public void setCreateRelativePaths(boolean createRelativePaths) {
        this.createRelativePaths = createRelativePaths;
    }

    public JobErrorInfo getErrors() {
        return errors;
    }

    public void execute() {
        errors = new JobErrorInfo();
        if (indexPath == null) {
            errors.add("no index path");
            return;
        }
        File dir = new File(indexPath);
        dir.mkdirs();
        try {
            Map<String, TextIndex.Doc> docs = TextIndex.load(dir);
            if (actionCreate)
                docs.clear();
            for (Iterator<TextIndex.Doc> it = docs.values().iterator(); actionRemoveDeleted && it.hasNext();) {
                if (!new File(it.next().path).isFile())
                    it.remove();
            }
            if (actionAdd && foldersToIndex != null) {
                for (String folder : foldersToIndex.split("[;\r\n]+")) {
                    if (folder.trim().length() > 0)
                        add(dir, folder.trim(), docs);
                }
            }
            TextIndex.store(dir, indexName, docs.values());
            removeUnusedText(dir, docs);
        } catch (IOException e) {
            errors.add("index " + dir + ": " + e);
        }
    }

    private void add(File dir, String folder, Map<String, TextIndex.Doc> docs) throws IOException {
        boolean subfolders = folder.endsWith("<+>");
        File root = new File(subfolders ? folder.substring(0, folder.length() - 3) : folder);
        if (!root.isDirectory()) {
            errors.add("folder to index not found: " + root);
            return;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root.toPath(), subfolders ? Integer.MAX_VALUE : 1)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        String[] filters = includeFilters == null ? new String[0] : includeFilters.trim().split("[\\s,;]+");
        for (Path path : files) {
            File file = path.toFile();
            if (path.toAbsolutePath().startsWith(dir.getAbsoluteFile().toPath()) || !included(file.getName(), filters))
                continue;
            TextIndex.Doc old = docs.get(file.getPath());
            if (old != null && old.mtime == file.lastModified())
                continue;
            try {
                docs.put(file.getPath(), TextIndex.index(dir, file));
            } catch (Exception e) {
                errors.add(file + ": " + e);
            }
        }
    }

    private static boolean included(String name, String[] filters) {
        boolean any = false;
        for (String filter : filters) {
            if (filter.length() > 0) {
                any = true;
                if (TextIndex.glob(filter.toLowerCase(Locale.ROOT), name.toLowerCase(Locale.ROOT)))
                    return true;
            }
        }
        return !any;
    }

    /** Deletes the extracted texts of documents no longer in the index. */
    private static void removeUnusedText(File dir, Map<String, TextIndex.Doc> docs) {
        List<String> used = new ArrayList<String>();
        for (TextIndex.Doc doc : docs.values())
            used.add(new File(doc.textName).getName());
        File[] texts = new File(dir, "text").listFiles();
        for (int i = 0; texts != null && i < texts.length; i++) {
            if (!used.contains(texts[i].getName()))
                texts[i].delete();
        }
    }
}
