/*
 * Drives the engine through join, role change, permission key update, channel switch and leave,
 * and through an extra channel created from it, checking return codes, connection states and the
 * callbacks a Recorder captures. Each test gets a fresh engine from Recorder.start in setUp, and
 * tearDown releases it, so no test depends on another's channel state. A second Recorder, attached
 * as a NERtcChannelCallback, collects what the extra channel hears, so one test can see both sides
 * of the same room.
 */
package com.netease.lava.nertc.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.lava.nertc.Recorder;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcJoinChannelOptions;
import com.netease.lava.nertc.sdk.NERtcUserJoinExtraInfo;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.yunxin.report.sdk.ReportManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Channel, and more channels. */
@RunWith(RobolectricTestRunner.class)
public class NERtcChannelTest {
    /**
     * Records the main engine's callbacks by name: named returns the calls as strings such as
     * onLeaveChannel[0], and lastArgs holds the raw arguments of the latest call of each name.
     */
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
    public void joinRoleSwitchAndLeaveReachTheCallback() {
        assertEquals(0, rtc.joinChannel(null, "room", 7));
        // The second field differs from run to run, so a regex accepts any digits there while
        // still pinning the 0 result, the third field and uid 7.
        assertTrue(events.named("onJoinChannel").get(0).matches("onJoinChannel\\[0, \\d+, 0, 7\\]"));
        assertEquals(3, rtc.getConnectionState());
        // Joining again while already joined is refused with 30004 instead of rejoining.
        assertEquals(30004, rtc.joinChannel(null, "room", 7));

        assertEquals(0, rtc.setClientRole(1));
        assertEquals("[onClientRoleChange[0, 1]]", events.named("onClientRoleChange").toString());
        assertEquals(0, rtc.updatePermissionKey("pk"));
        assertEquals("[onUpdatePermissionKey[pk, 0, 0]]", events.named("onUpdatePermissionKey").toString());
        // Those in the new channel get the custom info given to the switch.
        Recorder second = new Recorder();
        NERtcChannel other = rtc.createChannel("room2");
        other.setChannelCallback(second.as(NERtcChannelCallback.class));
        // room2 needs a member before the switch for onUserJoined to be seen there, so uid 8 joins
        // it first and second then records uid 7 arriving.
        other.joinChannel(null, 8);
        NERtcJoinChannelOptions options = new NERtcJoinChannelOptions();
        options.customInfo = "switched";
        assertEquals(0, rtc.switchChannel(null, "room2", options));
        assertTrue(second.named("onUserJoined").get(0).startsWith("onUserJoined[7"));
        // Index 1 of the recorded arguments is the extra info object, whose customInfo carries the
        // options given to switchChannel.
        assertEquals("switched", ((NERtcUserJoinExtraInfo) second.lastArgs.get("onUserJoined")[1]).customInfo);
        assertEquals(3, rtc.getConnectionState());

        assertEquals(0, rtc.leaveChannel());
        assertEquals("[onLeaveChannel[0]]", events.named("onLeaveChannel").toString());
        // After leaving, the connection state goes from 3 back to 1.
        assertEquals(1, rtc.getConnectionState());
    }

    @Test
    public void aSecondChannelSeesAndIsSeenByTheMainOne() {
        Recorder second = new Recorder();
        NERtcChannel channel = rtc.createChannel("room");
        channel.setChannelCallback(second.as(NERtcChannelCallback.class));
        // The extra channel is created before the main one joins but joins after it, so each side
        // has someone to see.
        rtc.joinChannel(null, "room", 7);
        NERtcJoinChannelOptions options = new NERtcJoinChannelOptions();
        options.customInfo = "from 8";
        assertEquals(0, channel.joinChannel(null, 8, options));
        assertEquals(1, second.named("onJoinChannel").size());
        // uid 8 joining through the extra channel reaches the main engine's callback, because both
        // are in room.
        assertTrue(events.named("onUserJoined").contains("onUserJoined[8]"));
        assertEquals("from 8", ((NERtcUserJoinExtraInfo) events.lastArgs.get("onUserJoined")[1]).customInfo);
        assertTrue(second.named("onUserJoined").get(0).startsWith("onUserJoined[7"));

        assertEquals(0, channel.leaveChannel());
        assertEquals(1, second.named("onLeaveChannel").size());
        // The leave is seen by the main side as onUserLeave for uid 8 with 0 as the next argument.
        assertTrue(events.named("onUserLeave").get(0).startsWith("onUserLeave[8, 0"));
        channel.release();
    }

    @Test
    public void aSecondChannelJoiningWithATakenUidIsRefusedAndItsTokenIsNotReported() {
        rtc.joinChannel(null, "room", 7);
        NERtcChannel channel = rtc.createChannel("room");
        // uid 7 already holds room through the main channel, so the same uid on the extra channel
        // gets the same 30004 as a repeated join.
        assertEquals(30004, channel.joinChannel("token-of-7", 7));
        // The events kept by the lite report instance must not contain the token passed to the
        // refused join; the kept text is the assertion message, so a failure shows it.
        String kept = ReportManager.getInstance("lite").getKeptEvents().toString();
        assertFalse(kept, kept.contains("token-of-7"));
        channel.release();
    }
}
