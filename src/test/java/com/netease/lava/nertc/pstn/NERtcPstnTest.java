/*
 * Drives one direct call through the NERtcPstnImpl singleton from start to hangup, with a Recorder
 * as the link engine callback. Hangup gives 2 before init and again after release, and a start
 * with an empty callee list gives 4.
 */
package com.netease.lava.nertc.pstn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.lava.nertc.Recorder;
import com.netease.lava.nertc.sdk.NERtcLinkEngine;
import com.netease.lava.nertc.sdk.NERtcLinkEngineCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Direct (PSTN) calls through the link engine. */
@RunWith(RobolectricTestRunner.class)
public class NERtcPstnTest {

    @Test
    public void callToTwoNumbersRingsIsAcceptedAndHangsUp() {
        Recorder events = new Recorder();
        NERtcPstnImpl pstn = NERtcPstnImpl.getInstance();
        assertEquals(2, pstn.directCallHangup());
        assertEquals(0, pstn.init(RuntimeEnvironment.getApplication(), events.as(NERtcLinkEngineCallback.class)));

        NERtcLinkEngine.NERtcDirectCallParam param = new NERtcLinkEngine.NERtcDirectCallParam();
        param.setAppKey("key");
        param.setToken("token");
        param.setChannelName("room");
        param.setCallee(Arrays.asList("5550100", "5550101"));
        assertEquals(0, pstn.directCallStartCall(param));
        // The start, ring and accept callbacks are read only after the main looper idles; calls
        // lists them in that order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onDirectStartCall[0, ], onDirectCallRing[0], onDirectCallAccept[0]]", events.calls.toString());

        assertEquals(0, pstn.directCallHangup());
        assertEquals("[onDirectCallHangupWithReason[0, 0, , true]]",
                events.named("onDirectCallHangupWithReason").toString());

        param.setCallee(Collections.emptyList());
        assertEquals(4, pstn.directCallStartCall(param));
        // release puts the singleton back into its state before init, as the hangup after it
        // shows. This test has no tearDown, so this is its only cleanup.
        pstn.release();
        assertEquals(2, pstn.directCallHangup());
    }
}
