/*
 * Collects the device description used to pick compatibility settings: build fields, an attached
 * UVC camera's vendor and product ids, HarmonyOS details, and whether the device is an emulator.
 * One shared instance is built on the first call that has a Context; the constructor fills the
 * UVC, OS and emulator data. When an emulator is detected, setEmulator replaces manufacturer and
 * board, and those values then appear in toString and in the keys Compat builds.
 */
package com.netease.lava.nertc.compat;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.base.device.HarmonyUtils;
import com.netease.lava.nertc.compat.usb.CompatUVCDevices;
import com.netease.lava.nertc.compat.usb.UvcDevice;

import java.io.BufferedReader;
import java.io.FileReader;

public class CompatDeviceInfo {

    /**
     * Manufacturer and board are not final because setEmulator overwrites them.
     */
    private String manufacturer = Build.MANUFACTURER;
    private String board = Build.BOARD;
    private final String model = Build.MODEL;
    private final String hardware = Build.HARDWARE;
    private final String abi = Build.CPU_ABI;
    private String cpuName;

    private String osExtraInfo = "";

    private String uvcVid;
    private String uvcPid;

    private boolean isEmulator;

    private static volatile CompatDeviceInfo sCompatDeviceInfo;

    /**
     * A null Context returns a fresh instance without UVC, HarmonyOS or emulator data and does not
     * cache it, so a later call with a Context still builds the shared instance.
     */
    public static CompatDeviceInfo getInstance(Context context) {
        synchronized (CompatDeviceInfo.class) {
            if (sCompatDeviceInfo == null) {
                if (context == null) {
                    // context为空时先不获取终端信息
                    return new CompatDeviceInfo(null);
                }
                sCompatDeviceInfo = new CompatDeviceInfo(context);
            }
        }
        return sCompatDeviceInfo;
    }

    private CompatDeviceInfo(Context context) {
        if(context == null){
            return;
        }
        // With no camera picked, vendor and product ids become empty strings, so getUvcId returns
        // null.
        UvcDevice uvcDevice = CompatUVCDevices.pickOne(context);
        uvcVid = uvcDevice != null ? uvcDevice.getVid() : "";
        uvcPid = uvcDevice != null ? uvcDevice.getPid() : "";

        boolean is_harmony = HarmonyUtils.isHarmonyOs();
        if (is_harmony) {
            String version = HarmonyUtils.getHarmonyVersion();
            String display_version = HarmonyUtils.getHarmonyDisplayVersion();
            osExtraInfo =
                    "is_harmony: "
                            + is_harmony
                            + " , version: "
                            + version
                            + " , display_version: "
                            + display_version;
        }
        setEmulator(DeviceUtils.checkIsRunningInEmulator(context));
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getBoard() {
        return board;
    }

    public String getAbi() {
        return abi;
    }

    public String getModel() {
        return model;
    }

    public String getUvcVid() {
        return uvcVid;
    }

    public String getUvcPid() {
        return uvcPid;
    }

    /**
     * Joins vendor and product ids as "vid:pid", for example "1234:abcd"; returns null if either
     * is empty.
     */
    public String getUvcId() {
        return !TextUtils.isEmpty(uvcVid) && !TextUtils.isEmpty(uvcPid) ? uvcVid + ":" + uvcPid : null;
    }

    /**
     * When true, it uses the fields setEmulator may have changed; when false, it uses the raw
     * Build values. For Acme, board b1, model M1 and UVC id 1234:abcd the result is
     * "Acme#b1#M1#1234:abcd".
     */
    public String getCompatDeviceId(boolean checkIsrunningInEmulator) {
        String deviceId = checkIsrunningInEmulator ? getManufacturer() + "#" + getBoard() + "#" + getModel() : Build.MANUFACTURER + "#" + Build.BOARD + "#" + Build.MODEL;

        String uvcId = getUvcId();
        if (!StringUtils.isEmpty(uvcId)) {
            deviceId = deviceId + "#" + uvcId;
        }
        return deviceId;
    }

    /**
     * Scans /proc/cpuinfo for the first line containing "Hardware" and caches the text after the
     * colon; any read error leaves the name null, so a later call tries again.
     */
    public String getCpuName() {
        if (!TextUtils.isEmpty(cpuName)) {
            return cpuName;
        }
        String str;
        FileReader fileReader = null;
        BufferedReader reader = null;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fileReader);
            while ((str = reader.readLine()) != null) {
                if (str.contains("Hardware") && str.split(":")[1] != null) {
                    cpuName = str.split(":")[1].trim();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(reader);
            FileUtil.closeQuietly(fileReader);
        }
        return cpuName;
    }

    public String getOsExtraInfo() {
        return osExtraInfo;
    }

    /**
     * String.matches needs the whole hardware string to fit, so only exactly "qcom" counts.
     */
    public boolean isHardWareVendorQualcomm() {
        // 高通
        return hardware != null && hardware.matches("qcom");
    }

    /**
     * Matches "mt" followed only by digits, such as "mt6765"; uppercase or longer names do not
     * match.
     */
    public boolean isHardWareVendorMediaTek() {
        // 联发科
        return hardware != null && hardware.matches("mt[0-9]*");
    }

    /**
     * Matches "sp" followed only by digits, such as "sp9863".
     */
    public boolean isHardWareVendorSprd() {
        // 展锐
        return hardware != null && hardware.matches("sp[0-9]*");
    }

    public boolean isEmulator() {
        return isEmulator;
    }

    /**
     * On an emulator the manufacturer becomes "Emulator" and the board becomes the CPU ABI, which
     * gives emulators common compatibility keys.
     */
    public void setEmulator(boolean emulator) {
        isEmulator = emulator;
        if (isEmulator) {
            manufacturer = "Emulator";
            board = abi;
        }
    }

    @Override
    public String toString() {
        return getCompatDeviceId(true);
    }
}
