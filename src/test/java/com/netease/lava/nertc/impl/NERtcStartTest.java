/*
 * Checks the life cycle of the engine singleton. Calls made before init or after release give
 * 30005. Init with a Recorder proxy as the callback makes join work and report onJoinChannel, and
 * parameters set before init take effect once init runs. tearDown releases the singleton after
 * every test, so the next test starts uninitialised, and the first test's opening join relies on
 * that.
 */
package com.netease.lava.nertc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.netease.lava.nertc.Recorder;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.NERtcParameters;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Engine start and stop. */
@RunWith(RobolectricTestRunner.class)
public class NERtcStartTest {
    private final Recorder events = new Recorder();

    @After
    public void tearDown() {
        NERtc.getInstance().release();
    }

    @Test
    public void initJoinsOnlyAfterStartAndReleaseStopsAgain() throws Exception {
        NERtc rtc = NERtc.getInstance();
        assertEquals("5.9.23", NERtc.version().versionName);
        assertEquals(30005, rtc.joinChannel(null, "room", 1));
        rtc.init(RuntimeEnvironment.getApplication(), "key", events.as(NERtcCallback.class), new NERtcOption());
        assertEquals(0, rtc.joinChannel(null, "room", 1));
        assertEquals(1, events.named("onJoinChannel").size());
        // release puts the shared instance back in its uninitialised state, so leaveChannel fails
        // like a call made before init, and the second release in tearDown follows it.
        rtc.release();
        assertEquals(30005, rtc.leaveChannel());
    }

    @Test
    public void parametersSetBeforeInitAreReplayedOnInit() throws Exception {
        NERtc rtc = NERtc.getInstance();
        NERtcParameters parameters = new NERtcParameters();
        parameters.setBoolean(NERtcParameters.KEY_AUTO_SUBSCRIBE_AUDIO, false);
        rtc.setParameters(parameters);
        // This init takes a null option. The value stored by setParameters before init can be read
        // back afterwards, as text, under the key sdk.auto.subscribe.audio.
        rtc.init(RuntimeEnvironment.getApplication(), "key", events.as(NERtcCallback.class), null);
        assertEquals("false", rtc.getParameter("sdk.auto.subscribe.audio", null));

        parameters = new NERtcParameters();
        parameters.setBoolean(NERtcParameters.KEY_AUTO_SUBSCRIBE_AUDIO, true);
        // After init, a new setParameters call replaces the value at once.
        rtc.setParameters(parameters);
        assertEquals("true", rtc.getParameter("sdk.auto.subscribe.audio", null));
    }

    @Test
    public void checkPermissionListsWhatIsNotGranted() {
        // Robolectric grants no runtime permissions by default, so the recording permission is
        // listed as missing.
        List<String> missing = NERtc.checkPermission(RuntimeEnvironment.getApplication());
        assertTrue(missing.contains(Manifest.permission.RECORD_AUDIO));
    }
}
