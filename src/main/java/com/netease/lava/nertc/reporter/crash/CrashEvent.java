/*
 * Packages a crash log and the SDK log directory as a file event that is sent through the
 * immediate reporter. The constructor records the crash id and time, and may also take a uid and
 * cid parsed from an extra header map; the getters prefer those parsed ids over the base class
 * values. extraJson adds the crash id plus SDK and device details, and deleteOriginFile removes
 * only the crash log.
 */
package com.netease.lava.nertc.reporter.crash;

import android.os.Build;

import com.netease.lava.base.util.FileUtil;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.compat.CompatDeviceInfo;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.sdk.NERtc;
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
     * Stays 0 when the header is null or parsing fails, which makes getUid fall back to the base
     * class value.
     */
    private long uid;
    private long cid;

    public CrashEvent(String md5, File crashLogFile, String sdkLogDir, long crashTime, HashMap<String, String> extraHeader) {
        this.md5 = md5;
        this.crashLogFile = crashLogFile.getAbsolutePath();
        this.sdkLogDir = sdkLogDir;
        this.crashTime = crashTime;
        if (extraHeader != null) {
            try {
                // Both ids are parsed in one try block. If "uid" parses but "cid" is missing or
                // not numeric, uid keeps its value and cid stays 0. Long.parseLong throws on a
                // null or non-numeric string, and that exception is swallowed.
                uid = Long.parseLong(extraHeader.get("uid"));
                cid = Long.parseLong(extraHeader.get("cid"));
            } catch (Exception ignored) {}
        }
    }

    @Override
    public List<String> getOriginFiles() {
        ArrayList<String> files = new ArrayList<>();
        // The crash log path comes first, then the SDK log directory as given.
        files.add(crashLogFile);
        files.add(sdkLogDir);
        return files;
    }

    @Override
    public long getTime() {
        return crashTime;
    }

    @Override
    public long getUid() {
        // A uid of 0 or less counts as unset, so a header "uid" of "0" gives the base class uid.
        return uid > 0 ? uid : super.getUid();
    }

    @Override
    public long getCid() {
        return cid > 0 ? cid : super.getCid();
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("id", md5);
        content.put("sdk_ver", NERtc.version().versionName);
        content.put("platform", "AOS");
        content.put("os_ver", android.os.Build.VERSION.SDK_INT);
        content.put("manufacturer", CompatDeviceInfo.getInstance(GlobalRef.applicationContext).getManufacturer());
		content.put("model", android.os.Build.MODEL);
        content.put("device_id", DeviceUtils.getDeviceId(GlobalRef.applicationContext));
        content.put("app_key", GlobalRef.appKey);
    }

    @Override
    public Class reportClass() {
        return ImmediatelyEventReporter.class;
    }



    @Override
    public boolean deleteOriginFile() {
        // Deletes the crash log but leaves the SDK log directory in place, and returns false
        // whatever the deletion result.
        FileUtil.deleteFile(new File(crashLogFile));
        return false;
    }
}
