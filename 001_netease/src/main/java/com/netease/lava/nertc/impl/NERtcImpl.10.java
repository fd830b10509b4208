/*
 * Implements the beauty, earback, audio-device mute, log upload, live-stream task, channel
 * profile, dual-stream and connection-state parts of the engine facade. Most public methods follow
 * one path: log the call, treat a null mRtcEngine as uninitialized and pick the 30005 code,
 * otherwise forward to the native engine (sometimes mapping its code through engineCodeToRtcCode),
 * then report the result through PluginManager. Some results are cached in fields (mute flags,
 * channel profile, dual-stream flag) so that getters can answer without calling the engine.
 * Beauty-effect reports are debounced: mBeautyEffectValues holds the latest value per type, and a
 * delayed task reports only if that value is still current. Live-stream methods run their own
 * prechecks and pass the resulting code, the room token and the room ID to LiveTaskHelper.
 */
package com.netease.lava.nertc.impl;

import android.text.TextUtils;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.INativeApiBridge;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProfileParam;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.impl.live.LiveTaskHelper;
import com.netease.lava.nertc.interact.UploadFileRequest;
import com.netease.lava.nertc.interact.UploadType;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiCounter;
import com.netease.lava.nertc.reporter.api.ApiEvent;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.live.AddLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.DeleteLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.live.UpdateLiveTaskCallback;
import com.netease.lava.nertc.sdk.video.NERtcBeautyEffectType;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.voiceengine.IHardwareEarback;
import java.util.HashMap;

