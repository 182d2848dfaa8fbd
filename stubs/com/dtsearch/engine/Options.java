/*
 * Stand-in for com.dtsearch.engine.Options (a commercial full-text search engine, served by no
 * registry): engine-wide settings saved for later jobs. The field flags choose how document
 * fields show in converted output; FileConverter here writes the text alone, so they change
 * nothing.
 */
package com.dtsearch.engine;

public class Options {

    public void setFieldFlags(int fieldFlags) {
    }

    public void save() {
    }
}
