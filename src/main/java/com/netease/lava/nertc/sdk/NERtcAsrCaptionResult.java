package com.netease.lava.nertc.sdk;

/**
 * Plain data holder for one caption result. Fields not filled keep Java defaults: 0, false or
 * null.
 */
public class NERtcAsrCaptionResult {
  /**
   * 用户id
   */
  public long uid;

  /**
   * 时间戳，单位：ms
   */
  public long timestamp;

  /**
   * 是否本地用户
   */
  public boolean isLocalUser;

  /**
   * 是否翻译结果
   */
  public boolean haveTranslation;

  /**
   * 翻译语言
   */
  public String translationLanguage;

  /**
   * 是否final结果 若haveTranslation == false， isFinal为true语言检测失败 isFinal为false语音识别失败
   */
  public boolean isFinal;

  /**
   * 语言
   */
  public String language;

  /**
   * asr后的文本
   */
  public String content;

  /**
   * 翻译后的文本
   */
  public String translatedText;
}
