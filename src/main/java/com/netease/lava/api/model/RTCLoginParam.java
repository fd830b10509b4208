/*
 * Holds the settings for joining a room as one mutable object with no behaviour beyond storing
 * values. Callers fill it through the plain setters, and the annotated getters expose each value
 * under the name it is read by. Nothing is validated or copied between a setter and its getter, so
 * a getter returns exactly the last value set or the field's initial value. toString gives a log
 * line that hides both keys.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 * No constructor is declared, so the implicit one leaves every field without an initializer at 0,
 * false or null until a setter runs.
 */
public class RTCLoginParam  {
    /**
     * Upper bound for the length of customInfo. setCustomInfo stores its argument without checking
     * it against this value.
     */
    public static final int MAX_JOIN_CUSTOM_INFO_LEN = 127;
    /// 房间号
    private long roomID;
    /// 房间名
    private String roomName;
    /// 用户ID
    private long userID;
    /// 用户名
    private String userName;
    /// 鉴权key
    private String permissionKey;
    /// 是否为p2p模式(2人会话)
    private boolean p2pMode = false;
    /// 加入角色
    private int userRole = 0;
    ///是否启用1V1模式，默认 false 不启动
    private boolean enable1V1Mode = false;
    ///媒体优先级
    private int mediaPriority = 100;
    ///是否为强占模式
    private boolean isPreemptiveMode = false;
    ///群组会话id
    private String sessionId;
    ///发送端降级方案
    private int publishFallbackOption = 0;
    ///订阅端降级方案
    private int subscribeFallbackOption = 1;
    ///是否开启加密，默认 false 不启动
    private boolean enableCrypto = false;
    ///加密类型
    private int cryptoType = 0;
    ///加密密钥，开启加密时有效
    private String cryptoKey;
    ///是否需要踢人顶号机制，如果加入房间时，有人同uid同时无端登录，是否需要踢人顶号
    private boolean forceJoin = false;
    ///是否主房间
    private boolean isMainChannel = false;
    ///是否支持网络探测
    private boolean enableNetworkProbe = false;
    ///是否进行上行网络探测
    private boolean enableProbeUplink = true;
    ///是否进行下行网络探测
    private boolean enableProbeDownlink = true;
    ///期望上行探测带宽码率
    private int expectedUplinkBitratekbps = 2000;
    ///期望下行探测带宽码率
    private int expectedDownlinkBitratekbps = 2000;

    /**
     * Starts true, so it stays on unless setAslStreamEnable(false) is called.
     */
    private boolean aslStreamEnable = true;

    /**
     * Has no initializer, so it stays 0 when setServerTimeOffset is never called.
     */
    private long serverTimeOffset;

    /**
     * Stays null until setDeviceID is called; the getter passes null through unchanged.
     */
    private String deviceID;

    /**
     * Holds the caller's array itself, not a copy, and is null when never set. It is exposed
     * through getAudioSubscribeOnlyBy, whose name drops the Array suffix.
     */
    private long[] audioSubscribeOnlyByArray;
    /**
     * Stored exactly as given, including null, and returned unchanged by getCustomInfo.
     */
    private String customInfo;

    /**
     * Stays 0 when setBusinessScenario is never called.
     */
    private int businessScenario;

