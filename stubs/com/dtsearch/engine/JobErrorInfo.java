/*
 * Stand-in for com.dtsearch.engine.JobErrorInfo (a commercial full-text search engine, served by
 * no registry): the messages of the errors a job met.
 */
package com.dtsearch.engine;

import java.util.ArrayList;
import java.util.List;

public class JobErrorInfo {
    private final List<String> messages = new ArrayList<String>();

    void add(String message) {
        messages.add(message);
    }

    public int getCount() {
        return messages.size();
    }

    public String getMessage(int i) {
        return messages.get(i);
    }
}
