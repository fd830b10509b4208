package com.netease.lava.nertc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import com.netease.lava.base.util.SystemUtils;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.Recorder;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.encryption.NERtcEncryptionConfig;
import com.netease.lava.nertc.sdk.encryption.NERtcPacket;
import com.netease.lava.nertc.sdk.encryption.NERtcPacketObserver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/** Job 18: diagnostics. */
@RunWith(RobolectricTestRunner.class)
public class NERtcDiagnosticsTest {
    private final Recorder events = new Recorder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NERtcEx rtc = (NERtcEx) NERtc.getInstance();

    @After
    public void tearDown() {
        rtc.release();
    }

    @Test
    public void theEngineWatchesTheCallStateOnlyWithPermission() throws Exception {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        rtc.init(app, "key", events.as(NERtcCallbackEx.class), null);
        assertNull(shadowOf(telephony).getListener());
        rtc.release();

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        rtc.init(app, "key", events.as(NERtcCallbackEx.class), null);
        assertEquals("DeviceStateObserver", shadowOf(telephony).getListener().getClass().getSimpleName());
    }

    @Test
    public void anExceptionThrownIntoTheEngineIsWrittenToACrashLog() throws Exception {
        NERtcEncryptionConfig config = new NERtcEncryptionConfig();
        config.mode = NERtcEncryptionConfig.EncryptionMode.EncryptionModeCustom;
        config.observer = new NERtcPacketObserver() {
            @Override public boolean onSendAudioPacket(NERtcPacket packet) { return true; }
            @Override public boolean onSendVideoPacket(NERtcPacket packet) { throw new IllegalStateException("cipher broke"); }
            @Override public boolean onReceiveAudioPacket(NERtcPacket packet) { return true; }
            @Override public boolean onReceiveVideoPacket(NERtcPacket packet) { return true; }
        };
        rtc.init(app, "key", events.as(NERtcCallbackEx.class), null);
        rtc.enableEncryption(true, config);
        rtc.joinChannel(null, "room", 7);
        NERtcChannel other = rtc.createChannel("room");
        other.joinChannel(null, 8);

        assertEquals(0, rtc.sendSEIMsg("hello"));
        File[] logs = new File(SystemUtils.defaultLogDir(app)).listFiles((dir, name) -> name.startsWith("crash_"));
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("cipher broke"));
    }

    @Test
    public void aLocalCompatFileOverridesTheBuiltinConfig() throws Exception {
        assertEquals("none", Compat.adaptString(CompatibleKey.KEY_VIDEO_CAMERA_FPS, "none"));
        File config = new File(app.getFilesDir(), "compat.json");
        Files.write(config.toPath(), "{\"default\":{\"common\":{\"video_camera_fps\":\"1280x720:15\"}}}"
                .getBytes(StandardCharsets.UTF_8));
        Compat.init(app, null, false);
        try {
            Compat.setupLocalConfig(config.getPath());
            Compat.load(false, 0, false);
            assertEquals("1280x720:15", Compat.adaptString(CompatibleKey.KEY_VIDEO_CAMERA_FPS, "none"));
        } finally {
            Compat.unInit();
        }
    }

    @Test
    public void apiEventsRaisedBeforeInstallAreReportedOnceInACall() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pkg", app.getPackageName());
        PluginManager.reportApiEvent("startForeground", 0, params);
        PluginManager.install(app, "key", SystemUtils.defaultLogDir(app), null);
        try {
            PluginManager.refreshEvent();
            assertTrue(ShadowLog.getLogsForTag("ReportManager").toString().indexOf("startForeground") < 0);
            PluginManager.configReportInfo("session", 10001, 7);
            PluginManager.refreshEvent();
            String reported = ShadowLog.getLogsForTag("ReportManager").toString();
            assertTrue(reported, reported.contains("\"event\":\"apiEvent\"") && reported.contains("startForeground")
                    && reported.contains("\"cid\":10001"));
        } finally {
            PluginManager.unInstall();
        }
    }
}