    /**
     * Read side of the join settings; keep these names and return types as they are. Non-zero
     * defaults include mediaPriority 100 and subscribeFallbackOption 1, while
     * publishFallbackOption starts at 0.
     */
    @CalledByNative @Keep public long getRoomID() {return roomID;}
    /**
     * Reference getters such as getRoomName return null when the matching setter was never called.
     */
    @CalledByNative @Keep public String getRoomName() {return roomName;}
    @CalledByNative @Keep public long getUserID() {return userID;}
    @CalledByNative @Keep public String getUserName() {return userName;}
    @CalledByNative @Keep public String getPermissionKey() {return permissionKey;}
    /**
     * Boolean getters report false for every flag without an initializer, so p2p, 1V1, crypto and
     * forceJoin start off.
     */
    @CalledByNative @Keep public boolean isP2pMode() {return p2pMode;}
    @CalledByNative @Keep public int getUserRole() {return userRole;}
    @CalledByNative @Keep public boolean isEnable1V1Mode() {return enable1V1Mode;}
    /**
     * Returns 100 on a fresh object; only setMediaPriority changes it.
     */
    @CalledByNative @Keep public int getMediaPriority() {return mediaPriority;}
    @CalledByNative @Keep public boolean isPreemptiveMode() {return isPreemptiveMode;}
    @CalledByNative @Keep public String getSessionId() {return sessionId;}
    /**
     * The two fallback options start differently: the publish getter gives 0 and the subscribe
     * getter gives 1 on a fresh object.
     */
    @CalledByNative @Keep public int getPublishFallbackOption() {return publishFallbackOption;}
    @CalledByNative @Keep public int getSubscribeFallbackOption() {return subscribeFallbackOption;}
    @CalledByNative @Keep public String getDeviceID() {return deviceID;}
    /**
     * enableCrypto, cryptoType and cryptoKey are independent fields. Turning crypto on does not
     * set a type or key, and setting a key does not enable crypto.
     */
    @CalledByNative @Keep public boolean isEnableCrypto() {return enableCrypto;}
    @CalledByNative @Keep public int getCryptoType() {return cryptoType;}
    @CalledByNative @Keep public String getCryptoKey() {return cryptoKey;}
    @CalledByNative @Keep public boolean isForceJoin() {return forceJoin;}
    @CalledByNative @Keep public boolean isMainChannel() {return isMainChannel;}
    @CalledByNative @Keep public boolean isEnableNetworkProbe() {return enableNetworkProbe;}
    /**
     * The probe flags and the two bitrate fields have setters placed beside their getters and
     * marked the same way, unlike the plain setters further down.
     */
    @CalledByNative @Keep public void setEnableNetworkProbe(boolean enableNetworkProbe) {this.enableNetworkProbe = enableNetworkProbe;}
    @CalledByNative @Keep public boolean isEnableProbeUplink() {return enableProbeUplink;}
    @CalledByNative @Keep public void setEnableProbeUplink(boolean enableProbeUplink) {this.enableProbeUplink = enableProbeUplink;}
    @CalledByNative @Keep public boolean isEnableProbeDownlink() {return enableProbeDownlink;}
    @CalledByNative @Keep public void setEnableProbeDownlink(boolean enableProbeDownlink) {this.enableProbeDownlink = enableProbeDownlink;}
    /**
     * Both expected bitrates read 2000 until their setters are called.
     */
    @CalledByNative @Keep public int getExpectedUplinkBitratekbps() {return expectedUplinkBitratekbps;}
    @CalledByNative @Keep public void setExpectedUplinkBitratekbps(int expectedUplinkBitratekbps) {this.expectedUplinkBitratekbps = expectedUplinkBitratekbps;}
    @CalledByNative @Keep public int getExpectedDownlinkBitratekbps() {return expectedDownlinkBitratekbps;}
    @CalledByNative @Keep public void setExpectedDownlinkBitratekbps(int expectedDownlinkBitratekbps) {this.expectedDownlinkBitratekbps = expectedDownlinkBitratekbps;}
    @CalledByNative @Keep public boolean isAslStreamEnable() { return aslStreamEnable;}
    /**
     * Returns the stored long with no conversion.
     */
    @CalledByNative @Keep public long getServerTimeOffset() {return serverTimeOffset;}
    /**
     * Returns the stored array directly, so writes made through it change this object.
     */
    @CalledByNative @Keep public long[] getAudioSubscribeOnlyBy() {return audioSubscribeOnlyByArray;}
    /**
     * Passes the stored string through, even when it is longer than MAX_JOIN_CUSTOM_INFO_LEN.
     */
    @CalledByNative @Keep public String getCustomInfo() {return customInfo;}
    @CalledByNative @Keep public int getBusinessScenario() {return businessScenario;}

