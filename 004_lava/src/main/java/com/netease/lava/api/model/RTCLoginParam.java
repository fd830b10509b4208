/*
 * Mutable set of parameters for joining a room. It covers room and user identity, a permission
 * key, role, priority and preemption, fallback options, encryption, network probing, an audio
 * subscribe-only-by list, custom info, playback volume and scenario codes. Each value is stored by
 * a plain setter with no checking or copying and read back by a getter. Every getter except
 * getChannelPlaybackVolume carries @Keep and @CalledByNative, as do six setters. toString prints a
 * subset of the fields and hides the two secret strings.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 * 登录参数
 */
public class RTCLoginParam {
    /**
     * Public length limit of 127 for the join custom info. setCustomInfo stores its string without
     * comparing it to this value.
     */
    public static final int MAX_JOIN_CUSTOM_INFO_LEN = 127;

    /**
     * The numeric IDs default to 0, and roomName, userName and permissionKey default to null.
     */
    private long roomID;
    private String roomName;
    private long userID;
    private String userName;
    private String permissionKey;
    private boolean p2pMode = false;
    /**
     * Role and fallback options are integer codes. The role and the publish fallback start at 0
     * while the subscribe fallback starts at 1, so the two directions begin with different
     * fallback codes.
     */
    private int userRole = 0;
    private boolean enable1V1Mode = false;
    /**
     * Starts at 100 rather than 0, so a param built without setMediaPriority reports 100.
     */
    private int mediaPriority = 100;
    private boolean isPreemptiveMode = false;
    private String sessionId;
    private int publishFallbackOption = 0;
    private int subscribeFallbackOption = 1;
    /**
     * The crypto fields are set independently: enableCrypto switches encryption, cryptoType holds
     * a code whose default 0 matches kGMCryptoSM4ECB in RTCCryptoType, and cryptoKey holds the key
     * string. No setter checks one against another.
     */
    private boolean enableCrypto = false;
    private int cryptoType = 0;
    private String cryptoKey;
    private boolean forceJoin = false;
    private boolean isMainChannel = false;

    /**
     * Probing starts off. Once enableNetworkProbe is set, both directions are probed unless
     * switched off, and each expects 2000 kbps unless changed.
     */
    private boolean enableNetworkProbe = false;
    private boolean enableProbeUplink = true;
    private boolean enableProbeDownlink = true;
    private int expectedUplinkBitratekbps = 2000;
    private int expectedDownlinkBitratekbps = 2000;

    /**
     * Starts true, unlike most flags here, which start false.
     */
    private boolean aslStreamEnable = true;
    /**
     * Stored as given with a default of 0; this class applies no unit or conversion.
     */
    private long serverTimeOffset;

    private String deviceID;
    /**
     * The caller's array is kept by reference and returned as is, so later writes to that array
     * show through getAudioSubscribeOnlyBy. null is the default.
     */
    private long[] audioSubscribeOnlyByArray;

    private String customInfo;
    /**
     * -1 until set. Its getter and setter carry no annotations, unlike the neighbouring fields.
     */
    private int channelPlaybackVolume = -1;
    /**
     * Has no initializer, so it defaults to 0, the same as channelScenario.
     */
    private int businessScenario;
    private int channelScenario = 0;

    @Keep
    @CalledByNative
    public int getChannelScenario() {
        return channelScenario;
    }

    @Keep
    @CalledByNative
    public void setChannelScenario(int channelScenario) {
        this.channelScenario = channelScenario;
    }

    @Keep
    @CalledByNative
    public long getRoomID() {
        return roomID;
    }

    @Keep
    @CalledByNative
    public String getRoomName() {
        return roomName;
    }

    @Keep
    @CalledByNative
    public long getUserID() {
        return userID;
    }

    @Keep
    @CalledByNative
    public String getUserName() {
        return userName;
    }

    @Keep
    @CalledByNative
    public String getPermissionKey() {
        return permissionKey;
    }

    @Keep
    @CalledByNative
    public boolean isP2pMode() {
        return p2pMode;
    }

