package com.netease.lava.nertc.utillity.nos.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads blocks of a local file at given offsets.
 */
public class FileInput {
    private final File file;

    FileInput(File file) {
        this.file = file;
    }

    /**
     * Reads len bytes from offset; a negative or zero len gives an empty block.
     */
    public byte[] read(long offset, int len) throws IOException {
        byte[] data = new byte[Math.max(len, 0)];
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            raf.seek(offset);
            raf.readFully(data);
        } finally {
            raf.close();
        }
        return data;
    }
}