    /**
     * Plain setters with no range or null checks; each value is stored exactly as given.
     */
    public void setRoomID(long roomID) {this.roomID = roomID;}
    public void setRoomName(String roomName) {this.roomName = roomName;}
    public void setUserID(long userID) {this.userID = userID;}
    public void setUserName(String userName) {this.userName = userName;}
    /**
     * The key is kept in full here; only toString masks it.
     */
    public void setPermissionKey(String key) {this.permissionKey= key;}
    public void setP2pMode(boolean p2pMode) {this.p2pMode = p2pMode;}
    public void setUserRole(int userRole) {this.userRole = userRole;}
    public void setEnable1V1Mode(boolean enable1V1Mode) {this.enable1V1Mode = enable1V1Mode;}
    public void setMediaPriority(int mediaPriority) {this.mediaPriority = mediaPriority;}
    /**
     * Writes isPreemptiveMode, the field read by isPreemptiveMode().
     */
    public void setPreemptiveMode(boolean preemptiveMode) {this.isPreemptiveMode = preemptiveMode;}
    public void setSessionId(String sessionId) {this.sessionId = sessionId;}
    public void setPublishFallbackOption(int publishFallbackOption) {this.publishFallbackOption = publishFallbackOption;}
    public void setSubscribeFallbackOption(int subscribeFallbackOption) {this.subscribeFallbackOption = subscribeFallbackOption;}
    /**
     * Changes only this flag; cryptoType and cryptoKey keep their current values.
     */
    public void setEnableCrypto(boolean enableCrypto) {this.enableCrypto = enableCrypto;}
    public void setCryptoType(int cryptoType) {this.cryptoType = cryptoType;}
    public void setCryptoKey(String cryptoKey) {this.cryptoKey = cryptoKey;}
    public void setForceJoin(boolean forceJoin) {this.forceJoin = forceJoin;}
    /**
     * Writes isMainChannel, which is read back through isMainChannel().
     */
    public void setMainChannel(boolean mainChannel) {isMainChannel = mainChannel;}
    public void setAslStreamEnable(boolean aslStreamEnable) { this.aslStreamEnable = aslStreamEnable;}
    public void setServerTimeOffset(long serverTimeOffset) {this.serverTimeOffset = serverTimeOffset;}
    /**
     * The stored id is not shown by toString, so logging this object does not reveal it.
     */
    public void setDeviceID(String id) {this.deviceID = id;}
    /**
     * Keeps the reference to uidArray, so later writes to that array show in
     * getAudioSubscribeOnlyBy.
     */
    public void setAudioSubscribeOnlyBy(long[] uidArray) { this.audioSubscribeOnlyByArray = uidArray;}
    public void setCustomInfo(String customInfo) {this.customInfo = customInfo;}
    public void setBusinessScenario(int businessScenario) {this.businessScenario = businessScenario;}

    /**
     * Lists most fields but leaves out isMainChannel, aslStreamEnable, deviceID,
     * audioSubscribeOnlyByArray, customInfo and businessScenario.
     */
    @Override
    public String toString() {
        // Each key prints as '***' when set and as 'null' when unset, because the ternary yields a
        // null String. For example, permissionKey "abc" gives permissionKey='***', while a
        // never-set cryptoKey gives cryptoKey='null'.
        return "RTCLoginParam{" +
                "roomID=" + roomID +
                ", roomName='" + roomName + '\'' +
                ", userID=" + userID +
                ", userName='" + userName + '\'' +
                ", permissionKey='" + (permissionKey == null ? null : "***") + '\'' +
                ", p2pMode=" + p2pMode +
                ", userRole=" + userRole +
                ", enable1V1Mode=" + enable1V1Mode +
                ", mediaPriority=" + mediaPriority +
                ", isPreemptiveMode=" + isPreemptiveMode +
                ", sessionId='" + sessionId + '\'' +
                ", publishFallbackOption=" + publishFallbackOption +
                ", subscribeFallbackOption=" + subscribeFallbackOption +
                ", enableCrypto=" + enableCrypto +
                ", cryptoType=" + cryptoType +
                ", cryptoKey='" + (cryptoKey == null ? null : "***") + '\'' +
                ", forceJoin=" + forceJoin +
                ", enableNetworkProbe=" + enableNetworkProbe +
                ", enableProbeUplink=" + enableProbeUplink +
                ", enableProbeDownlink=" + enableProbeDownlink +
                ", expectedUplinkBitratekbps=" + expectedUplinkBitratekbps +
                ", expectedDownlinkBitratekbps=" + expectedDownlinkBitratekbps +
                ", serverTimeOffset=" + serverTimeOffset +
                '}';
    }
}
