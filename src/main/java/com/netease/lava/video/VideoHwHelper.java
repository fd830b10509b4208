/*
 * Decides whether the device can use hardware H.264 encoding or decoding by combining a
 * device-model blacklist with a scan of the platform codec list. hasH264HwEncoder and
 * hasH264HwDecoder reject blacklisted models first. Then findCodecForType walks the codec infos
 * from getCodecInfos, keeps those of the requested direction and MIME type, and accepts one whose
 * name passes isHardwareSupported. isHardwareSupportedCompat is a separate check that refuses
 * decoding in 1V1 mode unless the hardware vendor is Qualcomm.
 */
package com.netease.lava.video;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.netease.lava.api.Trace;
import com.netease.lava.webrtc.CompatVideoCodecInfo;

import java.util.Arrays;

public class VideoHwHelper {
    private final static String TAG = "VideoHwHelper";

    /****************************************************************************************************************************************
     * Hardware codec filtering
     * ***************************************************************************************************************************************/

    private final static String[] H264_HW_ENCODE_BLACKLIST = new String[] {
            "SAMSUNG-SGH-I337", "Nexus 7", "Nexus 4", "P6-C00", "HM 2A", "XT105", "XT109", "XT1060", "vivo Y67A", "PAFM00", "PACM00", "PBAM00"
    };

    /**
     * The decode list holds every encode entry plus COL-AL10, OPPO R9m, PAR-AL00, MHA-AL00 and
     * LYA-AL00.
     */
    private final static String[] H264_HW_DECODE_BLACKLIST = new String[] {
            "SAMSUNG-SGH-I337", "Nexus 7", "Nexus 4", "P6-C00", "HM 2A", "XT105", "XT109", "XT1060", "vivo Y67A", "PAFM00", "PACM00", "COL-AL10", "OPPO R9m",
            "PAR-AL00",  "MHA-AL00", "PBAM00", "LYA-AL00"
    };


    /**
     * A codec counts as hardware only if its name starts with one of these prefixes; an H.264
     * codec with any other name is treated as unavailable.
     */
    private final static String[] supportedH264HwCodecPrefixes =
            {"OMX.qcom.", "OMX.Exynos.", "OMX.MTK.", "OMX.IMG.TOPAZ.", "OMX.hisi.", "OMX.k3.", "OMX.amlogic.", "OMX.rk.", "OMX.MS."};

    /**
     * Returns true if the device supports H.264 HW encoding.
     */
    public static boolean hasH264HwEncoder() {
        // The match is exact and case-sensitive against Build.MODEL, so a model string that merely
        // contains "Nexus 7" is not blocked.
        if ((Arrays.asList(H264_HW_ENCODE_BLACKLIST)).contains(Build.MODEL)) {
            return false;
        }

        return findCodecForType(VideoHwCodecType.H264, true);
    }

    /**
     * Returns true if the device supports H.264 HW decoding.
     */
    public static boolean hasH264HwDecoder() {
        if ((Arrays.asList(H264_HW_DECODE_BLACKLIST)).contains(Build.MODEL)) {
            return false;
        }

        return findCodecForType(VideoHwCodecType.H264, false);
    }


    /**
     * Returns true if the device has an available hardware encoder or decoder of the given type.
     */
    private static boolean findCodecForType(VideoHwCodecType type, boolean isEncoder) {
        // Below API 19 hardware support is never reported.
        if (Build.VERSION.SDK_INT < 19) {
            return false;
        }

        MediaCodecInfo[] codecs = getCodecInfos();
        if (null == codecs) {
            Trace.i(TAG, "Cannot retrieve codec info.");
            return false;
        }

        // Entries can be null because the pre-22 path leaves a slot empty when getCodecInfoAt
        // throws.
        for (MediaCodecInfo info : codecs) {
            if (null == info) {
                continue;
            }

            // These two checks keep only codecs of the requested direction: encoders when
            // isEncoder is true, decoders otherwise.
            if (isEncoder && !isEncoder(info)) {
                continue;
            }

            if (!isEncoder && isEncoder(info)) {
                continue;
            }

            // Returns at the first codec with a matching MIME type and a listed prefix; a matching
            // MIME type with an unlisted name keeps the scan going.
            for (String mime : info.getSupportedTypes()) {
                if (type.mimeType().equals(mime)) {
                    if (isHardwareSupported(info, type)) {
                        String direction = isEncoder ? "encoder" : "decoder";
                        Trace.i(TAG, "Found available " + direction + ": " + info.getName());
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private static boolean isEncoder(MediaCodecInfo info) {
        return null != info && info.isEncoder();
    }

    private static MediaCodecInfo[] getCodecInfos() {
        // Only API 22 and above use the MediaCodecList instance API; API 21 and below take the
        // static indexed path.
        if (Build.VERSION.SDK_INT > 21) {
            return new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        }

        // The array is sized once, and an index whose lookup throws keeps a null slot instead of
        // aborting the scan.
        MediaCodecInfo[] mediaCodecInfos = new MediaCodecInfo[MediaCodecList.getCodecCount()];
        for (int i = 0; i < MediaCodecList.getCodecCount(); ++i) {
            try {
                mediaCodecInfos[i] = MediaCodecList.getCodecInfoAt(i);
            } catch (Exception e) {
                continue;
            }
        }

        return mediaCodecInfos;
    }

    /**
     * Only the H264 case is handled; any other codec type returns false.
     */
    private static boolean isHardwareSupported(MediaCodecInfo info, VideoHwCodecType codec) {
        String name = info.getName();
        switch (codec) {
            case H264: {
                for (String hwCodecPrefix : supportedH264HwCodecPrefixes) {
                    if (name.startsWith(hwCodecPrefix)) {
                        return true;
                    }
                }
                return false;
            }
        }

        return false;
    }

    /**
     * Returns false only for decoding in 1V1 mode on non-Qualcomm hardware. For example,
     * isEncoder=false and dot1V1Mode=true on a non-Qualcomm device gives false, while any encoder
     * request gives true.
     */
    public static boolean isHardwareSupportedCompat(boolean dot1V1Mode, boolean isEncoder) {
        if (!isEncoder && dot1V1Mode && !CompatVideoCodecInfo.isHardWareVendorQualcomm()) {
            Trace.i(TAG, "1V1 mode: " + dot1V1Mode + " only Qcom Soc support HW Decode!");
            return false;
        }

        return true;
    }
}
