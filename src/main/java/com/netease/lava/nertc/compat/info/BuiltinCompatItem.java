/*
 * Builds the built-in default compatibility values for the running device from the manufacturer
 * and model that the CompatItem constructor reads. prepareConfig runs once from the constructor
 * and fills a top-level map with device-specific entries. It gathers audio mode and recorder
 * source into a separate map stored under the VoIP audio profile key. It then drops every entry
 * that CompatibleKey.verify rejects and hands the rest to the base class as non-gray defaults. The
 * nested profile map reaches the current config as separate keys only when a later load of that
 * key expands it.
 */
package com.netease.lava.nertc.compat.info;

import com.netease.lava.api.Trace;
import com.netease.lava.nertc.compat.CompatibleKey;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 内置默认兼容性
 */
public class BuiltinCompatItem extends CompatItem {

    /**
     * super must run first because prepareConfig reads the manufacturer and model fields it sets.
     */
    public BuiltinCompatItem(CompatInfo info) {
        super(info);
        prepareConfig();
    }

    @Override
    public void prepareConfig() {
        // Starts empty; each helper adds at most one entry, and only for a matching device.
        Map<String, Object> defaultConfig = new HashMap<>(16);
        /** prepare hw aec configuration */
        prepareHwAecConfig(defaultConfig);

        /** prepare hw ns configuration */
        prepareHwNsConfig(defaultConfig);

        /** prepare hw agc configuration */
        prepareHwAgcConfig(defaultConfig);

        /** h264 encoder blacklist */
        prepareEncodeH264BlackList(defaultConfig);

        /** h264 decode blacklist */
        prepareDecodeH264BlackList(defaultConfig);

        /** audio openSL blacklist */
        prepareAudioOpenSLBlackList(defaultConfig);

        /** decoder mime blacklist */
        prepareAudioDecoderMimeBlackList(defaultConfig);

        /** camera fps */
        prepareCameraFPSList(defaultConfig);

        // Audio mode and recorder source go into this map rather than the top-level one, so they
        // stay nested under the profile key.
        Map<String, Object> audioProfile = new HashMap<>();
        /** audio mode */
        prepareAudioModeConfig(audioProfile);

        /** audio recorder source */
        prepareAudioSourceConfig(audioProfile);

        // The profile map is stored even when no device rule matched and it is empty; verify
        // decides whether it is kept.
        defaultConfig.put(CompatibleKey.KEY_AUDIO_PROFILE_VOIP.key, audioProfile);

        // Removal goes through the iterator, because removing from the map directly while
        // iterating its entry set would throw ConcurrentModificationException; only entries whose
        // verify result is null are dropped.
        Iterator<Map.Entry<String, Object>> itr = defaultConfig.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, Object> item = itr.next();
            Object adjust = CompatibleKey.verify(item.getKey(), item.getValue());
            if (adjust == null) {
                Trace.w(TAG, "verify fails, discard by key -> " + item.getKey());
                itr.remove();// 内置配置，发生错误直接忽略
            }
        }
        // false routes the map into the defaults, which reload copies into the current config
        // whatever the gray flag is.
        notifyConfigChange(defaultConfig, false);
    }

    private void prepareHwAecConfig(Map<String, Object> defaultConfig) {
    }

    private void prepareHwNsConfig(Map<String, Object> defaultConfig) {
    }

    private void prepareHwAgcConfig(Map<String, Object> defaultConfig) {
    }

    /**
     * Receives the nested audio profile map. The first model is matched case-sensitively and the
     * second pair case-insensitively; both set recorder source 0.
     */
    private void prepareAudioSourceConfig(Map<String, Object> defaultConfig) {
        if (model.equals("ROB6_QW")) {
            defaultConfig.put(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE.key, 0);
        } else if (manufacturer.equalsIgnoreCase("HTC") && model.equalsIgnoreCase("HTC_D820u")) {
            defaultConfig.put(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE.key, 0);
        }
    }

    private void prepareEncodeH264BlackList(Map<String, Object> defaultConfig) {
    }

    private void prepareDecodeH264BlackList(Map<String, Object> defaultConfig) {
    }

    private void prepareAudioOpenSLBlackList(Map<String, Object> defaultConfig) {
    }

    /**
     * Three manufacturer and model pairs, compared case-insensitively, get the same frame-rate
     * string; every other device gets no entry, so this key is absent from its defaults.
     */
    private void prepareCameraFPSList(Map<String, Object> map) {
        if (manufacturer.equalsIgnoreCase("OPPO") && model.equalsIgnoreCase("PEGM00")) {
            map.put(CompatibleKey.KEY_VIDEO_CAMERA_FPS.key, "1080P=-1,720P=-1,480P=30,LOW=-1,LOWEST=-1");
        } else if (manufacturer.equalsIgnoreCase("OPPO") && model.equalsIgnoreCase("PEGT00")) {
            map.put(CompatibleKey.KEY_VIDEO_CAMERA_FPS.key, "1080P=-1,720P=-1,480P=30,LOW=-1,LOWEST=-1");
        } else if (manufacturer.equalsIgnoreCase("HUAWEI") && model.equalsIgnoreCase("PLK-AL10")) {
            map.put(CompatibleKey.KEY_VIDEO_CAMERA_FPS.key, "1080P=-1,720P=-1,480P=30,LOW=-1,LOWEST=-1");
        }
    }

    private void prepareAudioDecoderMimeBlackList(Map<String, Object> defaultConfig) {
    }

    /**
     * Xiaomi:		MI 3C/MI 5					use COMMUNICATION(2)
     * HUAWEI:		HUAWEI A199/G510-0010		use COMMUNICATION(2)
     * LENOVO:		Lenovo K910e				use COMMUNICATION(2)
     * 				Lenovo S860e				use COMMUNICATION(2)
     * 				Lenovo A750e				use COMMUNICATION(2)
     * YuLong:		9070						use COMMUNICATION(2)
     */
    private void prepareAudioModeConfig(Map<String, Object> defaultConfig) {
        // Writes into the nested audio profile map despite the parameter name. Every branch stores
        // 2 and returns, so the first matching rule ends the method and at most one entry is
        // added. manufacturer and model are dereferenced directly, so both must be non-null.
        if (manufacturer.equalsIgnoreCase("Xiaomi")) {
            if (model.equalsIgnoreCase("MI 3C")) {
                defaultConfig.put(CompatibleKey.KEY_AUDIO_MODE.key, 2/* COMMUNICATION */);
                return ;
            } else if (model.equalsIgnoreCase("MI 5")) {
                defaultConfig.put(CompatibleKey.KEY_AUDIO_MODE.key, 2/* COMMUNICATION */);
                 return ;
            }
        }
        if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            if (model.equalsIgnoreCase("HUAWEI G510-0010")) {
                defaultConfig.put(CompatibleKey.KEY_AUDIO_MODE.key, 2/* COMMUNICATION */);
                return ;
            } else if (model.equalsIgnoreCase("HUAWEI A199")) {
                defaultConfig.put(CompatibleKey.KEY_AUDIO_MODE.key, 2/* COMMUNICATION */);
                 return ;
            }
        }
        if (manufacturer.equalsIgnoreCase("LENOVO")) {
            if (model.equalsIgnoreCase("Lenovo K910e")) {
                defaultConfig.put(CompatibleKey.KEY_AUDIO_MODE.key, 2/* COMMUNICATION */);
                return ;
            } else if (model.equalsIgnoreCase("Lenovo S860e")) {
                defaultConfig.put(CompatibleKey.KEY_AUDIO_MODE.key, 2/* COMMUNICATION */);
                return ;
            } else if (model.equalsIgnoreCase("Lenovo A750e")) {
                defaultConfig.put(CompatibleKey.KEY_AUDIO_MODE.key, 2/* COMMUNICATION */);
                return ;
            }
        }
        if (manufacturer.equalsIgnoreCase("YuLong")) {
            // Matched case-sensitively, unlike most model checks here.
            if (model.equals("9070")) {
                defaultConfig.put(CompatibleKey.KEY_AUDIO_MODE.key, 2/* COMMUNICATION */);
                 return ;
            }
        }
        // This rule and the next two match on model alone, whatever the manufacturer.
        if (model.equals("SM701")) {
            defaultConfig.put(CompatibleKey.KEY_AUDIO_MODE.key, 2/* COMMUNICATION */);
            return ;
        }
        if (model.equalsIgnoreCase("A0001")) {
            defaultConfig.put(CompatibleKey.KEY_AUDIO_MODE.key, 2/* COMMUNICATION */);
            return ;
        }
        if (model.equalsIgnoreCase("XT1058") ||
            model.equalsIgnoreCase("XT1053") ||
            model.equalsIgnoreCase("XT1060")) {
            defaultConfig.put(CompatibleKey.KEY_AUDIO_MODE.key, 2/* COMMUNICATION */);
            return ;
        }
        if (manufacturer.equalsIgnoreCase("Sony")) {
            if (model.equalsIgnoreCase("L39h")) {
                defaultConfig.put(CompatibleKey.KEY_AUDIO_MODE.key, 2/* COMMUNICATION */);
                return ;
            }
        }

        if (manufacturer.equalsIgnoreCase("Meizu")) {
            if (model.equalsIgnoreCase("MX4 Pro")) {
                defaultConfig.put(CompatibleKey.KEY_AUDIO_MODE.key, 2/* COMMUNICATION */);
                return ;
            }
        }
    }
}