    @Keep
    @CalledByNative
    public int getUserRole() {
        return userRole;
    }

    @Keep
    @CalledByNative
    public boolean isEnable1V1Mode() {
        return enable1V1Mode;
    }

    @Keep
    @CalledByNative
    public int getMediaPriority() {
        return mediaPriority;
    }

    @Keep
    @CalledByNative
    public boolean isPreemptiveMode() {
        return isPreemptiveMode;
    }

    @Keep
    @CalledByNative
    public String getSessionId() {
        return sessionId;
    }

    @Keep
    @CalledByNative
    public int getPublishFallbackOption() {
        return publishFallbackOption;
    }

    @Keep
    @CalledByNative
    public int getSubscribeFallbackOption() {
        return subscribeFallbackOption;
    }

    @Keep
    @CalledByNative
    public String getDeviceID() {
        return deviceID;
    }

    @Keep
    @CalledByNative
    public boolean isEnableCrypto() {
        return enableCrypto;
    }

    @Keep
    @CalledByNative
    public int getCryptoType() {
        return cryptoType;
    }

    @Keep
    @CalledByNative
    public String getCryptoKey() {
        return cryptoKey;
    }

    @Keep
    @CalledByNative
    public boolean isForceJoin() {
        return forceJoin;
    }

    @Keep
    @CalledByNative
    public boolean isMainChannel() {
        return isMainChannel;
    }

    @Keep
    @CalledByNative
    public boolean isEnableNetworkProbe() {
        return enableNetworkProbe;
    }

    @Keep
    @CalledByNative
    public void setEnableNetworkProbe(boolean enableNetworkProbe) {
        this.enableNetworkProbe = enableNetworkProbe;
    }

    @Keep
    @CalledByNative
    public boolean isEnableProbeUplink() {
        return enableProbeUplink;
    }

    @Keep
    @CalledByNative
    public void setEnableProbeUplink(boolean enableProbeUplink) {
        this.enableProbeUplink = enableProbeUplink;
    }

    @Keep
    @CalledByNative
    public boolean isEnableProbeDownlink() {
        return enableProbeDownlink;
    }

    @Keep
    @CalledByNative
    public void setEnableProbeDownlink(boolean enableProbeDownlink) {
        this.enableProbeDownlink = enableProbeDownlink;
    }

    @Keep
    @CalledByNative
    public int getExpectedUplinkBitratekbps() {
        return expectedUplinkBitratekbps;
    }

    @Keep
    @CalledByNative
    public void setExpectedUplinkBitratekbps(int expectedUplinkBitratekbps) {
        this.expectedUplinkBitratekbps = expectedUplinkBitratekbps;
    }

    @Keep
    @CalledByNative
    public int getExpectedDownlinkBitratekbps() {
        return expectedDownlinkBitratekbps;
    }

    @Keep
    @CalledByNative
    public void setExpectedDownlinkBitratekbps(int expectedDownlinkBitratekbps) {
        this.expectedDownlinkBitratekbps = expectedDownlinkBitratekbps;
    }

    @Keep
    @CalledByNative
    public boolean isAslStreamEnable() {
        return aslStreamEnable;
    }

    @Keep
    @CalledByNative
    public long getServerTimeOffset() {
        return serverTimeOffset;
    }

    /**
     * The getter and setter names drop the Array suffix that the field name has.
     */
    @Keep
    @CalledByNative
    public long[] getAudioSubscribeOnlyBy() {
        return audioSubscribeOnlyByArray;
    }

    @Keep
    @CalledByNative
    public String getCustomInfo() {
        return customInfo;
    }

    @Keep
    @CalledByNative
    public int getBusinessScenario() {
        return businessScenario;
    }

