// Stand-in for the maker's report SDK (ReportComponent), which cannot be had.
package com.netease.yunxin.report.sdk;

import android.content.Context;

/** Settings of one report manager. */
public class ReportComponent {

    public interface LogCallback {
        void log(int level, String tag, String content);
    }

    final String appKey;
    final String sdkType;
    final String sdkVersion;
    final String deviceId;
    final String server;
    final LogCallback logCallback;
    final int eventThresholdCount;
    final boolean dev;

    private ReportComponent(Builder builder) {
        appKey = builder.appKey;
        sdkType = builder.sdkType;
        sdkVersion = builder.sdkVersion;
        deviceId = builder.deviceId;
        server = builder.server;
        logCallback = builder.logCallback;
        eventThresholdCount = builder.eventThresholdCount;
        dev = builder.dev;
    }

    public static class Builder {
        private final String appKey;
        private final String sdkType;
        private final String sdkVersion;
        private final String deviceId;
        private String server;
        private LogCallback logCallback;
        private int eventThresholdCount = 100;
        private boolean dev;

        public Builder(Context context, String appKey, String sdkType, String sdkVersion, String deviceId) {
            this.appKey = appKey;
            this.sdkType = sdkType;
            this.sdkVersion = sdkVersion;
            this.deviceId = deviceId;
        }

        public Builder server(String server) {
            this.server = server;
            return this;
        }

        public Builder logCallback(LogCallback logCallback) {
            this.logCallback = logCallback;
            return this;
        }

        public Builder eventThresholdCount(int eventThresholdCount) {
            this.eventThresholdCount = eventThresholdCount;
            return this;
        }

        public Builder dev(boolean dev) {
            this.dev = dev;
            return this;
        }

        public ReportComponent build() {
            return new ReportComponent(this);
        }
    }
}
