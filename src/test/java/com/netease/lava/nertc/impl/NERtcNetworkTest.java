/*
 * Tests network-facing engine behaviour. It covers the last-mile probe and how it blocks joining
 * until stopped, the probe's bitrate check, and custom packet encryption between channels in one
 * room. It also checks the connection type as Robolectric's shadow ConnectivityManager switches
 * the active network. Each test gets a started engine from the recorder in setUp, with events
 * listening to the main callback, and releases it in tearDown.
 */
package com.netease.lava.nertc.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.netease.lava.nertc.Recorder;
import com.netease.lava.nertc.sdk.LastmileProbeConfig;
import com.netease.lava.nertc.sdk.NERtcConstants;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.nertc.sdk.encryption.NERtcEncryptionConfig;
import com.netease.lava.nertc.sdk.encryption.NERtcPacket;
import com.netease.lava.nertc.sdk.encryption.NERtcPacketObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.ByteBuffer;

/** Network. */
@RunWith(RobolectricTestRunner.class)
public class NERtcNetworkTest {
    private final Recorder events = new Recorder();
    private NERtcEx rtc;

    @Before
    public void setUp() throws Exception {
        rtc = events.start();
    }

    @After
    public void tearDown() {
        rtc.release();
    }

    @Test
    public void lastmileProbeReportsAndHoldsOffJoiningUntilStopped() {
        LastmileProbeConfig config = new LastmileProbeConfig();
        config.expectedUplinkBitrate = 500000;
        // With only the uplink probed, the result below reports the requested 500000 as available
        // bandwidth and a null downlink report.
        config.probeDownlink = false;
        assertEquals(0, rtc.startLastmileProbeTest(config));
        assertEquals("[onLastmileQuality[1]]", events.named("onLastmileQuality").toString());
        assertEquals("[onLastmileProbeResult[LastmileProbeResult{state=1, rtt=0, uplinkReport="
                + "{packetLossRate=0, jitter=0, availableBandwidth=500000}, downlinkReport=null}]]",
                events.named("onLastmileProbeResult").toString());
        // While a probe runs, a second probe and a join both return 30005. Stopping the probe lets
        // the join through, and once joined a new probe is refused again.
        assertEquals(30005, rtc.startLastmileProbeTest(config));
        assertEquals(30005, rtc.joinChannel(null, "room", 7));

        assertEquals(0, rtc.stopLastmileProbeTest());
        assertEquals(0, rtc.joinChannel(null, "room", 7));
        assertEquals(30005, rtc.startLastmileProbeTest(config));
    }

    @Test
    public void probeConfigMustAskForABitrateInRange() {
        LastmileProbeConfig config = new LastmileProbeConfig();
        // A downlink bitrate of 99999 is refused with 30003 before any probe starts.
        config.expectedDownlinkBitrate = 99999;
        assertEquals(30003, rtc.startLastmileProbeTest(config));
    }

    /** Flips every byte of a video packet both ways, as a custom cipher would. */
    static class Flip implements NERtcPacketObserver {
        /**
         * Counts every video packet passed through flip, sent and received together. Audio packets
         * go through untouched and are not counted.
         */
        int videoPackets;

        /**
         * Inverts each of the first getSize bytes in place. Running it on send and again on
         * receive restores the original bytes, so only a peer using the same observer gets
         * readable video.
         */
        private boolean flip(NERtcPacket packet) {
            ByteBuffer data = packet.getData();
            for (int i = 0; i < packet.getSize(); i++) {
                data.put(i, (byte) ~data.get(i));
            }
            videoPackets++;
            return true;
        }

        @Override public boolean onSendAudioPacket(NERtcPacket packet) { return true; }
        @Override public boolean onSendVideoPacket(NERtcPacket packet) { return flip(packet); }
        @Override public boolean onReceiveAudioPacket(NERtcPacket packet) { return true; }
        @Override public boolean onReceiveVideoPacket(NERtcPacket packet) { return flip(packet); }
    }

    @Test
    public void customEncryptionCarriesSeiOnlyToUsersWithTheSameCipher() {
        Flip flip = new Flip();
        NERtcEncryptionConfig config = new NERtcEncryptionConfig();
        config.mode = NERtcEncryptionConfig.EncryptionMode.EncryptionModeCustom;
        config.observer = flip;
        Recorder same = new Recorder();
        Recorder plain = new Recorder();
        // Both extra channels join the same room as the main engine. Only withCipher gets the same
        // custom config; without stays plain.
        NERtcChannel withCipher = rtc.createChannel("room");
        withCipher.setChannelCallback(same.as(NERtcChannelCallback.class));
        NERtcChannel without = rtc.createChannel("room");
        without.setChannelCallback(plain.as(NERtcChannelCallback.class));
        assertEquals(0, rtc.enableEncryption(true, config));
        assertEquals(0, withCipher.enableEncryption(true, config));

        // Encryption is set on both sides before anyone joins. Uids 7, 8 and 9 go to the main
        // engine, withCipher and without.
        rtc.joinChannel(null, "room", 7);
        withCipher.joinChannel(null, 8);
        without.joinChannel(null, 9);
        assertEquals(0, rtc.sendSEIMsg("hello"));
        assertEquals("[onRecvSEIMsg[7, hello]]", same.named("onRecvSEIMsg").toString());
        assertEquals("[]", plain.named("onRecvSEIMsg").toString());
        // flip runs on both send and receive, and the shared count here is 2. The plain channel's
        // callback hears no SEI at all.
        assertEquals(2, flip.videoPackets);
    }

    /** Makes this network the active one; Robolectric tells the default-network callbacks. */
    private static void switchTo(ConnectivityManager cm, int type, int subtype) {
        // Builds a connected NetworkInfo of the given type and subtype and makes it the active
        // one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        // Idling the main looper delivers the queued network callbacks before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Turns on callback delivery in the shadow so the switches below reach registered
        // default-network callbacks.
        shadowOf(cm).setNetworkCallbacksEnabled(true);
        switchTo(cm, ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(NERtcConstants.ConnectionType.CONNECTION_WIFI, rtc.getNetworkType());
        switchTo(cm, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // The Wi-Fi switch reports type 2 and the LTE mobile switch reports 5, each once.
        assertEquals("[onConnectionTypeChanged[2], onConnectionTypeChanged[5]]",
                events.named("onConnectionTypeChanged").toString());
        // No looper idle follows this, yet getNetworkType already reports CONNECTION_NONE.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(NERtcConstants.ConnectionType.CONNECTION_NONE, rtc.getNetworkType());
        // After release the type reads CONNECTION_UNKNOWN. tearDown then calls release a second
        // time.
        rtc.release();
        assertEquals(NERtcConstants.ConnectionType.CONNECTION_UNKNOWN, rtc.getNetworkType());
    }
}
