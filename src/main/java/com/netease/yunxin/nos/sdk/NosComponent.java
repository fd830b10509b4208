/*
 * Holds the fixed settings of the upload module, built once through the nested Builder and handed
 * to NosFacade.setupOnce, which keeps it in a static field. Other classes read it back through
 * NosFacade.getNosComponent: the context opens preference files, the app key picks the resume
 * file, the log callback receives filtered log lines and the three addresses steer Uploader. Every
 * optional value stays null unless its setter was called.
 */
package com.netease.yunxin.nos.sdk;

import android.content.Context;

/**
 * Settings of the upload module: application context, app key, log sink and server addresses.
 */
public final class NosComponent {

    /**
     * Receives every log line NosFacade.log lets through, with level as an android.util.Log
     * priority such as Log.INFO.
     */
    public interface LogCallback {
        void onLog(int level, String tag, String content);
    }

    private final Context context;
    private final String appKey;
    private final LogCallback logCallback;
    private final String lbsLink;
    private final String uploadDefaultLink;
    private final String uploadVerifyHost;

    /**
     * Copies each setting out of the builder, so builder calls made after build do not change a
     * component already built.
     */
    private NosComponent(Builder builder) {
        context = builder.context;
        appKey = builder.appKey;
        logCallback = builder.logCallback;
        lbsLink = builder.lbsLink;
        uploadDefaultLink = builder.uploadDefaultLink;
        uploadVerifyHost = builder.uploadVerifyHost;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public LogCallback getLogCallback() {
        return logCallback;
    }

    /** Address that answers the upload server list; null when not configured. */
    public String getLbsLink() {
        return lbsLink;
    }

    /** Upload server used after the listed ones; null when not configured. */
    public String getUploadDefaultLink() {
        return uploadDefaultLink;
    }

    /** Host name the https certificate of an upload server is checked against. */
    public String getUploadVerifyHost() {
        return uploadVerifyHost;
    }

    public static final class Builder {
        private final Context context;
        private final String appKey;
        private LogCallback logCallback;
        private String lbsLink;
        private String uploadDefaultLink;
        private String uploadVerifyHost;
        private String tokenURL;

        public Builder(Context context, String appKey) {
            // The component ends up in a static field, so the application context is kept whenever
            // one exists, rather than a possibly short-lived Context the caller passed in.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.appKey = appKey;
        }

        public Builder logCallback(LogCallback logCallback) {
            this.logCallback = logCallback;
            return this;
        }

        /**
         * When left null, Uploader asks no server for a list and relies on a cached answer or the
         * default link alone.
         */
        public Builder lbsLink(String lbsLink) {
            this.lbsLink = lbsLink;
            return this;
        }

        public Builder uploadDefaultLink(String uploadDefaultLink) {
            this.uploadDefaultLink = uploadDefaultLink;
            return this;
        }

        public Builder uploadVerifyHost(String uploadVerifyHost) {
            this.uploadVerifyHost = uploadVerifyHost;
            return this;
        }

        /** Kept for the token service; uploads take the token from the caller. */
        public Builder tokenURL(String tokenURL) {
            this.tokenURL = tokenURL;
            return this;
        }

        public NosComponent build() {
            return new NosComponent(this);
        }
    }
}
