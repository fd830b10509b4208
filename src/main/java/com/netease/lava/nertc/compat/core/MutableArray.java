/*
 * Adds an excludes array alongside the included values of its parent.
 */
package com.netease.lava.nertc.compat.core;

/** A list value that also removes values included by sources of lower priority. */
public class MutableArray<T> extends ImmutableArray<T> {
    /**
     * Kept by reference like the includes; JsonParser fills it from an "excludes" array.
     */
    final T[] mExcludes;

    public MutableArray(T[] includes, T[] excludes) {
        super(includes);
        mExcludes = excludes;
    }
}
