/*
 * Holds per-user state for a channel: identity and status fields, video entries keyed by string,
 * audio entries keyed by int, and a map of named boolean flags. Flags are set with markFlag and
 * read with hasFlag, and a flag that was never set counts as false. resetForReJoin keeps all
 * entries but resets their live media state and clears the subscribed flags. clear empties every
 * map and returns most scalar fields to their defaults.
 */
package com.netease.lava.nertc.impl;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.util.SparseArray;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.sdk.video.NERtcCameraCaptureConfig;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

import java.util.Collection;
import java.util.HashMap;

public class RtcUserInfo {

    public long userId = -1;
    public long channelId = 0;
    public boolean isVideoPreview;
    public boolean isSubVideoPreview;//双流预览标志位
    public NERtcVideoStreamType cameraRunChannel = NERtcVideoStreamType.kNERtcVideoStreamTypeMain; //打开相机时对应视频通道，仅承接双流上行
    public String channelName;
    public HashMap<String, VideoInfo> videoMap = new HashMap<>();
    public SparseArray<AudioInfo> audioMap = new SparseArray<AudioInfo>();

    public int upStatus = 0;
    public int downStatus = 0;
    public long remoteHighPriorityUserId = 0;
    public String customInfo = "";
    private final HashMap<String, Boolean> markFlagMap = new HashMap<String, Boolean>();

    public void markFlag(String flagTag, boolean flag) {
        markFlagMap.put(flagTag, flag);
    }

    /**
     * Returns true only when the tag was marked true. An unmarked tag and one marked false both
     * give false, because the null lookup is checked before unboxing.
     */
    public boolean hasFlag(String flagTag) {
        Boolean hadFlag = markFlagMap.get(flagTag);
        return hadFlag != null && hadFlag;
    }

    /**
     * Empties the video, audio and flag maps and restores the defaults from the field
     * declarations. channelName and cameraRunChannel keep their current values.
     */
    public void clear() {
        userId = -1;
        channelId = 0;
        isVideoPreview = false;
        isSubVideoPreview = false;
        upStatus = 0;
        downStatus = 0;
        remoteHighPriorityUserId = 0;
        videoMap.clear();
        audioMap.clear();
        markFlagMap.clear();
        customInfo = "";
    }

    public interface MarkFlag {
        String User_Join_Callback_Flag = "User_Join_Callback_Flag";
        String Audio_Start_Callback_Flag = "Audio_Start_Callback_Flag_"; /*与媒体类型拼接*/
        String User_Video_Start_Callback_Flag = "User_Video_Start_Callback_Flag_"; /*与媒体类型拼接*/
        String User_Video_Start_Subscribed_Flag = "User_Video_Start_Subscribed_Flag_"; /*与媒体类型拼接*/
        String User_Audio_Start_Subscribed_Flag = "User_Audio_Start_Subscribed_Flag_"; /*与媒体类型拼接*/
    }

    /**
     * 重入时相关状体的重置
     */
    public void resetForReJoin() {
        // Audio entries are visited by index and null values are skipped. Only the ASL, muted and
        // started flags are reset; the subscription and publish flags stay as they were.
        for (int i = 0; i < audioMap.size(); i++) {
            AudioInfo audioInfo = audioMap.valueAt(i);
            if (audioInfo != null) {
                audioInfo.aslEnable = false;
                audioInfo.isAudioMuted = false;
                audioInfo.isAudioStarted = false;
            }
        }
        Collection<VideoInfo> videoInfoList = videoMap.values();
        for (VideoInfo videoInfo : videoInfoList) {
            // Copies the started and muted flags into the previous fields before clearing them, so
            // the state from before the rejoin can still be read afterwards.
            videoInfo.isPreviousVideoStarted = videoInfo.isVideoStarted;
            videoInfo.isPreviousVideoMuted = videoInfo.isVideoMuted;
            videoInfo.isVideoStarted = false;
            videoInfo.isVideoMuted = false;
            videoInfo.isScreenStarted = false;
        }
        Collection<String> markFlagKeyList = markFlagMap.keySet();
        for (String flag : markFlagKeyList) {
            // Matches with contains rather than equals, so every tag built from either subscribed
            // prefix is set to false, whatever media type was appended. The keys themselves
            // remain. Writing to an existing key is not a structural change to the HashMap, so the
            // keySet iteration stays valid.
            if (flag.contains(MarkFlag.User_Video_Start_Subscribed_Flag) ||
                    flag.contains(MarkFlag.User_Audio_Start_Subscribed_Flag)) {
                markFlagMap.put(flag, false);
            }
        }
    }

    public static class VideoInfo {
        public String sourceId;
        public int videoType = 0;
        public boolean isVideoStarted = false;
        public boolean isScreenStarted = false;

        public boolean isVideoSubscribed;
        public boolean isVideoManualUnSub = false;
        public boolean isVideoMuted = false;
        public boolean isPreviousVideoStarted = false;
        public boolean isPreviousVideoMuted = false;
        public int pubProfile = 2;        //上行分辨率的选档
        public int subProfile = 2;        //下行分辨率的选档
        public int maxProfile = -1;        //取值参考STREAMLAYER
        public IVideoRender videoRender;

        public NERtcScreenConfig screenConfig;
        public NERtcCameraCaptureConfig captureConfig;
        public NERtcVideoConfig videoConfig;
        public Intent screenIntent;
        public MediaProjection.Callback screenCallback;
        public int renderFps;
        public int toRenderFps;

        /**
         * Unlike resetForReJoin, this also clears the previous started and muted flags, so none of
         * the stopped stream's state is carried over.
         */
        public void videoStoped() {
            isVideoStarted = false;
            isPreviousVideoStarted = false;
            isVideoMuted = false;
            isPreviousVideoMuted = false;
            isScreenStarted = false;
        }
    }

    public static class AudioInfo {
        public boolean isAudioStarted;
        public boolean isAudioSubscribed;
        public boolean isLocalAudioPublished;
        public boolean aslEnable = false;
        public int audioType;
        public boolean isAudioMuted;
        public boolean inAslBlackList = false;
    }

    public static class CoverInfo {
        public NERtcCameraCaptureConfig captureConfig;
        public NERtcVideoConfig videoConfig;
    }

}
