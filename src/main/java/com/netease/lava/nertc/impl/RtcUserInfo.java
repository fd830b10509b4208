/*
 * Tracks one user's session state: audio and video stream records, speaker and status values, and
 * named boolean flags. clear returns everything to its starting values, while resetForReJoin keeps
 * the stream records and resets only their started and muted state plus the subscribed flags.
 */
package com.netease.lava.nertc.impl;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.util.SparseArray;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;

import java.util.Collection;
import java.util.HashMap;

class RtcUserInfo {
    /**
     * Tags for markFlag and hasFlag; resetForReJoin matches the two subscribed tags with contains,
     * so a tag built by extending one of them is also reset.
     */
    public interface MarkFlag{

        String User_Join_Callback_Flag="User_Join_Callback_Flag";
        String Audio_Start_Callback_Flag = "Audio_Start_Callback_Flag_";
        String User_Video_Start_Callback_Flag = "User_Video_Start_Callback_Flag_";
        String User_Video_Start_Subscribed_Flag = "User_Video_Start_Subscribed_Flag_";
        String User_Audio_Start_Subscribed_Flag = "User_Audio_Start_Subscribed_Flag_";
    }

    long userId = -1;
    boolean isVideoPreview;
    boolean isExternalVideoStart;
    HashMap<String,VideoInfo>videoMap=new HashMap<>();
    SparseArray<AudioInfo>audioMap=new SparseArray<>();
    boolean isSpeakerphoneOn =true;
    int upStatus=0;
    int downStatus=0;
    /**
     * An absent tag reads as false in hasFlag, the same as one marked false.
     */
    private final HashMap<String,Boolean>markFlagMap=new HashMap<>();

    static class VideoInfo {
        boolean isVideoStarted=false;
        boolean isVideoSubscribed=false;
        boolean isVideoMuted=false;
        boolean isVideoManualUnSub=false;
        int pubProfile=2;
        int subProfile=2;
        int maxProfile=-1;
        IVideoRender videoRender;
        NERtcVideoConfig videoConfig;
        NERtcScreenConfig screenConfig;
        Intent screenIntent;
        MediaProjection.Callback screenCallback;
        String sourceId;
        int videoType = 0;
        // fps info
        int toRenderFps;
        int renderFps;
    }

    static class AudioInfo {
        int audioType;
        boolean isAudioStarted=false;
        boolean isAudioSubscribed=false;
        boolean isAudioMuted=false;
        boolean aslEnable = false;
        boolean inAslBlackList = false;
    }

    void markFlag(final String flagTag,final boolean flag){
        markFlagMap.put(flagTag,flag);
    }

    boolean hasFlag(final String flagTag){
        Boolean hadFlag=markFlagMap.get(flagTag);
        return hadFlag!=null&&hadFlag;
    }

    void clear(){
        // userId returns to -1 and speakerphone to on, matching the field starting values.
        userId=-1;
        isVideoPreview=false;
        isExternalVideoStart =false;
        isSpeakerphoneOn =true;
        upStatus=0;
        downStatus=0;
        audioMap.clear();
        videoMap.clear();
        markFlagMap.clear();
    }

    void resetForReJoin(){
        for (int i=0;i<audioMap.size();i++){
            AudioInfo info=audioMap.valueAt(i);
            // SparseArray can hold null values, hence the check before resetting.
            if(null!=info){
                // Subscription and profile settings survive a rejoin; only started, muted and
                // aslEnable go back to false.
                info.aslEnable = false;
                info.isAudioMuted=false;
                info.isAudioStarted=false;
            }
        }
        Collection<VideoInfo>videoInfos=videoMap.values();
        for (VideoInfo videoInfo:videoInfos){
            videoInfo.isVideoStarted=false;
            videoInfo.isVideoMuted=false;
        }

        Collection<String>states=markFlagMap.keySet();
        for (String state:states){
            // Putting a value for an existing key does not change the map's structure, so this
            // loop over keySet does not throw ConcurrentModificationException.
            if(state.contains(MarkFlag.User_Video_Start_Subscribed_Flag)||state.contains(MarkFlag.User_Audio_Start_Subscribed_Flag)){
                markFlagMap.put(state,false);
            }
        }
    }
}
