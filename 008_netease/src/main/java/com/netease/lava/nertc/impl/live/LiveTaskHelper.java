/*
 * Runs add, update and remove requests for live-stream tasks on a shared background handler, one
 * at a time for each task id. sRunnableMap keeps, for each task id, a list of pending
 * TaskRunnables in the order they were submitted. The head of each list is the request that has
 * been posted; when it finishes, runnableFinished removes it and posts the new head. A newly
 * queued update can cancel earlier waiting updates for the same id, and those get code 1301. Each
 * public call validates its input, reports an API event whose id later tags the callback event,
 * and returns 0 or -1. Results reach user callbacks on the main looper.
 */
package com.netease.lava.nertc.impl.live;

import android.os.Handler;
import android.os.Looper;

import com.netease.lava.api.Trace;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.base.util.SystemUtils;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.impl.NERtcImpl;
import com.netease.lava.nertc.impl.SharedThread;
import com.netease.lava.nertc.interact.lbs.RtcLbsReportAddress;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.APICallback;
import com.netease.lava.nertc.reporter.api.ApiEvent;
import com.netease.lava.nertc.reporter.api.CallbackEvent;
import com.netease.lava.nertc.sdk.live.AddLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.DeleteLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamImageInfo;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamLayout;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamUserTranscoding;
import com.netease.lava.nertc.sdk.live.UpdateLiveTaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 任务帮助类
 */
public class LiveTaskHelper {

    private static final String TAG = "LiveTaskHelper";

    /**
     * Every user callback, whether it reports a real result or a 1301 merge, is posted through
     * this main-looper handler, never called on the request thread.
     */
    private static Handler sUiHandler = new Handler(Looper.getMainLooper());
    // taskId -> [TaskRunnable]
    private static final HashMap<String, List<TaskRunnable>> sRunnableMap = new HashMap<>();


    /**
     * Returns 0 when the request was posted or queued, -1 when validation or posting failed, or
     * the incoming ret unchanged when it was already nonzero. The HTTP request itself runs later
     * on the SharedThread misc handler.
     */
    public static int addLiveStreamTask(String url, int ret, String token,
            long cid, NERtcLiveStreamTaskInfo info, AddLiveTaskCallback addLiveTaskCallback,
            PluginManager pluginManager, String lavaRoomUuid) {

        // From here on, validation, the uid rewrite inside taskInfoInvalid and the JSON built
        // later on the background thread all use curCopyInfo. Only the API report below is given
        // the caller's info.
        NERtcLiveStreamTaskInfo curCopyInfo = NERtcLiveStreamTaskInfo.deepCopy(info);
        APICallback taskRunnable = null;

        // A nonzero incoming ret skips validation and queuing entirely, but it still falls through
        // to reportApiEvent and is returned as is.
        if (ret != 0) {

        } else if (tokenInvalid(token) || cidInvalid(cid) || taskInfoInvalid(curCopyInfo)) {
            ret = -1;
        } else {
            // The anonymous subclass captures url, token, cid and the copy, so the request can be
            // built lazily when this runnable becomes the head of its task's queue.
            TaskRunnable runnable = new TaskRunnable(curCopyInfo.taskId, LiveStreamTaskActionRequest.Action.ADD_TASK,
                    addLiveTaskCallback){
                @Override
                public void run() {
                    String jsonStr = convertTaskInfoToJson(curCopyInfo);
                    logD("add task : " + jsonStr);

                    LiveStreamTaskActionRequest request = new LiveStreamTaskActionRequest(url, token,
                            cid, jsonStr, LiveStreamTaskActionRequest.Action.ADD_TASK, lavaRoomUuid);

                    LiveStreamTaskActionRequest.Result requestRet = request.request();
                    logD("add task  : " + requestRet);
                    logOnError("addLiveStreamTask",jsonStr, requestRet);
                    // Passing this lets the completion path find and remove this exact entry from
                    // the queue.
                    onAddLiveStreamTask(this, curCopyInfo, addLiveTaskCallback, pluginManager, requestRet);
                }
            };

            taskRunnable = runnable;
            // True also means "queued behind an earlier request for the same task id", not only
            // "started now".
            boolean postRet = postRequestTask(curCopyInfo.taskId, runnable);
            ret = postRet ? 0 : -1;
            if (!postRet) {
                Trace.e(TAG, "addLiveStreamTask ,  but post err , task id : " + curCopyInfo.taskId);
            }
        }

        // The API event is reported for failures too. Its returned id is attached to the runnable
        // only after posting. reportCallbackEvent skips any runnable whose id is still 0 or below.
        long requestId = reportApiEvent("addLiveStreamTask",ret, curCopyInfo.taskId, pluginManager, info);
        if (taskRunnable != null) {
            taskRunnable.setRequestId(requestId);
        }
        return ret;
    }

