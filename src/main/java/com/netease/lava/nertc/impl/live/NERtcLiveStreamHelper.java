/*
 * Converts a public NERtcLiveStreamTaskInfo into the LiteSDKLiveStreamTaskInfo model field by
 * field, mapping each NERtc enum to its LiteSDK counterpart. Task id, URL and recording flag are
 * copied first, then live mode is mapped, then the optional layout (background images and per-user
 * transcoding entries) and the optional audio config are built, and finally extraInfo is copied.
 * Null nested objects are skipped, so the matching LiteSDK fields keep their defaults. A null task
 * or null live mode makes the conversion return null instead.
 */
package com.netease.lava.nertc.impl.live;

import com.netease.lava.nertc.sdk.live.NERtcLiveStreamImageInfo;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.webrtc.Logging;
import com.netease.yunxin.lite.model.live.LiteSDKLiveConfig;
import com.netease.yunxin.lite.model.live.LiteSDKLiveStreamImageInfo;
import com.netease.yunxin.lite.model.live.LiteSDKLiveStreamLayout;
import com.netease.yunxin.lite.model.live.LiteSDKLiveStreamTaskInfo;
import com.netease.yunxin.lite.model.live.LiteSDKLiveStreamUserTranscoding;

public class NERtcLiveStreamHelper {
  private final static String TAG = "NERtcLiveStreamHelper";

