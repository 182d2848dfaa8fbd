/*
 * Stand-in for com.dtsearch.engine.SearchResults (a commercial full-text search engine, served by
 * no registry): the documents a SearchJob found, read one at a time after getNthDoc. The score
 * (detail item "_score") is the document's hits as a percentage of the most hits any result has.
 */
package com.dtsearch.engine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class SearchResults {
    private static final class Doc {
        String name;
        int[] hits;
    }

    private final List<Doc> docs = new ArrayList<Doc>();
    private Doc current;
    private int mostHits = 1;

    void add(String name, Set<Integer> hits) {
        Doc doc = new Doc();
        doc.name = name;
        doc.hits = new int[hits.size()];
        int i = 0;
        for (int hit : hits)
            doc.hits[i++] = hit;
        mostHits = Math.max(mostHits, doc.hits.length);
        docs.add(doc);
    }

    void limit(int max) {
        while (max > 0 && docs.size() > max)
            docs.remove(docs.size() - 1);
    }

    public int getCount() {
        return docs.size();
    }

    public void getNthDoc(int i) {
        current = docs.get(i);
    }

    public String getDocName() {
        return current.name;
    }

    public int getDocHitCount() {
        return current.hits.length;
    }

    public int[] getDocHits() {
        return current.hits;
    }

    public String getDocDetailItem(String item) {
        return item.equals("_score") ? String.valueOf(100 * current.hits.length / mostHits) : null;
    }

    /** Orders by relevance, most hits first, then by name; the flags choose no other order here. */
    public void sort(int flags) {
        docs.sort(Comparator.comparingInt((Doc d) -> -d.hits.length).thenComparing(d -> d.name));
    }
}
