/*
 * Picks a capture frame rate from a compatibility rule string by nearest pixel count.
 */
package com.netease.yunxin.lite.video;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoCompatHelper {

    /**
     * Takes the first three digit runs of a rule, whatever separates them, so both "1280x720:15"
     * and "1280*720 fps 15" match.
     */
    private static final Pattern RULE = Pattern.compile("(\\d+)\\D+(\\d+)\\D+(\\d+)");

    /**
     * fpsCompat lists rules "width x height : fps" separated by ';' or ','. Returns the fps of the
     * rule whose pixel count is closest to width * height, or 0 when there is no rule.
     */
    public static int findBestFpsForCapture(String fpsCompat, int width, int height) {
        if (fpsCompat == null) {
            return 0;
        }
        long pixels = (long) width * height;
        long bestDiff = Long.MAX_VALUE;
        int bestFps = 0;
        for (String rule : fpsCompat.split("[;,]")) {
            Matcher m = RULE.matcher(rule);
            if (!m.find()) {
                continue;
            }
            try {
                long diff = Math.abs(Long.parseLong(m.group(1)) * Long.parseLong(m.group(2)) - pixels);
                // Strict less-than keeps the earliest rule on a tie. Example: for 960x540, rules
                // 1280x720:15 and 640x480:25 differ by 403200 and 211200, so 25 wins.
                if (diff < bestDiff) {
                    bestDiff = diff;
                    bestFps = Integer.parseInt(m.group(3));
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return bestFps;
    }
}
