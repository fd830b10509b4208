/*
 * Shares process-wide upload state: one UploadConfig, created on first request, and a singleton
 * owning one SPManager.
 */
package com.netease.yunxin.nos.upload;

import com.netease.yunxin.nos.core.SPManager;
import com.netease.yunxin.nos.config.UploadConfig;

/**
 * 配置管理类
 */
public final class NosSettings {

    public SPManager requestManager;
    private static UploadConfig config;

    private NosSettings() {
        this.requestManager = new SPManager();
    }

    public static UploadConfig getConfig() {
        if (config == null) {
            config = new UploadConfig();
        }
        return config;
    }

    /**
     * 单例模式实现类
     */
    public static final class SingletonHolder {
        /**
         * Built when SingletonHolder is first loaded, so class loading runs the constructor once
         * per class loader.
         */
        private static NosSettings instance = new NosSettings();

        public static NosSettings getInstance() {
            return SingletonHolder.instance;
        }
    }
}
