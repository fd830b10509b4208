/*
 * Declares how a compat config is read from a file or a stream and how its entries are filtered.
 */
package com.netease.lava.nertc.compat.parser;

import java.io.InputStream;
import java.util.Map;

/**
 * Reads a compat config into a map holding a "default" and an optional "extra" (gray release)
 * map, and checks config entries.
 */
public interface Parser {

    /**
     * Called with one entry at a time; a converted value it returns replaces the original.
     */
    interface Verifier {
        /** The value to keep for key, or null to drop the entry. */
        Object verify(String key, Object value);
    }

    /** Null when the file can't be read. */
    Map<String, Object> parse(String path);

    /** Never null; empty when the stream can't be read. */
    Map<String, Object> parse(InputStream in);

    /** The entries the verifier keeps; null when none. */
    Map<String, Object> verify(Map<String, Object> target);
}
