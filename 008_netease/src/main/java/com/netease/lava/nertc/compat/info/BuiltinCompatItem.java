/*
 * Builds a fixed default configuration for the current device from hard-coded rules. The
 * constructor fetches the shared CompatDeviceInfo and runs prepareConfig, which calls one helper
 * per setting. Each helper either writes a default for its key or writes a device-specific value
 * when a rule matches. Audio mode and audio source go into a nested map stored under the VoIP
 * audio profile key. Every top-level entry is then checked by CompatibleKey.verify and dropped
 * when it fails. The remaining entries become default config, which lookups see only after reload.
 */
package com.netease.lava.nertc.compat.info;

import android.media.AudioManager;
import android.media.MediaRecorder;

import com.netease.lava.api.Trace;
import com.netease.lava.nertc.compat.CompatDeviceInfo;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.webrtc.device.AndroidDeviceInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BuiltinCompatItem extends CompatItem {
    private final String TAG = "BuiltinCompatItem";
    /**
     * Entries are compared exactly against compatDeviceInfo.toString(); a match sets the
     * high-quality camera key to true.
     */
    private String[] CAMERA_HQ_BLACKLIST = {
            "HUAWEI#DVCM#DVC-AN20",
            "vivo#QC_Reference_Phone#V1818A",
            "Xiaomi#violet#Redmi Note 7 Pro",
            "vivo#k65v1_64_bsp#V1901A",
            "huawei#ALA-AN70",
            "HONOR#YOR#YOK-AN10",
            "OPPO#oppo6771_17197#PACM00",
            "HONOR#YOR#YOK-AN10",
            "OPPO#msm8953#PBAM00",
            "vivo#s5e9815#V2046A"};

    private CompatDeviceInfo compatDeviceInfo;

    public BuiltinCompatItem(CompatInfo info) {
        super(info);
        // Device identity is read once here and used by every prepare helper.
        compatDeviceInfo = CompatDeviceInfo.getInstance(GlobalRef.applicationContext);
        // Runs inside the constructor, so the default config is staged as soon as the item exists.
        prepareConfig();
    }

    @Override
    public void prepareConfig() {
        Map<String, Object> config = new HashMap<>(16);

        prepareCameraFPSList(config);

        prepareCameraHQBlackList(config);

        prepareHWH264EncWhiteList(config);

        prepareHWH264DecWhiteList(config);

        // Both audio helpers write into this nested map, not the top-level one. It is stored under
        // the profile key even when no rule matched and it is empty.
        Map<String, Object> audioProfileVoIP = new HashMap<>();
        prepareAudioModeConfig(audioProfileVoIP);
        prepareAudioSourceConfig(audioProfileVoIP);
        config.put(CompatibleKey.KEY_AUDIO_PROFILE_VOIP.key, audioProfileVoIP);

        prepareAudioManagerStartDelayConfig(config);

        prepareBluetoothSCOTimeout(config);

        // Verification runs after all helpers and covers only top-level entries. A null result
        // from verify drops the key, and removing through the iterator avoids modifying the map
        // while it is being iterated.
        Iterator<Map.Entry<String, Object>> itr = config.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, Object> next = itr.next();
            if (CompatibleKey.verify(next.getKey(), next.getValue()) == null) {
                Trace.w(TAG, "verify fails, discard by key -> " + next.getKey());
                itr.remove();
            }
        }

        // Staged as default config, not gray release, so reload includes it whichever flag is
        // passed.
        notifyConfigChange(config, false);
    }

    private void prepareAudioManagerStartDelayConfig(Map<String, Object> config) {
        // Matched against the exact id string from getCompatDeviceId(true); any other device gets
        // no entry for this key.
        String info = compatDeviceInfo.getCompatDeviceId(true);

        if (info.equals("OPPO#sdm710#PCAT00")) {
            config.put(CompatibleKey.KEY_START_AUDIO_MANAGER_DELAY.key, 300);
        }
    }

    private void prepareBluetoothSCOTimeout(Map<String, Object> config) {
        String id = compatDeviceInfo.getCompatDeviceId(true);

        // Two device ids share the same value, and any other id leaves the key unset.
        if ("HUAWEI#CDY#CDY-AN00".equals(id)) {
            config.put(CompatibleKey.KEY_BLUETOOTH_SCO_TIMEOUT.key, 2000);
        } else if ("vivo#k6853v1_64_6360#V2057A".equals(id)) {
            config.put(CompatibleKey.KEY_BLUETOOTH_SCO_TIMEOUT.key, 2000);
        }
    }

    private void prepareAudioSourceConfig(Map<String, Object> config) {
        // The model is matched case-sensitively here, while the second branch ignores case for
        // both manufacturer and model.
        if (compatDeviceInfo.getModel().equals("ROB6_QW")) {
            config.put(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE.key, MediaRecorder.AudioSource.DEFAULT);
        } else if (compatDeviceInfo.getManufacturer().equalsIgnoreCase("HTC") &&
                compatDeviceInfo.getModel().equalsIgnoreCase("HTC_D820u")) {
            config.put(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE.key, MediaRecorder.AudioSource.DEFAULT);
        }
    }

    private void prepareCameraHQBlackList(Map<String, Object> config) {

        // Written first as the default so the key is always present; the loop overwrites it when a
        // list entry matches.
        config.put(CompatibleKey.KEY_VIDEO_CAMERA_HIGH_QUALITY.key, false);

        for (String item : CAMERA_HQ_BLACKLIST) {
            if (item.equals(compatDeviceInfo.toString())) {
                config.put(CompatibleKey.KEY_VIDEO_CAMERA_HIGH_QUALITY.key, true);
                return;
            }
        }

    }

    private void prepareHWH264EncWhiteList(Map<String, Object> config) {

        // The default is 0, overwritten with 1 when AndroidDeviceInfo's vendor check passes.
        // Decoding below follows the same rule.
        config.put(CompatibleKey.KEY_VIDEO_ENCODE_TYPE.key, 0);

        if (AndroidDeviceInfo.isHardWareVendorQualcomm()) {
            config.put(CompatibleKey.KEY_VIDEO_ENCODE_TYPE.key, 1);
        }
    }

    private void prepareHWH264DecWhiteList(Map<String, Object> config) {

        config.put(CompatibleKey.KEY_VIDEO_DECODE_TYPE.key, 0);

        if (AndroidDeviceInfo.isHardWareVendorQualcomm()) {
            config.put(CompatibleKey.KEY_VIDEO_DECODE_TYPE.key, 1);
        }
    }

    private void prepareCameraFPSList(Map<String, Object> config) {
        // The key is always put, holding null unless a listed manufacturer and model pair matches;
        // it then goes through verify like the other keys.
        config.put(CompatibleKey.KEY_VIDEO_CAMERA_FPS.key, null);

        if (compatDeviceInfo.getManufacturer().equalsIgnoreCase("OPPO") &&
                compatDeviceInfo.getModel().equalsIgnoreCase("PEGM00")) {
            // The value is one string of comma-separated name=value pairs, and the same string is
            // used for all three matched devices.
            config.put(CompatibleKey.KEY_VIDEO_CAMERA_FPS.key, "1080P=-1,720P=-1,480P=30,LOW=-1,LOWEST=-1");
        } else if (compatDeviceInfo.getManufacturer().equalsIgnoreCase("OPPO") &&
                compatDeviceInfo.getModel().equalsIgnoreCase("PEGT00")) {
            config.put(CompatibleKey.KEY_VIDEO_CAMERA_FPS.key, "1080P=-1,720P=-1,480P=30,LOW=-1,LOWEST=-1");
        } else if (compatDeviceInfo.getManufacturer().equalsIgnoreCase("HUAWEI") &&
                compatDeviceInfo.getModel().equalsIgnoreCase("PLK-AL10")) {
            config.put(CompatibleKey.KEY_VIDEO_CAMERA_FPS.key, "1080P=-1,720P=-1,480P=30,LOW=-1,LOWEST=-1");
        }

    }

    /**
     * prepare compat item config
     */
    private void prepareAudioModeConfig(Map<String, Object> config) {
        // Rules are checked in order, and the first match writes MODE_IN_CALL and returns. When
        // none match, the audio mode key stays absent. Manufacturer checks ignore case.
        if (compatDeviceInfo.getManufacturer().equalsIgnoreCase("Xiaomi")) {
            if (compatDeviceInfo.getModel().equalsIgnoreCase("MI 3C")) {
                config.put(CompatibleKey.KEY_AUDIO_MODE.key, AudioManager.MODE_IN_CALL);
                return;
            } else if (compatDeviceInfo.getModel().equalsIgnoreCase("MI 5")) {
                config.put(CompatibleKey.KEY_AUDIO_MODE.key, AudioManager.MODE_IN_CALL);
                return;
            }
        }
        if (compatDeviceInfo.getManufacturer().equalsIgnoreCase("HUAWEI")) {
            if (compatDeviceInfo.getModel().equalsIgnoreCase("HUAWEI G510-0010")) {
                config.put(CompatibleKey.KEY_AUDIO_MODE.key, AudioManager.MODE_IN_CALL);
                return;
            } else if (compatDeviceInfo.getModel().equalsIgnoreCase("HUAWEI A199")) {
                config.put(CompatibleKey.KEY_AUDIO_MODE.key, AudioManager.MODE_IN_CALL);
                return;
            }
        }
        if (compatDeviceInfo.getManufacturer().equalsIgnoreCase("LENOVO")) {
            if (compatDeviceInfo.getModel().equalsIgnoreCase("Lenovo K910e")) {
                config.put(CompatibleKey.KEY_AUDIO_MODE.key, AudioManager.MODE_IN_CALL);
                return;
            } else if (compatDeviceInfo.getModel().equalsIgnoreCase("Lenovo S860e")) {
                config.put(CompatibleKey.KEY_AUDIO_MODE.key, AudioManager.MODE_IN_CALL);
                return;
            } else if (compatDeviceInfo.getModel().equalsIgnoreCase("Lenovo A750e")) {
                config.put(CompatibleKey.KEY_AUDIO_MODE.key, AudioManager.MODE_IN_CALL);
                return;
            }
        }
        if (compatDeviceInfo.getManufacturer().equalsIgnoreCase("YuLong") && compatDeviceInfo.getModel().equals("9070")) {
            config.put(CompatibleKey.KEY_AUDIO_MODE.key, AudioManager.MODE_IN_CALL);
            return;
        }
        // Model-only rules apply whatever the manufacturer. This one and the "9070" check above
        // compare case-sensitively.
        if (compatDeviceInfo.getModel().equals("SM701")) {
            config.put(CompatibleKey.KEY_AUDIO_MODE.key, AudioManager.MODE_IN_CALL);
            return;
        }
        if (compatDeviceInfo.getModel().equalsIgnoreCase("A0001")) {
            config.put(CompatibleKey.KEY_AUDIO_MODE.key, AudioManager.MODE_IN_CALL);
            return;
        }
        // Any of three model names selects the same mode.
        if (compatDeviceInfo.getModel().equalsIgnoreCase("XT1058") ||
                compatDeviceInfo.getModel().equalsIgnoreCase("XT1053") ||
                compatDeviceInfo.getModel().equalsIgnoreCase("XT1060")) {
            config.put(CompatibleKey.KEY_AUDIO_MODE.key, AudioManager.MODE_IN_CALL);
            return;
        }
        if (compatDeviceInfo.getManufacturer().equalsIgnoreCase("Sony") && compatDeviceInfo.getModel().equalsIgnoreCase("L39h")) {
            config.put(CompatibleKey.KEY_AUDIO_MODE.key, AudioManager.MODE_IN_CALL);
            return;
        }
        if (compatDeviceInfo.getManufacturer().equalsIgnoreCase("Meizu") && compatDeviceInfo.getModel().equalsIgnoreCase("MX4 Pro")) {
            config.put(CompatibleKey.KEY_AUDIO_MODE.key, AudioManager.MODE_IN_CALL);
            return;
        }
    }

}