    public void setRoomID(long roomID) {
        this.roomID = roomID;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPermissionKey(String key) {
        this.permissionKey = key;
    }

    public void setP2pMode(boolean p2pMode) {
        this.p2pMode = p2pMode;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public void setEnable1V1Mode(boolean enable1V1Mode) {
        this.enable1V1Mode = enable1V1Mode;
    }

    public void setMediaPriority(int mediaPriority) {
        this.mediaPriority = mediaPriority;
    }

    public void setPreemptiveMode(boolean preemptiveMode) {
        isPreemptiveMode = preemptiveMode;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setPublishFallbackOption(int publishFallbackOption) {
        this.publishFallbackOption = publishFallbackOption;
    }

    public void setSubscribeFallbackOption(int subscribeFallbackOption) {
        this.subscribeFallbackOption = subscribeFallbackOption;
    }

    public void setEnableCrypto(boolean enableCrypto) {
        this.enableCrypto = enableCrypto;
    }

    public void setCryptoType(int cryptoType) {
        this.cryptoType = cryptoType;
    }

    public void setCryptoKey(String cryptoKey) {
        this.cryptoKey = cryptoKey;
    }

    public void setForceJoin(boolean forceJoin) {
        this.forceJoin = forceJoin;
    }

    public void setMainChannel(boolean mainChannel) {
        isMainChannel = mainChannel;
    }

    public void setAslStreamEnable(boolean aslStreamEnable) {
        this.aslStreamEnable = aslStreamEnable;
    }

    public void setServerTimeOffset(long serverTimeOffset) {
        this.serverTimeOffset = serverTimeOffset;
    }

    public void setDeviceID(String id) {
        this.deviceID = id;
    }

    public void setAudioSubscribeOnlyBy(long[] uidArray) {
        this.audioSubscribeOnlyByArray = uidArray;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public int getChannelPlaybackVolume() {
        return channelPlaybackVolume;
    }

    public void setChannelPlaybackVolume(int channelPlaybackVolume) {
        this.channelPlaybackVolume = channelPlaybackVolume;
    }

    public void setBusinessScenario(int businessScenario) {
        this.businessScenario = businessScenario;
    }

    /**
     * permissionKey and cryptoKey print *** when non-null and null otherwise, so a key of any
     * length prints the same. Unset roomName, userName or sessionId print as 'null' inside the
     * quotes. isMainChannel, aslStreamEnable, deviceID, the subscribe list, customInfo, playback
     * volume and both scenario codes are left out. For example, roomID 5 and userID 9 give text
     * starting RTCLoginParam{roomID=5, roomName='null', userID=9.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RTCLoginParam{");
        sb.append("roomID=").append(roomID);
        sb.append(", roomName='").append(roomName).append('\'');
        sb.append(", userID=").append(userID);
        sb.append(", userName='").append(userName).append('\'');
        sb.append(", permissionKey='").append(permissionKey == null ? "null" : "***").append('\'');
        sb.append(", p2pMode=").append(p2pMode);
        sb.append(", userRole=").append(userRole);
        sb.append(", enable1V1Mode=").append(enable1V1Mode);
        sb.append(", mediaPriority=").append(mediaPriority);
        sb.append(", isPreemptiveMode=").append(isPreemptiveMode);
        sb.append(", sessionId='").append(sessionId).append('\'');
        sb.append(", publishFallbackOption=").append(publishFallbackOption);
        sb.append(", subscribeFallbackOption=").append(subscribeFallbackOption);
        sb.append(", enableCrypto=").append(enableCrypto);
        sb.append(", cryptoType=").append(cryptoType);
        sb.append(", cryptoKey='").append(cryptoKey == null ? "null" : "***").append('\'');
        sb.append(", forceJoin=").append(forceJoin);
        sb.append(", enableNetworkProbe=").append(enableNetworkProbe);
        sb.append(", enableProbeUplink=").append(enableProbeUplink);
        sb.append(", enableProbeDownlink=").append(enableProbeDownlink);
        sb.append(", expectedUplinkBitratekbps=").append(expectedUplinkBitratekbps);
        sb.append(", expectedDownlinkBitratekbps=").append(expectedDownlinkBitratekbps);
        sb.append(", serverTimeOffset=").append(serverTimeOffset);
        sb.append('}');
        return sb.toString();
    }
}
