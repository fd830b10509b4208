/*
 * Packet holding a ByteBuffer and a size. Each override only calls the NERtcPacket method it
 * replaces, so what it adds is the native-call annotation.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.encryption.NERtcPacket;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

import java.nio.ByteBuffer;

@Keep
public class LiteSDKMediaPacket extends NERtcPacket {

  @CalledByNative
  private LiteSDKMediaPacket(ByteBuffer data, int size) {
    super(data, size);
  }

  @CalledByNative
  @Override
  public ByteBuffer getData() {
    return super.getData();
  }

  @CalledByNative
  @Override
  public void setData(ByteBuffer data) {
    super.setData(data);
  }

  @CalledByNative
  @Override
  public int getSize() {
    return super.getSize();
  }

  @CalledByNative
  @Override
  public void setSize(int size) {
    super.setSize(size);
  }
}
