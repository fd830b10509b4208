/*
 * Scans the USB devices the system reports for one that carries the video class, and returns its
 * vendor and product ids as hex strings.
 */
package com.netease.lava.nertc.compat.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Locale;

/** Finds attached USB video class cameras. */
public class CompatUVCDevices {

    /** The first attached device with a video interface, or null. */
    public static UvcDevice pickOne(Context context) {
        try {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (manager == null || manager.getDeviceList() == null) {
                return null;
            }
            // Iteration follows the device map's order, not the order in which devices were
            // attached.
            for (UsbDevice device : manager.getDeviceList().values()) {
                if (isVideoDevice(device)) {
                    // Locale.US keeps the hex digits ASCII, and "%04x" pads them, so vendor 0x46d
                    // becomes "046d".
                    return new UvcDevice(String.format(Locale.US, "%04x", device.getVendorId()),
                            String.format(Locale.US, "%04x", device.getProductId()));
                }
            }
        } catch (Exception ignored) {
        }
        // Reached both when no video device is found and after any exception from the system
        // service.
        return null;
    }

    private static boolean isVideoDevice(UsbDevice device) {
        // A device class of 0 means each interface declares its own class, so a camera may show up
        // only in the loop below.
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return true;
            }
        }
        return false;
    }
}
