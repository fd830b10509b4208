/*
 * Checks engine diagnostics: the call-state listener is registered only once READ_PHONE_STATE is
 * granted, an exception thrown by a custom packet observer lands in a crash log, video dump writes
 * captured frames into the log folder and stops when turned off, and custom events reach the
 * report manager. The engine comes straight from NERtc.getInstance and each test calls init
 * itself, so a test can init, release and init again under different permissions. tearDown
 * releases whatever the test left initialised.
 */
package com.netease.lava.nertc.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import com.netease.lava.base.util.SystemUtils;
import com.netease.lava.nertc.Recorder;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcConstants.NERtcVideoDumpType;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.encryption.NERtcEncryptionConfig;
import com.netease.lava.nertc.sdk.encryption.NERtcPacket;
import com.netease.lava.nertc.sdk.encryption.NERtcPacketObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.yunxin.report.sdk.ReportManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Diagnostics. */
@RunWith(RobolectricTestRunner.class)
public class NERtcDiagnosticsTest {
    private final Recorder events = new Recorder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken when the test object is built; the release in tearDown is what lets the next test init
     * it anew.
     */
    private final NERtcEx rtc = (NERtcEx) NERtc.getInstance();

    @After
    public void tearDown() {
        rtc.release();
    }

    @Test
    public void theEngineWatchesTheCallStateOnlyWithPermission() throws Exception {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        rtc.init(app, "key", events.as(NERtcCallbackEx.class), null);
        // Without READ_PHONE_STATE the engine registers no listener on the TelephonyManager.
        assertNull(shadowOf(telephony).getListener());
        // Released before granting the permission so the second init starts from scratch and
        // registers again.
        rtc.release();

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        rtc.init(app, "key", events.as(NERtcCallbackEx.class), null);
        // The registered listener is identified only by its simple class name.
        assertEquals("DeviceStateObserver", shadowOf(telephony).getListener().getClass().getSimpleName());
    }

    @Test
    public void anExceptionThrownIntoTheEngineIsWrittenToACrashLog() throws Exception {
        NERtcEncryptionConfig config = new NERtcEncryptionConfig();
        config.mode = NERtcEncryptionConfig.EncryptionMode.EncryptionModeCustom;
        config.observer = new NERtcPacketObserver() {
            @Override public boolean onSendAudioPacket(NERtcPacket packet) { return true; }
            // Only sent video packets throw; audio and received packets pass, so the exception
            // comes from the send path alone.
            @Override public boolean onSendVideoPacket(NERtcPacket packet) { throw new IllegalStateException("cipher broke"); }
            @Override public boolean onReceiveAudioPacket(NERtcPacket packet) { return true; }
            @Override public boolean onReceiveVideoPacket(NERtcPacket packet) { return true; }
        };
        rtc.init(app, "key", events.as(NERtcCallbackEx.class), null);
        rtc.enableEncryption(true, config);
        rtc.joinChannel(null, "room", 7);
        NERtcChannel other = rtc.createChannel("room");
        // A second member joins the same room before sendSEIMsg runs, so the main channel is not
        // alone in the room.
        other.joinChannel(null, 8);

        // sendSEIMsg still returns 0, so the exception from the observer does not reach the
        // caller; instead exactly one crash_ file must appear holding its message.
        assertEquals(0, rtc.sendSEIMsg("hello"));
        File[] logs = new File(SystemUtils.defaultLogDir(app)).listFiles((dir, name) -> name.startsWith("crash_"));
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("cipher broke"));
    }

    /**
     * Pushes a 4x2 I420 frame, 8 Y bytes plus 2 U and 2 V, 12 bytes in all, and fails the test if
     * the engine refuses it.
     */
    private void push(byte[] i420) {
        assertTrue(rtc.pushExternalVideoFrame(NERtcExternalMediaTest.frame(NERtcVideoFrame.Format.I420, 4, 2, i420)));
    }

    @Test
    public void videoDumpWritesTheFramesToTheLogFolderAndCustomEventsAreReported() throws Exception {
        // The bytes 0 to 23 are all distinct, so the two 12-byte halves pushed in order
        // concatenate to exactly this array.
        byte[] frames = new byte[24];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = (byte) i;
        }
        rtc.init(app, "key", events.as(NERtcCallbackEx.class), null);
        rtc.setExternalVideoSource(true);
        assertEquals(0, rtc.setVideoDump(NERtcVideoDumpType.kNERtcVideoDumpTypeCapture));
        push(Arrays.copyOfRange(frames, 0, 12));
        push(Arrays.copyOfRange(frames, 12, 24));
        // Dumping is turned off before the third push, so that frame must not reach the file,
        // which therefore holds 24 bytes, not 36.
        assertEquals(0, rtc.setVideoDump(NERtcVideoDumpType.kNERtcVideoDumpTypeNone));
        push(Arrays.copyOfRange(frames, 0, 12));
        // The capture dump goes to video_dump_1.yuv in the default log dir, with frames appended
        // in push order.
        assertArrayEquals(frames, Files.readAllBytes(new File(SystemUtils.defaultLogDir(app), "video_dump_1.yuv").toPath()));

        // A null third argument is accepted, and the kept event is matched as JSON text by its
        // name field.
        assertEquals(0, rtc.reportCustomEvent("try-event", "action", null));
        String kept = ReportManager.getInstance("lite").getKeptEvents().toString();
        assertTrue(kept, kept.contains("\"name\":\"try-event\""));
    }
}
