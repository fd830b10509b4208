/*
 * Collects device compatibility configuration from several sources and answers typed lookups by
 * key. init builds a single CompatManager and registers sources tagged with priority constants: an
 * override-all item, an optional local file, an optional official remote URL carrying device
 * parameters, and the built-in SDK defaults. setupCustomConfigServer and setupLocalConfig can add
 * more sources later. The JSON parser shared by the local and remote sources is given the keys
 * this device answers to. load tells the manager which audio, video and QoS keys to load, and the
 * adapt methods then read values. Before init and after unInit, lookups return false, null or the
 * caller's default.
 */
package com.netease.lava.nertc.compat;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.impl.LavaRtcEngineImpl;
import com.netease.lava.nertc.base.http.URIUtils;
import com.netease.lava.nertc.compat.core.CompatManager;
import com.netease.lava.nertc.compat.info.BuiltinCompatItem;
import com.netease.lava.nertc.compat.info.CompatInfo;
import com.netease.lava.nertc.compat.info.CompatItemFactory;
import com.netease.lava.nertc.compat.info.OverrideAllCompatItem;
import com.netease.lava.nertc.compat.parser.JsonParser;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.sdk.NERtc;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class Compat {
    private static final String TAG = "Compat";

    /**
     * Priority tags for the sources, from 0 for the override-all item to 4 for the built-in SDK
     * defaults; they reach the manager through the CompatInfo objects below.
     */
    private static final int PRIORITY_OVERWRITE_ALL = 0;
    private static final int PRIORITY_LOCAL = 1;
    private static final int PRIORITY_REMOTE_CUSTOM = 2;
    private static final int PRIORITY_REMOTE_NRTC = 3;
    private static final int PRIORITY_SDK = 4;

    /**
     * Lists the config section names that apply to this device, from "common" through single
     * fields to "#"-joined combinations. For example, manufacturer M, board B, model X and no UVC
     * id give common, M, X, B, M#X, M#B, B#X and M#B#X. The two UVC entries are added only when a
     * USB camera id exists.
     */
    private static List<String> recognizedKeys(CompatDeviceInfo info) {
        List<String> set = new LinkedList<>();
        String uvcId = info.getUvcId();

        set.add("common");
        set.add(info.getManufacturer());
        set.add(info.getModel());
        set.add(info.getBoard());
        if (!StringUtils.isEmpty(uvcId)) set.add(uvcId);

        set.add(info.getManufacturer() + "#" + info.getModel());
        set.add(info.getManufacturer() + "#" + info.getBoard());
        set.add(info.getBoard() + "#" + info.getModel());
        set.add(info.getManufacturer() + "#" + info.getBoard() + "#" + info.getModel());
        if (!StringUtils.isEmpty(uvcId)) {
            set.add(info.getManufacturer() + "#" + info.getBoard() + "#" + info.getModel() + "#" + info.getUvcId());
        }

        return set;
    }

    private static final JsonParser JSON_PARSER;
    private static final CompatInfo OVERRIDE_ALL;
    private static final CompatInfo LOCAL;
    private static final CompatInfo REMOTE_CUSTOM;
    private static final CompatInfo REMOTE_NRTC;
    private static final CompatInfo SDK;

    static {
        JSON_PARSER = new JsonParser(CompatibleKey.VERIFIER);
        OVERRIDE_ALL = new CompatInfo("overwrite", PRIORITY_OVERWRITE_ALL, null);
        LOCAL = new CompatInfo("local", PRIORITY_LOCAL, JSON_PARSER);
        REMOTE_CUSTOM = new CompatInfo("custom", PRIORITY_REMOTE_CUSTOM, JSON_PARSER);
        REMOTE_NRTC = new CompatInfo("official", PRIORITY_REMOTE_NRTC, JSON_PARSER);
        SDK = new CompatInfo("sdk", PRIORITY_SDK, null);
    }

    private static final String CONFIG_PATH = "nertc_config";
    private static final String LOCAL_CONFIG_FILENAME = "nertc.cfg";
    private final CompatManager manager;
    /**
     * Set by init and cleared by unInit; while it is null, every lookup falls back.
     */
    private static Compat sInstance = null;

    private Compat() {
        this.manager = new CompatManager();
    }

    private CompatManager getMgr() {
        return manager;
    }

    /**
     * Builds the instance only once; later calls just log the device info, so a new remoteUrl or
     * flag is ignored until unInit. Sources are registered in the order override-all, local file,
     * official remote, built-in. The remote source gets the app key's config directory and a
     * period of 6*60*60*1000 = 21,600,000 ms.
     */
    public static synchronized void init(Context context, String remoteUrl, boolean aSyncCompatServer) {
        Trace.i(Compat.TAG, "Compat init: " + remoteUrl);
        CompatDeviceInfo deviceInfo = CompatDeviceInfo.getInstance(context);
        if (sInstance == null) {
            long start = SystemClock.elapsedRealtime();
            sInstance = new Compat();
            CompatManager manager = sInstance.getMgr();

            Trace.i(Compat.TAG, "Compat device info -> " + deviceInfo.toString());
            Trace.i(Compat.TAG, "Origin device info -> " + deviceInfo.getCompatDeviceId(false));

            // Set before any source is registered, so the shared parser already holds this
            // device's keys.
            Compat.JSON_PARSER.setKeys(recognizedKeys(deviceInfo));

            manager.registerAdaptor(new OverrideAllCompatItem(Compat.OVERRIDE_ALL));

            // The local source is registered only if nertc.cfg already exists in the app key's
            // config directory.
            String localConfig = ensureLocalConfigPath(context, GlobalRef.appKey);
            if (!StringUtils.isEmpty(localConfig)) {
                Trace.i(Compat.TAG, "register file compat from " + localConfig);
                manager.registerAdaptor(CompatItemFactory.fromFile(localConfig, Compat.LOCAL));
            }

            if (!StringUtils.isEmpty(remoteUrl)) {
                Trace.i(Compat.TAG, "register official compat");
                String params = encodeQueryString(deviceInfo);
                manager.registerAdaptor(
                        CompatItemFactory.fromUrl(
                                remoteUrl + "?" + params,
                                ensureServerConfigCachePath(context, GlobalRef.appKey),
                                6 * 60 * 60 * 1000L,
                                Compat.REMOTE_NRTC,
                                deviceInfo.toString(),
                                aSyncCompatServer
                        )
                );
            }

            Trace.i(Compat.TAG, "register builtin compat");
            manager.registerAdaptor(new BuiltinCompatItem(Compat.SDK));

            Trace.i(Compat.TAG, "compat initialized used " + (SystemClock.elapsedRealtime() - start) + " ms");
        } else {
            Trace.i(Compat.TAG, "Compat instance exist device info -> " + deviceInfo.toString());
        }
    }

    /**
     * Builds the query for the official config server from the client type, the SDK version, the
     * non-empty device fields, the app key, an OS sub type, a fixed flag and native default
     * parameters. Returns null if encoding throws.
     */
    private static String encodeQueryString(CompatDeviceInfo mDeviceInfo) {
        //拼接参数
        StringBuilder builder = new StringBuilder();
        builder.append("clientType=").append("1");
        builder.append("&sdkVersion=").append(NERtc.version().versionName);
        if (StringUtils.isNotEmpty(mDeviceInfo.getManufacturer())) {
            builder.append("&manufacturer=").append(mDeviceInfo.getManufacturer());
        }
        if (StringUtils.isNotEmpty(mDeviceInfo.getBoard())) {
            builder.append("&board=").append(mDeviceInfo.getBoard());
        }
        if (StringUtils.isNotEmpty(mDeviceInfo.getModel())) {
            builder.append("&model=").append(mDeviceInfo.getModel());
        }
        if (StringUtils.isNotEmpty(mDeviceInfo.getUvcId())) {
            builder.append("&uvcId=").append(mDeviceInfo.getUvcId());
        }
        if (StringUtils.isNotEmpty(GlobalRef.appKey)) {
            builder.append("&appKey=").append(GlobalRef.appKey);
        }
        // Only osType 0x06 (TV) and 0x100 (Watch) add a sub type; other values add nothing.
        switch (GlobalRef.osType){
            case 0x06:
                builder.append("&clientSubType=TV");
                break;
            case 0x100:
                builder.append("&clientSubType=Watch");
                break;
        }
        builder.append("&nrtcg2=1");

        String rtcCompatDefaultConfigParams = LavaRtcEngineImpl.nativeGetRTCCompatDefaultConfigParams();
        if(!TextUtils.isEmpty(rtcCompatDefaultConfigParams)) {
            builder.append("&");
            builder.append(rtcCompatDefaultConfigParams);
        }
        String source = builder.toString();
        // Only the logged copy is masked, to the first and last three characters, e.g. "abcdefgh"
        // shows as "abc***fgh"; the encoded request below is built from the unmasked builder.
        if (!StringUtils.isEmpty(GlobalRef.appKey)) {
            String maskedKey = GlobalRef.appKey.length() >= 3
                    ? GlobalRef.appKey.substring(0, 3) + "***" +
                        GlobalRef.appKey.substring(GlobalRef.appKey.length() - 3)
                    : "***";
            source = source.replace("appKey=" + GlobalRef.appKey, "appKey=" + maskedKey);
        }
        Trace.i(Compat.TAG, "query server compat request string->" + source);

        String encodeStr = null;
        try {
            encodeStr = URIUtils.encodeQuery(builder.toString(), "UTF-8");
        } catch (Exception e) {
            Trace.e(Compat.TAG, e.getMessage());
        }
        return encodeStr;
    }

    /**
     * Does nothing before init. Reloads the sources with the gray flag, then loads the audio
     * profile for the scenario, the live or RTC video and hardware video profiles, and the QoS
     * config.
     */
    public static synchronized void load(boolean gray, int scenario, boolean isLive) {
        if (sInstance != null) {
            CompatManager manager = sInstance.getMgr();
            Trace.i(Compat.TAG, "load grayReleased:" + gray + " audioScenario: " + scenario + " live: " + isLive);
            manager.reload(gray);
            CompatibleKey.Key compatKey = getCompatibleKey(scenario);
            manager.load(compatKey);
            if (isLive) {
                manager.load(CompatibleKey.KEY_VIDEO_HW_PROFILE_LIVE);
                manager.load(CompatibleKey.KEY_VIDEO_PROFILE_LIVE);
            } else {
                manager.load(CompatibleKey.KEY_VIDEO_HW_PROFILE_RTC);
                manager.load(CompatibleKey.KEY_VIDEO_PROFILE_RTC);
            }
            manager.load(CompatibleKey.KEY_QOS_CONF);
        }
    }

    /**
     * Ignored unless url starts with "http" and init has already run; the custom source gets the
     * same cache directory and period as the official one.
     */
    public static synchronized void setupCustomConfigServer(Context context, String url, boolean aSyncCompatServer) {
        Trace.i(Compat.TAG, "setupCustomConfigServer: " + url);

        if (TextUtils.isEmpty(url) || (
                !url.startsWith("http") && !url.startsWith("https"))) {
            return;
        }

        if (sInstance != null) {
            CompatDeviceInfo deviceInfo = CompatDeviceInfo.getInstance(context);
            CompatManager manager = sInstance.getMgr();
            manager.registerAdaptor(CompatItemFactory.fromUrl(
                    url,
                    ensureServerConfigCachePath(context, GlobalRef.appKey),
                    6 * 60 * 60 * 1000L,
                    Compat.REMOTE_CUSTOM,
                    deviceInfo.toString(),
                    aSyncCompatServer
            ));
        }
    }

    /**
     * Adds another local file source; an empty path, or no instance yet, is ignored.
     */
    public static synchronized void setupLocalConfig(String fullConfigFile) {
        if (TextUtils.isEmpty(fullConfigFile)) return;
        if (sInstance != null) {
            CompatManager manager = sInstance.getMgr();
            manager.registerAdaptor(CompatItemFactory.fromFile(fullConfigFile, Compat.LOCAL));
        }
    }

    /**
     * Passes the device to the override-all item; does nothing before init or when the manager has
     * no such item.
     */
    public static void setAudioOutputDevice(int device) {
        if (sInstance == null) return;
        CompatManager manager = sInstance.getMgr();
        OverrideAllCompatItem allItem = manager.getOverrideAllCompatItem();
        if (allItem == null) return;
        allItem.setAudioOutputDevice(device);
    }

    /**
     * Collection keys always report false, as they do in adapt.
     */
    public synchronized static boolean contains(CompatibleKey.Key key) {
        return sInstance != null && !key.collection && sInstance.getMgr().contains(key.key);
    }

    public synchronized static String adaptString(CompatibleKey.Key key, String def) {
        return adapt(key, def);
    }

    public synchronized static boolean adaptBoolean(CompatibleKey.Key key, boolean def) {
        return adapt(key, def);
    }

    public synchronized static int adaptInt(CompatibleKey.Key key, int def) {
        return adapt(key, def);
    }

    public synchronized static long adaptLong(CompatibleKey.Key key, long def) {
        return adapt(key, def);
    }

    public synchronized static double adaptDouble(CompatibleKey.Key key, double def) {
        return adapt(key, def);
    }

    public synchronized static float adaptFloat(CompatibleKey.Key key, float def) {
        return adapt(key, def);
    }


    /**
     * Unregisters every source and drops the instance, so a later init rebuilds everything,
     * including the parser keys.
     */
    public synchronized static void unInit() {
        if (sInstance != null) {
            CompatManager manager = sInstance.getMgr();
            manager.unregisterAllAdaptors();
            sInstance = null;
        }
    }


    /**
     * Returns null for collection keys or before init; otherwise returns whatever the manager
     * holds, which may itself be null.
     */
    public synchronized static <T> T adapt(CompatibleKey.Key key) {
        if (sInstance == null || key.collection) return null;
        return sInstance.getMgr().adapt(key.key);
    }


    /**
     * Falls back to def when there is no instance, the key is a collection, the manager returns
     * null or its lookup throws.
     */
    public synchronized static <T> T adapt(CompatibleKey.Key key, T def) {
        try {
            if (sInstance == null || key.collection) return def;
            T ret = sInstance.getMgr().adapt(key.key);
            return ret != null ? ret : def;
        }catch(Exception e) {
            return def;
        }
    }

    /**
     * Unlike adapt, this method does not check key.collection; it returns null only before init.
     */
    public synchronized static <T> List<T> adaptList(CompatibleKey.Key key) {
        return sInstance != null ? sInstance.getMgr().adaptList(key.key) : null;
    }


    /**
     * Reads the scenario's audio profile as held by the official remote source only, using the
     * same scenario mapping as load.
     */
    public synchronized static String getScenarioAudioConfig(int scenario) {
        if (sInstance == null) return null;
        CompatibleKey.Key scenarioKey = getCompatibleKey(scenario);
        return sInstance.manager.getCollectKeyConfig(REMOTE_NRTC, scenarioKey);
    }

    /**
     * Returns the absolute path of nertc.cfg only if it exists as a regular file. Returns null
     * when the directory can't be ensured or the file is absent; the path is logged once the
     * directory exists.
     */
    private static String ensureLocalConfigPath(Context context, String appKey) {
        String nrtcConfigPath = FileUtil.ensureDirectoryByAppKey(CONFIG_PATH, context, appKey, false);
        if (nrtcConfigPath == null) {
            return null;
        }
        final File localConfig = new File(nrtcConfigPath, LOCAL_CONFIG_FILENAME);
        Trace.w(Compat.TAG, "local config file path is : " + localConfig.getAbsolutePath());
        if (localConfig.exists() && localConfig.isFile()) {
            return localConfig.getAbsolutePath();
        }
        return null;
    }


    /**
     * The remote cache shares the directory that holds nertc.cfg, and the result may be null, as
     * checked in ensureLocalConfigPath.
     */
    private static String ensureServerConfigCachePath(Context context, String appKey) {
        return FileUtil.ensureDirectoryByAppKey(CONFIG_PATH, context, appKey, false);
    }

    // scenario 2 selects the music audio profile, anything else the voip one
    private static CompatibleKey.Key getCompatibleKey(int scenario) {
        return scenario == 2 ?
                CompatibleKey.KEY_AUDIO_PROFILE_MUSIC : CompatibleKey.KEY_AUDIO_PROFILE_VOIP;
    }
}
