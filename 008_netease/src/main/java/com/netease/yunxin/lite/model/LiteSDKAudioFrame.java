/*
 * Audio frame filled field by field through private setters marked as called from native code,
 * then read through the NERtcAudioFrame API. getData returns the buffer as last set, and getFormat
 * returns one adapter that reads this frame's fields when asked. A format taken earlier therefore
 * reflects any later setter calls.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.audio.NERtcAudioFormat;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrame;
import com.netease.lava.nertc.sdk.audio.NERtcAudioType;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

import java.nio.ByteBuffer;

@Keep
public class LiteSDKAudioFrame extends NERtcAudioFrame {

  @CalledByNative
  private LiteSDKAudioFrame() {
  }

  /**
   * Starts at 0, so if setType is never called the adapter looks up type 0.
   */
  private int type = 0;

  @CalledByNative
  private void setType(int input) {
    type = input;
  }

  private int channels;

  @CalledByNative
  private void setChannels(int input) {
    channels = input;
  }

  private int sampleRate;

  @CalledByNative
  private void setSampleRate(int input) {
    sampleRate = input;
  }

  private int bytesPerSample;

  @CalledByNative
  private void setBytesPerSample(int input) {
    bytesPerSample = input;
  }

  private int samplesPerChannel;

  @CalledByNative
  private void setSamplesPerChannel(int input) {
    samplesPerChannel = input;
  }

  /**
   * Null until setData runs, and getData hands back this same reference.
   */
  private ByteBuffer data;

  @CalledByNative
  private void setData(ByteBuffer buffer) {
    data = buffer;
  }

  /**
   * Created once per frame and bound to it, so getFormat returns the same object on every call.
   */
  private final LiteSDKAudioFormatAdapter audioFormatAdapter = new LiteSDKAudioFormatAdapter(this);

  @Override
  public NERtcAudioFormat getFormat() {
    return audioFormatAdapter;
  }

  @Override
  public ByteBuffer getData() {
    return data;
  }

  /**
   * 适配器模式
   * */
  private static class LiteSDKAudioFormatAdapter extends NERtcAudioFormat {

    private final LiteSDKAudioFrame core;

    private LiteSDKAudioFormatAdapter(LiteSDKAudioFrame core) {
      this.core = core;
    }

    @Override
    public NERtcAudioType getType() {
      // Maps the raw int through NERtcAudioType.find at each call, not once when the type is set.
      return NERtcAudioType.find(core.type);
    }

    @Override
    public int getChannels() {
      return core.channels;
    }

    @Override
    public int getSampleRate() {
      return core.sampleRate;
    }

    @Override
    public int getBytesPerSample() {
      return core.bytesPerSample;
    }

    @Override
    public int getSamplesPerChannel() {
      return core.samplesPerChannel;
    }
  }
}
