/*
 * Settings holder for ASR captions with public fields for source and target languages and whether
 * same-language text is translated; toString formats it for logs.
 */
package com.netease.lava.nertc.sdk;

import java.util.Arrays;

public class NERtcASRCaptionConfig {

  /**
   * 源语言
   */
  public String srcLanguage;

  /**
   * 源语言列表
   */
  public String[] srcLanguageArr;

  /**
   * 目标语言
   */
  @Deprecated
  public String dstLanguage;

  /**
   * 目标语言列表
   */
  public String[] dstLanguageArr;

  /**
   * 相同语言是否也需要翻译
   */
  public boolean needTranslateSameLanguage;

  @Override
  public String toString() {
    // Arrays.toString prints the array contents, or null for a null array, instead of the array's
    // identity string.
    return "NERtcASRCaptionConfig{" + "srcLanguage='" + srcLanguage + '\'' + ", dstLanguage='"
        + dstLanguage + '\'' + ", dstLanguageArr=" + Arrays.toString(dstLanguageArr) + '\''
        + ", needTranslateSameLanguage=" + needTranslateSameLanguage + '}';
  }
}
