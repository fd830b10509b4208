// Stand-in for the maker's crash catcher SDK (YXCatcherComponent), which cannot be had.
package com.netease.yunxin.lite.util.catcher.sdk;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/** What one SDK registers with the catcher: its crash tags, log dir and crash callback. */
public class YXCatcherComponent {

    public interface CrashCallback {
        void onCrash(String md5, File crashLogFile, String sdkLogDir, long crashTime,
                     HashMap<String, String> extraHeader, boolean isOldCrash);
    }

    final Context context;
    final String sdkType;
    final ArrayList<String> crashTags;
    final CrashCallback callback;
    final String logDir;

    private YXCatcherComponent(Builder builder) {
        context = builder.context;
        sdkType = builder.sdkType;
        crashTags = builder.crashTags;
        callback = builder.callback;
        logDir = builder.logDir;
    }

    public static class Builder {
        private final Context context;
        private final String sdkType;
        private final ArrayList<String> crashTags;
        private final CrashCallback callback;
        private String logDir;

        public Builder(Context context, String sdkType, ArrayList<String> crashTags, CrashCallback callback) {
            this.context = context;
            this.sdkType = sdkType;
            this.crashTags = crashTags;
            this.callback = callback;
        }

        public Builder logDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        public YXCatcherComponent build() {
            return new YXCatcherComponent(this);
        }
    }
}