public class NERtcImpl extends NERtcEx implements   ILavaRTCEngineSink , ILavaRTCStatsObserver , ILavaRTCAudioDeviceObserver ,
        NetworkMonitor.NetworkObserver , CameraVideoCapturer.AreaFocusCallback , ILavaRTCStatsReportCallback, INativeApiBridge{

    //初始化、反初始化状态
    private volatile int mStatus = 1;
    /**
     * Returned as-is by getConnectionState once the engine exists; nothing in this file writes it.
     */
    private volatile int mCallbackStatus  ;

    private NERtcOption mOption;
    private IHardwareEarback mHardwareEarback;
    private ILavaRtcEngine mRtcEngine;
    /**
     * Gates the audio-dump upload in uploadSdkInfo; when false, only the log directory is
     * committed.
     */
    private boolean mCalledAudioDump = false;

    private boolean mPlayoutMute = false;
    private boolean mRecordMute = false;

    /**
     * Defaults to true and is only stored by enableDualStreamMode; nothing here pushes it to the
     * engine.
     */
    private boolean mEnableDualStream = true;
    private int mChannelProfile = 0;
    /**
     * Built by setChannelProfile only for profile 1 and null for every other profile, so a null
     * value means no profile-driven audio override.
     */
    private RTCAudioProfileParam mAudioProfileWhitChannelProfile;
    /**
     * Kept in step with mAudioProfileWhitChannelProfile: 2 for profile 1, and -1 for "no
     * override".
     */
    private int mAudioScenarioWhitChannelProfile = -1;

    /**
     * Non-null while software earback is enabled; enableEarback uses its presence to make repeated
     * enables no-ops, and setEarbackVolume uses it to pick the mix task.
     */
    private RtcAudioTask mAudioEarBackTask;
    private String mDumpPath;//Audio dump path
    private String mRoomServerToken; //Token for room server.

    /**
     * Supplies the p2p flag and room ID read by the live-stream methods; it starts as a fresh
     * instance, so those reads never see null here.
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();

    //serverAddress
    private NERtcServerAddresses mServerAddress;

    /**
     * Latest requested value per beauty type, written on every setBeautyEffect call.
     * Float.MAX_VALUE marks a value that has already been reported.
     */
    private volatile  HashMap<NERtcBeautyEffectType ,Float> mBeautyEffectValues = new HashMap<>();

    //////////////////////////////////美颜
    @Override
    public int startBeauty() {
        Trace.i("NERtcImpl" , "startBeauty") ;
        int ret = 0 ;
        // A null engine is the uninitialized case; the 30005 code is still reported below.
        if(mRtcEngine == null){
            Trace.e("NERtcImpl" , "startBeauty failed sdk uninitialized !") ;
            ret =   30005 ;
        }else{
            String url = "https://config.example/nrtc/getSdkConfig.action";
            // Falls back to the built-in config URL unless a non-empty sdkConfigServer override is
            // present.
            if(mServerAddress != null && !TextUtils.isEmpty(mServerAddress.sdkConfigServer)){
                url = mServerAddress.sdkConfigServer;
            }
            // The auth request is issued before startBeauty on every call, and its return value is
            // not checked.
            mRtcEngine.authBeautyRequest(GlobalRef.appKey ,url ,"Android") ;
           ret = mRtcEngine.startBeauty(GlobalRef.applicationContext);
        }

        PluginManager.reportApiEvent("startBeauty" , ret);
        return ret;
    }

    @Override
    public void stopBeauty() {
        Trace.i("NERtcImpl" , "stopBeauty") ;
        int ret = 0 ;
        if(mRtcEngine == null){
            Trace.e("NERtcImpl" , "stopBeauty failed sdk uninitialized !") ;
            ret = 30005 ;
        }else{
            mRtcEngine.stopBeauty();
        }

        PluginManager.reportApiEvent("stopBeauty" , ret);
    }

    @Override
    public void enableBeauty(boolean enabled) {
        Trace.i("NERtcImpl" , "enableBeauty") ;
        if(mRtcEngine == null){
            Trace.e("NERtcImpl" , "enableBeauty failed sdk uninitialized !") ;
        }else{
            mRtcEngine.enableBeauty(enabled);
        }
    }

    @Override
    public int setBeautyEffect(NERtcBeautyEffectType beautyType, float fValue) {
        Trace.i("NERtcImpl" , "setBeautyEffect: "+beautyType+" effect level: "+fValue) ;
        int ret = 0 ;
        if(mRtcEngine == null){
            Trace.e("NERtcImpl" , "setBeautyEffect failed sdk uninitialized!") ;
            ret = 30005 ;
        }else if(beautyType == null){
            Trace.e("NERtcImpl" , "setBeautyEffect failed beautyType is null!") ;
            beautyType = NERtcBeautyEffectType.kNERtcBeautyUnknownType ;
            ret = 30003 ;
        }else{
            ret = engineCodeToRtcCode(mRtcEngine.setBeautyProperty(beautyType.getValue(), fValue));
        }

        NERtcBeautyEffectType type = beautyType != null ? beautyType : NERtcBeautyEffectType.kNERtcBeautyUnknownType;
        mBeautyEffectValues.put(type, fValue);
        // Schedules the debounced report with a 2000 ms delay. If the same type is set to 0.5 and
        // then 0.7 within that window, the 0.5 task sees 0.7 in the map and stays silent, and only
        // the 0.7 task reports.
        postOnMiscThreadDelay(new BeautyEffectReportTask(type ,fValue ,ret) , 2000L);
        return ret;
    }

    // Reports the beauty effect only if the value was not changed again before the task runs.
    private class BeautyEffectReportTask implements Runnable{
        private NERtcBeautyEffectType type    ;
        private float value;
        private ApiEvent event    ;
        public BeautyEffectReportTask(NERtcBeautyEffectType type, float value , int ret){
            super() ;
            this.type = type ;
            this.value = value ;
            HashMap<String ,Object> param =    new HashMap<>() ;
            param.put("type" , type.getValue());
            param.put("value" , value);
            event = new ApiEvent("setBeautyEffect" , ret  , param) ;
            // Stamps the local time at creation, not when the delayed report fires.
            event.markLocalTime();
            event.setDisableFrequency(true);
        }
        @Override
        public void run() {
            float THRESHOLD = 1e-06F;
            // Compares with a 1e-6 tolerance because the map stores boxed floats. If the same
            // value is set twice within the delay, the first task reports and writes MAX_VALUE,
            // and the second task then sees a mismatch, so only one event is sent.
            if(Math.abs(this.value - mBeautyEffectValues.get(this.type).floatValue()) < THRESHOLD){
                mBeautyEffectValues.put(this.type  ,Float.MAX_VALUE);
                PluginManager.reportEvent(event);
            }
        }
    };

    @Override
    public int addBeautyFilter(String path) {
        Trace.i("NERtcImpl" , "addBeautyFilter path: "+path) ;
        int ret = 0 ;
        if(mRtcEngine == null){
            Trace.e("NERtcImpl" , "addBeautyFilter failed sdk uninitialized !") ;
            ret  =30005 ;
        }else{
           ret = mRtcEngine.addBeautyFilter(path);
        }

        PluginManager.reportApiEvent("addBeautyFilter" , ret);
        return ret;
    }

    @Override
    public void removeBeautyFilter() {
        Trace.i("NERtcImpl" , "removeBeautyFilter") ;
        int ret = 0 ;
        if(mRtcEngine == null){
            Trace.e("NERtcImpl" , "removeBeautyFilter failed sdk uninitialized !") ;
            ret  =30005 ;
        }else{
            mRtcEngine.removeBeautyFilter();
        }

        PluginManager.reportApiEvent("removeBeautyFilter" , ret);
    }

    @Override
    public int setBeautyFilterLevel(float level) {
        Trace.i("NERtcImpl" , "setBeautyFilterLevel: "+level) ;
        // Unlike the other beauty calls, this one returns without reporting an API event on either
        // path.
        if(mRtcEngine == null){
            Trace.e("NERtcImpl" , "setBeautyFilterStrength failed sdk uninitialized !") ;
            return 30005 ;
        }
       return  mRtcEngine.setBeautyFilterStrength(level);
    }

    @Override
    public int addBeautySticker(String path) {
        Trace.i("NERtcImpl" , "addBeautySticker path: "+path) ;
        int ret = 0 ;
        if(mRtcEngine == null){
            Trace.e("NERtcImpl" , "addBeautySticker failed sdk uninitialized !") ;
            ret  =30005 ;
        }else{
            ret = mRtcEngine.addBeautySticker(path);
        }
        PluginManager.reportApiEvent("addBeautySticker" , ret);
        return ret;
    }

    @Override
    public void removeBeautySticker() {
        Trace.i("NERtcImpl" , "removeBeautySticker") ;
        int ret = 0 ;
        if(mRtcEngine == null){
            Trace.e("NERtcImpl" , "removeBeautySticker failed sdk uninitialized !") ;
            ret  = 30005;
        }else{
            mRtcEngine.removeBeautySticker();
        }
        PluginManager.reportApiEvent("removeBeautySticker" , ret);
    }

    @Override
    public int addBeautyMakeup(String path) {
        Trace.i("NERtcImpl" , "addBeautyMakeup path: "+path) ;
        int ret = 0 ;
        if(mRtcEngine == null){
            Trace.e("NERtcImpl" , "addBeautyMakeup failed sdk uninitialized !") ;
            ret  =30005 ;
        }else{
            ret = mRtcEngine.addBeautyMakeup(path);
        }
        PluginManager.reportApiEvent("addBeautyMakeup" , ret);
        return ret;
    }

    @Override
    public void removeBeautyMakeup() {
        Trace.i("NERtcImpl" , "removeBeautyMakeup") ;
        int ret = 0 ;
        if(mRtcEngine == null){
            Trace.e("NERtcImpl" , "removeBeautyMakeup failed sdk uninitialized !") ;
            ret  = 30005;
        }else{
            mRtcEngine.removeBeautyMakeup();
        }

        PluginManager.reportApiEvent("removeBeautyMakeup" , ret);
    }

    //////////////////////////////Audio

    /**
     * Enable or disable earback, using hardware earback when supported,
     * otherwise an internal audio capture and playback task.
     */
    @Override
    public int enableEarback(final boolean enable, final int volume) {
        Trace.i("NERtcImpl", "enableEarback: " + enable + " volume: " + volume);
        // Stays 30005 when neither hardware earback nor an engine is available.
        int ret = 30005;
        // Hardware earback takes priority and returns 0 straight away, so no API event is reported
        // on this path.
        if (mHardwareEarback != null && mHardwareEarback.isEarBackSupported()) {
            if (enable) {
                Trace.i("NERtcImpl", "enableHWEarback: " + enable + " volume: " + volume);
                mHardwareEarback.startHardwareEarBack();
            } else {
                mHardwareEarback.stopHardwareEarBack();
            }
            return 0;
        } else if (mRtcEngine != null) {
            ret = 0;
            if (enable) {
                // An existing task makes a second enable a no-op, so the volume passed on a
                // repeated call is ignored here.
                if (mAudioEarBackTask == null) {
                    RtcAudioTask audioMixingTask = new RtcAudioTask();
                    audioMixingTask.type = 2;
                    audioMixingTask.playbackVolume = volume;
                    // Without a wired headset the task is created paused: no mix task is created
                    // or added, but the object is still stored.
                    audioMixingTask.paused = !isWiredHead();
                    if (!audioMixingTask.paused) {
                        ret = createAudioMixingTask(audioMixingTask, "enableEarback failed: ");
                        if (ret == 0) {
                            mRtcEngine.addMixTask(audioMixingTask.taskId);
                        }
                    }
                    // Stored whether or not creation succeeded, so a later disable always has a
                    // task ID to remove.
                    mAudioEarBackTask = audioMixingTask;
                    Trace.i("NERtcImpl", "enableEarback success , and wired head : " + isWiredHead());
                }
            } else {
                if (mAudioEarBackTask != null) {
                    // Removes the mix task by the stored task ID and clears the field, so the next
                    // enable builds a new task.
                    mRtcEngine.removeMixTask(mAudioEarBackTask.taskId);
                    mAudioEarBackTask = null;
                }
                Trace.i("NERtcImpl", "disableEarback success");
            }
        }
        HashMap<String ,Object> param = new HashMap<>() ;
        param.put("enable" , enable);
        param.put("volume" , volume);
        PluginManager.reportApiEvent("enableEarback" , ret , param);
        return ret;
    }


    /**
     * Set earback volume.
     */
    @Override
    public int setEarbackVolume(final int volume) {
        Trace.i("NERtcImpl", "setEarbackVolume: " + volume);
        // Follows the same priority as enableEarback: hardware first, then the software mix task.
        if (mHardwareEarback != null && mHardwareEarback.isEarBackSupported()) {
            mHardwareEarback.setEarBackVolume(volume);
            return 0;
        } else if (mAudioEarBackTask != null && mRtcEngine != null) {
            // The SDK-range volume is converted with sdkVolumeToLavaVolume before it is applied to
            // the stored mix task.
            mRtcEngine.setMixPlayVolume(mAudioEarBackTask.taskId, sdkVolumeToLavaVolume(volume));
            return 0;
        } else {
            Trace.e("NERtcImpl", "setEarbackVolume failed AudioMixing not started");
            return 30005;
        }
    }

    @Override
    public int setPlayoutDeviceMute(final boolean enable) {
        Trace.i("NERtcImpl", "setPlayoutDeviceMute: " + enable);
        int ret = 30005;
        if (mRtcEngine != null) {
            // The cached flag changes only when the engine returns 0 for the raw result, so a
            // failed call leaves isPlayoutDeviceMute unchanged.
            ret = mRtcEngine.setPlayoutDeviceMute(enable);
            if (ret == 0) {
                mPlayoutMute = enable;
            }
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String ,Object> param = new HashMap<>() ;
        param.put("enable" , enable);
        PluginManager.reportApiEvent("setPlayoutDeviceMute" , ret  ,param );

        return ret;
    }


    @Override
    public boolean isPlayoutDeviceMute() {
        ApiCounter.addCount(ApiCounter.INDEX_isPlayoutDeviceMute);
        // Answers from the cached flag set by setPlayoutDeviceMute and does not query the device.
        return mPlayoutMute;
    }

    @Override
    public int setRecordDeviceMute(final boolean enable) {
        Trace.i("NERtcImpl", "setRecordDeviceMute: " + enable);
        int ret = 30005;
        if (mRtcEngine != null) {
            // Same pattern as the playout path: cache only on a raw 0 result, then map the code.
            ret = mRtcEngine.setRecordDeviceMute(enable);
            if (ret == 0) {
                mRecordMute = enable;
            }
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String ,Object> param = new HashMap<>() ;
        param.put("enable" , enable);
        PluginManager.reportApiEvent("setRecordDeviceMute" , ret  ,param );
        return ret;
    }

    @Override
    public boolean isRecordDeviceMute() {
        ApiCounter.addCount(ApiCounter.INDEX_isRecordDeviceMute);
        // Answers from the cached flag set by setRecordDeviceMute.
        return mRecordMute;
    }

    @Override
    public void uploadSdkInfo() {
        Trace.i("NERtcImpl", "uploadSdkInfo");
        // Reads mOption.logDir, so mOption must already be set when this runs.
        UploadFileRequest.commit(mOption.logDir, UploadType.LOG, GlobalRef.channelId, GlobalRef.localUid);
        if (mCalledAudioDump) {
            UploadFileRequest.commit(mDumpPath, UploadType.AUDIO_DUMP, GlobalRef.channelId, GlobalRef.localUid);
        }
        PluginManager.reportApiEvent("uploadSdkInfo" , 0);
    }



    private String getRoomServerUrl() {

        // Only a null roomServer falls back to the built-in URL; an empty string is returned
        // as-is, unlike the isEmpty check in startBeauty.
        if (mServerAddress != null && mServerAddress.roomServer != null) {
            return mServerAddress.roomServer;
        }else{
            return "https://rooms.example/v2/sdk/rooms";
        }
    }

    @Override
    public int addLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo, AddLiveTaskCallback addLiveTaskCallback) {
        int ret = 0;
        // Checks run in order (status, then p2p mode, then audience role), and the first failure
        // sets the code.
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "addLiveStreamTask  ERR_INVALID_OPERATION" );
            ret = 30005;

        }else if( rtcLoginParam.isP2pMode() == true ){
            Trace.e("NERtcImpl", "addLiveStreamTask  p2p mode" );
            ret = 30005;
        }else if( isAudience() ) {
            Trace.e("NERtcImpl", "addLiveStreamTask  role error , , current is audience");
            ret = 403;
        }
        // Does not return early on a failed precheck: the code goes to LiveTaskHelper, and the
        // helper's return value becomes this method's result.
        return LiveTaskHelper.addLiveStreamTask(getRoomServerUrl(), ret, mRoomServerToken,
                 rtcLoginParam.getRoomID(),
                taskInfo, addLiveTaskCallback);
    }

    @Override
    public int updateLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo, UpdateLiveTaskCallback updateLiveTaskCallback) {
        // Same precheck order as addLiveStreamTask, and it likewise forwards the code to the
        // helper instead of returning early.
        int sdkRet = 0;
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "updateLiveStreamTask  ERR_INVALID_OPERATION" );
            sdkRet = 30005;
        }else if( rtcLoginParam.isP2pMode() == true ){
            Trace.e("NERtcImpl", "updateLiveStreamTask  p2p mode" );
            sdkRet = 30005;
        }
        else if( isAudience() ) {
            Trace.e("NERtcImpl", "updateLiveStreamTask  role error , current is audience " );
            sdkRet = 403;
        }
        return LiveTaskHelper.updateLiveStreamTask(getRoomServerUrl(), sdkRet, mRoomServerToken,
                 rtcLoginParam.getRoomID(),
                taskInfo, updateLiveTaskCallback);
    }

    @Override
    public int removeLiveStreamTask(String taskId, DeleteLiveTaskCallback deleteLiveTaskCallback) {
        int sdkRet = 0;
         // Checks only p2p mode and the audience role, with no status check, before handing off to
         // the helper.
         if( rtcLoginParam.isP2pMode() == true ){
            Trace.e("NERtcImpl", "removeLiveStreamTask  p2p mode" );
            sdkRet = 30005;
        }
         else if( isAudience() ) {
             Trace.e("NERtcImpl", "removeLiveStreamTask  error , current is audience" );
             sdkRet = 403;
         }
        return LiveTaskHelper.removeLiveStreamTask(getRoomServerUrl(), sdkRet, mRoomServerToken,
                 rtcLoginParam.getRoomID(),
           taskId,deleteLiveTaskCallback);
    }
    @Override
    public int setChannelProfile(final int channelProfile) {
        Trace.i("NERtcImpl", "setChannelProfile: " + channelProfile);
        // Setting the current profile again changes no cached state, but still reports success.
        if (channelProfile == mChannelProfile) {
            Trace.w("NERtcImpl", "setChannelProfile same");
        }else {
            // Profile 1 builds a fixed audio profile with audio profile 5 and scenario 2. Any
            // other value clears both cached audio fields.
            if(channelProfile == 1){
                mAudioScenarioWhitChannelProfile = 2;
                mAudioProfileWhitChannelProfile = new RTCAudioProfileParam();
                mAudioProfileWhitChannelProfile.setAudioEncodeMode(1);
                mAudioProfileWhitChannelProfile.setAudioSource(0);
                mAudioProfileWhitChannelProfile.setAudioStreamType(3);
                mAudioProfileWhitChannelProfile.setAudioModeType(0);
                mAudioProfileWhitChannelProfile.setAudioProfile(5);
                mAudioProfileWhitChannelProfile.setAudioScenario(mAudioScenarioWhitChannelProfile);
                Trace.w("NERtcImpl", "setChannelProfile to live mode so change default audio profile to high quality music");
            }else{
                mAudioScenarioWhitChannelProfile = -1 ;
                mAudioProfileWhitChannelProfile = null;
            }
            // The new profile is only cached here; when mStatus is not 1, the only extra effect is
            // the warning log.
            mChannelProfile = channelProfile;
            if(mStatus != 1 ){
                Trace.w("NERtcImpl", "setChannelProfile but status is not support ,so just cache , status: "+mStatus);
            }
        }
        HashMap<String,Object> param =new HashMap<>();
        param.put("channelProfile" , channelProfile);
        PluginManager.reportApiEvent("setChannelProfile" , 0 , param) ;
        return 0;
    }

    @Override
    public int enableDualStreamMode(final boolean enable) {
        Trace.i("NERtcImpl", "enableDualStreamMode: " + enable);
        int ret = 0;
        // Always succeeds, because the flag is only stored and the engine is not consulted.
        mEnableDualStream = enable;
        HashMap<String,Object> param = new HashMap<>();
        param.put("enable" , enable);
        PluginManager.reportApiEvent("enableDualStreamMode" , 0 , param);
        return ret;
    }



    @Override
    public int getConnectionState() {
        ApiCounter.addCount(ApiCounter.INDEX_getConnectionState);
        // With no engine, this returns the 30005 code in place of a connection state.
        if (mRtcEngine == null) {
            Trace.i("NERtcImpl", "getConnectionState: 30005");
            return 30005;
        } else {
            Trace.i("NERtcImpl", "getConnectionState: " + mCallbackStatus);
            return mCallbackStatus;
        }
    }



}
