/*
 * Reads the three timestamps under a reply's time object into t1, t2 and t3; call parse first, and
 * note the fields keep their old values when time is absent or null.
 */
package com.netease.lava.nertc.interact;

import org.json.JSONException;
import org.json.JSONObject;

public class RtcNtpParser {

    private static final String KEY_TIME = "time";
    private static final String KEY_TIME_1 = "t1";
    private static final String KEY_TIME_2 = "t2";
    private static final String KEY_TIME_3 = "t3";

    public long t1, t2, t3;

    public void parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (!object.isNull(KEY_TIME)) {
                JSONObject timeObject = object.getJSONObject(KEY_TIME);
                // optLong gives -1 for a missing or non-numeric key, so one absent stamp does not
                // discard the others.
                t1 = timeObject.optLong(KEY_TIME_1, -1L);
                t2 = timeObject.optLong(KEY_TIME_2, -1L);
                t3 = timeObject.optLong(KEY_TIME_3, -1L);
            }
        } catch (JSONException e) {
            // Unparseable JSON or a non-object time value sets all three to -1, the same value a
            // missing key gets.
            t1 = t2 = t3 = -1L;
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "RtcNtpParser{" +
                "t1=" + t1 +
                ", t2=" + t2 +
                ", t3=" + t3 +
                '}';
    }
}
