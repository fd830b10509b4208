/*
 * Packages one crash for upload as a file event. The constructor stores the crash log path, the
 * SDK log directory, the crash time and an optional uid and cid taken from a header map, and the
 * overridden getters report them. getOriginFiles lists the crash log and then the log directory.
 * extraJson adds the hash id plus SDK, OS, device and app fields, and reportClass picks
 * ImmediatelyEventReporter.
 */
package com.netease.lava.nertc.reporter.crash;

import android.os.Build;

import com.netease.lava.base.util.FileUtil;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.yunxin.report.sdk.event.AbsFileEvent;
import com.netease.yunxin.report.sdk.report.ImmediatelyEventReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashEvent extends AbsFileEvent {
    private String crashLogFile;
    private String sdkLogDir;
    private long crashTime;
    private String md5;
    private long uid;
    private long cid;

    public CrashEvent(String md5, File crashLogFile, String sdkLogDir, long crashTime, HashMap<String, String> extraHeader) {
        this.md5 = md5;
        this.crashLogFile = crashLogFile.getAbsolutePath();
        this.sdkLogDir = sdkLogDir;
        this.crashTime = crashTime;
        if (extraHeader != null) {
            // Both values are parsed in one try block, so a missing or non-numeric "uid" also
            // skips the "cid" parse. For example, {"uid":"12","cid":"x"} leaves uid at 12 and cid
            // at 0.
            try {
                this.uid = Long.parseLong(extraHeader.get("uid"));
                this.cid = Long.parseLong(extraHeader.get("cid"));
            } catch (Exception ignored) {
            }
        }
    }

    public List<String> getOriginFiles() {
        ArrayList<String> files = new ArrayList<>();
        files.add(this.crashLogFile);
        files.add(this.sdkLogDir);
        return files;
    }

    @Override
    public long getTime() {
        return crashTime;
    }

    @Override
    public long getUid() {
        // A uid of zero or below, including one that was never parsed, falls back to the base
        // class value; getCid works the same way.
        return uid > 0 ? uid : super.getUid();
    }

    @Override
    public long getCid() {
        return cid > 0 ? cid : super.getCid();
    }

    public void extraJson(JSONObject content) throws JSONException {
        content.put("id", md5);
        content.put("sdk_ver", "4.6.20");
        content.put("platform", "AOS");
        content.put("os_ver",  Build.VERSION.SDK_INT);
        content.put("manufacturer", Build.MANUFACTURER);
        content.put("model", Build.MODEL);
        content.put("device_id", DeviceUtils.getDeviceId(GlobalRef.applicationContext));
        content.put("app_key",GlobalRef.appKey);
    }

    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }

    public boolean deleteOriginFile() {
        // Only the crash log file is deleted and sdkLogDir is left in place; the method returns
        // false whatever the delete did.
        FileUtil.deleteFile(new File(crashLogFile));
        return false;
    }
}
