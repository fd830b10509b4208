package com.netease.lava.nertc.sdk;

/**
 * SDK 初始化配置选项
 */
public class NERtcOption {
    /**
     * SDK 运行过程中相关日志文件路径，目前用户需要传入正确路径方可保证 SDK 正常运行;使用 NERtcOption 初始化 SDK 是必填项
     */
    public String logDir;

    /**
     * 日志等级
     *
     * 只能在初始化时设置
     * @see NERtcConstants.LogLevel
     */
    public int logLevel;

    /**
     * 仅供调试问题使用，不要在外部软件中使用这个功能，否则影响性能。如果没办法避免，则一定要定期删除目录，否则存储空间将很快耗尽。
     */
    public String audioDumpDir;

    /**
     * 服务器地址配置
     */
    public NERtcServerAddresses serverAddresses;
    /**
     * openGL Context配置，用于外部传入
     */
    public Object eglContext;

    /**
     * 服务器区域类型，默认为 0
     */
    public int areaCodeType = 0;

    /**
     * IP 协议类型，默认为 1
     */
    public int ipAddrMode = 1;


    /**
     * Only logLevel is set here. areaCodeType (0) and ipAddrMode (1) come from field initializers,
     * which run before this body. logDir, audioDumpDir, serverAddresses and eglContext stay null
     * until the caller assigns them.
     */
    public NERtcOption() {
        // This is a NERtcConstants.LogLevel value, per the field doc, and it applies only when set
        // at initialization.
        this.logLevel = 2;
    }

}
