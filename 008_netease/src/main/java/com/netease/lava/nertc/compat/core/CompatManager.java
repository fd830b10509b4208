/*
 * Holds an ordered set of CompatItem sources and answers configuration lookups across them under
 * one lock. Items come in through the constructor or registerAdaptor and are kept sorted by their
 * CompatInfo order. Items using CompatItem's own maps answer only after reload has filled their
 * current config. adapt and contains take the first item in sorted order that answers. adaptList
 * walks the items in reverse and merges their array values. The most recently registered
 * OverrideAllCompatItem is also kept aside for direct access.
 */
package com.netease.lava.nertc.compat.core;

import com.netease.lava.api.Trace;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.compat.info.CompatInfo;
import com.netease.lava.nertc.compat.info.CompatItem;
import com.netease.lava.nertc.compat.info.OverrideAllCompatItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Compat config manager.<br/>
 * Responsible for config registration, update and query.
 */
public class CompatManager {
    private final static String TAG = "Compat";

    private final Object mLock = new Object();
    /**
     * Guarded by mLock and kept sorted through CompatItem.compareTo, so index 0 holds the item
     * that wins single-value lookups.
     */
    private final List<CompatItem> mCompatItems = new ArrayList<>(5);
    private OverrideAllCompatItem overrideAllCompatItem;

    public CompatManager(CompatItem... compatItems) {
        if (compatItems != null) {
            for (CompatItem item : compatItems) {
                registerAdaptor(item);
            }
        }
    }

    public void registerAdaptor(CompatItem compatItem) {
        if (compatItem == null) {
            return;
        }

        synchronized (mLock) {
            // CompatItem equality is by CompatInfo, so an item whose info equals an existing one's
            // replaces it instead of being added twice.
            mCompatItems.remove(compatItem);
            mCompatItems.add(compatItem);
            // Re-sorting on every registration keeps lookup order independent of registration
            // order.
            Collections.sort(mCompatItems);

            if (compatItem instanceof OverrideAllCompatItem) {
                overrideAllCompatItem = (OverrideAllCompatItem) compatItem;
            }
        }
    }

    public void unregisterAllAdaptors() {
        synchronized (mLock) {
            mCompatItems.clear();
            overrideAllCompatItem = null;
        }
    }

    /**
     * load specify part config
     */
    public void load(CompatibleKey.Key compatKey) {
        synchronized (mLock) {
            for (CompatItem item : mCompatItems) {
                // Each item reads the map stored under this key in its current config and merges
                // its entries in, as CompatItem.load describes.
                item.load(compatKey.key);
            }
        }
    }

    /**
     * reload config
     *
     * @param grayReleased enable gray release config
     */
    public void reload(boolean grayReleased) {
        synchronized (mLock) {
            for (CompatItem item : mCompatItems) {
                // Rebuilds every item's current config from its defaults, plus its gray-release
                // entries when the flag is true; this also drops anything merged earlier by load.
                item.reload(grayReleased);
            }
        }
    }

    public OverrideAllCompatItem getOverrideAllCompatItem() {
        return overrideAllCompatItem;
    }

    /**
     * Returns the value from the first item in sorted order that yields non-null. A null or empty
     * key skips the search and returns null. The result is cast to whatever type the caller
     * assigns it to.
     */
    public <T> T adapt(String key) {
        T findItem = null;
        if (key != null && key.length() > 0) {
            synchronized (mLock) {
                for (CompatItem item : mCompatItems) {
                    try {
                        findItem = (T) item.adapt(key);
                    } catch (ClassCastException e) {
                        findItem = null;
                        Trace.e(TAG, e.getMessage());
                    }

                    if (findItem != null) {
                        break;
                    }
                }
            }
        }
        Trace.d(TAG, "find: " + key + " -> " + findItem);
        return findItem;
    }

    /**
     * An OverrideAllCompatItem reports its keys here even when its adapt would return null.
     */
    public boolean contains(String key) {
        if (key == null || key.length() <= 0) {
            return false;
        }

        synchronized (mLock) {
            for (CompatItem item : mCompatItems) {
                if (item.contains(key)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Merges array values from all items, starting from the last in sorted order. Each
     * ImmutableArray appends its includes, and a MutableArray then removes its excludes from
     * everything gathered so far. Example: index 1 gives includes [a, b], and index 0 gives
     * includes [c] with excludes [a]. The list grows to [a, b], then [a, b, c], and ends as [b,
     * c].
     */
    public <T> List<T> adaptList(String key) {
        synchronized (mLock) {
            List<T> findList = new ArrayList<>();
            int size = mCompatItems.size();
            for (int i = size - 1; i >= 0; i--) {
                CompatItem item = mCompatItems.get(i);
                Object value = item.adapt(key);
                if (value == null) {
                    continue;
                }
                // 支持插入java定义的数组类型
                try {
                    // Values that are not array wrappers are skipped.
                    if (value instanceof ImmutableArray) {
                        T[] includes = (T[]) ((ImmutableArray) value).mIncludes;
                        Collections.addAll(findList, includes);
                        if (value instanceof MutableArray) {
                            T[] excludes = (T[]) ((MutableArray) value).mExcludes;
                            findList.removeAll(Arrays.asList(excludes));
                        }
                    }
                } catch (ClassCastException e) {
                    Trace.e(TAG, e.getMessage());
                    findList = Collections.emptyList();
                }

            }
            Trace.d(TAG, "find: " + key + " -> " + findList);
            return findList;
        }
    }

    /**
     * Reads a key marked as collectable from the first item whose CompatInfo equals the one given.
     * Returns null when the key is not collectable, an argument is null, or no such item holds the
     * key.
     */
    public String getCollectKeyConfig(CompatInfo compatInfo, CompatibleKey.Key collectKey) {
        if (collectKey == null || !collectKey.collection || compatInfo == null) {
            return null;
        }

        synchronized (mLock) {
            for (CompatItem item : mCompatItems) {
                if (compatInfo.equals(item.getInfo()) && item.contains(collectKey.key)) {
                    // String.valueOf turns a null value into the text "null".
                    return String.valueOf(item.adapt(collectKey.key));
                }
            }
        }
        return null;
    }

    public void dump() {
        synchronized (mLock) {
            for (CompatItem item : mCompatItems) {
                Trace.i(TAG, "==========================" + item.getInfo().key + " start =============================");
                item.print();
                Trace.i(TAG, "========================== " + item.getInfo().key + " end =============================");
            }
        }
    }
}
