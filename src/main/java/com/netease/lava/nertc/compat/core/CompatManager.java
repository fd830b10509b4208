/*
 * Holds an ordered registry of CompatItem sources and answers configuration lookups across them
 * under one lock. registerAdaptor keeps the list sorted by each item's CompatInfo comparison.
 * reload and load push state changes into every item, and adapt, contains, adaptList and
 * getCollectKeyConfig then query the items in that order. adapt returns the first non-null value
 * found from the front of the list, while adaptList merges the include and exclude arrays of every
 * item, starting at the back.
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

@SuppressWarnings({"unchecked", "WeakerAccess", "unused"})
public class CompatManager {
    private static final String TAG = "Compat";

    // Held by every method that reads or changes the item list.
    private final Object mLock = new Object();

    // Re-sorted after each registration, so list position decides lookup priority.
    private final List<CompatItem> mCompatItems = new ArrayList<>(5);

    // The most recently registered OverrideAllCompatItem; registering other kinds of item leaves
    // it as is, and only unregisterAllAdaptors clears it.
    private OverrideAllCompatItem overrideAllCompatItem;

    // A null varargs array is accepted, and null elements are skipped inside registerAdaptor.
    public CompatManager(CompatItem... items) {
        if (items != null) {
            for (CompatItem item : items) {
                registerAdaptor(item);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    ///////////////////////// Public API           (beginning) ////////////////////////
    /////////////////////////////////////////////////////////////////////////////////

    public void registerAdaptor(CompatItem item) {
        if (item == null) return;
        synchronized (mLock) {
            // CompatItem equality compares only CompatInfo, so removing first replaces an earlier
            // item with the same info instead of keeping both.
            mCompatItems.remove(item);
            mCompatItems.add(item);
            // Sorting after every insert keeps the priority order correct whatever order items are
            // registered in.
            Collections.sort(mCompatItems);
            if (item instanceof OverrideAllCompatItem) {
                overrideAllCompatItem = (OverrideAllCompatItem) item;
            }
        }
    }

    public void unregisterAllAdaptors() {
        synchronized (mLock) {
            mCompatItems.clear();
            overrideAllCompatItem = null;
        }
    }

    // Each item expands the nested map stored under this key into its current config; the next
    // reload clears that, so call load after reload.
    public void load(CompatibleKey.Key key) {
        synchronized (mLock) {
            for (CompatItem item : mCompatItems) {
                item.load(key.key);
            }
        }
    }

    // Rebuilds every item's current config from its defaults, plus gray-release values when
    // grayEnable is true; a CompatItem's current config stays empty until this runs.
    public void reload(boolean grayEnable) {
        synchronized (mLock) {
            for (CompatItem item : mCompatItems) {
                item.reload(grayEnable);
            }
        }
    }

    public OverrideAllCompatItem getOverrideAllCompatItem() {
        return overrideAllCompatItem;
    }

    /**
     * 获取符合key要求的兼容配置信息，按排序后的顺序取第一个非空的配置
     */
    public <T> T adapt(String key) {
        T result = null;
        if (key != null && key.length() > 0) {
            synchronized (mLock) {
                // Scans in sorted order and stops at the first non-null value, so an earlier item
                // shadows later ones for the same key; a null or empty key skips the scan and
                // yields null.
                for (CompatItem compat : mCompatItems) {
                    try {
                        result = (T) compat.adapt(key);
                    } catch (ClassCastException cce) {
                        Trace.e(TAG, cce.getMessage());
                        result = null;
                    }

                    if (result != null) {
                        break;
                    }
                }
            }
        }
        Trace.d(TAG, "find: " + key + " -> " + result);
        return result;
    }

    // Same empty-key rule as adapt; returns true as soon as any item's current config holds the
    // key.
    public boolean contains(String key) {
        if (key != null && key.length() > 0) {
            synchronized (mLock) {
                for (CompatItem compat : mCompatItems) {
                    if (compat.contains(key)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取符合key要求的兼容配置信息，
     * 其中List中包含委托指定项的数据
     */
    public <T> List<T> adaptList(String key) {
        List<T> result;
        synchronized (mLock) {
            result = new ArrayList<>();
            // Walks from the last item to the first, appending each item's includes and then
            // stripping its excludes from everything gathered so far. Example: if the last item
            // gives includes [a, b] and the first gives includes [c] with excludes [a], the result
            // goes [a, b], then [a, b, c], then [b, c]. Values of any other type are ignored.
            for (int i = mCompatItems.size() - 1; i >= 0; i--) {
                CompatItem compat = mCompatItems.get(i);
                Object array = compat.adapt(key);
                if (array != null) {
                    try {
                        if (array instanceof ImmutableArray) {
                            ImmutableArray<T> immutable = (ImmutableArray<T>) array;
                            Collections.addAll(result, immutable.mIncludes);
                            if (array instanceof MutableArray) {
                                MutableArray<T> mutable = (MutableArray<T>) array;
                                // removeAll drops every equal occurrence, including copies
                                // contributed by several items.
                                result.removeAll(Arrays.asList(mutable.mExcludes));
                            }
                        }
                    } catch (ClassCastException cce) {
                        Trace.e(TAG, cce.getMessage());
                        result = Collections.emptyList();
                    }
                }
            }
            Trace.d(TAG, "find: " + key + " -> " + result);
        }
        return result;
    }

    public String getCollectKeyConfig(CompatInfo compatInfo, CompatibleKey.Key key) {
        // Only keys marked for collection are reported; the value comes from the item whose info
        // equals compatInfo and is rendered with String.valueOf.
        if (key == null || !key.collection || compatInfo == null) {
            return null;
        }
        synchronized (mLock) {
            for (CompatItem item : mCompatItems) {
                if (compatInfo.equals(item.getInfo()) && item.contains(key.key)) {
                    return String.valueOf(item.adapt(key.key));
                }
            }
        }
        return null;
    }

    /**
     * Dump all compatible infos
     */
    public void dump() {
        synchronized (mLock) {
            for (CompatItem item : mCompatItems) {
                // Logs each item's current config through print, in priority order.
                Trace.i(TAG, "dump " + item.getInfo().key + " =>\n" + item.print());
                Trace.i(TAG, "=======================================================");
            }
        }
    }
    /////////////////////////////////////////////////////////////////////////////////
    ///////////////////////// Public API             (ending) ////////////////////////
    /////////////////////////////////////////////////////////////////////////////////

}