    /**
     * Completion path for an add request, run on the background thread. It reports the result,
     * advances the task's queue, then notifies the caller.
     */
    private static void onAddLiveStreamTask(TaskRunnable runnable, NERtcLiveStreamTaskInfo info,
            AddLiveTaskCallback callback, PluginManager pluginManager,
            LiveStreamTaskActionRequest.Result requestRet) {
        reportCallbackEvent(runnable.getRequestId(), "onAddLiveStreamTask", requestRet.code,
                pluginManager, requestRet.lbsLiveStreamReport, requestRet.rtt);

        // Runs before the null-callback return, so the next queued request for this task id starts
        // whether or not a callback was given.
        runnableFinished(runnable, info.taskId);
        if (callback == null) {
            return;
        }
        // info and requestRet are captured, so the main thread sees the task id and the server
        // code of this very request.
        sUiHandler.post(() -> callback.onAddLiveStreamTask(info.taskId, requestRet.code));
    }

    /**
     * Same flow as addLiveStreamTask. The difference is inside postRequestTask: a queued update
     * may cancel earlier waiting updates for the same id.
     */
    public static int updateLiveStreamTask(String url, int ret, String token,
            long cid, NERtcLiveStreamTaskInfo info, UpdateLiveTaskCallback updateLiveTaskCallback,
            PluginManager pluginManager, String lavaRoomUuid) {

        NERtcLiveStreamTaskInfo curCopyInfo = NERtcLiveStreamTaskInfo.deepCopy(info);
        APICallback taskRunnable =null;

        if (ret != 0) {

        } else if (tokenInvalid(token) || cidInvalid(cid) || taskInfoInvalid(curCopyInfo)) {
            ret = -1;
        } else {
            TaskRunnable runnable = new TaskRunnable(curCopyInfo.taskId, LiveStreamTaskActionRequest.Action.UPDATE_TASK,
                    updateLiveTaskCallback){
                @Override
                public void run() {
                    String jsonStr = convertTaskInfoToJson(curCopyInfo);
                    logD("update task : " + jsonStr);

                    LiveStreamTaskActionRequest request = new LiveStreamTaskActionRequest(url, token,
                            cid, jsonStr, LiveStreamTaskActionRequest.Action.UPDATE_TASK, lavaRoomUuid);

                    LiveStreamTaskActionRequest.Result requestRet = request.request();
                    logD("update task  : " + requestRet);
                    logOnError("updateLiveStreamTask",jsonStr, requestRet);
                    onUpdateLiveStreamTask(this, curCopyInfo, updateLiveTaskCallback, pluginManager, requestRet);
                }
            };

            // If an earlier request for this task id is still running, this call only queues and
            // may merge. The method still returns 0.
            boolean postRet = postRequestTask(curCopyInfo.taskId, runnable);
            ret = postRet ? 0 : -1;
            if (!postRet) {
                Trace.e(TAG, "updateLiveStreamTask ,  but post err , task id : " + curCopyInfo.taskId);
            }
            taskRunnable = runnable;
        }

        long requestId = reportApiEvent("updateLiveStreamTask",ret, curCopyInfo.taskId, pluginManager, info);
        if (taskRunnable != null) {
            taskRunnable.setRequestId(requestId);
        }

        return ret;
    }

    private static void onUpdateLiveStreamTask(TaskRunnable runnable, NERtcLiveStreamTaskInfo info,
            UpdateLiveTaskCallback callback, PluginManager pluginManager,
            LiveStreamTaskActionRequest.Result requestRet) {

        reportCallbackEvent(runnable.getRequestId(), "onUpdateLiveStreamTask", requestRet.code,
                pluginManager, requestRet.lbsLiveStreamReport, requestRet.rtt);
        runnableFinished(runnable, info.taskId);
        if (callback == null) {
            return;
        }
        sUiHandler.post(() -> callback.onUpdateLiveStreamTask(info.taskId, requestRet.code));
    }

