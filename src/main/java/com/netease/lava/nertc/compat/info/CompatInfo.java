/*
 * Describes one compat source and orders sources by priority.
 */
package com.netease.lava.nertc.compat.info;

import com.netease.lava.nertc.compat.parser.Parser;

/**
 * One compat source: its name, its priority (lower comes first) and the parser of its config, if
 * any. Equal when name and priority are equal.
 */
public class CompatInfo implements Comparable<CompatInfo> {
    public final String key;
    public final int priority;
    public final Parser parser;

    public CompatInfo(String key, int priority, Parser parser) {
        this.key = key;
        this.priority = priority;
        this.parser = parser;
    }

    @Override
    public int compareTo(CompatInfo o) {
        // Only priority counts here, while equals also checks key, so sorted sets or maps keep
        // just one of two sources that share a priority.
        return Integer.compare(priority, o.priority);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof CompatInfo && priority == ((CompatInfo) obj).priority
                && key.equals(((CompatInfo) obj).key));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike; a null key fails here
        // and in equals.
        return key.hashCode() * 31 + priority;
    }
}
