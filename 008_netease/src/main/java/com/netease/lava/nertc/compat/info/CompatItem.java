/*
 * Base for one configuration source holding three maps. Subclasses fill the default and
 * gray-release maps through notifyConfigChange, and adapt and contains read only the current one.
 * Nothing reaches lookups until reload copies the staged maps into the current config, and load
 * can then merge a nested sub-map on top. Items are equal and ordered by their CompatInfo.
 */
package com.netease.lava.nertc.compat.info;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.base.CollectionUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description: Compat Info item
 */
public abstract class CompatItem implements Comparable {
    private final static String TAG = "CompatItem";
    public final static String TAG_DEFAULT = "default";
    public final static String TAG_EXTRA = "extra";

    private final CompatInfo mInfo;
    private final Map<String, Object> mCurrentConfig = new ConcurrentHashMap<>();
    private final Map<String, Object> mDefaultConfigs = new ConcurrentHashMap<>();
    private final Map<String, Object> mGrayReleasedConfigs = new ConcurrentHashMap<>();

    CompatItem(CompatInfo info) {
        mInfo = info;
        // A null info is rejected because equality, ordering and logging all read it.
        if (mInfo == null) {
            throw new NullPointerException("Illegal compat with null compat info");
        }
    }

    public CompatInfo getInfo() {
        return mInfo;
    }

    public Object adapt(String key) {
        return StringUtils.isNotEmpty(key) ? mCurrentConfig.get(key) : null;
    }

    public boolean contains(String key) {
        return StringUtils.isNotEmpty(key) && mCurrentConfig.containsKey(key);
    }

    public void print() {
        String configs = CollectionUtils.mapToString(mCurrentConfig, "=", "\n");
        // Splits at a whitespace character that is followed by '{' or preceded by '}', so nested
        // maps print on lines of their own.
        String regex = "\\s(?=\\{)|(?<=\\})\\s";
        String[] configArray = configs.split(regex);
        for (String config : configArray) {
            Trace.i("Compat:", config);
        }
    }

    public void reload(boolean grayReleased) {
        // Example: defaults {a=1, b=2} and gray {b=3} give {a=1, b=3} with grayReleased true and
        // {a=1, b=2} with false; anything merged by load is discarded.
        mCurrentConfig.clear();
        mCurrentConfig.putAll(mDefaultConfigs);
        StringBuilder info = new StringBuilder("reload ")
                .append(mInfo.key)
                .append(". default has ")
                .append(mCurrentConfig.size())
                .append(" items");

        if (grayReleased) {
            mCurrentConfig.putAll(mGrayReleasedConfigs);
            info.append(", extra has ")
                    .append(mGrayReleasedConfigs.size())
                    .append(" items.");
        }

        Trace.i("Compat", info.toString());
    }

    public void load(String key) {
        if (StringUtils.isNotEmpty(key)) {
            try {
                // The value under the key is expected to be a map. Once the parser's verify
                // accepts it, its entries are merged flat into the current config. Any exception,
                // including a failed cast, is swallowed.
                Map<String, Object> cfg = (Map<String, Object>) mCurrentConfig.get(key);
                if (cfg != null) {
                    cfg = (Map<String, Object>) mInfo.parser.verify(cfg);
                    if(cfg != null) {
                        mCurrentConfig.putAll(cfg);
                        Trace.i("Compat", "load " + mInfo.key + "[" + key + "], has " + cfg.size() + " items");
                    }
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    public abstract void prepareConfig();

    void notifyConfigChange(Map<String, Object> config, boolean grayReleased) {
        // Null or empty maps are ignored; new entries overwrite same-key entries already staged.
        if (config != null && !config.isEmpty()) {
            if (grayReleased) {
                mGrayReleasedConfigs.putAll(config);
            } else {
                mDefaultConfigs.putAll(config);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CompatItem && mInfo.equals(((CompatItem) o).mInfo);
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when o is not a CompatItem.
        return getInfo().compareTo(((CompatItem) o).getInfo());
    }
}
