/*
 * Checks the messaging paths between two users in one room, and the checks that refuse bad
 * messages before anything is sent. The paths are SEI messages and the data channel from the main
 * engine to a second channel, and caption state and LLM answers reported back to the app. Each
 * test starts the engine through the recorder in setUp and releases it in tearDown. events holds
 * what the main engine's callback heard and other holds what the second channel's callback heard.
 * Assertions read those lists by callback name, in the order the calls came.
 */
package com.netease.lava.nertc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.lava.nertc.Recorder;
import com.netease.lava.nertc.sdk.NERtcASRCaptionConfig;
import com.netease.lava.nertc.sdk.NERtcDataExternalFrame;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.ai.NERtcLLMRequestCallback;
import com.netease.lava.nertc.sdk.ai.NERtcLLMRequestParams;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** Messages and AI. */
@RunWith(RobolectricTestRunner.class)
public class NERtcMessageTest {
    private final Recorder events = new Recorder();
    private final Recorder other = new Recorder();
    private NERtcEx rtc;
    private NERtcChannel second;

    @Before
    public void setUp() throws Exception {
        rtc = events.start();
    }

    @After
    public void tearDown() {
        rtc.release();
    }

    private void joinBoth() {
        // Joins the main engine and a second channel to one room, seen in the assertions as uid 7
        // and uid 8. second stays null until a test calls this.
        second = Recorder.joinTwo(rtc, other.as(NERtcChannelCallback.class));
    }

    /**
     * dataSize is set apart from the array, so a test can give a size that disagrees with the
     * array length, as the zero-size case below does.
     */
    private static NERtcDataExternalFrame frame(byte[] data, int size) {
        NERtcDataExternalFrame frame = new NERtcDataExternalFrame();
        frame.externalData = data;
        frame.dataSize = size;
        return frame;
    }

    @Test
    public void seiAndDataReachTheOtherUserInTheChannel() {
        joinBoth();
        assertEquals(0, rtc.sendSEIMsg("hello"));
        assertEquals("[onRecvSEIMsg[7, hello]]", other.named("onRecvSEIMsg").toString());

        byte[] bytes = "ping".getBytes(StandardCharsets.UTF_8);
        assertEquals(0, rtc.enableLocalData(true));
        // The second channel subscribes to uid 7's data before anything is sent, and
        // onUserDataStart[7] is checked right after.
        assertEquals(0, second.subscribeRemoteData(true, 7));
        assertEquals("[onUserDataStart[7]]", other.named("onUserDataStart").toString());
        assertEquals(0, rtc.sendData(frame(bytes, 4)));
        String received = other.named("onUserDataReceiveMessage").get(0);
        // Only the ends of the received message are pinned: the sender uid 7 and the size 4. The
        // middle argument is left unchecked.
        assertTrue(received, received.startsWith("onUserDataReceiveMessage[7, ") && received.endsWith(", 4]"));
        // The sender's buffered amount is reported twice: first at the 4 bytes queued, then back
        // at 0.
        assertEquals("[onUserDataBufferedAmountChanged[8, 4], onUserDataBufferedAmountChanged[8, 0]]",
                events.named("onUserDataBufferedAmountChanged").toString());

        // Data turned off, or a sender that left, reaches no one.
        assertEquals(0, rtc.enableLocalData(false));
        // With local data turned off, sendData returns 30005 rather than 0.
        assertEquals(30005, rtc.sendData(frame(bytes, 4)));
        assertEquals(0, second.leaveChannel());
        // After leaving, the second channel's SEI send is refused with 30005, and the main engine
        // records no onRecvSEIMsg.
        assertEquals(30005, second.sendSEIMsg("bye"));
        assertEquals("[]", events.named("onRecvSEIMsg").toString());
    }

    @Test
    public void asrCaptionAndLlmAnswersReachTheApp() {
        Recorder llm = new Recorder();
        NERtcLLMRequestParams params = new NERtcLLMRequestParams();
        params.taskId = "t1";
        joinBoth();
        assertEquals(0, rtc.startASRCaption(new NERtcASRCaptionConfig()));
        assertEquals(0, rtc.stopASRCaption());
        // Starting and then stopping captions each report one state change, 1 then 2, each with
        // code 0 and an empty message.
        assertEquals("[onAsrCaptionStateChanged[1, 0, ], onAsrCaptionStateChanged[2, 0, ]]",
                events.named("onAsrCaptionStateChanged").toString());
        assertEquals(0, rtc.requestLLM(8, params, llm.as(NERtcLLMRequestCallback.class)));
        // The answer is tagged with the taskId set in params, with code 0 and an empty message.
        assertEquals("[onLLMRequestResult[t1, 0, ]]", llm.named("onLLMRequestResult").toString());
    }

    @Test
    public void messagesAreCheckedBeforeTheEngine() {
        joinBoth();
        rtc.enableLocalData(true);
        assertEquals(30003, rtc.sendData(null));
        assertEquals(30003, rtc.sendData(frame(new byte[1], 0)));
        // 128000 bytes is the largest frame taken. One byte more returns 30123, while exactly
        // 128000 returns 0.
        assertEquals(30123, rtc.sendData(frame(new byte[128001], 128001)));
        assertEquals(0, rtc.sendData(frame(new byte[128000], 128000)));
        // An empty event name and null LLM params are both refused with 30003.
        assertEquals(30003, rtc.reportCustomEvent("", "action", new HashMap<>()));
        assertEquals(30003, rtc.requestLLM(8, null, new Recorder().as(NERtcLLMRequestCallback.class)));
    }
}
