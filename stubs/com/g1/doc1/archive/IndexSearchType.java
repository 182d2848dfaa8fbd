/*
 * Stand-in for com.g1.doc1.archive.IndexSearchType (the client of a commercial statement-archive
 * server, served by no registry): an account field that accounts can be searched by.
 */
package com.g1.doc1.archive;

public class IndexSearchType {
    private final String description;
    final String field;

    IndexSearchType(String description, String field) {
        this.description = description;
        this.field = field;
    }

    public String getDescription() {
        return description;
    }
}
