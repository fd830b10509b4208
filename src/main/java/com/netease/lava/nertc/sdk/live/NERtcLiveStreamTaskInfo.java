/*
 * Describes one live stream task: the target url, a server recording flag, audio-only or
 * audio-video mode, the canvas layout, the audio config and extra info. deepCopy builds an
 * independent copy by hand, field by field, through the config, the layout, the background images
 * and the user entries. copyImage is shared between the single background image and the list
 * entries. toString logs only the identifying fields.
 */
package com.netease.lava.nertc.sdk.live;

import java.util.ArrayList;

/**
 * 推流任务。
 */
public class NERtcLiveStreamTaskInfo {
    /** 任务 id */
    public String taskId;
    /** 推流地址 */
    public String url;
    /** 是否服务端录制 */
    public boolean serverRecordEnabled;
    /** 推流模式 */
    public NERtcLiveStreamMode liveMode = NERtcLiveStreamMode.kNERtcLsModeVideo;
    /** 画布布局 */
    public NERtcLiveStreamLayout layout;
    /** 音频与透传配置 */
    public NERtcLiveConfig config;
    /** 透传的自定义信息 */
    public String extraInfo;

    /**
     * 推流模式。
     */
    public enum NERtcLiveStreamMode {
        /** 音视频 */
        kNERtcLsModeVideo,
        /** 纯音频 */
        kNERtcLsModeAudio
    }

    /**
     * 复制任务，布局、用户与图片都是新对象，修改副本不影响原任务。info 为 null 时返回 null。
     */
    public static NERtcLiveStreamTaskInfo deepCopy(NERtcLiveStreamTaskInfo info) {
        if (info == null) {
            return null;
        }
        // Strings and enum constants are shared between the copy and the source; both are
        // immutable, so only the mutable objects below get new instances.
        NERtcLiveStreamTaskInfo copy = new NERtcLiveStreamTaskInfo();
        copy.taskId = info.taskId;
        copy.url = info.url;
        copy.serverRecordEnabled = info.serverRecordEnabled;
        copy.liveMode = info.liveMode;
        copy.extraInfo = info.extraInfo;
        // A null config stays null in the copy instead of becoming a default config.
        if (info.config != null) {
            copy.config = new NERtcLiveConfig();
            copy.config.singleVideoPassThrough = info.config.singleVideoPassThrough;
            copy.config.audioBitrate = info.config.audioBitrate;
            copy.config.sampleRate = info.config.sampleRate;
            copy.config.channels = info.config.channels;
            copy.config.audioCodecProfile = info.config.audioCodecProfile;
            copy.config.interruptedPlaceImage = info.config.interruptedPlaceImage;
        }
        NERtcLiveStreamLayout layout = info.layout;
        if (layout != null) {
            copy.layout = new NERtcLiveStreamLayout();
            copy.layout.width = layout.width;
            copy.layout.height = layout.height;
            copy.layout.backgroundColor = layout.backgroundColor;
            copy.layout.backgroundImg = copyImage(layout.backgroundImg);
            // A null list stays null and an empty list becomes a new empty list; copyImage turns
            // null entries into null entries, so the copied list matches the source in length and
            // order.
            if (layout.backgroundImgList != null) {
                copy.layout.backgroundImgList = new ArrayList<>();
                for (NERtcLiveStreamImageInfo image : layout.backgroundImgList) {
                    copy.layout.backgroundImgList.add(copyImage(image));
                }
            }
            if (layout.userTranscodingList != null) {
                copy.layout.userTranscodingList = new ArrayList<>();
                for (NERtcLiveStreamUserTranscoding user : layout.userTranscodingList) {
                    // A null user entry is added as null rather than skipped, e.g. [A, null, B]
                    // copies to [A', null, B'], keeping the indexes aligned with the source.
                    NERtcLiveStreamUserTranscoding u = null;
                    if (user != null) {
                        u = new NERtcLiveStreamUserTranscoding();
                        u.uid = user.uid;
                        u.videoPush = user.videoPush;
                        u.audioPush = user.audioPush;
                        u.adaption = user.adaption;
                        u.x = user.x;
                        u.y = user.y;
                        u.width = user.width;
                        u.height = user.height;
                        u.zOrder = user.zOrder;
                        // Every field of NERtcLiveStreamUserTranscoding is copied here; a field
                        // added to that class but not copied here would silently take its default
                        // in the copy.
                        u.videoStreamType = user.videoStreamType;
                    }
                    copy.layout.userTranscodingList.add(u);
                }
            }
        }
        return copy;
    }

    /**
     * Copies all six image fields into a new object, and null in gives null out.
     */
    private static NERtcLiveStreamImageInfo copyImage(NERtcLiveStreamImageInfo image) {
        if (image == null) {
            return null;
        }
        NERtcLiveStreamImageInfo copy = new NERtcLiveStreamImageInfo();
        copy.url = image.url;
        copy.x = image.x;
        copy.y = image.y;
        copy.width = image.width;
        copy.height = image.height;
        copy.zOrder = image.zOrder;
        return copy;
    }

    @Override
    public String toString() {
        // Prints taskId, url, the recording flag and the mode; the layout, config and extraInfo
        // are not shown.
        return "NERtcLiveStreamTaskInfo{taskId='" + taskId + "', url='" + url + "', serverRecordEnabled=" + serverRecordEnabled
                + ", liveMode=" + liveMode + '}';
    }
}
