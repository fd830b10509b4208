/*
 * Keeps a per-instance count of calls to the APIs listed below and reports them as one event. Each
 * API has a fixed index, and the names array maps that index back to the API name. Callers bump a
 * count with addCount, and flush later turns the counts into a name-to-count map, clears them and
 * hands an ApiCounterEvent to the plugin manager.
 */
package com.netease.lava.nertc.reporter.api;

import android.util.SparseLongArray;

import com.netease.lava.nertc.plugin.PluginManager;

import java.util.HashMap;

/**
 * 统计各接口的使用次数，并将结果上报
 */
public class ApiCounter {

  /**
   * Each INDEX constant takes the next value in declaration order, so after the last one this
   * holds the number of APIs (14) and sizes the names array; a new API needs both a constant here
   * and a name in the initializer below.
   */
  private static int BASE_INDEX = 0;

  public final static int INDEX_getConnectionState = BASE_INDEX ++;
  public final static int INDEX_pullExternalAudioFrame = BASE_INDEX ++;
  public final static int INDEX_sendSEIMsg = BASE_INDEX ++;
  public final static int INDEX_sendSEIMsgWithStreamChannelType = BASE_INDEX ++;
  public final static int INDEX_adjustRecordingSignalVolume = BASE_INDEX ++;
  public final static int INDEX_adjustPlaybackSignalVolume = BASE_INDEX ++;
  public final static int INDEX_isCameraZoomSupported = BASE_INDEX ++;
  public final static int INDEX_getCameraCurrentZoom = BASE_INDEX ++;
  public final static int INDEX_getCameraMaxZoom = BASE_INDEX ++;
  public final static int INDEX_isCameraTorchSupported = BASE_INDEX ++;
  public final static int INDEX_isCameraFocusSupported = BASE_INDEX ++;
  public final static int INDEX_isCameraExposurePositionSupported = BASE_INDEX ++;
  public final static int INDEX_isPlayoutDeviceMute = BASE_INDEX ++;
  public final static int INDEX_isRecordDeviceMute = BASE_INDEX ++;

  private final PluginManager mPluginManager;
  /**
   * Maps an API index to its call count; only indexes that were counted at least once have an
   * entry.
   */
  private final SparseLongArray sApiCounterMap = new SparseLongArray();
  private final String[] sApiNameMap = new String[BASE_INDEX];
  {
    sApiNameMap[INDEX_getConnectionState] = "getConnectionState";
    sApiNameMap[INDEX_pullExternalAudioFrame] = "pullExternalAudioFrame";
    sApiNameMap[INDEX_sendSEIMsg] = "sendSEIMsg";
    sApiNameMap[INDEX_sendSEIMsgWithStreamChannelType] = "sendSEIMsgWithStreamChannelType";
    sApiNameMap[INDEX_adjustRecordingSignalVolume] = "adjustRecordingSignalVolume";
    sApiNameMap[INDEX_adjustPlaybackSignalVolume] = "adjustPlaybackSignalVolume";
    sApiNameMap[INDEX_isCameraZoomSupported] = "isCameraZoomSupported";
    sApiNameMap[INDEX_getCameraCurrentZoom] = "getCameraCurrentZoom";
    sApiNameMap[INDEX_getCameraMaxZoom] = "getCameraMaxZoom";
    sApiNameMap[INDEX_isCameraTorchSupported] = "isCameraTorchSupported";
    sApiNameMap[INDEX_isCameraFocusSupported] = "isCameraFocusSupported";
    sApiNameMap[INDEX_isCameraExposurePositionSupported] = "isCameraExposurePositionSupported";
    sApiNameMap[INDEX_isPlayoutDeviceMute] = "isPlayoutDeviceMute";
    sApiNameMap[INDEX_isRecordDeviceMute] = "isRecordDeviceMute";
  }


  public ApiCounter(PluginManager pm) {
    mPluginManager = pm;
  }

  /**
   * 使用次数加1
   * @param apiIndex 请参考{@link ApiCounter#INDEX_getConnectionState}相关
   */
  public void addCount(int apiIndex) {
    // Indexes outside the declared range are ignored rather than stored, so flush never meets a
    // key without a name.
    if (apiIndex < 0 || apiIndex >= BASE_INDEX) {
      return;
    }
    // A first call reads the default 0 and stores 1; a second call on the same index stores 2.
    long count = sApiCounterMap.get(apiIndex, 0);
    sApiCounterMap.put(apiIndex, ++count);
  }

  /**
   * 清除当前接口使用次数，并上报
   */
  public void flush() {
    // With no counted calls, nothing is reported.
    int size = sApiCounterMap.size();
    if (size == 0) {
      return;
    }
    HashMap<String, Long> counterResult = new HashMap<>(size);
    for (int i = 0; i < size; ++i) {
      final int key = sApiCounterMap.keyAt(i);
      counterResult.put(this.sApiNameMap[key], sApiCounterMap.get(key));
    }
    // Counts are cleared before the event is sent, so each report covers only the calls since the
    // previous flush.
    sApiCounterMap.clear();
    mPluginManager.reportEvent(new ApiCounterEvent(counterResult));
  }
}
