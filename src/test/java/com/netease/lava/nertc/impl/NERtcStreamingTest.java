/*
 * Checks live stream tasks, push and play streaming, and media relay against the engine singleton
 * cast to NERtcEx. Two Recorders keep engine events apart from per-call results: events is the
 * NERtcCallbackEx given to init, and results stands in for the add, update and delete task
 * callbacks. Each test calls init() and joins room as uid 7 before it streams, and tearDown
 * releases the singleton so that every test starts uninitialised. Each result is read straight
 * after its call, with no looper idle in between.
 */
package com.netease.lava.nertc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.lava.nertc.Recorder;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcMediaRelayParam;
import com.netease.lava.nertc.sdk.cdn.NERtcPlayStreamingConfig;
import com.netease.lava.nertc.sdk.cdn.NERtcPushStreamingConfig;
import com.netease.lava.nertc.sdk.cdn.NERtcStreamingRoomInfo;
import com.netease.lava.nertc.sdk.live.AddLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.DeleteLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.live.UpdateLiveTaskCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Live streaming and CDN; media relay. */
@RunWith(RobolectricTestRunner.class)
public class NERtcStreamingTest {
    private static final String URL = "rtmp://cdn.example.com/live/t1";
    private final Recorder events = new Recorder();
    private final Recorder results = new Recorder();
    private NERtcEx rtc;

    @Before
    public void setUp() {
        rtc = (NERtcEx) NERtc.getInstance();
    }

    @After
    public void tearDown() {
        rtc.release();
    }

    private void init() throws Exception {
        rtc.init(RuntimeEnvironment.getApplication(), "key", events.as(NERtcCallbackEx.class), null);
    }

    /**
     * Only the id and the shared URL are set here; every other field keeps its default. The config
     * test sets liveMode to null to turn such a task into an incomplete one.
     */
    private static NERtcLiveStreamTaskInfo task(String id) {
        NERtcLiveStreamTaskInfo info = new NERtcLiveStreamTaskInfo();
        info.taskId = id;
        info.url = URL;
        return info;
    }

    /**
     * Adds one destination per room name, keyed by that name, each with null as its first argument
     * and uid 8. Passing no names leaves the configuration empty.
     */
    private static NERtcMediaRelayParam.ChannelMediaRelayConfiguration relay(String... rooms) {
        NERtcMediaRelayParam.ChannelMediaRelayConfiguration config = new NERtcMediaRelayParam.ChannelMediaRelayConfiguration();
        for (String room : rooms) {
            config.setDestChannelInfo(room, new NERtcMediaRelayParam.ChannelMediaRelayInfo(null, room, 8));
        }
        return config;
    }

    @Test
    public void liveTaskPushAndPlayStreamingReportTheirStates() throws Exception {
        init();
        rtc.joinChannel(null, "room", 7);
        assertEquals(0, rtc.addLiveStreamTask(task("t1"), results.as(AddLiveTaskCallback.class)));
        assertEquals("[onAddLiveStreamTask[t1, 0]]", results.named("onAddLiveStreamTask").toString());
        // Adding the task gives its result callback code 0 and one engine state report, state 1,
        // for the task and the URL.
        assertEquals("[onLiveStreamState[t1, " + URL + ", 1]]", events.named("onLiveStreamState").toString());
        assertEquals(0, rtc.updateLiveStreamTask(task("t1"), results.as(UpdateLiveTaskCallback.class)));
        assertEquals(0, rtc.removeLiveStreamTask("t1", results.as(DeleteLiveTaskCallback.class)));
        assertEquals("[onUpdateLiveStreamTask[t1, 0]]", results.named("onUpdateLiveStreamTask").toString());
        assertEquals("[onDeleteLiveStreamTask[t1, 0]]", results.named("onDeleteLiveStreamTask").toString());
        // Removing the task is followed by a second state report with state 2 at index 1.
        assertEquals("onLiveStreamState[t1, " + URL + ", 2]", events.named("onLiveStreamState").get(1));

        assertEquals(0, rtc.startPushStreaming(new NERtcPushStreamingConfig(URL, new NERtcStreamingRoomInfo(7, "room", null))));
        assertEquals(0, rtc.stopPushStreaming());
        // The second value of the start event is checked only for its form, a run of digits.
        assertTrue(events.named("onStartPushStreaming").get(0).matches("onStartPushStreaming\\[0, \\d+\\]"));
        assertEquals("[onStopPushStreaming[0]]", events.named("onStopPushStreaming").toString());

        assertEquals(0, rtc.startPlayStreaming(URL, new NERtcPlayStreamingConfig(URL, 2000)));
        assertEquals(0, rtc.pausePlayStreaming(URL));
        assertEquals(0, rtc.resumePlayStreaming(URL));
        assertEquals(0, rtc.stopPlayStreaming(URL));
        String play = "onPlayStreamingStateChange[" + URL;
        // Each call reports one state, all with error 0: start gives 1, pause 2, resume 1 again
        // and stop 0.
        assertEquals("[" + play + ", 1, 0], " + play + ", 2, 0], " + play + ", 1, 0], " + play + ", 0, 0]]",
                events.named("onPlayStreamingStateChange").toString());
    }

    @Test
    public void relayConnectsUpdatesAndStops() throws Exception {
        init();
        rtc.joinChannel(null, "room", 7);
        assertEquals(0, rtc.startChannelMediaRelay(relay("room2")));
        assertEquals(0, rtc.pauseChannelMediaRelay());
        assertEquals(0, rtc.resumeChannelMediaRelay());
        assertEquals(0, rtc.updateChannelMediaRelay(relay("room3")));
        assertEquals(0, rtc.stopChannelMediaRelay());
        // Start reports states 1 and 2 for room2, pause reports 0, and resume reports 1 and 2
        // again. The update first reports 0 for room2 and then 1 and 2 for room3, and stop ends
        // with 0 for room3.
        assertEquals("[onMediaRelayStatesChange[1, room2], onMediaRelayStatesChange[2, room2], "
                        + "onMediaRelayStatesChange[0, room2], onMediaRelayStatesChange[1, room2], "
                        + "onMediaRelayStatesChange[2, room2], "
                        + "onMediaRelayStatesChange[0, room2], onMediaRelayStatesChange[1, room3], "
                        + "onMediaRelayStatesChange[2, room3], onMediaRelayStatesChange[0, room3]]",
                events.named("onMediaRelayStatesChange").toString());
        // Only the second receive event is pinned: event 2 with code 0 for room2.
        assertEquals("onMediaRelayReceiveEvent[2, 0, room2]", events.named("onMediaRelayReceiveEvent").get(1));
    }

    @Test
    public void streamingAndRelayNeedACompleteConfig() throws Exception {
        // A null push config gives 30003 even before init, whereas a call that needs only init
        // gives 30005 in NERtcStartTest.
        assertEquals(30003, rtc.startPushStreaming(null));
        init();
        rtc.joinChannel(null, "room", 7);
        NERtcLiveStreamTaskInfo noMode = task("t1");
        // A task without a live mode is refused by add and by update alike.
        noMode.liveMode = null;
        assertEquals(30003, rtc.addLiveStreamTask(noMode, results.as(AddLiveTaskCallback.class)));
        assertEquals(30003, rtc.updateLiveStreamTask(noMode, results.as(UpdateLiveTaskCallback.class)));
        assertEquals(30003, rtc.startChannelMediaRelay(null));
        // An empty relay configuration is refused just as a null one is.
        assertEquals(30003, rtc.startChannelMediaRelay(relay()));
    }
}
