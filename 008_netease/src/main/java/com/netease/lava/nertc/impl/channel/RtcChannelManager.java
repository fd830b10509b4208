/*
 * Keeps every RtcChannelImpl it has created in a list, the joined ones in a map keyed by channel
 * id, and single slots for the channel that holds each role: main and sub video, main and sub
 * audio, screen share, camera, last-mile probe and main channel. createChannel builds a channel
 * and registers it, and addJoinedMap and removeJoinedMap keep the joined map current. Lookups
 * check the joined map first, then scan the list. Engine-wide calls go to the NERtcImpl given to
 * setRtcImpl, so that setter must run before any forwarding method. release tears down every
 * channel and empties all state.
 */
package com.netease.lava.nertc.impl.channel;

import android.text.TextUtils;

import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProfileParam;
import com.netease.lava.api.model.RTCAudioSDKAPIEngineConfig;
import com.netease.lava.nertc.impl.NERtcImpl;
import com.netease.lava.nertc.impl.RtcConfigParam;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiCounter;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 多房间频道管理类，每次创建的频道都由该类的实例管理
 */
public class RtcChannelManager {
    private final String TAG = "RtcChannelManager";
    /**
     * 所有创建过的频道
     */
    private final ArrayList<RtcChannelImpl> mChannelList = new ArrayList<>();
    /**
     * 已经 joinChannel 的频道
     */
    private final HashMap<Long, RtcChannelImpl> mChannelJoinedMap = new HashMap<>();

    /**
     * 正在分享视频的频道
     */
    private RtcChannelImpl videoChannel;

    /**
     * 正在分享副流的频道
     */
    private RtcChannelImpl subVideoChannel;

    /**
     * 正在分享屏幕共享的频道
     */
    private RtcChannelImpl screenChannel;

    /**
     * 正在分享音频的频道
     */
    private RtcChannelImpl audioChannel;

    /**
     * 正在用副流分享音频的频道
     */
    private RtcChannelImpl subAudioChannel;

    /**
     * 正在做lastmileprobe的频道
     */
    private RtcChannelImpl lastmileProbeChannel;

    /**
     * 正在使用摄像头的频道
     */
    private RtcChannelImpl cameraChannel;

    /**
     * mainChannel 主频道
     */
    private RtcChannelImpl mainChannel;

    private NERtcImpl rtcImpl;

    public RtcChannelImpl createChannel(RtcChannelManager rtcChannelManager, RtcConfigParam configParam,
                                        NERtcServerAddresses serverAddress, ILavaRtcEngine lavaRtcEngine,
                                        NERtcCallback callback, String channelName, long uid, PluginManager pluginManager, ApiCounter apiCounter) {
        // The new channel is always added to the list, even when it is not initialised, and it is
        // returned to the caller.
        RtcChannelImpl channel = new RtcChannelImpl(rtcChannelManager, configParam,
                serverAddress, lavaRtcEngine, callback, pluginManager, apiCounter);
        // A null or empty name skips init, so the channel is created but not bound to any name or
        // uid.
        if (!TextUtils.isEmpty(channelName)) channel.init(channelName, uid);
        addChannel(channel);
        return channel;
    }

    public void setRtcImpl(NERtcImpl rtcImpl) {
        this.rtcImpl = rtcImpl;
    }

    /**
     * Tries the joined map in constant time, then scans every created channel so that a channel
     * that has not joined yet is still found; it logs an error and returns null when neither has a
     * match.
     */
    public RtcChannelImpl getChannelByCid(long cid) {
        RtcChannelImpl rtcChannel = mChannelJoinedMap.get(cid);
        if (rtcChannel != null) {
            return rtcChannel;
        }
        for (RtcChannelImpl tmpChannel : mChannelList) {
            if (tmpChannel != null && tmpChannel.getChannelId() == cid) {
                return tmpChannel;
            }
        }
        Trace.e(TAG, "getChannelByCid: " + cid + " no rtcChannel found! ");
        return null;
    }

    public void addJoinedMap(RtcChannelImpl rtcChannel) {
        mChannelJoinedMap.put(rtcChannel.getChannelId(), rtcChannel);
    }

    public void removeJoinedMap(RtcChannelImpl rtcChannel) {
        mChannelJoinedMap.remove(rtcChannel.getChannelId());
    }