  /**
   * Returns null if taskInfo or taskInfo.liveMode is null; otherwise returns a newly built object.
   * Elements of the image and transcoding lists must be non-null, because each one is dereferenced
   * without a check.
   */
  public static LiteSDKLiveStreamTaskInfo convertLiveStreamTaskInfo(NERtcLiveStreamTaskInfo taskInfo) {
    if(taskInfo == null) {
      Logging.e(TAG, "convertLiveStreamTaskInfo: task info is null");
      return null;
    }
    LiteSDKLiveStreamTaskInfo liteSDKLiveStreamTaskInfo = new LiteSDKLiveStreamTaskInfo();
    liteSDKLiveStreamTaskInfo.taskId = taskInfo.taskId;
    liteSDKLiveStreamTaskInfo.url = taskInfo.url;
    liteSDKLiveStreamTaskInfo.serverRecordEnabled = taskInfo.serverRecordEnabled;
    // The fields copied above are thrown away when this check fails, because the method returns
    // null rather than a partial object.
    if(taskInfo.liveMode == null) {
      Logging.e(TAG, "convertLiveStreamTaskInfo: liveMode is null");
      return null;
    }
    // Only the two listed modes are mapped; any other constant leaves liveMode at the LiteSDK
    // object's default.
    switch (taskInfo.liveMode) {
      case kNERtcLsModeAudio:
        liteSDKLiveStreamTaskInfo.liveMode = LiteSDKLiveStreamTaskInfo.LiteSDKLiveStreamMode.kLiteSDKLsModeAudio;
        break;
      case kNERtcLsModeVideo:
        liteSDKLiveStreamTaskInfo.liveMode = LiteSDKLiveStreamTaskInfo.LiteSDKLiveStreamMode.kLiteSDKLsModeVideo;
        break;
    }
    if(taskInfo.layout != null) {
      // layout
      liteSDKLiveStreamTaskInfo.layout = new LiteSDKLiveStreamLayout();
      liteSDKLiveStreamTaskInfo.layout.width = taskInfo.layout.width;
      liteSDKLiveStreamTaskInfo.layout.height = taskInfo.layout.height;
      // Clears the top 8 bits and keeps the low 24, so 0xFF336699 becomes 0x336699 and 0x00336699
      // is unchanged.
      liteSDKLiveStreamTaskInfo.layout.backgroundColor = taskInfo.layout.backgroundColor & 0x00ffffff;
      // A non-empty backgroundImgList takes priority: the single backgroundImg is used only when
      // the list is null or empty, so both are never converted together.
      if(taskInfo.layout.backgroundImgList != null && !taskInfo.layout.backgroundImgList.isEmpty()) {
        liteSDKLiveStreamTaskInfo.layout.backgroundImgArray = new LiteSDKLiveStreamImageInfo[taskInfo.layout.backgroundImgList.size()];
        // Element i of the list becomes element i of the array, keeping the list's order.
        for(int i = 0; i < taskInfo.layout.backgroundImgList.size(); i++) {
          LiteSDKLiveStreamImageInfo backgroundImg = new LiteSDKLiveStreamImageInfo();
          NERtcLiveStreamImageInfo imageInfo = taskInfo.layout.backgroundImgList.get(i);
          backgroundImg.url = imageInfo.url;
          backgroundImg.x = imageInfo.x;
          backgroundImg.y = imageInfo.y;
          backgroundImg.width = imageInfo.width;
          backgroundImg.height = imageInfo.height;
          backgroundImg.zOrder = imageInfo.zOrder;
          liteSDKLiveStreamTaskInfo.layout.backgroundImgArray[i] = backgroundImg;
        }
      }else if(taskInfo.layout.backgroundImg != null) {
        // The single image is wrapped in a one-element array so that both input forms produce the
        // same array field; zOrder is not copied in this branch, so it keeps its default.
        liteSDKLiveStreamTaskInfo.layout.backgroundImgArray = new LiteSDKLiveStreamImageInfo[1];
        LiteSDKLiveStreamImageInfo backgroundImg = new LiteSDKLiveStreamImageInfo();
        backgroundImg.url = taskInfo.layout.backgroundImg.url;
        backgroundImg.x = taskInfo.layout.backgroundImg.x;
        backgroundImg.y = taskInfo.layout.backgroundImg.y;
        backgroundImg.width = taskInfo.layout.backgroundImg.width;
        backgroundImg.height = taskInfo.layout.backgroundImg.height;
        liteSDKLiveStreamTaskInfo.layout.backgroundImgArray[0] = backgroundImg;
      }

      // An empty list yields a zero-length array here, while a null list leaves
      // userTranscodingArray unset.
      if(taskInfo.layout.userTranscodingList != null) {
        liteSDKLiveStreamTaskInfo.layout.userTranscodingArray = new LiteSDKLiveStreamUserTranscoding[taskInfo.layout.userTranscodingList.size()];
        for(int i = 0; i < liteSDKLiveStreamTaskInfo.layout.userTranscodingArray.length; i++) {
          liteSDKLiveStreamTaskInfo.layout.userTranscodingArray[i] = new LiteSDKLiveStreamUserTranscoding();
          liteSDKLiveStreamTaskInfo.layout.userTranscodingArray[i].uid = taskInfo.layout.userTranscodingList.get(i).uid;
          liteSDKLiveStreamTaskInfo.layout.userTranscodingArray[i].videoPush = taskInfo.layout.userTranscodingList.get(i).videoPush;
          liteSDKLiveStreamTaskInfo.layout.userTranscodingArray[i].audioPush = taskInfo.layout.userTranscodingList.get(i).audioPush;
          // Fit is assigned first so that a null adaption, or any unmatched constant, still ends
          // up as Fit.
          liteSDKLiveStreamTaskInfo.layout.userTranscodingArray[i].adaption = LiteSDKLiveStreamUserTranscoding.LiteSDKLiveStreamVideoScaleMode.kLiteSDKLsModeVideoScaleFit;
          if(taskInfo.layout.userTranscodingList.get(i).adaption != null) {
            switch (taskInfo.layout.userTranscodingList.get(i).adaption) {
              case kNERtcLsModeVideoScaleFit:
                liteSDKLiveStreamTaskInfo.layout.userTranscodingArray[i].adaption = LiteSDKLiveStreamUserTranscoding.LiteSDKLiveStreamVideoScaleMode.kLiteSDKLsModeVideoScaleFit;
                break;
              case kNERtcLsModeVideoScaleCropFill:
                liteSDKLiveStreamTaskInfo.layout.userTranscodingArray[i].adaption = LiteSDKLiveStreamUserTranscoding.LiteSDKLiveStreamVideoScaleMode.kLiteSDKLsModeVideoScaleCropFill;
                break;
            }
          }
          liteSDKLiveStreamTaskInfo.layout.userTranscodingArray[i].x = taskInfo.layout.userTranscodingList.get(i).x;
          liteSDKLiveStreamTaskInfo.layout.userTranscodingArray[i].y = taskInfo.layout.userTranscodingList.get(i).y;
          liteSDKLiveStreamTaskInfo.layout.userTranscodingArray[i].width = taskInfo.layout.userTranscodingList.get(i).width;
          liteSDKLiveStreamTaskInfo.layout.userTranscodingArray[i].height = taskInfo.layout.userTranscodingList.get(i).height;
          liteSDKLiveStreamTaskInfo.layout.userTranscodingArray[i].zOrder = taskInfo.layout.userTranscodingList.get(i).zOrder;
          // Becomes 1 only for kNERtcVideoStreamTypeSub; every other value, null included, becomes
          // 0.
          liteSDKLiveStreamTaskInfo.layout.userTranscodingArray[i].videoStreamType = taskInfo.layout.userTranscodingList.get(i).videoStreamType == NERtcVideoStreamType.kNERtcVideoStreamTypeSub ? 1 : 0;
        }
      }
    }

    if(taskInfo.config != null) {
      // config
      liteSDKLiveStreamTaskInfo.config = new LiteSDKLiveConfig();
      liteSDKLiveStreamTaskInfo.config.singleVideoPassThrough = taskInfo.config.singleVideoPassThrough;
      liteSDKLiveStreamTaskInfo.config.audioBitrate = taskInfo.config.audioBitrate;

      // A null sampleRate skips the switch, leaving the LiteSDK default in place; likewise for
      // audioCodecProfile below.
      if(taskInfo.config.sampleRate != null) {
        switch (taskInfo.config.sampleRate) {
          case NERtcLiveStreamAudioSampleRate32000:
            liteSDKLiveStreamTaskInfo.config.sampleRate = LiteSDKLiveConfig.LiteSDKLiveStreamAudioSampleRate.LiteSDKLiveStreamAudioSampleRate32000;
                            break;
          case NERtcLiveStreamAudioSampleRate44100:
            liteSDKLiveStreamTaskInfo.config.sampleRate = LiteSDKLiveConfig.LiteSDKLiveStreamAudioSampleRate.LiteSDKLiveStreamAudioSampleRate44100;
            break;
          case NERtcLiveStreamAudioSampleRate48000:
            liteSDKLiveStreamTaskInfo.config.sampleRate = LiteSDKLiveConfig.LiteSDKLiveStreamAudioSampleRate.LiteSDKLiveStreamAudioSampleRate48000;
            break;
        }
      }

      // Channels and audioBitrate are copied as is, with no range check.
      liteSDKLiveStreamTaskInfo.config.channels = taskInfo.config.channels;
      if(taskInfo.config.audioCodecProfile != null) {
        switch (taskInfo.config.audioCodecProfile) {
          case NERtcLiveStreamAudioCodecProfileLCAAC:
            liteSDKLiveStreamTaskInfo.config.audioCodecProfile = LiteSDKLiveConfig.LiteSDKLiveStreamAudioCodecProfile.LiteSDKLiveStreamAudioCodecProfileLCAAC;
            break;
          case NERtcLiveStreamAudioCodecProfileHEAAC:
            liteSDKLiveStreamTaskInfo.config.audioCodecProfile = LiteSDKLiveConfig.LiteSDKLiveStreamAudioCodecProfile.LiteSDKLiveStreamAudioCodecProfileHEAAC;
            break;
        }
      }
      liteSDKLiveStreamTaskInfo.config.interruptedPlaceImage = taskInfo.config.interruptedPlaceImage;
    }
    // Copied whether or not layout and config were present.
    liteSDKLiveStreamTaskInfo.extraInfo = taskInfo.extraInfo;
    return liteSDKLiveStreamTaskInfo;
  }
}
