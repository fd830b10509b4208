/*
 * Base for one source of compatibility settings, kept in three maps: defaults and gray-release
 * values that subclasses fill through notifyConfigChange, and the current config that lookups
 * read. The expected order is to construct the item, during which subclasses prepare their values,
 * then reload to rebuild the current config from the defaults plus optional gray values. After
 * that, load may expand a key whose value is a nested map, merging its verified entries in. Items
 * compare and test equal by their CompatInfo, which sets their order in CompatManager.
 */
package com.netease.lava.nertc.compat.info;

import android.util.Log;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.base.CollectionUtils;
import com.netease.lava.nertc.compat.CompatDeviceInfo;
import com.netease.lava.nertc.impl.GlobalRef;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CompatItem implements Comparable {

    /**
     * The constructor appends the info key, so each item logs under its own tag.
     */
    protected String TAG = "CompatItem_";

    public static final String TAG_DEFAULT = "default";

    public static final String TAG_EXTRA = "extra";

    private final CompatInfo mInfo;

    /**
     * Only this map is read by adapt, contains and print; it stays empty until reload runs.
     */
    private final Map<String, Object> mCurrentConfig = new ConcurrentHashMap<>();

    private final Map<String, Object> mDefaultConfigs = new ConcurrentHashMap<>();

    private final Map<String, Object> mGrayReleasedConfigs = new ConcurrentHashMap<>();

    /** 设备相关属性信息 */
    protected String manufacturer;
    protected String board;
    protected String model;
    protected CompatDeviceInfo compatDeviceInfo;

    /**
     * 初始化
     * @param info 兼容信息描述
     */
    CompatItem(CompatInfo info) {
        mInfo = info;
        if (mInfo == null) {
            throw new NullPointerException("Illegal compat with null compat info");
        }

        // These fields are set before any subclass constructor body runs, so a subclass's
        // prepareConfig can rely on them.
        compatDeviceInfo = CompatDeviceInfo.getInstance(GlobalRef.applicationContext);
        manufacturer = compatDeviceInfo.getManufacturer();
        board = compatDeviceInfo.getBoard();
        model = compatDeviceInfo.getModel();

        TAG += info.key;
    }

    /**
     * 返回该兼容项包含的兼容信息块
     */
    public CompatInfo getInfo() {
        return mInfo;
    }

    /**
     * 获取符合key要求的兼容配置信息
     */
    public Object adapt(String key) {
        if (StringUtils.isNotEmpty(key)) {
            return mCurrentConfig.get(key);
        }
        return null;
    }

    public boolean contains(String key) {
        return StringUtils.isNotEmpty(key) && mCurrentConfig.containsKey(key);
    }

    /**
     * 准备兼容配置列表，可能为短暂性的耗时准备工作
     */
    public abstract void prepareConfig();

    public String print() {
        return CollectionUtils.mapToString(mCurrentConfig, "=", "\n");
    }

    /**
     * Clearing first discards entries merged in by load, so load has to be repeated after each
     * reload. With grayEnable, gray values overwrite defaults that share a key.
     */
    public void reload(boolean grayEnable) {
        mCurrentConfig.clear();
        mCurrentConfig.putAll(mDefaultConfigs);
        StringBuilder sb = new StringBuilder("reload ")
                .append(", default has ").append(mCurrentConfig.size()).append(" items");
        if (grayEnable) {
            mCurrentConfig.putAll(mGrayReleasedConfigs);
            sb.append(", extra has ").append(mGrayReleasedConfigs.size()).append(" items.");
        }
        Trace.i(TAG, sb.toString());
    }

    public void load(String key) {
        if (StringUtils.isEmpty(key)) {
            Trace.w(TAG, "load , but key is empty");
            return;
        }
        if (mInfo.parser == null) {
            Trace.w(TAG, "load , but  parser is null ");
            return;
        }
        // The value under key is expected to be a Map. The info's parser checks its entries, and
        // the survivors are merged into the current config at top level, overwriting keys of the
        // same name. Example: a nested map of 5 entries that verifies to 3 logs 3 kept and 2
        // ignored.
        Map<String, Object> target = (Map<String, Object>) mCurrentConfig.get(key);
        if (target == null) {
            Trace.w(TAG, "load [" + key + "], but not found key");
        } else {
            try {
                Map<String, Object> result = mInfo.parser.verify(target);
                if (result != null) {
                    mCurrentConfig.putAll(result);
                    Trace.i(TAG, "load [" + key + "], has " + result.size() + " items , ignore " + (target.size() - result.size()) + " items");
                } else {
                    Trace.w(TAG, "load [" + key + "], ignore all items , total size is :" + target.size());
                }

            } catch (Exception e) {
                Trace.w(TAG, "load [" + key + "], exception  :" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Merges rather than replaces, so repeated calls accumulate and the later value wins for a
     * duplicate key; null or empty input only logs. Changes reach the current config only on the
     * next reload.
     */
    void notifyConfigChange(Map<String, Object> config, boolean grayEnable) {
        if (config == null || config.isEmpty()) {
            Trace.w(TAG, "notifyConfigChange but config is " + config);
        } else {
            Trace.i(TAG, "notifyConfigChange, gray: " + grayEnable + ", config size: " + config.size());
            if (grayEnable) {
                mGrayReleasedConfigs.putAll(config);
            } else {
                mDefaultConfigs.putAll(config);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        return (this == obj) ||
                ((obj instanceof CompatItem) && mInfo.equals(((CompatItem) obj).mInfo));
    }

    @Override
    public int compareTo(Object o) {
        // Delegates ordering to CompatInfo, so CompatManager's sort follows it.
        return getInfo().compareTo(((CompatItem) o).getInfo());
    }

}
