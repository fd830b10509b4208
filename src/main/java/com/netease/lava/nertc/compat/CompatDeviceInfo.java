/*
 * Describes the current device for compat lookups: build fields, the vendor and product ids of a
 * picked USB camera, HarmonyOS details and an emulator flag. One shared instance is built from a
 * Context. In an emulator, the manufacturer becomes "Emulator" and the board becomes the ABI, so
 * the id from toString differs from the raw build id. Compat uses these values both as config
 * section keys and as query parameters.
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
import java.io.IOException;

public class CompatDeviceInfo {
    private String manufacturer = Build.MANUFACTURER;
    private String board = Build.BOARD;
    private final String model = Build.MODEL;
    private final String hardware = Build.HARDWARE;
    private final String abi = Build.CPU_ABI;
    private String cpuName;

    private String uvcVid;
    private String uvcPid;

    private boolean isEmulator;
    private String osExtraInfo = "";

    private static volatile CompatDeviceInfo sCompatDeviceInfo;

    /**
     * Caches only an instance built from a real Context; a null Context before the first real call
     * gets a fresh, uncached object with just the build fields and no UVC, HarmonyOS or emulator
     * data.
     */
    public static CompatDeviceInfo getInstance(Context context) {
        synchronized (CompatDeviceInfo.class) {
            if (sCompatDeviceInfo == null) {
                if (context == null) {
                    return new CompatDeviceInfo(null);
                }
                sCompatDeviceInfo = new CompatDeviceInfo(context);
            }
        }
        return sCompatDeviceInfo;
    }

    private CompatDeviceInfo(Context context) {
        if (context == null) {
            return;
        }

        UvcDevice device = CompatUVCDevices.pickOne(context);
        this.uvcVid = device != null ? device.getVid() : "";
        this.uvcPid = device != null ? device.getPid() : "";

        boolean isHarmonyOs = HarmonyUtils.isHarmonyOs();
        if (isHarmonyOs) {
            osExtraInfo = "is_harmony: " + isHarmonyOs + " , version: " + HarmonyUtils.getHarmonyVersion()
            + " , display_version: " + HarmonyUtils.getHarmonyDisplayVersion();
        }

        setEmulator(DeviceUtils.checkIsRunningInEmulator(context));
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public String getBoard() {
        return this.board;
    }

    public String getAbi() {
        return this.abi;
    }

    public String getModel() {
        return this.model;
    }

    public String getUvcVid() {
        return this.uvcVid;
    }

    public String getUvcPid() {
        return this.uvcPid;
    }

    /**
     * Joins vendor and product as "vid:pid" only when both are non-empty; otherwise returns null,
     * which keeps the UVC parts out of the keys and ids.
     */
    public String getUvcId() {
        if (!TextUtils.isEmpty(uvcVid) && !TextUtils.isEmpty(uvcPid)) {
            return uvcVid + ":" + uvcPid;
        }
        return null;
    }

    /**
     * With checkEmulator true, the possibly replaced manufacturer and board are used; otherwise
     * the raw build values are. For example, an emulator with board B and ABI x86 gives
     * "Emulator#x86#model" versus "maker#B#model".
     */
    public String getCompatDeviceId(boolean checkEmulator) {
        String deviceId = checkEmulator ?
                getManufacturer() + "#" + getBoard() + "#" + getModel() :
                Build.MANUFACTURER + "#" + Build.BOARD + "#" + Build.MODEL;

        String uvcId = getUvcId();
        if (!StringUtils.isEmpty(uvcId)) deviceId += "#" + uvcId;
        return deviceId;
    }

    /**
     * Scans /proc/cpuinfo for the first line containing "Hardware" and caches the trimmed text
     * after its colon. Returns null if no such line is found or reading fails, and then the file
     * is read again on the next call.
     */
    public String getCpuName() {
        if (!TextUtils.isEmpty(cpuName)) return cpuName;

        String filePath = "/proc/cpuinfo";
        String cpuFrequency = "";
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(filePath);
            bufferedReader = new BufferedReader(fileReader);
            while ((cpuFrequency = bufferedReader.readLine()) != null) {
                if (cpuFrequency.contains("Hardware")) {
                    if (cpuFrequency.split(":")[1] != null) {
                        cpuName = cpuFrequency.split(":")[1].trim();
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(bufferedReader);
            FileUtil.closeQuietly(fileReader);
        }
        return cpuName;
    }

    public String getOsExtraInfo() {
        return osExtraInfo;
    }

    /**
     * String.matches tests the whole value, so hardware must equal "qcom" exactly; the MediaTek
     * check accepts "mt" plus digits, e.g. "mt6765", and the Sprd check accepts "sp" plus digits.
     */
    public boolean isHardWareVendorQualcomm() {
        return hardware != null && hardware.matches("qcom");
    }

    public boolean isHardWareVendorMediaTek() {
        return hardware != null && hardware.matches("mt[0-9]*");
    }

    public boolean isHardWareVendorSprd() {
        return hardware != null && hardware.matches("sp[0-9]*");
    }

    public boolean isEmulator() {
        return isEmulator;
    }

    /**
     * The fields are replaced only when the flag is true; clearing the flag later does not restore
     * the build values.
     */
    public void setEmulator(boolean emulator) {
        isEmulator = emulator;
        if (isEmulator) {
            this.manufacturer = "Emulator";
            this.board = this.abi;
        }
    }

    @Override
    public String toString() {
        return getCompatDeviceId(true);
    }
}
