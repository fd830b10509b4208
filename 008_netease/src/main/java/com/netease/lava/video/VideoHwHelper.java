/*
 * Reports whether the device has a hardware H.264 or H.265 encoder or decoder. It scans the
 * platform codec list for a codec of the requested direction whose supported types include the
 * codec's MIME type and whose name starts with one of the vendor prefixes. The H.264 checks first
 * reject device models on fixed blocklists, matched against Build.MODEL, while the H.265 checks
 * use no blocklist. isSocSupportedCompat is a separate policy check: it refuses hardware decoding
 * only in one-to-one mode on a device whose hardware vendor is not Qualcomm.
 */
package com.netease.lava.video;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.netease.lava.api.Trace;
import com.netease.lava.webrtc.device.AndroidDeviceInfo;

import java.util.Arrays;

public class VideoHwHelper {
  private static final String TAG = "VideoHwHelper";
  /**
   * Entries must equal Build.MODEL exactly, including case and spacing, because the lookup uses
   * List.contains; a model string that merely contains one of these names is not rejected.
   */
  private static final String[] H264_HW_ENCODE_BLACKLIST = new String[]{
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
   * Holds every entry of the encode blocklist plus further models, so a model on this list alone
   * can still pass the H.264 encoder check while failing the decoder check.
   */
  private static final String[] H264_HW_DECODE_BLACKLIST = new String[]{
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

  // Name prefixes of hardware H.264 and H.265 codecs, by vendor
  private static final String[] supportedH264HwCodecPrefixes = {
    "OMX.qcom." /* Qualcomm */
    ,"OMX.Exynos." /* Samsung */
    ,"OMX.MTK." /* MediaTek */
    ,"OMX.IMG.TOPAZ."
    ,"OMX.hisi." /* HiSilicon */
    ,"OMX.k3." /* Kirin */
    ,"OMX.amlogic." /* Amlogic */
    ,"OMX.rk." /* Rockchip */
    ,"OMX.MS."
  };

  public static boolean hasH264HwEncoder() {
    // 存在编码黑名单，内部不支持硬件编码
    if (Arrays.asList(H264_HW_ENCODE_BLACKLIST).contains(Build.MODEL)) {
      return false;
    }

    return VideoHwHelper.findCodecForType(VideoHwCodecType.H264, true);
  }

  public static boolean hasH265HwEncoder() {
    return VideoHwHelper.findCodecForType(VideoHwCodecType.H265, true);
  }
  public static boolean hasH264HwDecoder() {
    // 存在解码黑名单，内部不支持硬件解码
    if (Arrays.asList(H264_HW_DECODE_BLACKLIST).contains(Build.MODEL)) {
      return false;
    }

    return VideoHwHelper.findCodecForType(VideoHwCodecType.H264, false);
  }
  public static boolean hasH265HwDecoder() {
    return VideoHwHelper.findCodecForType(VideoHwCodecType.H265, false);
  }

  private static boolean findCodecForType(VideoHwCodecType codecType, boolean isEncoder) {
    // Assume video hw codec not supported in Android version < 19(4.4)
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      return false;
    }

    MediaCodecInfo[] codecInfos = VideoHwHelper.getCodecInfos();
    if (codecInfos == null) {
      Trace.i(TAG, "Cannot retrieve codec info.");
      return false;
    }

    for (int i = 0; i < codecInfos.length; i++) {
      MediaCodecInfo info = codecInfos[i];
      // Keeps only codecs whose direction matches the request: with isEncoder true a decoder fails
      // the first clause, and with isEncoder false an encoder fails the second. Null entries left
      // by getCodecInfos on older releases are skipped here.
      if (info != null && (!isEncoder || VideoHwHelper.isEncoder(info)) && (isEncoder || !VideoHwHelper.isEncoder(info))) {
        String[] type = info.getSupportedTypes();

        for (String t : type) {
          // The search returns on the first match, so the logged name is the first qualifying
          // codec in list order. The MIME comparison is exact and case-sensitive.
          if (codecType.mimeType().equals(t) && VideoHwHelper.isHardwareSupported(info, codecType)) {
            String s = isEncoder ? "encoder" : "decoder";
            Trace.i(TAG, "Found available " + s + ": " + info.getName());
            return true;
          }
        }
      }
    }

    return false;
  }

  private static boolean isEncoder(MediaCodecInfo codecInfo) {
    return codecInfo != null && codecInfo.isEncoder();
  }

  private static MediaCodecInfo[] getCodecInfos() {
    MediaCodecInfo[] codecInfos = null;
    // API 22 and later use the MediaCodecList instance restricted to regular codecs; API 21 and
    // below take the indexed static path in the else branch.
    if (Build.VERSION.SDK_INT > 21) {
      MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
      codecInfos = mediaCodecList.getCodecInfos();
    } else {
      // Any index whose lookup throws stays null in the array, and the caller's null check skips
      // it, so one unreadable codec does not abort the scan.
      codecInfos = new MediaCodecInfo[MediaCodecList.getCodecCount()];
      for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
        // Entries that cannot be read stay null
        try {
          codecInfos[i] = MediaCodecList.getCodecInfoAt(i);
        } catch (Exception e) {
        }
      }
    }

    return codecInfos;
  }

  /**
   * Hardware is judged by codec name prefix alone; H264 and H265 share the vendor prefix list, so
   * any other type returns false here.
   */
  private static boolean isHardwareSupported(MediaCodecInfo codecInfo, VideoHwCodecType codecType) {
    String name = codecInfo.getName();
    switch (codecType) {
      case H264:
      case H265:
        // The same prefix list serves both H.264 and H.265. A name such as
        // OMX.qcom.video.decoder.avc passes because it starts with OMX.qcom., and a name starting
        // with none of these prefixes fails whatever the codec is.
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


  /**
   * 锁定当前设备程序支持的编解码器硬件SOC范围
   * is1V1Mode 是否为一对一
   * 返回值：true 当前设备支持    false：当前设备不支持
   */
  public static boolean isSocSupportedCompat(boolean is1V1Mode, boolean encode) {
    /*
     * 一对一场景解码器：仅支持Qcom的硬件解码
    */
    if (!encode
            && is1V1Mode
            && !AndroidDeviceInfo.isHardWareVendorQualcomm()) {
      Trace.i(TAG, "1V1 mode: " + is1V1Mode + " only Qcom Soc support HW Decode!");
      return false;
    }

    // Every other combination passes: any encode check, and decoding outside one-to-one mode or on
    // a Qualcomm device.
    return true;
  }
}
