/*
 * Each constant carries an explicit int returned by getValue, so reordering the constants does not
 * change the numbers passed on, unlike ordinal().
 */
package com.netease.yunxin.lite.model;

/** Kinds of beauty templates given to addExtraTemplate and removeExtraTemplate. */
public enum LiteSDKBeautyExtraTemplateType {
    kRTCBeautyExtraTemplateTypeFilter(0),
    kRTCBeautyExtraTemplateTypeSticker(1),
    kRTCBeautyExtraTemplateTypeMakeup(2);

    private final int value;

    LiteSDKBeautyExtraTemplateType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