    /**
     * Clears the audio, sub audio, video, screen, sub video and camera slots that point at this
     * channel. The joined map, mainChannel and lastmileProbeChannel are left unchanged.
     */
    public void removeChannel(RtcChannelImpl channel) {
        mChannelList.remove(channel);
        Trace.i(TAG, "removeChannel: " + channel + " , size: " + mChannelList.size());
        if (audioChannel == channel) {
            audioChannel = null;
        }
        if (subAudioChannel == channel) {
            subAudioChannel = null;
        }
        if (videoChannel == channel) {
            videoChannel = null;
        }
        if (screenChannel == channel) {
            screenChannel = null;
        }
        if (subVideoChannel == channel) {
            subVideoChannel = null;
        }
        if (cameraChannel == channel) {
            cameraChannel = null;
        }
    }

    /**
     * Clears only the video, screen, sub video and camera slots. Audio roles and list membership
     * stay as they are.
     */
    public void resetVideoChannel(RtcChannelImpl channel) {
        if (videoChannel == channel) {
            videoChannel = null;
        }
        if (screenChannel == channel) {
            screenChannel = null;
        }
        if (subVideoChannel == channel) {
            subVideoChannel = null;
        }
        if (cameraChannel == channel) {
            cameraChannel = null;
        }
    }

    public void addChannel(RtcChannelImpl channel) {
        // contains uses equals, so a channel already in the list is skipped without a log line.
        if (mChannelList.contains(channel)) {
            return;
        }
        mChannelList.add(channel);
        Trace.i(TAG, "addChannel: " + channel + " , size: " + mChannelList.size());
    }

    /**
     * Calls leaveChannel on each joined channel except the one passed in.
     */
    public void leaveAllSubChannel(RtcChannelImpl mainChannel) {
        for (RtcChannelImpl channel : mChannelJoinedMap.values()) {
            if (channel != mainChannel) {
                channel.leaveChannel();
            }
        }
    }

