/*
 * Builds CompatItem sources. fromFile returns a FileCompatItem, which reads its cache or parses
 * the file during construction. fromUrl passes its arguments unchanged to RemoteCompatItem.
 */
package com.netease.lava.nertc.compat.info;

/**
 * @Description: compat Item factory
 */
public class CompatItemFactory {
    public static CompatItem fromFile(String filePath,
                                      CompatInfo info) {
        return new FileCompatItem(filePath, info);
    }

    public static CompatItem fromUrl(String url, String cachePath,
                                     long dueTime, CompatInfo info,
                                     String device, boolean sync) {
        return new RemoteCompatItem(url, cachePath, dueTime, info, device, sync);
    }
}
