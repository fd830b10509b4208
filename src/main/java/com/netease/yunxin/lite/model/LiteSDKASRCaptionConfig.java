/*
 * Holds caption settings that native code reads through the getters: a source language, lists of
 * source and target languages, and whether same-language text is translated.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;

import java.util.Arrays;

/**
 * ASR banding caption配置下发配置类
 */
public class LiteSDKASRCaptionConfig {
    public String srcLanguage;
    public String[] srcLanguageArr;
    public String[] dstLanguageArr;
    public boolean needTranslateSameLanguage;

    public LiteSDKASRCaptionConfig() {
        // Defaults are source "AUTO", both lists empty rather than null, and no same-language
        // translation.
        srcLanguage = "AUTO";
        srcLanguageArr = new String[]{};
        dstLanguageArr = new String[]{};
        needTranslateSameLanguage = false;
    }

    @CalledByNative
    public String getSrcLanguage() {
        return srcLanguage;
    }
    @CalledByNative
    public String[] getSrcLanguageArr() {
        // The getters return the array fields themselves, so native code sees whatever the arrays
        // hold at call time.
        return srcLanguageArr;
    }
    @CalledByNative
    public String[] getDstLanguageArr() {
        return dstLanguageArr;
    }
    @CalledByNative
    public boolean getNeedTranslateSameLanguage() {
        return needTranslateSameLanguage;
    }

    @Override
    public String toString() {
        // The text shows srcLanguage and dstLanguageArr but not srcLanguageArr.
        return "LiteSDKASRCaptionConfig{" +
                "srcLanguage='" + srcLanguage + '\'' +
                ", dstLanguage=" + Arrays.toString(dstLanguageArr) + '\'' +
                ", needTranslateSameLanguage=" + needTranslateSameLanguage +
                '}';
    }
}
