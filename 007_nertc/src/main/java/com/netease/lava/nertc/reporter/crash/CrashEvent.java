/*
 * Describes one crash for file-based upload. The crash log and the SDK log path are listed as
 * origin files, the JSON carries the md5 as its id plus device and app details, and the event is
 * sent through the immediate reporter. uid and cid come from the login info map when they parse to
 * positive values, and otherwise the base class values are used.
 */
package com.netease.lava.nertc.reporter.crash;

import android.os.Build;

import com.netease.lava.nertc.base.CommonUtil;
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
    private String md5;
    private String crashLogFile;
    private String sdkLogDir;
    private long crashTime;
    /**
     * 0 means unknown; getUid and getCid then return the base class value.
     */
    private long uid;
    private long cid;

    public CrashEvent(String md5, File crashLogFile, String sdkLogFile, long crashTime, HashMap<String, String> loginInfo) {
        this.md5 = md5;
        // crashLogFile must be non-null; only its absolute path is kept.
        this.crashLogFile = crashLogFile.getAbsolutePath();
        this.sdkLogDir = sdkLogFile;
        this.crashTime = crashTime;
        if (loginInfo != null) {
            // A missing or non-numeric entry makes parseLong throw and leaves the field at 0. If
            // uid parses and cid fails, uid keeps its parsed value.
            try {
                this.uid = Long.parseLong(loginInfo.get("uid"));
                this.cid = Long.parseLong(loginInfo.get("cid"));
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Override
    public List<String> getOriginFiles() {
        ArrayList<String> files = new ArrayList<>();
        // The crash log comes first, followed by the SDK log path.
        files.add(crashLogFile);
        files.add(sdkLogDir);
        return files;
    }

    @Override
    public long getTime() {
        // Reports the moment of the crash rather than the moment of upload.
        return crashTime;
    }
    
    @Override
    public long getUid() {
        // Example: a uid parsed as -5 or left at 0 fails the check, so the base class uid is
        // returned.
        return uid>0?uid:super.getUid();
    }

    @Override
    public long getCid() {
        return cid>0?cid:super.getCid();
    }

    @Override
    public void extraJson(JSONObject baseJson) throws JSONException {
        baseJson.put("id", md5);
        baseJson.put("sdk_ver", "4.3.8");
        baseJson.put("platform", "AOS");
        baseJson.put("os_ver", Build.VERSION.SDK_INT);
        baseJson.put("manufacturer", Build.MANUFACTURER);
        baseJson.put("model", Build.MODEL);
        baseJson.put("device_id", DeviceUtils.getDeviceId(GlobalRef.applicationContext));
        baseJson.put("app_key", GlobalRef.appKey);
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }

    @Override
    public boolean deleteOriginFile() {
        // Only the crash log file is deleted; the SDK log path is left in place.
        CommonUtil.deleteFile(new File(crashLogFile));
        return false;
    }
}