    /**
     * Remove needs only a non-empty taskId. No task info is validated or serialized, and none is
     * reported.
     */
    public static int removeLiveStreamTask(String url, int ret, String token,
            long cid, String taskId, DeleteLiveTaskCallback deleteLiveTaskCallback, PluginManager pluginManager,
            String lavaRoomUuid) {
        APICallback taskRunnable = null;
        if (ret != 0) {

        } else if (tokenInvalid(token) || cidInvalid(cid) || StringUtils.isEmpty(taskId)) {
            ret = -1;
        } else {
            TaskRunnable runnable = new TaskRunnable(taskId, LiveStreamTaskActionRequest.Action.REMOVE_TASK,
                    deleteLiveTaskCallback){
                @Override
                public void run() {
                    // The remove body carries only the task id. If putOpt throws, an empty object
                    // is sent.
                    JSONObject taskInfoJson = new JSONObject();
                    try {
                        taskInfoJson.putOpt("taskId", taskId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsonStr = taskInfoJson.toString();
                    logD("remove task : " + jsonStr);

                    LiveStreamTaskActionRequest request = new LiveStreamTaskActionRequest(url, token,
                            cid, jsonStr, LiveStreamTaskActionRequest.Action.REMOVE_TASK, lavaRoomUuid);

                    LiveStreamTaskActionRequest.Result requestRet = request.request();
                    logD("remove task : " + requestRet);
                    logOnError("updateLiveStreamTask",jsonStr, requestRet);

                    onRemoveLiveTaskCallback(this, taskId, deleteLiveTaskCallback, pluginManager, requestRet);
                }
            };

            boolean postRet = postRequestTask(taskId, runnable);
            ret = postRet ? 0 : -1;
            if (!postRet) {
                Trace.e(TAG, "removeLiveStreamTask ,  but post err , task id : " + taskId);
            }
            taskRunnable = runnable;
        }

        // info is null here, so the report holds only the task id.
        long requestId = reportApiEvent("removeLiveStreamTask",ret, taskId, pluginManager, null);
        if (taskRunnable != null) {
            taskRunnable.setRequestId(requestId);
        }

        return ret;
    }

    /**
     * Completion path for remove. Like the add and update paths, it reports, dequeues, and only
     * then notifies on the main thread.
     */
    private static void onRemoveLiveTaskCallback(TaskRunnable runnable, String taskId,
             DeleteLiveTaskCallback callback, PluginManager pluginManager,
            LiveStreamTaskActionRequest.Result requestRet) {
        reportCallbackEvent(runnable.getRequestId(), "onDeleteLiveStreamTask", requestRet.code,
                pluginManager, requestRet.lbsLiveStreamReport, requestRet.rtt);
        runnableFinished(runnable, taskId);
        if (callback == null) {
            return;
        }
        sUiHandler.post(() -> callback.onDeleteLiveStreamTask(taskId, requestRet.code));
    }

    /**
     * Builds the request body: task fields, a layout with canvas, images and users, optional
     * config and extra info. It assumes taskInfoInvalid has passed, so layout and
     * userTranscodingList are non-null.
     */
    private static String convertTaskInfoToJson(final NERtcLiveStreamTaskInfo info) {

        JSONObject taskInfoJson = new JSONObject();

        try {
            // The hostUid value comes from GlobalRef.localUid, not from the task info. putOpt
            // leaves out keys whose value is null.
            taskInfoJson.putOpt("version", 1);
            // taskInfo
            taskInfoJson.putOpt("hostUid", GlobalRef.localUid);
            taskInfoJson.putOpt("taskId", info.taskId);
            taskInfoJson.putOpt("record", info.serverRecordEnabled);
            taskInfoJson.putOpt("streamUrl", info.url);

            // layout
            NERtcLiveStreamLayout layout = info.layout;
            JSONObject layoutJson = new JSONObject();

            JSONObject canvasJson = new JSONObject();
            canvasJson.put("width", layout.width);
            canvasJson.put("height", layout.height);
            canvasJson.put("color", layout.backgroundColor);

            layoutJson.put("canvas", canvasJson);
            // backgroundImgList takes precedence. backgroundImg is used only when the list is
            // null, so a non-null empty list sends an empty images array and ignores
            // backgroundImg.
            if (layout.backgroundImgList!=null) {
                JSONArray imagesJsonArray = new JSONArray();
                for (NERtcLiveStreamImageInfo backImage : layout.backgroundImgList) {
                    JSONObject imageJson = new JSONObject();
                    imageJson.put("url", backImage.url);
                    // A non-positive image size falls back to the canvas size. For example,
                    // backImage.width 0 on a 720-wide layout sends width 720, while a width of 200
                    // is sent as 200.
                    imageJson.put("width", backImage.width>0?backImage.width:layout.width);
                    imageJson.put("height", backImage.height>0?backImage.height: layout.height);
                    imageJson.put("x", backImage.x);
                    imageJson.put("y", backImage.y);
                    imageJson.put("adaption", 1);
                    imageJson.put("zOrder", backImage.zOrder);
                    imagesJsonArray.put(imageJson);
                }
                layoutJson.put("images", imagesJsonArray);
            } else if (layout.backgroundImg != null) {
                JSONArray imagesJsonArray = new JSONArray();
                JSONObject imageJson = new JSONObject();
                imageJson.put("url", layout.backgroundImg.url);
                imageJson.put("width", layout.backgroundImg.width>0?layout.backgroundImg.width:layout.width);
                imageJson.put("height", layout.backgroundImg.height>0?layout.backgroundImg.height:layout.height);
                imageJson.put("x", layout.backgroundImg.x);
                imageJson.put("y", layout.backgroundImg.y);
                imageJson.put("adaption", 1);
                imagesJsonArray.put(imageJson);
                layoutJson.put("images", imagesJsonArray);
            }

            JSONArray usersJsonArray = new JSONArray();
            // Users who push neither audio nor video are left out of the users array, so it can be
            // empty even though the list itself is not.
            for (NERtcLiveStreamUserTranscoding transcoding : layout.userTranscodingList) {

                if (transcoding.audioPush || transcoding.videoPush) {
                    JSONObject userJson = new JSONObject();
                    userJson.put("uid", GlobalRef.tryGetLocalUid(transcoding.uid));
                    userJson.put("width", transcoding.width);
                    userJson.put("height", transcoding.height);
                    userJson.put("x", transcoding.x);
                    userJson.put("y", transcoding.y);
                    userJson.put("pushAudio", transcoding.audioPush);
                    userJson.put("pushVideo", transcoding.videoPush);
                    // adaption is sent as the enum's ordinal, so reordering that enum's constants
                    // changes the value on the wire.
                    userJson.put("adaption", transcoding.adaption.ordinal());
                    userJson.put("zOrder", transcoding.zOrder);

                    usersJsonArray.put(userJson);
                }
            }

            layoutJson.put("users", usersJsonArray);
            taskInfoJson.put("layout", layoutJson);

            // config
            if (info.config != null) {
                JSONObject configJson = new JSONObject();
                configJson.put("singleVideoNoTrans", info.config.singleVideoPassThrough);
                configJson.put("interruptedPlaceImage", info.config.interruptedPlaceImage);

                JSONObject audioParamJson = new JSONObject();

                // Each audio parameter is sent only when set (positive or non-null). With none
                // set, an empty audioParam object is still included.
                if (info.config.audioBitrate > 0) {
                    audioParamJson.put("bitRate", info.config.audioBitrate);
                }
                if (info.config.sampleRate != null) {
                    audioParamJson.put("sampleRate", info.config.sampleRate.sampleRate());
                }
                if (info.config.channels > 0) {
                    audioParamJson.put("channels", info.config.channels);
                }
                if (info.config.audioCodecProfile != null) {
                    audioParamJson.put("codecProfile", info.config.audioCodecProfile.codecProfile());
                }

                configJson.put("audioParam", audioParamJson);
                taskInfoJson.put("config", configJson);
            }

            // extra json
            if (info.extraInfo != null) {
                taskInfoJson.put("extraInfo", info.extraInfo);
            }

        } catch (JSONException e) {
            // A JSONException stops building at that point. The keys added so far are still
            // returned and sent.
            e.printStackTrace();
        }

        return taskInfoJson.toString();
    }

    /**
     * Treats a null or empty room-server token as invalid and logs it.
     */
    private static boolean tokenInvalid(String token) {
        if (StringUtils.isEmpty(token)) {
            Trace.e(TAG, "room server token empty");
            return true;
        }

        return false;
    }

    /**
     * A channel id of 0 is the only value rejected. Negative ids pass.
     */
    private static boolean cidInvalid(long cid) {
        logD("channelId : " + cid);
        if (cid == 0) {
            Trace.e(TAG, "cid  is 0");
            return true;
        }

        return false;
    }

    /**
     * Returns true at the first failing rule, logging which one. On success it may also rewrite
     * uids, so it is not a pure check.
     */
    private static boolean taskInfoInvalid(NERtcLiveStreamTaskInfo info) {
        if (info == null) {
            Trace.e(TAG, "task info is null");
            return true;
        }

        if (StringUtils.isEmpty(info.taskId)) {
            Trace.e(TAG, "taskInfo id is empty");
            return true;
        }

        if (StringUtils.isEmpty(info.url)) {
            Trace.e(TAG, "taskInfo url is empty");
            return true;
        }

        if (info.layout == null) {
            Trace.e(TAG, "taskInfo layout is null");
            return true;
        }

        if (info.layout.userTranscodingList == null || info.layout.userTranscodingList.isEmpty()) {
            Trace.e(TAG, "layout userTranscodingList is empty");
            return true;
        }

        // In video mode the first user in the transcoding list must push video. Users after the
        // first are not checked.
        if (NERtcLiveStreamTaskInfo.NERtcLiveStreamMode.kNERtcLsModeVideo == info.liveMode &&
                !info.layout.userTranscodingList.get(0).videoPush) {
            Trace.e(TAG, "video model , but first user disable video");
            return true;
        }

        // Side effect: each transcoding uid on the passed object is replaced by
        // NERtcImpl.checkUid's result. The public methods pass the deep copy here.
        if (GlobalRef.enableNegativeUid) {
            for (NERtcLiveStreamUserTranscoding t : info.layout.userTranscodingList) {
                t.uid = NERtcImpl.checkUid(t.uid);
            }
        }

        return false;
    }

    /**
     * Appends in submission order and creates the list on first use. Index 0 of each list is
     * always the posted (running) request, and the ones after it wait.
     */
    private static void addRunnableToMap(String taskId, TaskRunnable runnable) {
        synchronized (sRunnableMap) {
            List<TaskRunnable> array = sRunnableMap.get(taskId);
            if (array == null) {
                array = new ArrayList<>();
                sRunnableMap.put(taskId, array);
            }

            array.add(runnable);
        }
    }

    /**
     * The synchronized block is re-entrant, so callers that already hold sRunnableMap can call
     * this safely.
     */
    private static TaskRunnable findOldestRunnableById(String taskId) {
        synchronized (sRunnableMap) {
            List<TaskRunnable> array = sRunnableMap.get(taskId);
            if (array == null || array.isEmpty()) {
                return null;
            }
            return array.get(0);
        }
    }

    /**
     * Example: queue [add, update]. When add finishes it is removed, update becomes index 0 and is
     * posted. With an empty list nothing is posted and an error is logged.
     */
    private static void runnableFinished(TaskRunnable runnable, String taskId) {
        Runnable nextRunnable;
        synchronized (sRunnableMap) {
            List<TaskRunnable> array = sRunnableMap.get(taskId);
            if (array == null || array.isEmpty()) {
                Trace.e(TAG, "taskFinished ,  but not found in map , task id : " + taskId);
                return;
            }

            array.remove(runnable);
            // Found under the same lock. The head found here is the next waiting request, if any.
            nextRunnable = findOldestRunnableById(taskId);
        }

        // Posting happens outside the lock. The chosen runnable is already at the head of the
        // list, so a concurrent postRequestTask sees it there and queues behind it.
        if (nextRunnable != null) {
            postRunnable(nextRunnable);
        }
    }

    /**
     * Logs at info level only when both SystemUtils checks on the application context pass.
     */
    private static void logD(String msg) {
        if (SystemUtils.isAppDebug(GlobalRef.applicationContext) &&
                SystemUtils.isHostLava(GlobalRef.applicationContext)) {
            Trace.i(TAG, msg);
        }
    }

    /**
     * Logs the action, result and the full JSON body only for a nonzero result code.
     */
    private static void logOnError(String action, String params, LiveStreamTaskActionRequest.Result requestRet){
        if (requestRet.code ==  0){
            return;
        }  else {
            Trace.e(TAG,  action + " , " + requestRet + " , " + params);
        }
    }

    /**
     * Reading the head and appending happen under one lock, so two concurrent calls for the same
     * id cannot both find an empty queue and both post.
     */
    private static boolean postRequestTask(String taskId, TaskRunnable requestTask) {
        TaskRunnable oldTask;
        synchronized (sRunnableMap) {
            oldTask = findOldestRunnableById(taskId);
            addRunnableToMap(taskId, requestTask);
        }

        // An empty queue means nothing is running for this id, so this request starts at once.
        // Otherwise it waits for runnableFinished to post it.
        if (oldTask == null) {
            return postRunnable(requestTask);
        } else {
            if (requestTask.taskAction == LiveStreamTaskActionRequest.Action.UPDATE_TASK) {
                mergeUpdateTask(taskId, requestTask);
            }
            logD("pending task , task id : " + taskId);
            return true;
        }
    }

    /**
     * Keeps only the last of a group of queued updates and drops the rest from the list. Example:
     * [add (running), U1, U2, U3] with U3 new gives [add, U3], and U1 and U2 get code 1301.
     */
    private static void mergeUpdateTask(String taskId, TaskRunnable runnable) {
        synchronized (sRunnableMap) {
            List<TaskRunnable> array = sRunnableMap.get(taskId);
            if (array == null || array.isEmpty()) {
                return;
            }

            int runnableIndex = array.indexOf(runnable);
            if (runnableIndex == -1) {
                return;
            }

            ArrayList<TaskRunnable> sameActionRunnables = new ArrayList<>();
            // Starts at index 1 because index 0 is already posted and cannot be withdrawn. It
            // collects updates going forward until it meets a non-update or reaches the new
            // runnable.
            for (int i = 1; i < runnableIndex; i++) {
                // get runnable before this
                TaskRunnable oldRunnable = array.get(i);
                if (oldRunnable.taskAction == LiveStreamTaskActionRequest.Action.UPDATE_TASK) {
                    sameActionRunnables.add(oldRunnable);
                } else {
                    break;
                }
            }

            // Continues from the new runnable itself through any updates queued after it, stopping
            // at the first non-update.
            for (int i = runnableIndex; i < array.size(); i++) {
                TaskRunnable futureRunnable = array.get(i);
                if (futureRunnable.taskAction == LiveStreamTaskActionRequest.Action.UPDATE_TASK) {
                    sameActionRunnables.add(futureRunnable);
                } else {
                    break;
                }
            }

            // With one collected runnable or none, nothing is superseded.
            if (sameActionRunnables.size() <= 1) {
                return;
            }
            logD("remove update tasks : " + sameActionRunnables.subList(0, sameActionRunnables.size() - 1));
            array.removeAll(sameActionRunnables.subList(0, sameActionRunnables.size() - 1));

            // The superseded requests never run and get no callback event report. Only their
            // UpdateLiveTaskCallback receives code 1301, on the main thread.
            sUiHandler.post(() -> {
                for (int i = 0; i < sameActionRunnables.size() - 1; i++) {
                    TaskRunnable r = sameActionRunnables.get(i);
                    if (r.callback instanceof UpdateLiveTaskCallback) {
                        ((UpdateLiveTaskCallback) r.callback).onUpdateLiveStreamTask(r.taskId, 1301);
                    }
                }
            });
        }
    }

    /**
     * Returns Handler.post's result. It is false if the shared thread's looper can no longer
     * accept messages.
     */
    private static boolean postRunnable(Runnable runnable) {
        return SharedThread.getMisc().getHandler().post(runnable);
    }

    /**
     * Drops only map entries whose lists are empty. runnableFinished leaves emptied lists in
     * place, and non-empty queues survive this call.
     */
    public static void clear() {
        synchronized (sRunnableMap) {
            Iterator<Map.Entry<String, List<TaskRunnable>>> it = sRunnableMap.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, List<TaskRunnable>> next = it.next();
                if (next.getValue().isEmpty()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Flattens the task into one tagged string for the API report. Unlike the JSON body, it shows
     * only the single backgroundImg and includes every transcoding user, even those pushing
     * nothing.
     */
    private static String getTaskInfo(NERtcLiveStreamTaskInfo info) {
        String taskInfo = "[ID]:" + info.taskId + " [URL]:" + info.url + " [REC]:" + info.serverRecordEnabled + " [MODE]:" + info.liveMode;
        if (info.layout != null) {
            taskInfo += " [L-WID]:" + info.layout.width + " [L-HEI]:" + info.layout.height + " [L-COL]:" + info.layout.backgroundColor;
            if (info.layout.backgroundImg != null) {
                taskInfo += " [L-IMG-URL]:" + info.layout.backgroundImg.url
                        + " [L-IMG-X]:" + info.layout.backgroundImg.x
                        + " [L-IMG-Y]:" + info.layout.backgroundImg.y
                        + " [L-IMG-WID]:" + info.layout.backgroundImg.width
                        + " [L-IMG-HEI]:" + info.layout.backgroundImg.height;
            }
        }

        if (info.config != null) {
            taskInfo += " [CONFIG-PASS]:" + info.config.singleVideoPassThrough
                    + " [CONFIG-BITRATE]:" + info.config.audioBitrate
                    + " [CONFIG-SAMPLERATE]:" + info.config.sampleRate
                    + " [CONFIG-CHA]:" + info.config.channels
                    + " [CONFIG-PROFILE]:" + info.config.audioCodecProfile;
        }
        if (info.extraInfo != null) {
            taskInfo += " [EXTRA]:" + info.extraInfo;
        }

        if (info.layout != null && info.layout.userTranscodingList != null) {
            for (int i = 0; i < info.layout.userTranscodingList.size(); ++i) {
                taskInfo += " [L-TRANS-" + i + "-UID]:" + info.layout.userTranscodingList.get(i).uid;
                taskInfo += " [L-TRANS-" + i + "-VIDEOPUSH]:" + info.layout.userTranscodingList.get(i).videoPush;
                taskInfo += " [L-TRANS-" + i + "-AUDIOPUSH]:" + info.layout.userTranscodingList.get(i).audioPush;
                taskInfo += " [L-TRANS-" + i + "-X]:" + info.layout.userTranscodingList.get(i).x;
                taskInfo += " [L-TRANS-" + i + "-Y]:" + info.layout.userTranscodingList.get(i).y;
                taskInfo += " [L-TRANS-" + i + "-WID]:" + info.layout.userTranscodingList.get(i).width;
                taskInfo += " [L-TRANS-" + i + "-HEI]:" + info.layout.userTranscodingList.get(i).height;
                taskInfo += " [L-TRANS-" + i + "-Z]:" + info.layout.userTranscodingList.get(i).zOrder;
            }
        }

        return taskInfo;
    }

    /**
     * Sends an ApiEvent with the task id, or "null-value" when it is null, plus the task summary
     * when info is given. It returns pluginManager's result, which becomes the request id for the
     * later callback event.
     */
    private static long reportApiEvent(String api, int ret, String taskId,
            PluginManager pluginManager, NERtcLiveStreamTaskInfo info) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("taskId", taskId != null ? taskId : "null-value");
        if (info != null) {
            params.put("taskInfo", getTaskInfo(info));
        }

        ApiEvent event = new ApiEvent(api, ret, params);
        // Only updateLiveStreamTask events get setDisableFrequency(true). Add and remove events
        // keep the default.
        if("updateLiveStreamTask".equals(api)) {
            event.setDisableFrequency(true);
        }
        return pluginManager.reportEvent(event);
    }

    /**
     * Reports a callback event tied to the earlier API event, with the LBS address report and rtt.
     * A requestId of 0 or below means there is no matching API event, so nothing is reported.
     */
    private static void reportCallbackEvent(long requestId, String name, int code,
            PluginManager pluginManager, List<RtcLbsReportAddress> report, long rtt) {
        if (requestId <= 0) {
            return;
        }
        CallbackEvent callbackEvent = new CallbackEvent(name, requestId,
                code, null, report, rtt);
        pluginManager.reportEvent(callbackEvent);
    }

    /**
     * A queue entry. It is both the Runnable posted to the background handler and the APICallback
     * that carries the request id between the API and callback reports.
     */
    private static class TaskRunnable extends APICallback implements Runnable {
        String taskId;
        LiveStreamTaskActionRequest.Action taskAction;
        /**
         * Stored untyped so mergeUpdateTask can check for UpdateLiveTaskCallback before sending
         * 1301. It may be null.
         */
        Object callback;

        public TaskRunnable(String taskId,
                LiveStreamTaskActionRequest.Action action, Object callback) {
            this.taskId = taskId;
            this.taskAction = action;
            this.callback = callback;
        }

        /**
         * Empty by default. Each public method supplies the real request in an anonymous subclass.
         */
        @Override
        public void run() {

        }

        /**
         * Shows the task id and the action's path, which is what the merge log prints.
         */
        @Override
        public String toString() {
            return "TaskRunnable{" +
                    "taskId ='" + taskId + '\'' +
                    ", action =" + taskAction.path +
                    '}';
        }
    }
}
