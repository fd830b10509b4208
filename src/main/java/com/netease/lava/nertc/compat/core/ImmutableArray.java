/*
 * Wraps an array of included values in a serializable holder.
 */
package com.netease.lava.nertc.compat.core;

import java.io.Serializable;

/** A list value of a compat config: the values it includes. */
public class ImmutableArray<T> implements Serializable {
    /**
     * Holds the caller's array itself, not a copy; package-private, so only this package can reach
     * it.
     */
    final T[] mIncludes;

    public ImmutableArray(T[] includes) {
        mIncludes = includes;
    }
}
