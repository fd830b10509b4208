// Stand-in for the maker's crash catcher SDK (YXCatcherComponent), which cannot be had.
package com.netease.yunxin.catcher.sdk;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/** What one SDK registers with the catcher: crash tags, crash log header, log dir and callback. */
public class YXCatcherComponent {

    public interface CrashCallback {
        void onCrash(String md5, File crashLogFile, String sdkLogDir, long crashTime,
                     HashMap<String, String> extraHeader, boolean isOldCrash);
    }

    final String sdkType;
    final ArrayList<String> crashTags;
    final CrashCallback callback;
    final HashMap<String, String> crashLogHeader;
    final HashMap<String, String> extraHeader = new HashMap<>();
    final String logDir;

    private YXCatcherComponent(Builder builder) {
        sdkType = builder.sdkType;
        crashTags = builder.crashTags;
        callback = builder.callback;
        crashLogHeader = builder.crashLogHeader;
        logDir = builder.logDir;
    }

    public static class Builder {
        private final String sdkType;
        private final ArrayList<String> crashTags;
        private final CrashCallback callback;
        private HashMap<String, String> crashLogHeader = new HashMap<>();
        private String logDir;

        public Builder(Context context, String sdkType, ArrayList<String> crashTags, CrashCallback callback) {
            this.sdkType = sdkType;
            this.crashTags = crashTags;
            this.callback = callback;
        }

        public Builder crashLogHeader(HashMap<String, String> header) {
            crashLogHeader = new HashMap<>(header);
            return this;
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
