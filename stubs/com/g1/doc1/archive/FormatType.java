/*
 * Stand-in for com.g1.doc1.archive.FormatType (the client of a commercial statement-archive
 * server, served by no registry): the forms a document page is rendered in.
 */
package com.g1.doc1.archive;

public final class FormatType {
    /** A page as a GIF image. */
    public static final FormatType GIF = new FormatType();
    /** The whole document as PDF. */
    public static final FormatType PDF = new FormatType();
    /** A page's text. */
    public static final FormatType RAW = new FormatType();

    private FormatType() {
    }
}
