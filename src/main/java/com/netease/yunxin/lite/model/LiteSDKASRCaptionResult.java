/*
 * Caption record that native code creates through the private constructor and fills through the
 * setters. Each setter assigns one inherited NERtcAsrCaptionResult field directly, with no
 * validation, so values keep exactly what native passes. Later calls overwrite earlier ones.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.NERtcAsrCaptionResult;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKASRCaptionResult extends NERtcAsrCaptionResult {
  @CalledByNative
  private LiteSDKASRCaptionResult() {}

  @CalledByNative
  public void setUid(long uid) {
    this.uid = uid;
  }

  @CalledByNative
  public void setIsLocalUser(boolean isLocalUser) {
    this.isLocalUser = isLocalUser;
  }

  @CalledByNative
  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  @CalledByNative
  public void setContent(String content) {
    this.content = content;
  }

  @CalledByNative
  public void setLanguage(String language) {
    this.language = language;
  }

  @CalledByNative
  public void setHaveTranslation(boolean haveTranslation) {
    this.haveTranslation = haveTranslation;
  }

  @CalledByNative
  public void setTranslatedText(String translatedText) {
    this.translatedText = translatedText;
  }

  @CalledByNative
  public void setTranslationLanguage(String translationLanguage) {
    this.translationLanguage = translationLanguage;
  }

  @CalledByNative
  public void setIsFinal(boolean isFinal) {
    this.isFinal = isFinal;
  }
}
