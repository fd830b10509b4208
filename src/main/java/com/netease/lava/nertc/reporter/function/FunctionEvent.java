/*
 * Records a user operation as a name, an on/off or free-form operation, a value and an optional
 * uid; examples are camera or mic toggles and remote stream subscriptions. The three commit
 * overloads build the event and pass it to PluginManager. uniqueKey joins all four fields, and
 * extraJson reshapes the value for the audio and video subscription names.
 */
package com.netease.lava.nertc.reporter.function;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/*
function 事件主要记录用户的一些操作行为，比如设置远端用户视频流的订阅、对本地音视频设备的操作等等
*/
public class FunctionEvent extends AbsEvent {
    /**
     * extraJson gives FUNCTION_AUDIO_SUB and FUNCTION_VIDEO_SUB a structured value. Every other
     * name sends its value as a plain string.
     */
    public static String FUNCTION_VIDEO = "set_camera";
    public static String FUNCTION_AUDIO = "set_mic";
    public static String FUNCTION_PUB_SUB_AUDIO = "pub_second_audio";
    public static String FUNCTION_AUDIO_SUB = "set_audio_sub";
    public static String FUNCTION_VIDEO_SUB = "set_video_sub";
    public static String FUNCTION_SUB_SUB_AUDIO = "set_second_audio_sub";
    public static String FUNCTION_ON_ERROR = "on_error";
    public static String FUNCTION_ON_DISCONNECT = "on_disconnect";

    /**
     * The boolean commit overloads map true to "1" and false to "0".
     */
    private static String FUNCTION_VALUE_ON = "1";
    private static String FUNCTION_VALUE_OFF = "0";

    private String name;
    private String operation;
    private String value;
    /**
     * Boxed so the overloads without a uid can leave it null.
     */
    private Long uid;

    public static void commit(String name, boolean on, String value) {
        String operation = on ? FUNCTION_VALUE_ON : FUNCTION_VALUE_OFF;
        PluginManager.reportEvent(new FunctionEvent(name, operation, value, null));
    }

    public static void commit(String name, boolean on, String value, Long uid) {
        String operation = on ? FUNCTION_VALUE_ON : FUNCTION_VALUE_OFF;
        PluginManager.reportEvent(new FunctionEvent(name, operation, value, uid));
    }

    /**
     * Passes the operation through unchanged, for operations that are not plain on/off.
     */
    public static void commit(String name, String operation, String value) {
        PluginManager.reportEvent(new FunctionEvent(name, operation, value, null));
    }

    private FunctionEvent(String name, String operation, String value, Long uid) {
        this.name = name;
        this.operation = operation;
        this.value = value;
        this.uid = uid;
    }

    @Override
    public String uniqueKey() {
        // String concatenation turns a null value into "null". So name "set_mic", operation "1"
        // and value null give "set_mic1null". With uid 42, "set_video_sub", "1" and "2" give
        // "set_video_sub1242".
        return name + operation + value + (uid != null ? uid.toString() : "");
    }

    @Override
    public Class reportClass() {
        return CycleEventReporter.class;
    }

    @Override
    public void extraJson(JSONObject content) throws JSONException {
        content.put("name", name);
        content.put("oper", operation);
        // For audio subscription, the passed value is not sent and is replaced by {"uid":...}. A
        // null uid leaves that object empty, because put with null removes the key.
        if (FUNCTION_AUDIO_SUB.equals(name)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            content.put("value", jsonObject);
        } else if (FUNCTION_VIDEO_SUB.equals(name)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            // Only a subscribe ("1") adds "type", so an unsubscribe sends just the uid.
            if (FUNCTION_VALUE_ON.equals(operation))
                jsonObject.put("type", value);
            content.put("value", jsonObject);
        } else if (value != null){
            content.put("value", value);
        }

    }
}