    public boolean isChannelCreated(String channelName) {
        for (RtcChannelImpl channel : mChannelList) {
            // A channel with a null name never matches, and a null argument returns false because
            // equals(null) is false.
            if (channel.getChannelName() != null && channel.getChannelName().equals(channelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a copy, so callers can iterate over it while channels are added to or removed from
     * the list.
     */
    public ArrayList<RtcChannelImpl> getAllChannel() {
        ArrayList<RtcChannelImpl> rtcChannels = new ArrayList<>(mChannelList.size());
        rtcChannels.addAll(mChannelList);
        return rtcChannels;
    }

    public RtcChannelImpl getMainChannel() {
        return mainChannel;
    }

    public void setMainChannel(RtcChannelImpl channel) {
        this.mainChannel = channel;
    }

    public RtcChannelImpl getVideoChannel(NERtcVideoStreamType type) {
        // Ordinal 1 selects the sub-stream slot, and every other ordinal returns the main video
        // channel.
        if (type.ordinal() == 1) {
            return subVideoChannel;
        } else {
            return videoChannel;
        }
    }

    public void setVideoChannel(NERtcVideoStreamType type, RtcChannelImpl videoChannel) {
        Trace.i(TAG, "setVideoChannel: channel" + videoChannel + " , type: " + type);
        // Ordinal 0 selects the main slot, and every other ordinal writes the sub-stream slot.
        if (type.ordinal() == 0) {
            this.videoChannel = videoChannel;
        } else {
            this.subVideoChannel = videoChannel;
        }
    }

    public void setCameraChannel(RtcChannelImpl videoChannel) {
        Trace.i(TAG, "setCameraChannel: " + videoChannel);
        this.cameraChannel = videoChannel;
    }

    public RtcChannelImpl getCameraChannel() {
        return cameraChannel;
    }

    /**
     * Returns the stream type stored on the camera owner's own user. When no channel holds the
     * camera, it returns the main stream type.
     */
    public NERtcVideoStreamType checkCameraRunChannel() {
        RtcChannelImpl channel = getCameraChannel();
        if (channel != null) {
            return channel.mUserSelf.cameraRunChannel;
        }
        return NERtcVideoStreamType.kNERtcVideoStreamTypeMain;
    }

    public void setCameraRunChannel(NERtcVideoStreamType type) {
        RtcChannelImpl channel = getCameraChannel();
        // With no camera channel this does nothing, so the value is not stored anywhere.
        if (channel != null) {
            channel.mUserSelf.cameraRunChannel = type;
        }
    }

    /**
     * 获取正在分享音频的频道
     *
     * @param audioType 主流 0 / 辅流 1
     */
    public RtcChannelImpl getAudioChannel(int audioType) {
        // Any value other than 1, such as 0 or 2, maps to the main audio channel.
        if (audioType == 1) {
            return subAudioChannel;
        } else {
            return audioChannel;
        }
    }

    /**
     * 设置正在分享音频的频道
     *
     * @param audioType 主流 0 / 辅流 1
     */
    public void setAudioChannel(int audioType, RtcChannelImpl channel) {
        // As in the getter, only 1 writes the sub-audio slot, and every other value writes the
        // main slot.
        if (audioType == 1) {
            this.subAudioChannel = channel;
        } else {
            this.audioChannel = channel;
        }
    }

    public RtcChannelImpl getScreenChannel() {
        return screenChannel;
    }

    public void setScreenChannel(RtcChannelImpl screenChannel) {
        this.screenChannel = screenChannel;
    }

    public RtcChannelImpl getLastmileProbeChannel() {
        return lastmileProbeChannel;
    }

    public void setLastmileProbeChannel(RtcChannelImpl lastmileProbeChannel) {
        this.lastmileProbeChannel = lastmileProbeChannel;
    }

    /**
     * Sends the new config to every created channel, whether or not it has joined.
     */
    public void updateConfigParam(RtcConfigParam configParam) {
        for (RtcChannelImpl channel : mChannelList) {
            channel.updateConfigParam(configParam);
        }
    }

    public void createExternalCapturerIfNeeded(NERtcVideoStreamType type) {
        rtcImpl.createExternalCapturer(type);
    }

    public void releaseExternalCapturerIfNeeded(NERtcVideoStreamType type) {
        rtcImpl.releaseExternalCapturer(type);
    }

    public boolean isExternalVideoEnabled(NERtcVideoStreamType type) {
        // The array index is the stream type's ordinal, so the array needs an entry for each
        // stream type.
        return rtcImpl.mIsExternalVideoSource[type.ordinal()];
    }

    public void stopAudioMixingIfNeeded() {
        rtcImpl.stopAudioMixingInternal();
    }

    public void stopAllEffectsIfNeeded() {
        rtcImpl.stopAllEffectsInternal();
    }

    public String getMainChannelId() {
        // Returns the main channel id in decimal form, or null when no main channel is set.
        return mainChannel != null ? String.valueOf(mainChannel.getChannelId()) : null;
    }

    public boolean getAudioMixingStatus() {
        return rtcImpl.getAudioMixingStatus();
    }

    public void initNtpTimeOffset(long ntpTimeOffset) {
        rtcImpl.initNtpTimeOffset(ntpTimeOffset);
    }

    /**
     * Builds a comma-separated list of the joined channel ids other than the main one. For
     * example, if channels 5 (main), 7 and 9 are joined, the result is "7,9" or "9,7", because the
     * order follows HashMap iteration and not join order.
     */
    public String getJoinedChannelId() {
        StringBuilder multiChannelId = new StringBuilder();
        for (RtcChannelImpl channel : mChannelJoinedMap.values()) {
            if (channel != mainChannel) {
                multiChannelId.append(channel.getChannelId()).append(",");
            }
        }
        // Removes the trailing comma. When no channel besides the main one has joined, it returns
        // null instead of an empty string.
        if (multiChannelId.length() > 0) {
            return multiChannelId.deleteCharAt(multiChannelId.length() - 1).toString();
        } else {
            return null;
        }
    }

    public RTCAudioSDKAPIEngineConfig getAudioSDKAPIEngineConfig() {
        return rtcImpl.getAudioSDKAPIEngineConfig();
    }

    public ChannelShareConfig channelShareConfig() {
        return rtcImpl.channelShareConfig();
    }

    /**
     * Sends the same event and arguments to every created channel, joined or not.
     */
    public void reportApiEvent(String event, int channelId, HashMap<String, Object> joinParam) {
        for (RtcChannelImpl channel : mChannelList) {
            channel.reportApiEvent(event, channelId, joinParam);
        }
    }

    public RTCAudioProfileParam getAudioProfileParam(){
        return rtcImpl.getAudioProfileParam();
    }

    public void release() {
        Trace.i(TAG, "release start , size: " + mChannelList.size());
        // Each channel is released before the list is cleared, because clearing first would lose
        // the references needed to release them.
        for (RtcChannelImpl channel : mChannelList) {
            channel.releaseInternal(false);
        }
        // All role slots are nulled so that no getter returns a released channel.
        videoChannel = null;
        subVideoChannel = null;
        audioChannel = null;
        subAudioChannel = null;
        screenChannel = null;
        lastmileProbeChannel = null;
        cameraChannel = null;
        mainChannel = null;
        mChannelList.clear();
        mChannelJoinedMap.clear();

        Trace.i(TAG, "release finish");
    }
}
