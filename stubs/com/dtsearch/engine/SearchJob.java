/*
 * Stand-in for com.dtsearch.engine.SearchJob (a commercial full-text search engine, served by no
 * registry): searches the index an IndexJob wrote (see TextIndex for the request form). Search
 * flags, timeout, fuzziness, stemming, phonic searching and synonyms are kept but not applied:
 * words match exactly, case ignored.
 */
package com.dtsearch.engine;

import java.io.File;

public class SearchJob {
    private String request;
    private String indexesToSearch;
    private String fileConditions;
    private int searchFlags;
    private int maxFilesToRetrieve;
    private int timeoutSeconds;
    private int fuzziness;
    private boolean stemming;
    private boolean phonicSearching;
    private boolean synonyms;
    private JobErrorInfo errors = new JobErrorInfo();
    private SearchResults results = new SearchResults();

    public void setRequest(String request) {
        this.request = request;
    }

    public void setIndexesToSearch(String indexesToSearch) {
        this.indexesToSearch = indexesToSearch;
    }

    public void setFileConditions(String fileConditions) {
        this.fileConditions = fileConditions;
    }

    public void setSearchFlags(int searchFlags) {
        this.searchFlags = searchFlags;
    }

    public void setMaxFilesToRetrieve(int maxFilesToRetrieve) {
        this.maxFilesToRetrieve = maxFilesToRetrieve;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setFuzziness(int fuzziness) {
        this.fuzziness = fuzziness;
    }

    public void setStemming(boolean stemming) {
        this.stemming = stemming;
    }

    public void setPhonicSearching(boolean phonicSearching) {
        this.phonicSearching = phonicSearching;
    }

    public void setSynonyms(boolean synonyms) {
        this.synonyms = synonyms;
    }

    public void execute() {
        errors = new JobErrorInfo();
        results = new SearchResults();
        if (indexesToSearch == null)
            errors.add("no index to search");
        else
            TextIndex.search(new File(indexesToSearch), request, fileConditions, maxFilesToRetrieve, results, errors);
    }

    public JobErrorInfo getErrors() {
        return errors;
    }

    public SearchResults getResults() {
        return results;
    }
}
