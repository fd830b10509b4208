package com.netease.yunxin.lite.audio.earback;

/**
 * Start, stop and volume calls return 0 on success or an error code. They can only act on the
 * hardware after init has run.
 */
public interface IHardwareEarback {

  /** 设备是否支持耳返功能 */
  boolean isEarBackSupported();

  /**
   * 设置耳返混音音量
   *
   * @param volume 音量0～100
   * @return 0 修改成功 ，其他 为错误码
   */
  int setEarBackVolume(int volume);

  /**
   * 启动荣耀硬件耳返功能
   *
   * @return 0 修改成功 ，其他 为错误码
   */
  int startHardwareEarBack();

  /**
   * 停止荣耀硬件耳返功能
   *
   * @return 0 修改成功 ，其他 为错误码
   */
  int stopHardwareEarBack();

  /** 初始化 */
  void init();

  /** 反初始化 */
  void release();
}
