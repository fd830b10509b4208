/*
 * Decides whether the device can use an H.264 hardware encoder or decoder. Each public check first
 * rejects a device whose Build.MODEL exactly matches an entry in the matching per-model list. It
 * then scans the platform codec list for a codec of the requested direction that lists the H.264
 * MIME type and whose name starts with one of the known vendor prefixes. The answer is false below
 * KitKat or when no codec list comes back. Nothing is cached, so each call reads the codec list
 * again.
 */
package com.netease.lava.video;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.netease.lava.api.Trace;

import java.util.Arrays;

public class VideoHwHelper {
    private static final String TAG = "VideoHwHelper";
    // per-model blacklists
    private static final String H264_HW_ENCODE_BLACKLIST[] = new String[]{
             "SAMSUNG-SGH-I337",
             "Nexus 7",
             "Nexus 4",
             "P6-C00",
             "HM 2A",
             "XT105",
             "XT109",
             "XT1060",
             "vivo Y67A",
             "PAFM00",
             "PACM00",
             "PBAM00",
    };
    /**
     * Entries are matched exactly and case-sensitively against Build.MODEL, so a model string that
     * differs by case or suffix is not excluded.
     */
    private static final String H264_HW_DECODE_BLACKLIST[] = new String[]{
            "SAMSUNG-SGH-I337",
            "Nexus 7",
            "Nexus 4",
            "P6-C00",
            "HM 2A",
            "XT105",
            "XT109",
            "XT1060",
            "vivo Y67A",
            "PAFM00",
            "PACM00",
            "COL-AL10",
            "OPPO R9m",
            "PAR-AL00",
            "MHA-AL00",
            "PBAM00",
            "LYA-AL00",
    };

    /**
     * Compared with startsWith against MediaCodecInfo.getName, so a codec named "OMX.qcom.x"
     * counts as hardware while a name outside these prefixes never does, even if it supports
     * H.264.
     */
    private static final String supportedH264HwCodecPrefixes[] = new String[]{
            "OMX.qcom.",
            "OMX.Exynos.",
            "OMX.MTK.",
            "OMX.IMG.TOPAZ.",
            "OMX.hisi.",
            "OMX.k3.",
            "OMX.amlogic.",
            "OMX.rk.",
    };

    public static boolean hasH264HwEncoder() {
        if (Arrays.asList(H264_HW_ENCODE_BLACKLIST).contains(Build.MODEL)) {
            return false;
        }
        // Reached only for models not on the list; the final answer comes from the codec scan.
        return findCodecForType(VideoHwCodecType.H264, true);
    }

    public static boolean hasH264HwDecoder() {
        if (Arrays.asList(H264_HW_DECODE_BLACKLIST).contains(Build.MODEL)) {
            return false;
        }
        return findCodecForType(VideoHwCodecType.H264, false);
    }

    /**
     * Returns true on the first codec whose direction matches, whose supported types include the
     * requested MIME type and whose name passes isHardwareSupported.
     */
    private static boolean findCodecForType(VideoHwCodecType type, boolean isEncoder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        MediaCodecInfo[] infos = getCodecInfos();
        if (infos == null) {
            Trace.i(TAG, "Cannot retrieve codec info.");
            return false;
        }
        for (MediaCodecInfo info : infos) {
            // getCodecInfos can leave null slots on older releases when a lookup throws, so those
            // slots are skipped.
            if (info == null) {
                continue;
            }
            // Together with the next check, this keeps only encoders when isEncoder is true and
            // only decoders when it is false.
            if (isEncoder && !isEncoder(info)) {
                continue;
            }
            if (!isEncoder && isEncoder(info)) {
                continue;
            }
            for (String mime : info.getSupportedTypes()) {
                if (type.mimeType().equals(mime) && isHardwareSupported(info, type)) {
                    String coder = isEncoder ? "encoder" : "decoder";
                    Trace.d(TAG, "Found available " + coder + ": " + info.getName());
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isEncoder(MediaCodecInfo info) {
        return info != null && info.isEncoder();
    }

    @SuppressWarnings("deprecation")
    private static MediaCodecInfo[] getCodecInfos() {
        // SDK_INT greater than LOLLIPOP means API 22 and later; API 21 itself takes the indexed
        // path below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        } else {
            // The array is sized up front, so an entry whose getCodecInfoAt throws stays null
            // instead of shrinking the array.
            MediaCodecInfo[] infos = new MediaCodecInfo[MediaCodecList.getCodecCount()];
            for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                try {
                    infos[i] = MediaCodecList.getCodecInfoAt(i);
                } catch (Exception e) {
                    continue;
                }
            }
            return infos;
        }
    }

    /**
     * Only H264 has a prefix list; every other codec type is treated as not hardware-supported.
     */
    private static boolean isHardwareSupported(MediaCodecInfo info, VideoHwCodecType type) {
        String name = info.getName();
        switch (type) {
            case H264:
                for (String prefix : supportedH264HwCodecPrefixes) {
                    if (name.startsWith(prefix)) {
                        return true;
                    }
                }
                return false;

            default:
                return false;
        }
    }
}
