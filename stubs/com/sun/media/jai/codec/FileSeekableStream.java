/*
 * Stand-in for com.sun.media.jai.codec.FileSeekableStream (JAI codec, served by no registry): an
 * input stream over a file.
 */
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Has no seek, unlike JAI's SeekableStream.
 */
public class FileSeekableStream extends InputStream {
    private final RandomAccessFile file;

    public FileSeekableStream(File file) throws IOException {
        this.file = new RandomAccessFile(file, "r");
    }

    public int read() throws IOException {
        return file.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }

    public void close() throws IOException {
        file.close();
    }
}
