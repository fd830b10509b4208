/*
 * Engine configuration that the caller fills through public fields and native code reads back
 * through getters. Unset strings stay null, and logLevel and areaCodeType keep their defaults of 2
 * and 0.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.lava.webrtc.EglBase;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKConfig {
  /**
   * app key
   */
  public String appKey;
  /**
   * 日志路径
   */
  public String logDirPath;
  /**
   * audio dump 文件路径
   */
  public String audioDumpDir;
  /**
   * 日志输出级别
   */
  public int logLevel = 2;
  /**
   * 视频采集渲染的EGL 上下文
   */
  public Object eglContext;
  /**
   * 服务器地址
   */
  public LiteSDKServerAddresses serverAddresses;

  /**
   * 区域码
   */
  public int areaCodeType = 0;

  @CalledByNative
  private String getAppKey() {
    return this.appKey;
  }

  @CalledByNative
  private String getLogDirPath() {
    return this.logDirPath;
  }

  @CalledByNative
  public String getAudioDumpDir() {
    return this.audioDumpDir;
  }

  @CalledByNative
  private int getLogLevel() {
    return this.logLevel;
  }

  @CalledByNative
  public Object getEglContext() {
    return this.eglContext;
  }

  /**
   * A native handle comes out only when eglContext is an EglBase.Context. Null or any other object
   * fails the instanceof test and yields 0L.
   */
  @CalledByNative
  public long getEglNativeContext() {
    if (eglContext instanceof EglBase.Context) {
      return ((EglBase.Context) eglContext).getNativeEglContext();
    } else {
      return 0L;
    }
  }

  @CalledByNative
  public LiteSDKServerAddresses getServerAddresses() {
    return this.serverAddresses;
  }

  @CalledByNative
  public int getAreaCodeType() {
    return this.areaCodeType;
  }
}
