/*
 * Resolves device-specific compatibility settings through one process-wide instance. init() builds
 * that instance once, gives the device's match keys to a shared JSON parser, and registers sources
 * with a CompatManager: an override-all item, an optional local config file, an optional remote
 * server queried with device details, and the built-in SDK defaults. setupCustomConfigServer and
 * setupLocalConfig can add sources later. load() asks the manager to load the audio, video and QoS
 * keys for the session, and the adapt* accessors read values, returning defaults before init or
 * after unInit. Most public methods synchronize on the class.
 */
package com.netease.lava.nertc.compat;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.lava.api.Trace;
import com.netease.lava.base.http.URIUtils;
import com.netease.lava.base.util.CommonUtils;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.impl.LavaRtcEngineImpl;
import com.netease.lava.nertc.compat.core.CompatManager;
import com.netease.lava.nertc.compat.info.BuiltinCompatItem;
import com.netease.lava.nertc.compat.info.CompatInfo;
import com.netease.lava.nertc.compat.info.CompatItemFactory;
import com.netease.lava.nertc.compat.info.OverrideAllCompatItem;
import com.netease.lava.nertc.compat.parser.JsonParser;
import com.netease.lava.nertc.impl.Config;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.webrtc.device.AndroidDeviceInfo;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class Compat {

    private static final String TAG = "Compat";

    /**
     * Priority numbers for the five config sources, passed to each CompatInfo below.
     */
    private static final int PRIORITY_OVERWRITE_ALL = 0;
    private static final int PRIORITY_LOCAL = 1;
    private static final int PRIORITY_REMOTE_CUSTOM = 2;
    private static final int PRIORITY_REMOTE_NRTC = 3;
    private static final int PRIORITY_SDK = 4;

    /**
     * Builds the lookup keys in order: "common", each single field, then combinations joined with
     * "#". For manufacturer Acme, model M1 and board b1, with no UVC id and no CPU name, the eight
     * keys are common, Acme, M1, b1, Acme#M1, Acme#b1, b1#M1 and Acme#b1#M1.
     */
    private static List<String> compatOrderKeys(CompatDeviceInfo deviceInfo) {
        List<String> keys = new LinkedList<>();

        String uvc = deviceInfo.getUvcId();

        keys.add("common");

        keys.add(deviceInfo.getManufacturer());
        keys.add(deviceInfo.getModel());
        keys.add(deviceInfo.getBoard());
        // The UVC id is null unless both vendor and product ids are set, so UVC keys are added
        // only for an attached camera.
        if (!StringUtils.isEmpty(uvc)) {
            keys.add(uvc);
        }

        keys.add(deviceInfo.getManufacturer() + "#" + deviceInfo.getModel());
        keys.add(deviceInfo.getManufacturer() + "#" + deviceInfo.getBoard());
        keys.add(deviceInfo.getBoard() + "#" + deviceInfo.getModel());
        keys.add(
                deviceInfo.getManufacturer()
                        + "#"
                        + deviceInfo.getBoard()
                        + "#"
                        + deviceInfo.getModel());
        if (!StringUtils.isEmpty(uvc)) {
            keys.add(
                    deviceInfo.getManufacturer()
                            + "#"
                            + deviceInfo.getBoard()
                            + "#"
                            + deviceInfo.getModel()
                            + "#"
                            + deviceInfo.getUvcId());
        }
        // The CPU-prefixed key is added only when a CPU name is known.
        if (AndroidDeviceInfo.getDeviceCpuName() != null) {
            keys.add(
                    AndroidDeviceInfo.getDeviceCpuName()
                            + "#"
                            + deviceInfo.getManufacturer()
                            + "#"
                            + deviceInfo.getBoard()
                            + "#"
                            + deviceInfo.getModel());
        }
        return keys;
    }

    /**
     * A single parser is shared by the local and both remote sources, so the keys set in init
     * apply to all of them.
     */
    private static final JsonParser JSON_PARSER = new JsonParser(CompatibleKey.VERIFIER);

    /**
     * The override-all and SDK sources take a null parser; their items supply values themselves.
     */
    private static final CompatInfo OVERRIDE_ALL =
            new CompatInfo("overwrite", PRIORITY_OVERWRITE_ALL, null);
    private static final CompatInfo LOCAL = new CompatInfo("local", PRIORITY_LOCAL, JSON_PARSER);
    private static final CompatInfo REMOTE_CUSTOM =
            new CompatInfo("custom", PRIORITY_REMOTE_CUSTOM, JSON_PARSER);
    private static final CompatInfo REMOTE_NRTC =
            new CompatInfo("official", PRIORITY_REMOTE_NRTC, JSON_PARSER);
    private static final CompatInfo SDK = new CompatInfo("sdk", PRIORITY_SDK, null);

    private final CompatDeviceInfo deviceInfo;
    private final CompatManager manager = new CompatManager();

    private CompatManager getMgr() {
        return manager;
    }

    /**
     * Returns null until init has run and again after unInit.
     */
    public static CompatDeviceInfo getDeviceInfo() {
        return sInstance != null ? sInstance.deviceInfo : null;
    }

    private static final String CONFIG_PATH = "nertc_config";
    private static final String LOCAL_CONFIG_FILENAME = "nertc.cfg";
    private static Compat sInstance = null;

    private Compat(Context context) {
        deviceInfo = CompatDeviceInfo.getInstance(context);
    }

    /**
     * Only the first call builds and registers anything; later calls just log the existing device
     * info until unInit clears the instance.
     */
    public static synchronized void init(
            Context context, String serverUrl, boolean observeNetDown, PluginManager manager) {
        if (sInstance == null) {
            long uptimeMS = SystemClock.elapsedRealtime();
            // Clearing the remembered load arguments makes the next load() run even when its
            // arguments match an earlier call.
            sLoadCompatConfig = null;
            Compat compat = new Compat(context);
            CompatManager mgr = compat.getMgr();
            CompatDeviceInfo deviceInfo = compat.deviceInfo;
            Trace.i(TAG, "Compat device info -> " + deviceInfo.toString());
            sInstance = compat;
            // The match keys are set on the shared parser before any source that uses it is
            // registered.
            JSON_PARSER.setKeys(compatOrderKeys(deviceInfo));
            mgr.registerAdaptor(new OverrideAllCompatItem(OVERRIDE_ALL));

            // A local source is registered only when nertc.cfg already exists in the app-key
            // config directory.
            String localPath = ensureLocalConfigPath(context, GlobalRef.appKey);
            if (!StringUtils.isEmpty(localPath)) {
                Trace.i(TAG, "register file compat from " + localPath);
                mgr.registerAdaptor(CompatItemFactory.fromFile(localPath, LOCAL));
            }

            // The official server URL gets the device query string appended; the custom server in
            // setupCustomConfigServer is used exactly as given.
            if (!StringUtils.isEmpty(serverUrl)) {
                Trace.i(TAG, "register official compat");
                String query = encodeQueryString(deviceInfo);
                String requestURL = serverUrl + "?" + query;

                mgr.registerAdaptor(
                        CompatItemFactory.fromUrl(
                                requestURL,
                                ensureServerConfigCachePath(context, GlobalRef.appKey),
                                Config.getCompatRefreshIntervalMS(),
                                REMOTE_NRTC,
                                deviceInfo.toString(),
                                observeNetDown,
                                manager));
            }

            mgr.registerAdaptor(new BuiltinCompatItem(SDK));

            Trace.i(
                    TAG,
                    "compat initialized used "
                            + (SystemClock.elapsedRealtime() - uptimeMS)
                            + " ms");
        } else {
            Trace.i(
                    TAG,
                    "Compat instance exist device info -> " + sInstance.deviceInfo.toString());
        }
    }

    /**
     * Builds the query sent to the official config server from fixed fields, device details that
     * are present, the app key and any extra native parameters. It starts
     * "business=rtc&withConfig=true&clientType=1&sdkVersion=". It logs a masked copy and returns
     * the URL-encoded form, or null if encoding throws.
     */
    private static String encodeQueryString(CompatDeviceInfo deviceInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("business=").append("rtc");
        sb.append("&withConfig=").append("true");
        sb.append("&clientType=").append("1");
        sb.append("&sdkVersion=").append(NERtc.version().versionName);
        if (StringUtils.isNotEmpty(AndroidDeviceInfo.getDeviceCpuName())) {
            sb.append("&cpu=").append(AndroidDeviceInfo.getDeviceCpuName());
        }
        if (StringUtils.isNotEmpty(deviceInfo.getManufacturer())) {
            sb.append("&manufacturer=").append(deviceInfo.getManufacturer());
        }
        if (StringUtils.isNotEmpty(deviceInfo.getBoard())) {
            sb.append("&board=").append(deviceInfo.getBoard());
        }
        if (StringUtils.isNotEmpty(deviceInfo.getModel())) {
            sb.append("&model=").append(deviceInfo.getModel());
        }
        if (StringUtils.isNotEmpty(deviceInfo.getUvcId())) {
            sb.append("&uvcId=").append(deviceInfo.getUvcId());
        }
        if (StringUtils.isNotEmpty(GlobalRef.appKey)) {
            sb.append("&appKey=").append(GlobalRef.appKey);
        }
        // An osType of 6 adds clientSubType=TV and 256 adds Watch; any other value adds nothing.
        switch (GlobalRef.osType) {
            case 6:
                sb.append("&clientSubType=TV");
                break;
            case 256:
                sb.append("&clientSubType=Watch");
                break;
            default:
                break;
        }

        sb.append("&nrtcg2=1");
        // The native engine may add its own default parameters, which are appended unchanged after
        // an "&".
        String extra = LavaRtcEngineImpl.nativeGetRTCCompatDefaultConfigParams();
        if (!TextUtils.isEmpty(extra)) {
            sb.append("&");
            sb.append(extra);
        }

        // Only the logged copy is masked; the string that is encoded and sent keeps the full key.
        // For the key "abcdef12" the log shows "appKey=abc***f12". Keys shorter than three
        // characters are left as they are.
        String originalStr = sb.toString();
        // mask the app key before logging
        if (GlobalRef.appKey != null && GlobalRef.appKey.length() >= 3) {
            originalStr =
                    originalStr.replace(
                            "appKey=" + GlobalRef.appKey,
                            "appKey="
                                    + GlobalRef.appKey.substring(0,3)
                                    + "***"
                                    + GlobalRef.appKey.substring(GlobalRef.appKey.length()-3));
        }
        Trace.i(TAG, "query server compat request string->" + originalStr);

        String out = null;
        try {
            out = URIUtils.encodeQuery(sb.toString(), "UTF-8");
        } catch (Exception e) {
            Trace.e(TAG, e.getMessage());
        }

        return out;
    }

    /**
     * Holds the arguments of the last load() call so a repeat with identical values can be
     * skipped; equals and hashCode compare all three fields.
     */
    private static class LoadCompatConfig {
        boolean grayReleased;
        int audioScenario;
        boolean liveMode;

        public LoadCompatConfig(boolean grayReleased, int audioScenario, boolean liveMode) {
            this.grayReleased = grayReleased;
            this.audioScenario = audioScenario;
            this.liveMode = liveMode;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            LoadCompatConfig that = (LoadCompatConfig) o;
            return grayReleased == that.grayReleased
                    && audioScenario == that.audioScenario
                    && liveMode == that.liveMode;
        }

        @Override
        public int hashCode() {
            return Objects.hash(grayReleased, audioScenario, liveMode);
        }
    }

    /**
     * Last load() arguments, or null after init or unInit.
     */
    private static LoadCompatConfig sLoadCompatConfig = null;

    public static synchronized void load(
            boolean grayReleased, int audioScenario, boolean liveMode) {
        LoadCompatConfig loadCompatConfig =
                new LoadCompatConfig(grayReleased, audioScenario, liveMode);
        // A call with the same three values as the previous one returns at once without reloading.
        if (loadCompatConfig.equals(sLoadCompatConfig)) {
            return;
        }
        // The arguments are stored even before init, but init resets them, so they do not block
        // the first load after init.
        sLoadCompatConfig = loadCompatConfig;
        if (sInstance == null) {
            return;
        }
        CompatManager mgr = sInstance.getMgr();

        Trace.i(
                TAG,
                "load grayReleased:"
                        + grayReleased
                        + " audioScenario: "
                        + audioScenario
                        + " live: "
                        + liveMode);

        // Reloads the sources for the gray-release flag before loading keys. Audio scenario 2
        // selects the music profile and any other value selects VoIP; live mode picks the live
        // video profiles instead of the RTC ones, and the QoS config is always loaded last.
        mgr.reload(grayReleased);
        mgr.load(getCompatibleKey(audioScenario));
        if (liveMode) {
            mgr.load(CompatibleKey.KEY_VIDEO_HW_PROFILE_LIVE);
            mgr.load(CompatibleKey.KEY_VIDEO_PROFILE_LIVE);
        } else {
            mgr.load(CompatibleKey.KEY_VIDEO_HW_PROFILE_RTC);
            mgr.load(CompatibleKey.KEY_VIDEO_PROFILE_RTC);
        }
        mgr.load(CompatibleKey.KEY_QOS_CONF);
    }

    public static synchronized void setupCustomConfigServer(
            Context context, String custom, boolean observeNetDown, PluginManager manager) {
        Trace.i(TAG, "setupCustomConfigServer: " + custom);
        // Rejects empty values and any value not starting with "http"; every "https" URL already
        // passes the "http" check.
        if (TextUtils.isEmpty(custom)
                || (!custom.startsWith("http") && !custom.startsWith("https"))) {
            return;
        }

        // Before init, and after unInit, the custom server is ignored rather than kept for later.
        if (sInstance != null) {
            CompatDeviceInfo deviceInfo = sInstance.deviceInfo;
            CompatManager compatManager = sInstance.getMgr();
            compatManager.registerAdaptor(
                    CompatItemFactory.fromUrl(
                            custom,
                            ensureServerConfigCachePath(context, GlobalRef.appKey),
                            Config.getCompatRefreshIntervalMS(),
                            REMOTE_CUSTOM,
                            deviceInfo.toString(),
                            observeNetDown,
                            manager));
        }
    }

    /**
     * Registers an extra local file source at the same priority as nertc.cfg; ignored before init.
     */
    public static synchronized void setupLocalConfig(String localConfig) {
        if (TextUtils.isEmpty(localConfig)) {
            return;
        }

        if (sInstance != null) {
            CompatManager mgr = sInstance.getMgr();
            mgr.registerAdaptor(CompatItemFactory.fromFile(localConfig, LOCAL));
        }
    }

    /**
     * Unlike most methods here this one is not synchronized; it only forwards the output device to
     * the override-all item when that item exists.
     */
    public static void setAudioOutputDevice(int defaultAudioOutputDevice) {
        if (sInstance == null) {
            return;
        }
        CompatManager mgr = sInstance.getMgr();
        OverrideAllCompatItem item = mgr.getOverrideAllCompatItem();
        if (item == null) {
            return;
        }
        item.setAudioOutputDevice(defaultAudioOutputDevice);
    }

    /**
     * Collection keys always report false here; they are read through adaptList instead.
     */
    public static synchronized boolean contains(CompatibleKey.Key key) {
        return sInstance != null && !key.collection && sInstance.getMgr().contains(key.key);
    }

    public static synchronized String adaptString(CompatibleKey.Key key, String defVal) {
        return adapt(key, defVal);
    }

    public static synchronized boolean adaptBoolean(CompatibleKey.Key key, boolean defVal) {
        return adapt(key, defVal);
    }

    public static synchronized int adaptInt(CompatibleKey.Key key, int defVal) {
        return adapt(key, defVal);
    }

    public static synchronized long adaptLong(CompatibleKey.Key key, long defVal) {
        return adapt(key, defVal);
    }

    public static synchronized double adaptDouble(CompatibleKey.Key key, double defVal) {
        return adapt(key, defVal);
    }

    public static synchronized float adaptFloat(CompatibleKey.Key key, float defVal) {
        return adapt(key, defVal);
    }

    public static synchronized void unInit() {
        if (sInstance == null) {
            return;
        }
        CompatManager mgr = sInstance.getMgr();
        mgr.unregisterAllAdaptors();
        sInstance = null;
        sLoadCompatConfig = null;
    }

    /**
     * Returns null before init and for collection keys.
     */
    public static synchronized <T> T adapt(CompatibleKey.Key key) {
        return sInstance != null && !key.collection ? sInstance.getMgr().adapt(key.key) : null;
    }

    /**
     * Falls back to the default before init, for collection keys, when no source gives a value, or
     * when the lookup throws.
     */
    public static synchronized <T> T adapt(CompatibleKey.Key key, T defaultValue) {
        try {
            if (sInstance == null || key.collection) {
                return defaultValue;
            }

            T val = sInstance.getMgr().adapt(key.key);
            return val != null ? val : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Unlike adapt, this does not check the collection flag; it returns null only before init.
     */
    public static synchronized <T> List<T> adaptList(CompatibleKey.Key key) {
        return sInstance != null ? sInstance.getMgr().adaptList(key.key) : null;
    }

    /**
     * Reads the audio profile for the scenario from the official remote source only, using the
     * same scenario-to-key rule as load().
     */
    public static synchronized String getScenarioAudioConfig(int scenario) {
        if (sInstance == null) {
            return null;
        }
        return sInstance.manager.getCollectKeyConfig(REMOTE_NRTC, getCompatibleKey(scenario));
    }

    /**
     * Returns the absolute path of nertc.cfg only if it exists as a regular file; otherwise, or
     * when the directory cannot be resolved, it returns null.
     */
    private static String ensureLocalConfigPath(Context context, String appKey) {
        String configPath =
                FileUtil.ensureDirectoryByAppKey(CONFIG_PATH, context, appKey, false);
        if (configPath == null) {
            return null;
        }

        File local = new File(configPath, LOCAL_CONFIG_FILENAME);
        Trace.w(TAG, "local config file path is : " + local.getAbsolutePath());
        if (local.exists() && local.isFile()) {
            return local.getAbsolutePath();
        }

        return null;
    }

    /**
     * Prefers the app's external files directory, falls back to the internal cache directory when
     * external storage is unavailable, and adds a subdirectory named from the app key when one can
     * be derived.
     */
    private static String ensureServerConfigCachePath(Context context, String appKey) {
        File baseDir = context.getExternalFilesDir(CONFIG_PATH);
        if (baseDir == null) {
            baseDir = context.getCacheDir();
        }
        appKey = CommonUtils.getAppKeyFileName(appKey);
        File subDir = appKey != null ? new File(baseDir, appKey) : baseDir;

        if (!subDir.exists()) {
            subDir.mkdirs();
        }
        return subDir.getAbsolutePath();
    }

    /**
     * Scenario 2 maps to the music audio profile and every other scenario to VoIP.
     */
    private static CompatibleKey.Key getCompatibleKey(int audioScenario) {
        if (audioScenario == 2) {
            return CompatibleKey.KEY_AUDIO_PROFILE_MUSIC;
        }
        return CompatibleKey.KEY_AUDIO_PROFILE_VOIP;
    }
}
