/*
 * Reports a named feature change, such as a camera, mic or subscription setting, as a reporting
 * event. Each commit overload maps the boolean to "1" or "0" and submits a new event through
 * PluginManager.reportEvent; the shorter overload passes a null uid. uniqueKey joins all four
 * fields, and extraJson shapes the value field according to the name.
 */
package com.netease.lava.nertc.reporter.function;

import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import com.netease.yunxin.report.sdk.report.CycleEventReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionEvent extends AbsEvent {

  private String name;
  private String operation;
  private String value;
  private Long uid;

  public static String FUNCTION_VIDEO = "set_camera";

  public static String FUNCTION_AUDIO = "set_mic";

  public static String FUNCTION_PUB_SUB_AUDIO = "pub_second_audio";

  public static String FUNCTION_VIDEO_SUB = "set_video_sub";

  public static String FUNCTION_AUDIO_SUB = "set_audio_sub";

  public static String FUNCTION_SUB_SUB_AUDIO = "set_second_audio_sub";

  public static String FUNCTION_ON_ERROR = "on_error";

  public static String FUNCTION_ON_DISCONNECT = "on_disconnect";

  private static String FUNCTION_VALUE_ON = "1";
  private static String FUNCTION_VALUE_OFF = "0";

  public static void commit(String name, boolean oper, String value, PluginManager pluginManager) {
    pluginManager.reportEvent(
        new FunctionEvent(name, oper ? FUNCTION_VALUE_ON : FUNCTION_VALUE_OFF, value, null));
  }

  public static void commit(
      String name, boolean oper, String value, Long uid, PluginManager pluginManager) {
    pluginManager.reportEvent(
        new FunctionEvent(name, oper ? FUNCTION_VALUE_ON : FUNCTION_VALUE_OFF, value, uid));
  }

  private FunctionEvent(String name, String oper, String value, Long uid) {
    this.name = name;
    this.operation = oper;
    this.value = value;
    this.uid = uid;
  }

  @Override
  public String uniqueKey() {
    // The fields are joined with no separator, so name "a", oper "1", value "2", uid 3 gives the
    // same key "a123" as value "23" with no uid. A null value becomes the text "null".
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

    // set_audio_sub drops the value string and sends only uid inside an object. set_video_sub adds
    // value as type only when the operation is "1". Any other name sends value as-is when it is
    // non-null.
    if (FUNCTION_AUDIO_SUB.equals(name)) {
      JSONObject subAudio = new JSONObject();
      subAudio.put("uid", uid);
      content.put("value", subAudio);
    } else if (FUNCTION_VIDEO_SUB.equals(name)) {
      JSONObject videoSub = new JSONObject();
      videoSub.put("uid", uid);
      if (FUNCTION_VALUE_ON.equals(operation)) {
        videoSub.put("type", value);
      }
      content.put("value", videoSub);
    } else if (null != value) {
      content.put("value", value);
    }
  }
}
