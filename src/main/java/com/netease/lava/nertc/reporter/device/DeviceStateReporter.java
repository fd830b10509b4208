/*
 * Reports one device state change for the local user as a "deviceAbnormal" event. The static
 * commit builds a reporter from the session, cid, device id, state code and media kind, then calls
 * report(). addEventFiled writes the payload, and the other hooks do nothing. Audio and video
 * payloads differ in shape: audio puts a single object under "a_device", while video wraps the
 * same object in a one-element array under "v_device".
 */
package com.netease.lava.nertc.reporter.device;

import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.reporter.BaseReporter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStateReporter extends BaseReporter {
    /**
     * State codes written to the payload as "code". Each constant's note gives its meaning.
     */
    public static int DEVICE_OPEN_SUCCESS       = 0; //打开成功
    public static int DEVICE_OPENED_BY_OTHERS   = 1; //被其他进程打开
    public static int DEVICE_ABNORMAL           = 2; //设备异常
    public static int DEVICE_NO_PERMISSION      = 3; //设备无权限
    public static int DEVICE_MUTE               = 4; //设备静音
    public static int DEVICE_UNMUTE             = 5; //设备去静音

    private String deviceId;
    private int deviceState; //设备状态
    private boolean audio; //true音频,false视频
    private long cid;

    /**
     * Entry point. Each call creates a new reporter for one event.
     */
    public static void commit(String sessionId, long cid, String deviceId, int deviceState, boolean audio) {
        new DeviceStateReporter(sessionId, cid, deviceId, deviceState, audio).report();
    }

    private DeviceStateReporter(String sessionId, long cid, String deviceId, int deviceState, boolean audio) {
        super(sessionId);
        this.cid = cid;
        this.audio = audio;
        this.deviceId = deviceId;
        this.deviceState = deviceState;
    }

    @Override
    public void prepare() {
    }

    /**
     * Builds {uid, cid, a_device or v_device} and stores it under the event name. The uid is read
     * from GlobalRef at the moment this method runs.
     */
    @Override
    public void addEventFiled(JSONObject event) throws JSONException {
        JSONObject deviceState = new JSONObject();
        deviceState.put("uid", GlobalRef.localUid);
        deviceState.put("cid", cid);
        if (audio) {
            JSONObject content = new JSONObject();
            content.put("device_id", deviceId);
            content.put("code", this.deviceState);
            deviceState.put("a_device", content);
        } else {
            JSONArray array = new JSONArray();
            JSONObject content = new JSONObject();
            content.put("device_id", deviceId);
            content.put("code", this.deviceState);
            array.put(content);
            deviceState.put("v_device", array);
        }
        event.put(eventName(), deviceState);
    }

    @Override
    public void addQuotasFiled(JSONObject event) throws JSONException {

    }

    @Override
    public void addFilePart(PrintWriter printWriter, OutputStream outputStream) throws IOException {

    }

    @Override
    public void dispose() throws Exception {
    }

    @Override
    public String eventName() {
        return "deviceAbnormal";
    }

}
