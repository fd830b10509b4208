/*
 * Joins a map's entries into one string, each written as key, separator, value, with the entry
 * separator between entries.
 */
package com.netease.lava.nertc.base;

import java.util.Map;

public class CollectionUtils {

    /** "k1=v1\nk2=v2" for separators "=" and "\n"; "" for a null or empty map. */
    public static String mapToString(Map<?, ?> map, String keyValueSeparator, String entrySeparator) {
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Checking the builder's length puts the separator before each entry but the
                // first, so nothing trails the last entry; null keys or values print as "null".
                if (sb.length() > 0) {
                    sb.append(entrySeparator);
                }
                sb.append(entry.getKey()).append(keyValueSeparator).append(entry.getValue());
            }
        }
        return sb.toString();
    }
}
