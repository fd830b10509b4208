/*
 * Receives notifications from the lite media engine through three sink interfaces and turns them
 * into calls on the SDK listeners registered by setCallback, setChannelCallback and
 * setAudioProcessObserver, converting codes and stream types on the way. Most events are routed on
 * the listener thread: the channel callback wins when set, and otherwise the main callback is used
 * only on the main channel. Other events capture the Ex callback on the engine's thread and post
 * the call directly. Both paths go through runOnListenerThread, and a few calls are timed by
 * reportNotifyEvent and reported to the main channel. An event that finds no matching listener is
 * dropped rather than queued, so listeners must be registered before the events they expect.
 */
package com.netease.lava.nertc.impl;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.netease.compiler.CheckCallback;
import com.netease.lava.nertc.impl.channel.RtcChannelImpl;
import com.netease.lava.nertc.impl.lite.LiteHelper;
import com.netease.lava.nertc.sdk.LastmileProbeResult;
import com.netease.lava.nertc.sdk.NERtcAsrCaptionResult;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcConstants;
import com.netease.lava.nertc.sdk.NERtcUserJoinExtraInfo;
import com.netease.lava.nertc.sdk.NERtcUserLeaveExtraInfo;
import com.netease.lava.nertc.sdk.audio.NERtcAudioProcessObserver;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.lava.webrtc.Logging;
import com.netease.yunxin.lite.LiteEngineCenter;
import com.netease.yunxin.lite.model.LiteSDKAudioVolumeInfo;
import com.netease.yunxin.lite.model.LiteSDKEngineSink;
import com.netease.yunxin.lite.model.LiteSDKMediaStreamType;
import com.netease.yunxin.lite.model.LiteSDKProbeEngineSink;
import com.netease.yunxin.lite.model.LiteSDKProbeResult;
import com.netease.yunxin.lite.model.LiteSDKPushStreamingEngineSink;

import java.nio.ByteBuffer;

/**
 * Adapts lite engine events to the SDK listeners. Most events go to the channel callback when one
 * is set, and otherwise to the main callback only when this wrapper belongs to the main channel.
 * Some events bypass that rule and go straight to the Ex callback. Listener calls run on the
 * handler from setCallbackHandler, which is the main looper by default.
 */
public class NERtcSinkWrapper implements LiteSDKEngineSink, LiteSDKProbeEngineSink, LiteSDKPushStreamingEngineSink {

    /**
     * Prefixes every log line this wrapper writes, including the handler and report warnings near
     * the end of the class.
     */
    private static final String TAG = "NERtcSinkWrapper";

    /**
     * Receives events declared on the base listener interface, such as joins, leaves and
     * main-stream start and stop, but only while mIsMainChannel is true and no channel callback is
     * set.
     */
    private NERtcCallback mCallback = null;
    /**
     * Always either null or the same object as mCallback seen through the Ex interface; it changes
     * only inside setCallback and is never assigned on its own.
     */
    private NERtcCallbackEx mCallbackEx = null;

    /**
     * While non-null, this takes precedence over the main callback for every routed event,
     * including on the main channel; setting it back to null hands routing back to the main
     * callback.
     */
    private NERtcChannelCallback mChannelCallback = null;

    /**
     * Volatile because onAudioHasHowling reads it on the engine's calling thread, not on the
     * listener handler.
     */
    private volatile NERtcAudioProcessObserver mAudioProcessObserver = null;

    /**
     * False until setCallback runs. Every routed task reads it when it runs, so it decides whether
     * the main callback can receive routed events at all.
     */
    private boolean mIsMainChannel;

    /**
     * Starts on the main looper, so listeners run on the UI thread unless setCallbackHandler
     * supplies another handler.
     */
    private Handler mCallbackListener = new Handler(Looper.getMainLooper());

    /**
     * With isMainChannel false, channel-routed events never reach this callback. Events posted
     * straight to the Ex callback still do.
     */
    public void setCallback(NERtcCallback callback, boolean isMainChannel) {
        // Routed tasks read this field when they run, not when they are posted, so a callback
        // replaced in between receives events that arrived before the change.
        mCallback = callback;
        // When the registered callback is a plain NERtcCallback this stays null, so every event
        // that only exists on NERtcCallbackEx is dropped.
        mCallbackEx = (callback instanceof NERtcCallbackEx) ? (NERtcCallbackEx) mCallback : null;
        // Passing false keeps routed events away from the stored callback. Only a channel
        // callback, or the events sent straight to the Ex callback, then reach listeners.
        mIsMainChannel = isMainChannel;
    }

    /**
     * Affects only tasks posted after the change. Tasks already queued on the previous handler
     * still run on that handler's thread.
     */
    public void setCallbackHandler(Handler listenerHandler) {
        Logging.i(TAG, "setListenerHandler, listenerHandler : " + listenerHandler);
        if (null == listenerHandler) {
            // A null handler restores delivery on the main looper instead of disabling callbacks.
            mCallbackListener = new Handler(Looper.getMainLooper());
        } else {
            // The handler's looper decides which thread listeners run on, and also whether
            // runOnListenerThread runs a task inline or posts it.
            mCallbackListener = listenerHandler;
        }
    }

    /**
     * A non-null value diverts all routed events from the main callback, whatever mIsMainChannel
     * says. The setter does not check the value, so null is how a channel callback is removed.
     */
    public void setChannelCallback(NERtcChannelCallback callback) {
        mChannelCallback = callback;
    }

    /**
     * Only onAudioHasHowling uses the observer, and it calls it without going through the listener
     * handler.
     */
    public void setAudioProcessObserver(NERtcAudioProcessObserver observer) {
        mAudioProcessObserver = observer;
    }

    /**
     * Every parameter is logged, but only result, channelId, elapsedTime and userId reach a
     * listener, and the listener takes elapsedTime before userId. role, rtt and errMsg stop at the
     * log.
     */
    @Override
    @CheckCallback
    public void onJoin(int result, long channelId, long userId, int role, long rtt, long elapsedTime,
                       String errMsg) {

        Logging.i(TAG, "onJoin result: " + result + " ,channelId: " + channelId + " ,userId: " + userId + " ,role: "
                + role + " ,rtt: " + rtt + " ,elapsedTime: " + elapsedTime + " ,errMsg: " + errMsg);
        runOnListenerThread(() -> {
            // Both fields are read inside the posted task, so delivery uses the listeners
            // registered when the task runs, not those present when the event arrived.
            final NERtcCallback callback = mCallback;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            // Exactly one listener gets each routed event. A channel callback receives it even
            // when this wrapper belongs to the main channel, and the main callback is then
            // skipped.
            if (channelCallback != null) {
                // Wrapped in reportNotifyEvent so the time spent in the join listener is reported
                // to the main channel.
                reportNotifyEvent("OnJoin", () -> channelCallback.onJoinChannel(result, channelId, elapsedTime, userId));
            } else if (callback != null && mIsMainChannel) {
                // With no channel callback on a wrapper that is not the main channel, the join
                // result is dropped without a log.
                reportNotifyEvent("OnJoin", () -> callback.onJoinChannel(result, channelId, elapsedTime, userId));
            }
        });
    }

    /**
     * Routed like onJoin but not wrapped in reportNotifyEvent, so leave handling is not timed.
     * channelId is logged but the listeners receive only the result code.
     */
    @Override
    @CheckCallback
    public void onLeave(int result, long channelId) {
        Logging.i(TAG, "onLeave result: " + result + " ,channelId: " + channelId);
        runOnListenerThread(() -> {
            final NERtcCallback callback = mCallback;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                channelCallback.onLeaveChannel(result);
            } else if (callback != null && mIsMainChannel) {
                callback.onLeaveChannel(result);
            }
        });
    }

    /**
     * The reason code is passed through unchanged. As with leave, no timing is reported.
     */
    @Override
    @CheckCallback
    public void onDisconnect(int reason) {
        Logging.i(TAG, "onDisconnect reason: " + reason);
        runOnListenerThread(() -> {
            final NERtcCallback callback = mCallback;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                channelCallback.onDisconnect(reason);
            } else if (callback != null && mIsMainChannel) {
                callback.onDisconnect(reason);
            }
        });
    }

    /**
     * userName is only logged. Listeners receive userId and an extra-info object whose customInfo
     * is custom_info as received, which may be null.
     */
    @Override
    @CheckCallback
    public void onUserJoin(long userId, String userName, String custom_info) {
        Logging.i(TAG, "onUserJoin userId: " + userId + " ,userName: " + userName + " ,custom_info: " + custom_info);
        runOnListenerThread(() -> {
            final NERtcCallback callback = mCallback;
            // A new extra-info object is built inside the task for each event and is not touched
            // again by this wrapper once handed over.
            final NERtcUserJoinExtraInfo joinExtraInfo = new NERtcUserJoinExtraInfo();
            joinExtraInfo.customInfo = custom_info;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            // The plain overload fires first and the overload with extra info second, so a
            // listener that handles both sees every join twice.
            if (channelCallback != null){
                channelCallback.onUserJoined(userId);
            }
            else if (callback != null && mIsMainChannel) {
                callback.onUserJoined(userId);
            }
            if (channelCallback != null){
                channelCallback.onUserJoined(userId, joinExtraInfo);

            }
            else if (callback != null && mIsMainChannel) {
                callback.onUserJoined(userId, joinExtraInfo);
            }

        });
    }

    /**
     * Unlike onUserJoin, custom_info is not written to the log, but it still reaches listeners
     * through the extra-info object.
     */
    @Override
    @CheckCallback
    public void onUserLeave(long userId, int reason, String custom_info) {
        Logging.i(TAG, "onUserLeave userId: " + userId + " ,reason: " + reason);
        runOnListenerThread(() -> {
            final NERtcCallback callback = mCallback;
            // As with joins, a fresh extra-info object is built for each leave event.
            final NERtcUserLeaveExtraInfo leaveExtraInfo = new NERtcUserLeaveExtraInfo();
            leaveExtraInfo.customInfo = custom_info;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            // Leaves are delivered twice like joins: first the plain overload, then the one
            // carrying custom_info.
            if (channelCallback != null){
                channelCallback.onUserLeave(userId, reason);
            }
            else if (callback != null && mIsMainChannel) {
                callback.onUserLeave(userId, reason);
            }
            if (channelCallback != null){
                channelCallback.onUserLeave(userId, reason, leaveExtraInfo);
            }
            else if (callback != null && mIsMainChannel) {
                callback.onUserLeave(userId, reason, leaveExtraInfo);
            }

        });
    }

    /**
     * One engine call can become two listener calls, a start and then a mute. The mute is sent
     * only when mute is true, so a stream that starts unmuted produces no mute(false) call here.
     */
    @Override
    @CheckCallback
    public void onUserAudioStart(long userId, boolean mute, int streamType) {
        Logging.i(TAG, "onUserAudioStart userId: " + userId + " ,mute: " + mute + " , streamType:" + streamType);
        runOnListenerThread(() -> {
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                // Start is delivered before mute, so the listener learns of the stream before its
                // mute state. Only stream types 0 and 1 are handled; any other type produces
                // nothing.
                if (streamType == LiteSDKMediaStreamType.kLiteSDKAudioStreamMain) {
                    channelCallback.onUserAudioStart(userId);
                    if (mute) {
                        channelCallback.onUserAudioMute(userId, mute);
                    }
                } else if (streamType == LiteSDKMediaStreamType.kLiteSDKAudioStreamSub) {
                    channelCallback.onUserSubStreamAudioStart(userId);
                    if (mute) {
                        channelCallback.onUserSubStreamAudioMute(userId, mute);
                    }

                }
            } else if (mCallback != null && mIsMainChannel) {
                // On the main callback the main-stream start uses the base interface, but its mute
                // needs the Ex interface. A plain callback therefore hears about the start but
                // never about the initial mute.
                if (streamType == LiteSDKMediaStreamType.kLiteSDKAudioStreamMain) {
                    mCallback.onUserAudioStart(userId);
                    if (mCallbackEx != null && mute) {
                        mCallbackEx.onUserAudioMute(userId, mute);
                    }
                } else if (mCallbackEx != null && streamType == LiteSDKMediaStreamType.kLiteSDKAudioStreamSub) {
                    mCallbackEx.onUserSubStreamAudioStart(userId);
                    if (mute) {
                        mCallbackEx.onUserSubStreamAudioMute(userId, mute);
                    }
                }
            }
        });
    }

    /**
     * Both true and false are forwarded here, unlike onUserAudioStart, which reports mute only
     * when it is true.
     */
    @Override
    @CheckCallback
    public void onUserAudioMute(long userId, boolean mute, int streamType) {
        Logging.i(TAG, "onUserAudioMute userId: " + userId + " ,mute: " + mute + " , streamType:" + streamType);
        runOnListenerThread(() -> {
            final NERtcChannelCallback channelCallback = mChannelCallback;
            // The main callback receives mute for either stream type only through the Ex
            // interface. Stream types other than 0 and 1 are dropped.
            if (streamType == LiteSDKMediaStreamType.kLiteSDKAudioStreamMain) {
                if (channelCallback != null) {
                    channelCallback.onUserAudioMute(userId, mute);
                } else if (mCallbackEx != null && mIsMainChannel) {
                    mCallbackEx.onUserAudioMute(userId, mute);
                }
            } else if (streamType == LiteSDKMediaStreamType.kLiteSDKAudioStreamSub) {
                if (channelCallback != null) {
                    channelCallback.onUserSubStreamAudioMute(userId, mute);
                } else if (mCallbackEx != null && mIsMainChannel) {
                    mCallbackEx.onUserSubStreamAudioMute(userId, mute);
                }
            }
        });
    }

    /**
     * Stream types other than the main and sub audio streams match neither branch and produce no
     * callback.
     */
    @Override
    @CheckCallback
    public void onUserAudioStop(long userId, int streamType) {
        Logging.i(TAG, "onUserAudioStop userId: " + userId + " , streamType:" + streamType);
        runOnListenerThread(() -> {
            final NERtcChannelCallback channelCallback = mChannelCallback;
            // A main-stream stop reaches a plain callback, but a substream stop needs the Ex
            // interface.
            if (streamType == LiteSDKMediaStreamType.kLiteSDKAudioStreamMain) {
                if (channelCallback != null) {
                    channelCallback.onUserAudioStop(userId);
                } else if (mCallback != null && mIsMainChannel) {
                    mCallback.onUserAudioStop(userId);
                }
            } else if (streamType == LiteSDKMediaStreamType.kLiteSDKAudioStreamSub) {
                if (channelCallback != null) {
                    channelCallback.onUserSubStreamAudioStop(userId);
                } else if (mCallbackEx != null && mIsMainChannel) {
                    mCallbackEx.onUserSubStreamAudioStop(userId);
                }
            }
        });
    }

    /**
     * The engine stream type is converted by LiteHelper before it is passed on. This differs from
     * the first-data and first-frame audio events below, which drop it. The main callback needs
     * the Ex interface here.
     */
    @Override
    @CheckCallback
    public void onLocalAudioFirstPacketSent(int streamType) {
        Logging.i(TAG, "onLocalAudioFirstPacketSent streamType: " + streamType);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                channelCallback.onLocalAudioFirstPacketSent(LiteHelper.getAudioStreamTypeFromLite(streamType));
            } else if (callback != null && mIsMainChannel) {
                callback.onLocalAudioFirstPacketSent(LiteHelper.getAudioStreamTypeFromLite(streamType));
            }
        });
    }

    /**
     * The main-callback branch needs the Ex interface, so a plain callback never learns when first
     * audio data arrives.
     */
    @Override
    @CheckCallback
    public void onUserFirstAudioDataReceived(long userId, int streamType) {
        Logging.i(TAG, "onUserFirstAudioDataReceived userId: " + userId + " ,streamType: " + streamType);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            // streamType is logged but not forwarded, so both stream types produce the same
            // callback.
            if (channelCallback != null) {
                channelCallback.onFirstAudioDataReceived(userId);
            } else if (callback != null && mIsMainChannel) {
                callback.onFirstAudioDataReceived(userId);
            }
        });
    }

    /**
     * Same routing as first data received: channel callback first, then the Ex main callback on
     * the main channel only.
     */
    @Override
    @CheckCallback
    public void onUserFirstAudioFrameDecoded(long userId, int streamType) {
        Logging.i(TAG, "onUserFirstAudioFrameDecoded userId: " + userId + " ,streamType: " + streamType);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            // As with first data received, the stream type is not passed on.
            if (channelCallback != null) {
                channelCallback.onFirstAudioFrameDecoded(userId);
            } else if (callback != null && mIsMainChannel) {
                callback.onFirstAudioFrameDecoded(userId);
            }
        });
    }

    /**
     * Worked example: routing 4 reaches the listener as onAudioDeviceChanged(3), while routing 7
     * becomes 0, the same value as routings 0 and 3. A listener cannot tell an unlisted routing
     * apart from route 0.
     */
    @Override
    @CheckCallback
    public void onAudioDeviceRoutingChanged(int routing) {
        Logging.i(TAG, "onAudioDeviceRoutingChanged routing: " + routing);
        // The callback is captured before posting, unlike the channel-routed events. Whatever Ex
        // callback is present when the event arrives receives it, and neither a channel callback
        // nor mIsMainChannel is consulted.
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            int device = 0;
            // Routing 0 and 3 both map to device 0, 1 and 2 keep their values, and 4 maps to 3.
            // Any unlisted routing keeps the initial 0.
            switch (routing) {
                case 0:
                case 3:
                    device = 0;
                    break;
                case 1:
                    device = 1;
                    break;
                case 2:
                    device = 2;
                    break;
                case 4:
                    device = 3;
                    break;
            }
            // The switch reassigns device, so it is copied into an effectively final local that
            // the posted lambda can capture.
            final int finalDevice = device;
            runOnListenerThread(() -> callback.onAudioDeviceChanged(finalDevice));
        }
    }

    /**
     * Types 1 and 2 pass through unchanged; any other type is logged as an error and dropped.
     * Worked example: type 2 with state 4 becomes onAudioDeviceStateChange(2, 2), while type 1
     * with state 1 produces no call.
     */
    @Override
    @CheckCallback
    public void OnAudioDeviceStateChanged(String deviceId, int type, int state) {
        Logging.i(TAG, "OnAudioDeviceStateChanged, deviceId:" + deviceId + ", type:" + type + ", state:" + state);

        // The initial -1 never reaches a listener, because the default branch returns before the
        // value is used.
        int sdkAudioDeviceType = -1;
        switch (type) {
            case 1:
                sdkAudioDeviceType = 1;
                break;
            case 2:
                sdkAudioDeviceType = 2;
                break;
            default:
                Logging.e(TAG, "Unexpected value: " + type);
                return;
        }
        int sdkAudioDeviceState = -1;
        // Only states 3 and 4 are forwarded, as 1 and 2. Every other state returns silently,
        // without the error log that the type check writes.
        switch (state) {
            case 3:
                sdkAudioDeviceState = 1;
                break;
            case 4:
                sdkAudioDeviceState = 2;
                break;
            default:
                return;
        }
        // Captured on the engine's thread before posting, so a callback that is replaced or
        // cleared after this point still receives this event.
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            final int finalSdkAudioDeviceType = sdkAudioDeviceType;
            final int finalSdkAudioDeviceState = sdkAudioDeviceState;
            // This goes through reportNotifyEvent, so the listener time is reported. The
            // device-error path below calls the same listener without timing.
            runOnListenerThread(() -> reportNotifyEvent("OnAudioDeviceStateChanged",
                    () -> callback.onAudioDeviceStateChange(finalSdkAudioDeviceType, finalSdkAudioDeviceState)));
        }
    }

    /**
     * Logged at error level before any filtering, so an error that is later dropped still appears
     * in the log. Worked example: type 1 with error 5 becomes onAudioDeviceStateChange(1, 4).
     */
    @Override
    @CheckCallback
    public void OnAudioDeviceError(String deviceId, int type, int error) {
        Logging.e(TAG, "OnAudioDeviceError, deviceId:" + deviceId + ", type:" + type + ", error:" + error);

        int sdkAudioDeviceType = -1;
        switch (type) {
            case 1:
                sdkAudioDeviceType = 1;
                break;
            case 2:
                sdkAudioDeviceType = 2;
                break;
            default:
                Logging.e(TAG, "Unexpected value: " + type);
                return;
        }
        // Error results arrive as 3 and 4, apart from the states 1 and 2 that
        // OnAudioDeviceStateChanged sends, so one listener method can tell errors from states.
        int sdkAudioDeviceError = -1;
        // Errors 1 and 4 become 3, and 2 and 5 become 4. They are sent through the same
        // state-change callback as device states, and all other error codes are dropped.
        switch (error) {
            case 1:
            case 4:
                sdkAudioDeviceError = 3;
                break;
            case 2:
            case 5:
                sdkAudioDeviceError = 4;
                break;
            default:
                return;
        }
        // As with device states, the Ex callback is captured on the engine's thread and the post
        // happens only when it is present.
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            final int finalSdkAudioDeviceType = sdkAudioDeviceType;
            final int finalSdkAudioDeviceError = sdkAudioDeviceError;
            runOnListenerThread(() -> callback.onAudioDeviceStateChange(finalSdkAudioDeviceType, finalSdkAudioDeviceError));
        }
    }

    /**
     * code and filePath go to the Ex callback unchanged, with no channel routing and no mapping.
     */
    @Override
    @CheckCallback
    public void onAudioRecording(int code, String filePath) {
        Logging.i(TAG, "onAudioRecording, code: " + code + ", filePath: " + filePath);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            runOnListenerThread(() -> callback.onAudioRecording(code, filePath));
        }
    }

    /**
     * No log line is written, and neither channel routing nor mIsMainChannel applies to this
     * event.
     */
    @Override
    @CheckCallback
    public void onAudioHasHowling(boolean flag) {
        // This is delivered on the engine's calling thread, not through runOnListenerThread, so
        // the observer is called off the listener thread.
        if (mAudioProcessObserver != null) {
            mAudioProcessObserver.onAudioHasHowling(flag);
        }
    }

    /**
     * Not logged. A main callback needs the Ex interface to receive either overload.
     */
    @Override
    @CheckCallback
    public void onLocalAudioVolumeIndication(int volume, boolean vadFlag) {
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                // Both overloads fire, the one without the VAD flag first.
                channelCallback.onLocalAudioVolumeIndication(volume);
                channelCallback.onLocalAudioVolumeIndication(volume, vadFlag);
            } else if (callback != null && mIsMainChannel) {
                callback.onLocalAudioVolumeIndication(volume);
                callback.onLocalAudioVolumeIndication(volume, vadFlag);
            }
        });
    }

    /**
     * The array itself is captured by the posted task, so its entries are not read until the
     * listener thread handles the event.
     */
    @Override
    @CheckCallback
    public void onRemoteAudioVolumeIndication(LiteSDKAudioVolumeInfo[] volumeInfo, long total_volume) {
        runOnListenerThread(() -> {
            // This null check runs on the listener thread, and a null array produces no callback
            // at all rather than an empty one.
            if (volumeInfo == null) {
                return;
            }
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                // total_volume is narrowed from long to int for the listener.
                channelCallback.onRemoteAudioVolumeIndication(volumeInfo, (int) total_volume);
                // Each entry is released right after the listener returns, so a listener must take
                // what it needs from the entries during the call and must not keep the array.
                for (LiteSDKAudioVolumeInfo info : volumeInfo) {
                    LiteSDKAudioVolumeInfo.release(info);
                }
            } else if (callback != null && mIsMainChannel) {
                // The main-callback branch releases each entry in the same way once its listener
                // returns.
                callback.onRemoteAudioVolumeIndication(volumeInfo, (int) total_volume);
                for (LiteSDKAudioVolumeInfo info : volumeInfo) {
                    LiteSDKAudioVolumeInfo.release(info);
                }
            }
        });
    }

    /**
     * Worked example for a muted main-stream start with a channel callback:
     * onUserVideoStart(userId, profile), then onUserVideoMute(userId, true), then the typed mute,
     * and last the typed start. The typed start therefore arrives after the mute.
     */
    @Override
    @CheckCallback
    public void onUserVideoStart(long userId, int width, int height, boolean mute, int streamType,
                                 boolean isFakeVideo) {
        Logging.i(TAG, "onUserVideoStart userId: " + userId + " ,width: " + width + " ,height: " + height
                + " ,mute: " + mute + " ,streamType: " + streamType + " ,isFakeVideo: " + isFakeVideo);
        runOnListenerThread(() -> {
            // Fake video always reports profile 6. Otherwise the profile is derived from the
            // reported frame size.
            int profile = isFakeVideo ? 6 : LiteEngineCenter.getBestVideoProfileType(width, height);
            // Only stream types 2 and 3 get the legacy start callbacks. Every type, including
            // unknown ones, then also gets the typed start below.
            if (streamType == LiteSDKMediaStreamType.kLiteSDKVideoStreamMain) {
                // The legacy main-stream start is on the base interface, so a plain main callback
                // gets it even though it cannot receive the mute calls.
                final NERtcCallback callback = mCallback;
                final NERtcChannelCallback channelCallback = mChannelCallback;
                if (channelCallback != null) {
                    channelCallback.onUserVideoStart(userId, profile);
                    if (mute) {
                        channelCallback.onUserVideoMute(userId, mute);
                        channelCallback.onUserVideoMute(toNeRtcVideoType(streamType), userId, mute);
                    }
                } else if (callback != null && mIsMainChannel) {
                    callback.onUserVideoStart(userId, profile);
                    // The two mute calls need the Ex interface even though the start before them
                    // uses the base one.
                    if (mute && mCallbackEx != null) {
                        mCallbackEx.onUserVideoMute(userId, mute);
                        mCallbackEx.onUserVideoMute(toNeRtcVideoType(streamType), userId, mute);
                    }
                }
            } else if (streamType == LiteSDKMediaStreamType.kLiteSDKVideoStreamSub) {
                // The substream legacy path uses the Ex interface for both the start and the mute,
                // so a plain main callback hears nothing about substreams.
                final NERtcCallbackEx callback = mCallbackEx;
                final NERtcChannelCallback channelCallback = mChannelCallback;
                if (channelCallback != null) {
                    channelCallback.onUserSubStreamVideoStart(userId, profile);
                    if (mute) {
                        channelCallback.onUserVideoMute(toNeRtcVideoType(streamType), userId, mute);
                    }
                } else if (callback != null && mIsMainChannel) {
                    callback.onUserSubStreamVideoStart(userId, profile);
                    if (mute) {
                        callback.onUserVideoMute(toNeRtcVideoType(streamType), userId, mute);
                    }
                }
            }
            // This typed block runs for every stream type after the legacy block above. For type 2
            // a listener therefore gets two start callbacks. Mute is reported here only for the
            // types that the legacy block does not handle.
            final NERtcCallbackEx callback = mCallbackEx;
            // These locals reuse names from the blocks above; those blocks have ended, so these
            // are new variables read fresh from the fields.
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                // toNeRtcVideoType turns unknown stream types into the main stream, so a type
                // outside 2 to 5 is reported here as the main stream.
                channelCallback.onUserVideoStart(userId, toNeRtcVideoType(streamType), profile);
                if (mute && streamType != LiteSDKMediaStreamType.kLiteSDKVideoStreamMain
                        && streamType != LiteSDKMediaStreamType.kLiteSDKVideoStreamSub) {
                    channelCallback.onUserVideoMute(toNeRtcVideoType(streamType), userId, mute);
                }
            } else if (callback != null && mIsMainChannel) {
                callback.onUserVideoStart(userId, toNeRtcVideoType(streamType), profile);
                if (mute && mCallbackEx != null && streamType != LiteSDKMediaStreamType.kLiteSDKVideoStreamMain
                        && streamType != LiteSDKMediaStreamType.kLiteSDKVideoStreamSub) {
                    mCallbackEx.onUserVideoMute(toNeRtcVideoType(streamType), userId, mute);
                }
            }
        });
    }

    /**
     * Worked example: a substream mute with value true sends only the typed mute for the converted
     * substream type, because the untyped overload is kept for the main stream. On the main
     * channel without a channel callback, both calls need the Ex interface.
     */
    @Override
    @CheckCallback
    public void onUserVideoMute(long userId, boolean mute, int streamType) {
        Logging.i(TAG, "onUserVideoMute userId: " + userId + " ,mute: " + mute + " ,streamType: " + streamType);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                // The untyped mute overload is only for the main stream. The typed overload
                // follows for every stream type.
                if (streamType == LiteSDKMediaStreamType.kLiteSDKVideoStreamMain) {
                    channelCallback.onUserVideoMute(userId, mute);
                }
                channelCallback.onUserVideoMute(toNeRtcVideoType(streamType), userId, mute);
            } else if (callback != null && mIsMainChannel) {
                if (streamType == LiteSDKMediaStreamType.kLiteSDKVideoStreamMain) {
                    callback.onUserVideoMute(userId, mute);
                }
                callback.onUserVideoMute(toNeRtcVideoType(streamType), userId, mute);
            }
        });
    }

    /**
     * Like start, a main-stream or substream stop produces a legacy stop and then a typed stop.
     * Any other type gets only the typed stop, reported under whatever type toNeRtcVideoType gives
     * it.
     */
    @Override
    @CheckCallback
    public void onUserVideoStop(long userId, int streamType) {
        Logging.i(TAG, "onUserVideoStop userId: " + userId + " ,streamType: " + streamType);
        runOnListenerThread(() -> {
            // The main-stream legacy stop uses the base interface, while the substream branch
            // below needs the Ex interface.
            if (streamType == LiteSDKMediaStreamType.kLiteSDKVideoStreamMain) {
                final NERtcCallback callback = mCallback;
                final NERtcChannelCallback channelCallback = mChannelCallback;
                if (channelCallback != null) {
                    channelCallback.onUserVideoStop(userId);
                } else if (callback != null && mIsMainChannel) {
                    callback.onUserVideoStop(userId);
                }
            } else if (streamType == LiteSDKMediaStreamType.kLiteSDKVideoStreamSub) {
                final NERtcCallbackEx callback = mCallbackEx;
                final NERtcChannelCallback channelCallback = mChannelCallback;
                if (channelCallback != null) {
                    channelCallback.onUserSubStreamVideoStop(userId);
                } else if (callback != null && mIsMainChannel) {
                    callback.onUserSubStreamVideoStop(userId);
                }
            }
            // Runs after the legacy block for every stream type, and always through the Ex
            // interface on the main-callback side.
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                channelCallback.onUserVideoStop(userId, toNeRtcVideoType(streamType));
            } else if (callback != null && mIsMainChannel) {
                callback.onUserVideoStop(userId, toNeRtcVideoType(streamType));
            }
        });
    }

    /**
     * The main-callback branch needs the Ex interface, so a plain callback receives neither
     * overload.
     */
    @Override
    @CheckCallback
    public void onUserFirstVideoDataReceived(long userId, int streamType) {
        Logging.i(TAG, "onUserFirstVideoDataReceived userId: " + userId + " ,streamType: " + streamType);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                // The untyped overload fires for the main stream only. The typed one fires for
                // every stream type.
                if (streamType == LiteSDKMediaStreamType.kLiteSDKVideoStreamMain) {
                    channelCallback.onFirstVideoDataReceived(userId);
                }
                channelCallback.onFirstVideoDataReceived(toNeRtcVideoType(streamType), userId);
            } else if (callback != null && mIsMainChannel) {
                if (streamType == LiteSDKMediaStreamType.kLiteSDKVideoStreamMain) {
                    callback.onFirstVideoDataReceived(userId);
                }
                callback.onFirstVideoDataReceived(toNeRtcVideoType(streamType), userId);
            }
        });
    }

    /**
     * width and height are passed as reported by the engine, to both the untyped and the typed
     * overload.
     */
    @Override
    @CheckCallback
    public void onUserFirstVideoFrameDecoded(long userId, int streamType, int width, int height) {
        Logging.i(TAG, "onUserFirstVideoFrameDecoded userId: " + userId + " ,streamType: " + streamType + " ,width: "
                + width + " ,height: " + height);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                // The untyped overload fires for the main stream only, before the typed one.
                if (streamType == LiteSDKMediaStreamType.kLiteSDKVideoStreamMain) {
                    channelCallback.onFirstVideoFrameDecoded(userId, width, height);
                }
                channelCallback.onFirstVideoFrameDecoded(toNeRtcVideoType(streamType), userId, width, height);
            } else if (callback != null && mIsMainChannel) {
                if (streamType == LiteSDKMediaStreamType.kLiteSDKVideoStreamMain) {
                    callback.onFirstVideoFrameDecoded(userId, width, height);
                }
                callback.onFirstVideoFrameDecoded(toNeRtcVideoType(streamType), userId, width, height);
            }
        });
    }

    /**
     * Only a typed form exists. Note that userId comes before the stream type here, while the
     * typed first-data and first-frame overloads take the stream type first.
     */
    @Override
    @CheckCallback
    public void onUserFirstVideoFrameRender(long userId, int streamType, int width, int height, long elapsedTime) {
        Logging.i(TAG, "onUserFirstVideoFrameRender, userId:" + userId + ", streamType:" + streamType + ", width:"
                + width + ", height:" + height + ", elapsedTime:" + elapsedTime);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                channelCallback.onFirstVideoFrameRender(userId, toNeRtcVideoType(streamType), width, height, elapsedTime);
            } else if (callback != null && mIsMainChannel) {
                callback.onFirstVideoFrameRender(userId, toNeRtcVideoType(streamType), width, height, elapsedTime);
            }
        });
    }

    /**
     * Both listeners receive onConnectionStateChanged, and a plain main callback cannot, because
     * the branch needs the Ex interface.
     */
    @Override
    @CheckCallback
    public void onChannelStateChanged(int state, int reason) {
        Logging.i(TAG, "onChannelStateChanged state: " + state + " ,reason: " + reason);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                // The state is converted to the SDK value while reason is passed unchanged, and
                // the listener time is reported.
                reportNotifyEvent("OnChannelStateChanged",
                        () -> channelCallback.onConnectionStateChanged(LiteHelper.liteChannelStateToSDK(state), reason));
            } else if (callback != null && mIsMainChannel) {
                reportNotifyEvent("OnChannelStateChanged",
                        () -> callback.onConnectionStateChanged(LiteHelper.liteChannelStateToSDK(state), reason));
            }
        });
    }

    /**
     * deviceId is logged only. Worked example: deviceState 4 reaches the listener as
     * onVideoDeviceStageChange(2), timed through reportNotifyEvent.
     */
    @Override
    @CheckCallback
    public void onVideoDeviceStateChanged(String deviceId, int deviceState) {
        Logging.i(TAG, "onVideoDeviceStateChanged deviceId: " + deviceId + " ,deviceState: " + deviceState);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            int state = -1;
            // State 3 becomes 1 and 4 becomes 2. Any other state produces no callback.
            if (deviceState == 3) {
                state = 1;
            } else if (deviceState == 4) {
                state = 2;
            }
            if (state != -1) {
                final int finalState = state;
                runOnListenerThread(() -> reportNotifyEvent("OnVideoDeviceStateChanged",
                        () -> callback.onVideoDeviceStageChange(finalState)));
            }
        }
    }

    /**
     * States give 1 or 2 and errors give 3 to 5, so the two kinds share onVideoDeviceStageChange
     * without overlapping. Worked example: deviceError 7 becomes 5. Unlike OnAudioDeviceError,
     * this logs at info level and is not timed.
     */
    @Override
    @CheckCallback
    public void onVideoDeviceError(String deviceId, int deviceError) {
        Logging.i(TAG, "onVideoDeviceError deviceId: " + deviceId + " ,deviceError: " + deviceError);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            final int state;
            // Unlike the state mapping, every error produces a callback: 0 becomes 4, 3 stays 3,
            // and everything else becomes 5.
            if (deviceError == 0) {
                state = 4;
            } else if (deviceError == 3) {
                state = 3;
            } else {
                state = 5;
            }
            runOnListenerThread(() -> callback.onVideoDeviceStageChange(state));
        }
    }

    /**
     * A new Rect is built on the listener thread for each event, from the four edges in the order
     * given. The values are not checked, so the listener gets them as the engine sent them.
     */
    @Override
    @CheckCallback
    public void onCameraFocusChanged(int left, int top, int right, int bottom) {
        Logging.i(TAG, "onCameraFocusChanged left: " + left + " ,top: " + top + " ,right: " + right + " ,bottom: " + bottom);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            runOnListenerThread(() -> callback.onCameraFocusChanged(new Rect(left, top, right, bottom)));
        }
    }

    /**
     * Built the same way as the focus rectangle, and sent only to the Ex callback with no channel
     * routing.
     */
    @Override
    @CheckCallback
    public void onCameraExposureChanged(int left, int top, int right, int bottom) {
        Logging.i(TAG, "onCameraExposureChanged left: " + left + " ,top: " + top + " ,right: " + right + " ,bottom: " + bottom);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            runOnListenerThread(() -> callback.onCameraExposureChanged(new Rect(left, top, right, bottom)));
        }
    }

    /**
     * Sent only to the Ex callback, with no channel routing. Each event writes two log lines, the
     * raw engine value and then the converted type.
     */
    @Override
    @CheckCallback
    public void onNetworkTypeChanged(int newType) {
        Logging.i(TAG, "onNetworkTypeChanged, newType:" + newType);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            // The type is converted before posting, so the log and the listener see the same SDK
            // value.
            final int type = liteNetWorkToSDK(newType);
            Logging.i(TAG, "onNetworkTypeChanged: " + RtcConnectionType.toString(type));
            runOnListenerThread(() -> callback.onConnectionTypeChanged(type));
        }
    }

    /**
     * Stateless mapping. Worked examples: 2 becomes CONNECTION_WIFI, 5 becomes CONNECTION_4G and 9
     * becomes CONNECTION_NONE.
     */
    private int liteNetWorkToSDK(int liteNetwork) {
        // Value 7, and any value not listed, maps to CONNECTION_UNKNOWN.
        switch (liteNetwork) {
            case 1:
                return NERtcConstants.ConnectionType.CONNECTION_ETHERNET;
            case 2:
                return NERtcConstants.ConnectionType.CONNECTION_WIFI;
            case 3:
                return NERtcConstants.ConnectionType.CONNECTION_2G;
            case 4:
                return NERtcConstants.ConnectionType.CONNECTION_3G;
            case 5:
                return NERtcConstants.ConnectionType.CONNECTION_4G;
            case 6:
                return NERtcConstants.ConnectionType.CONNECTION_5G;
            case 8:
                return NERtcConstants.ConnectionType.CONNECTION_BLUETOOTH;
            case 9:
                return NERtcConstants.ConnectionType.CONNECTION_NONE;
            default:
                return NERtcConstants.ConnectionType.CONNECTION_UNKNOWN;
        }
    }

    /**
     * errorCode is ignored when state is 0. Worked examples: state 0 with errorCode 9 still sends
     * 0, and state 1 with errorCode 2 sends nothing.
     */
    @Override
    @CheckCallback
    public void onAudioMixingStateChanged(int state, int errorCode) {
        Logging.i(TAG, "onAudioMixingStateChanged, state:" + state + ", errorCode:" + errorCode);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback == null) {
            return;
        }
        // Only state 0, or state 1 with errorCode 3 to 15, reaches the listener. In the error case
        // the forwarded value is errorCode minus 2, so 7 becomes 5 and 15 becomes 13. Any other
        // pair is dropped without a callback.
        switch (state) {
            case 0:
                runOnListenerThread(() -> callback.onAudioMixingStateChanged(0));
                break;
            case 1:
                switch (errorCode) {
                    case 3:
                        runOnListenerThread(() -> callback.onAudioMixingStateChanged(1));
                        break;
                    case 4:
                        runOnListenerThread(() -> callback.onAudioMixingStateChanged(2));
                        break;
                    case 5:
                        runOnListenerThread(() -> callback.onAudioMixingStateChanged(3));
                        break;
                    case 6:
                        runOnListenerThread(() -> callback.onAudioMixingStateChanged(4));
                        break;
                    case 7:
                        runOnListenerThread(() -> callback.onAudioMixingStateChanged(5));
                        break;
                    case 8:
                        runOnListenerThread(() -> callback.onAudioMixingStateChanged(6));
                        break;
                    case 9:
                        runOnListenerThread(() -> callback.onAudioMixingStateChanged(7));
                        break;
                    case 10:
                        runOnListenerThread(() -> callback.onAudioMixingStateChanged(8));
                        break;
                    case 11:
                        runOnListenerThread(() -> callback.onAudioMixingStateChanged(9));
                        break;
                    case 12:
                        runOnListenerThread(() -> callback.onAudioMixingStateChanged(10));
                        break;
                    case 13:
                        runOnListenerThread(() -> callback.onAudioMixingStateChanged(11));
                        break;
                    case 14:
                        runOnListenerThread(() -> callback.onAudioMixingStateChanged(12));
                        break;
                    case 15:
                        runOnListenerThread(() -> callback.onAudioMixingStateChanged(13));
                        break;
                }
                break;
        }
    }

    /**
     * Not logged. Each update is posted to the Ex callback with the timestamp unchanged.
     */
    @Override
    @CheckCallback
    public void onAudioMixingTimestampUpdate(long timestamp) {
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            runOnListenerThread(() -> callback.onAudioMixingTimestampUpdate(timestamp));
        }
    }

    /**
     * effectId is passed through as received, with no channel routing.
     */
    @Override
    @CheckCallback
    public void onAudioEffectFinished(int effectId) {
        Logging.i(TAG, "onAudioEffectFinished, effectId:" + effectId);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            runOnListenerThread(() -> callback.onAudioEffectFinished(effectId));
        }
    }

    /**
     * Both effectId and timestamp are logged and forwarded unchanged to the Ex callback.
     */
    @Override
    @CheckCallback
    public void onAudioEffectTimestampUpdate(int effectId, long timestamp) {
        Logging.i(TAG, "onAudioEffectTimestampUpdate, effectId:" + effectId + ", timestamp: " + timestamp);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            runOnListenerThread(() -> callback.onAudioEffectTimestampUpdate(effectId, timestamp));
        }
    }

    /**
     * taskId, url and stateCode are passed on unchanged. A main callback needs the Ex interface to
     * receive them.
     */
    @Override
    @CheckCallback
    public void onLiveStreamState(String taskId, String url, int stateCode) {
        Logging.i(TAG, "onLiveStreamState, taskId:" + taskId + ", url:" + url + ", stateCode:" + stateCode);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                channelCallback.onLiveStreamState(taskId, url, stateCode);
            } else if (callback != null && mIsMainChannel) {
                callback.onLiveStreamState(taskId, url, stateCode);
            }
        });
    }

    /**
     * Logged at error level before routing, so the code appears in the log even when no listener
     * is selected.
     */
    @Override
    @CheckCallback
    public void onError(int errorCode) {
        Logging.e(TAG, "onError, errorCode:" + errorCode);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;

            if (channelCallback != null) {
                channelCallback.onError(errorCode);
            }
            else if (callback != null && mIsMainChannel) {
                callback.onError(errorCode);
            }
        });
    }

    /**
     * Logged at warning level. Routed like onError, and a main callback needs the Ex interface.
     */
    @Override
    @CheckCallback
    public void onWarning(int warningCode) {
        Logging.w(TAG, "onWarning, warningCode:" + warningCode);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                channelCallback.onWarning(warningCode);
            }
            else if (callback != null && mIsMainChannel) {
                callback.onWarning(warningCode);
            }
        });
    }

    /**
     * Not logged. apiName, result and message are forwarded unchanged to whichever listener is
     * selected.
     */
    @Override
    @CheckCallback
    public void onApiCallExecuted(String apiName, int result, String message) {
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;

            if (channelCallback != null){
                channelCallback.onApiCallExecuted(apiName, result, message);
            }
            else if (callback != null && mIsMainChannel) {
                callback.onApiCallExecuted(apiName, result, message);
            }
        });
    }

    /**
     * A channel callback receives channelId and userId, and the main callback receives the event
     * with no arguments.
     */
    @Override
    @CheckCallback
    public void OnRejoinStart(long channelId, long userId) {
        Logging.i(TAG, "OnRejoinStart, channelId:" + channelId + ", userId:" + userId);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;

            if (channelCallback != null) {
                channelCallback.onReconnectingStart(channelId, userId);
            }
            else if (callback != null && mIsMainChannel) {
                // The main callback's reconnect-start overload takes no arguments, so channelId
                // and userId reach only a channel callback.
                callback.onReconnectingStart();
            }
        });
    }

    /**
     * userId is logged but reaches neither listener. Both receive result and channelId.
     */
    @Override
    @CheckCallback
    public void OnRejoin(int result, long channelId, long userId) {
        Logging.i(TAG, "OnRejoin, result:" + result + ", channelId:" + channelId + ", userId:" + userId);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;

            if (channelCallback != null) {
                channelCallback.onReJoinChannel(result, channelId);
            }
            else if (callback != null && mIsMainChannel) {
                callback.onReJoinChannel(result, channelId);
            }
        });
    }

    /**
     * The main callback's branch uses the base interface, so a plain NERtcCallback receives role
     * changes.
     */
    @Override
    @CheckCallback
    public void onUserRoleChanged(int oldRole, int newRole) {
        Logging.i(TAG, "onUserRoleChanged, oldRole:" + oldRole + ", newRole:" + newRole);
        runOnListenerThread(() -> {
            final NERtcCallback callback = mCallback;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                channelCallback.onClientRoleChange(oldRole, newRole);
            } else if (callback != null && mIsMainChannel) {
                callback.onClientRoleChange(oldRole, newRole);
            }
        });
    }

    /**
     * The stream type is converted with toNeRtcVideoType, so an unknown engine type reaches
     * listeners as the main stream.
     */
    @Override
    @CheckCallback
    public void onPublishFallbackToAudioOnly(boolean isFallback, int streamType) {
        Logging.i(TAG, "onPublishFallbackToAudioOnly, isFallback:" + isFallback + ", streamType:" + streamType);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callbackEx = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;

            if (channelCallback != null) {
                channelCallback.onLocalPublishFallbackToAudioOnly(isFallback, toNeRtcVideoType(streamType));
            }
            else if (callbackEx != null && mIsMainChannel) {
                callbackEx.onLocalPublishFallbackToAudioOnly(isFallback, toNeRtcVideoType(streamType));
            }
        });
    }

    /**
     * Converted the same way as publish fallback. userId and isFallback are passed through
     * unchanged.
     */
    @Override
    @CheckCallback
    public void onSubscribeFallbackToAudioOnly(long userId, boolean isFallback, int streamType) {
        Logging.i(TAG, "onSubscribeFallbackToAudioOnly, userId: " + userId + ", isFallback:" + isFallback + ", streamType:" + streamType);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callbackEx = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;

            if (channelCallback != null) {
                channelCallback.onRemoteSubscribeFallbackToAudioOnly(userId, isFallback, toNeRtcVideoType(streamType));
            }
            else if (callbackEx != null && mIsMainChannel) {
                callbackEx.onRemoteSubscribeFallbackToAudioOnly(userId, isFallback, toNeRtcVideoType(streamType));
            }
        });
    }

    @Override
    @CheckCallback
    public void onSwitchChannel(String channelName, int result, String errMsg) {
        // A channel switch is only logged, and no listener is notified.
        Logging.i(TAG, "onSwitchChannel, channelName:" + channelName + ", result:" + result + ", errMsg:" + errMsg);
    }

    /**
     * width and height are forwarded as received, with the stream type converted first.
     */
    @Override
    @CheckCallback
    public void OnVideoReceiveSizeChanged(long userId, int streamType, int width, int height) {
        Logging.i(TAG, "onVideoReceiveSizeChanged, userId:" + userId + " , streamType: " + streamType + ", width: " + width + " , height:" + height);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callbackEx = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                channelCallback.onRemoteVideoSizeChanged(userId, toNeRtcVideoType(streamType), width, height);
            }
            else if (callbackEx != null && mIsMainChannel) {
                callbackEx.onRemoteVideoSizeChanged(userId, toNeRtcVideoType(streamType), width, height);
            }
        });
    }

    /**
     * Routed like the remote size change, with the stream type converted and the sizes unchanged.
     */
    @Override
    @CheckCallback
    public void OnLocalVideoRenderSizeChanged(int streamType, int width, int height) {
        Logging.i(TAG, "OnLocalVideoRenderSizeChanged, streamType:" + streamType + " , width: " + width + ", height: " + height);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callbackEx = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                channelCallback.onLocalVideoRenderSizeChanged(toNeRtcVideoType(streamType), width, height);
            }
            else if (callbackEx != null && mIsMainChannel) {
                callbackEx.onLocalVideoRenderSizeChanged(toNeRtcVideoType(streamType), width, height);
            }
        });
    }

    /**
     * Not logged. The SEI data string reaches the listener unchanged.
     */
    @Override
    @CheckCallback
    public void onReceiveSEIMessage(long user_id, String data) {
        runOnListenerThread(() -> {
            final NERtcCallbackEx callbackEx = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                channelCallback.onRecvSEIMsg(user_id, data);
            }
            else if (callbackEx != null && mIsMainChannel) {
                callbackEx.onRecvSEIMsg(user_id, data);
            }
        });
    }

    /**
     * state is forwarded unchanged. A main callback needs the Ex interface.
     */
    @Override
    @CheckCallback
    public void OnMediaRelayStateDidChange(int state, String destChannelName, long destUid) {
        Logging.i(TAG, "OnMediaRelayStateDidChange, state:" + state + ", destChannelName: " + destChannelName + ", destUid: " + destUid);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callbackEx = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;

            if (channelCallback != null) {
                // destUid is only logged. Listeners receive the state and the destination channel
                // name.
                channelCallback.onMediaRelayStatesChange(state, destChannelName);
            }
            else if (callbackEx != null && mIsMainChannel) {
                callbackEx.onMediaRelayStatesChange(state, destChannelName);
            }
        });

    }

    /**
     * event and errorCode are forwarded unchanged along with the destination channel name.
     */
    @Override
    @CheckCallback
    public void OnMediaRelayDidReceiveEvent(int event, int errorCode, String destChannelName, long destUid) {
        Logging.i(TAG, "OnMediaRelayDidReceiveEvent, event:" + event + ", errorCode:" + errorCode + ", destChannelName: " + destChannelName + ", destUid: " + destUid);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callbackEx = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                // destUid is only logged here as well.
                channelCallback.onMediaRelayReceiveEvent(event, errorCode, destChannelName);
            }
            else if (callbackEx != null && mIsMainChannel) {
                callbackEx.onMediaRelayReceiveEvent(event, errorCode, destChannelName);
            }
        });

    }

    /**
     * asr_state, code and message are logged and then forwarded unchanged.
     */
    @Override
    @CheckCallback
    public void onAsrCaptionStateChanged(int asr_state, int code, String message) {
        Logging.i(TAG, "onAsrCaptionStateChanged, asr_state:" + asr_state + ", code:" + code + ", message:" + message);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            // The caption state goes straight to the Ex callback, without channel routing.
            runOnListenerThread(() -> callback.onAsrCaptionStateChanged(asr_state, code, message));
        }
    }

    /**
     * Only the count is logged, not the contents of the result array.
     */
    @Override
    @CheckCallback
    public void onAsrCaptionResult(NERtcAsrCaptionResult[] result, int resultCount) {
        Logging.i(TAG, "onAsrCaptionResult, resultCount:" + resultCount);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            // The result array and count are handed on unchanged, and the listener runs later on
            // the handler thread.
            runOnListenerThread(() -> callback.onAsrCaptionResult(result, resultCount));
        }
    }

    /**
     * The play-streaming events from here on capture the Ex callback on the engine's thread and
     * post directly, with no channel routing.
     */
    @Override
    @CheckCallback
    public void onPlayStreamingStateChange(String streamId, int state, int reason) {
        Logging.i(TAG, "onPlayStreamingStateChange, streamId:" + streamId + " state:" + state + " reason:" + reason);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            runOnListenerThread(() -> callback.onPlayStreamingStateChange(streamId, state, reason));
        }
    }

    @Override
    @CheckCallback
    public void onPlayStreamingReceiveSeiMessage(String streamId, String message) {
        Logging.i(TAG, "onPlayStreamingReceiveSeiMessage, streamId:" + streamId + " message:" + message);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            runOnListenerThread(() -> callback.onPlayStreamingReceiveSeiMessage(streamId, message));
        }
    }

    @Override
    @CheckCallback
    public void onPlayStreamingFirstAudioFramePlayed(String streamId, long timeMs) {
        Logging.i(TAG, "onPlayStreamingFirstAudioFramePlayed, streamId:" + streamId + " time_ms:" + timeMs);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            runOnListenerThread(() -> callback.onPlayStreamingFirstAudioFramePlayed(streamId, timeMs));
        }
    }

    /**
     * Marked as called by native code rather than with the callback check used by its neighbours,
     * but it is forwarded the same way: Ex callback only, values unchanged.
     */
    @Override
    @CalledByNative
    public void onPlayStreamingFirstVideoFrameRender(String streamId, long timeMs, int width, int height) {
        Logging.i(TAG, "onPlayStreamingFirstVideoFrameRender, streamId:" + streamId + " timeMs:" + timeMs + " width:" + width + " height:" + height);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            runOnListenerThread(() -> callback.onPlayStreamingFirstVideoFrameRender(streamId, timeMs, width, height));
        }
    }

    /**
     * Both durations are in seconds, as the parameter names give them, and are forwarded as
     * received.
     */
    @Override
    @CheckCallback
    public void onPlayStreamingDuration(String streamId, long totalDurationS, long currentPtsS) {
        Logging.i(TAG, "onPlayStreamingDuration, streamId:" + streamId + " totalDurationS:" + totalDurationS + " currentPtsS:" + currentPtsS);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            runOnListenerThread(() -> callback.onPlayStreamingDuration(streamId, totalDurationS, currentPtsS));
        }
    }

    /**
     * Both ban flags pass through unchanged. A main callback needs the Ex interface.
     */
    @Override
    @CheckCallback
    public void onMediaRightDidChanged(boolean isAudioBannedByServer, boolean isVideoBannedByServer) {
        Logging.i(TAG, "onMediaRightDidChanged, isAudioBannedByServer:" + isAudioBannedByServer + ", isVideoBannedByServer:" + isVideoBannedByServer);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                channelCallback.onMediaRightChange(isAudioBannedByServer, isVideoBannedByServer);
            } else if (callback != null && mIsMainChannel) {
                callback.onMediaRightChange(isAudioBannedByServer, isVideoBannedByServer);
            }
        });
    }

    /**
     * enabled and reason go straight to the Ex callback, with no channel routing.
     */
    @Override
    @CheckCallback
    public void onVirtualBackgroundSourceEnabled(boolean enabled, int reason) {
        Logging.i(TAG, "onVirtualBackgroundSourceEnabled, enabled:" + enabled + ", reason:" + reason);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            runOnListenerThread(() -> callback.onVirtualBackgroundSourceEnabled(enabled, reason));
        }
    }

    /**
     * The stream type is converted with toNeRtcVideoType and state is passed unchanged, to the Ex
     * callback only.
     */
    @Override
    @CheckCallback
    public void onLocalVideoEncoderWatermarkState(int streamType, int state) {
        Logging.i(TAG, "onLocalVideoEncoderWatermarkState, streamType:" + streamType + ", state: " + state);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            runOnListenerThread(() -> callback.onLocalVideoWatermarkState(toNeRtcVideoType(streamType), state));
        }
    }

    /**
     * Routed like other data-channel events, and the main-callback branch needs the Ex interface.
     */
    @Override
    @CheckCallback
    public void onUserDataStart(long userId) {
        Logging.i(TAG, "onUserDataStart, userId:" + userId);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                channelCallback.onUserDataStart(userId);
            } else if (callback != null && mIsMainChannel) {
                callback.onUserDataStart(userId);
            }
        });
    }

    /**
     * Routed the same way as onUserDataStart.
     */
    @Override
    @CheckCallback
    public void onUserDataStop(long userId) {
        Logging.i(TAG, "onUserDataStop, userId:" + userId);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                channelCallback.onUserDataStop(userId);
            } else if (callback != null && mIsMainChannel) {
                callback.onUserDataStop(userId);
            }
        });
    }

    @Override
    @CheckCallback
    public void onUserDataReceiveMessage(long userId, ByteBuffer bufferData, long bufferSize) {
        // Data messages are not logged. The buffer and its size are passed through unchanged to
        // the selected listener.
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                channelCallback.onUserDataReceiveMessage(userId, bufferData, bufferSize);
            } else if (callback != null && mIsMainChannel) {
                callback.onUserDataReceiveMessage(userId, bufferData, bufferSize);
            }
        });
    }

    /**
     * Only userId is reported. Listeners receive no state value from this event.
     */
    @Override
    @CheckCallback
    public void onUserDataStateChanged(long userId) {
        Logging.i(TAG, "onUserDataStateChanged, userId:" + userId);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                channelCallback.onUserDataStateChanged(userId);
            } else if (callback != null && mIsMainChannel) {
                callback.onUserDataStateChanged(userId);
            }
        });
    }

    /**
     * The engine gives previousAmount first, while both listeners take userId first, so the
     * arguments are swapped here.
     */
    @Override
    @CheckCallback
    public void onUserDataBufferedAmountChanged(long previousAmount, long userId) {
        Logging.i(TAG, "onUserDataBufferedAmountChanged, userId:" + userId + " , previousAmount: " + previousAmount);
        runOnListenerThread(() -> {
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                channelCallback.onUserDataBufferedAmountChanged(userId, previousAmount);
            } else if (callback != null && mIsMainChannel) {
                callback.onUserDataBufferedAmountChanged(userId, previousAmount);
            }
        });
    }

    /**
     * Has no arguments. It is logged and sent to the Ex callback only.
     */
    @Override
    @CheckCallback
    public void onPermissionKeyWillExpire() {
        Logging.i(TAG, "onPermissionKeyWillExpire");
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            runOnListenerThread(() -> callback.onPermissionKeyWillExpire());
        }
    }

    /**
     * Only the event name is logged, not data, errorCode or the timeout.
     */
    @Override
    @CheckCallback
    public void onUpdatePermissionKey(int errorCode, String data, long timeout_interval) {
        Logging.i(TAG, "onUpdatePermissionKey");
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            // The listener takes data before errorCode, and the long timeout is narrowed to int.
            runOnListenerThread(() -> callback.onUpdatePermissionKey(data, errorCode, (int) timeout_interval));
        }
    }

    /**
     * quality reaches the Ex callback unchanged as onLastmileQuality.
     */
    @Override
    @CheckCallback
    public void onProbeNetworkQuality(int quality) {
        Logging.i(TAG, "onProbeNetworkQuality, quality:" + quality);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            runOnListenerThread(() -> callback.onLastmileQuality(quality));
        }
    }

    /**
     * The conversion runs on the engine's thread before posting, so the listener receives an
     * object that is already fully built.
     */
    @Override
    @CheckCallback
    public void onProbeResult(LiteSDKProbeResult probeResult) {
        Logging.i(TAG, "onProbeResult, result:" + probeResult);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            // A null probeResult still produces a callback carrying null. A null uplink or
            // downlink result leaves the matching report unset.
            LastmileProbeResult result = null;
            if (probeResult != null) {
                result = new LastmileProbeResult();
                // The probe type is narrowed to short for the state field.
                result.state = (short) probeResult.type;
                // rtt is narrowed to int, with no scaling.
                result.rtt = (int) probeResult.rtt;

                if (probeResult.upLinkResult != null) {
                    result.uplinkReport = new LastmileProbeResult.LastmileProbeOneWayResult();
                    result.uplinkReport.packetLossRate = (int) probeResult.upLinkResult.packetLossRate;
                    // The cast applies before the multiplication, so the value is first converted
                    // to int and then scaled by 1000 in int arithmetic; an upstream value of 3
                    // becomes 3000.
                    result.uplinkReport.availableBandwidth = (int) probeResult.upLinkResult.availableBandwidth * 1000;
                    result.uplinkReport.jitter = (int) probeResult.upLinkResult.jitter;
                }

                if (probeResult.downLinkResult != null) {
                    result.downlinkReport = new LastmileProbeResult.LastmileProbeOneWayResult();
                    result.downlinkReport.packetLossRate = (int) probeResult.downLinkResult.packetLossRate;
                    // Same order as the uplink: the value is converted to int first and then
                    // multiplied by 1000, so 12 becomes 12000.
                    result.downlinkReport.availableBandwidth = (int) probeResult.downLinkResult.availableBandwidth * 1000;
                    result.downlinkReport.jitter = (int) probeResult.downLinkResult.jitter;
                }
            }
            // Copied into a final local because result is reassigned above, and the posted lambda
            // needs an effectively final value.
            final LastmileProbeResult finalResult = result;
            if (finalResult != null) {
                Logging.i(TAG, "onProbeResult, final result:" + finalResult);
            }
            // Posted even when finalResult is null, so a listener must handle a null probe result.
            runOnListenerThread(() -> callback.onLastmileProbeResult(finalResult));
        }
    }

    /**
     * The key check runs inside the posted task, not on the engine's thread.
     */
    @Override
    @CheckCallback
    public void onLabFeatureCallback(String key, String param) {
        runOnListenerThread(() -> {
            // Calling equals on key means a null key throws on the listener thread and the
            // listener is not called. Results under the caption key skip the log; every other key
            // is logged.
            if (!key.equals("asr_caption_result")) {
                Logging.i(TAG, "onLabFeatureCallback, key:" + key + " , param: " + param);
            }
            final NERtcCallbackEx callback = mCallbackEx;
            final NERtcChannelCallback channelCallback = mChannelCallback;
            if (channelCallback != null) {
                channelCallback.onLabFeatureCallback(key, param);
            } else if (callback != null && mIsMainChannel) {
                callback.onLabFeatureCallback(key, param);
            }
        });
    }

    /**
     * onAiData goes straight to the Ex callback, regardless of channel routing.
     */
    @Override
    public void onAiData(String type, String data) {
        // Logs type and the full data string, then sends both unchanged to the Ex callback, with
        // no channel routing.
        Logging.i(TAG, "onAiData, type:" + type + " , data: " + data);
        final NERtcCallbackEx callback = mCallbackEx;
        if (callback != null) {
            runOnListenerThread(() -> callback.onAiData(type, data));
        }
    }

    /**
     * Push-streaming results always go to the Ex callback, whether or not a channel callback is
     * set or this is the main channel.
     */
    @Override
    public void onStartPushStreaming(int result, long channelId) {
        // result and channelId are forwarded unchanged. With no Ex callback, the event is only
        // logged.
        Logging.i(TAG, "onStartPushStreaming, result:" + result + " , channelId: " + channelId);
        final NERtcCallbackEx callbackEx = mCallbackEx;
        if (callbackEx != null ) {
            runOnListenerThread(()->{
                callbackEx.onStartPushStreaming(result, channelId);
            });
        }
    }

    /**
     * result is forwarded unchanged to the Ex callback, the same way as the start event.
     */
    @Override
    public void onStopPushStreaming(int result) {
        Logging.i(TAG, "onStopPushStreaming, result:" + result);
        final NERtcCallbackEx callbackEx = mCallbackEx;
        if (callbackEx != null ) {
            runOnListenerThread(()->{
                callbackEx.onStopPushStreaming(result);
            });
        }
    }

    /**
     * reason is forwarded unchanged to the Ex callback.
     */
    @Override
    public void onPushStreamingReconnecting(int reason) {
        Logging.i(TAG, "onPushStreamingReconnecting, reason:" + reason);
        final NERtcCallbackEx callbackEx = mCallbackEx;
        if (callbackEx != null ) {
            runOnListenerThread(()->{
                callbackEx.onPushStreamingReconnecting(reason);
            });
        }
    }

    /**
     * Has no arguments. It is logged and posted to the Ex callback when one is present.
     */
    @Override
    public void onPushStreamingReconnectedSuccess() {
        Logging.i(TAG, "onPushStreamingReconnectedSuccess");
        final NERtcCallbackEx callbackEx = mCallbackEx;
        if (callbackEx != null) {
            runOnListenerThread(()->{
                callbackEx.onPushStreamingReconnectedSuccess();
            });
        }
    }

    /**
     * These three push-streaming notifications are accepted and ignored, and no listener is told.
     */
    @Override
    @CheckCallback
    public void onPushStreamingStateUpdate(int state, long cid) {
    }

    @Override
    @CheckCallback
    public void onFirstPacketSentForPushStreaming(int type, long timeMs, String sourceId, long cid) {
    }

    @Override
    @CheckCallback
    public void onSetUserPubStreamTypeError(int errCode, long cid) {
    }

    // Maps the lite engine's video stream type to the SDK type; unknown values fall back to the main stream.
    private NERtcVideoStreamType toNeRtcVideoType(int liteType) {
        // Starting at main makes main the result for any liteType not listed below.
        NERtcVideoStreamType videoStreamType = NERtcVideoStreamType.kNERtcVideoStreamTypeMain;

        switch (liteType) {
            // Assigns the same value as the initial default, so only cases 3 to 5 change the
            // result.
            case 2:
                videoStreamType = NERtcVideoStreamType.kNERtcVideoStreamTypeMain;
                break;

            case 3:
                videoStreamType = NERtcVideoStreamType.kNERtcVideoStreamTypeSub;
                break;
            case 4:
                videoStreamType = NERtcVideoStreamType.kNERtcVideoStreamTypeThird;
                break;
            case 5:
                videoStreamType = NERtcVideoStreamType.kNERtcVideoStreamTypeFourth;
                break;
        }
        return videoStreamType;
    }

    /**
     * A no-argument action that lets reportNotifyEvent time a single listener call.
     */
    private interface ReportNotifyTask {
        /**
         * Runs synchronously inside reportNotifyEvent, so whatever it calls is included in the
         * measured time.
         */
        void reportEvent();
    }

    // Runs the task and reports how long the notification took to the main channel.
    private void reportNotifyEvent(String name, ReportNotifyTask task ) {
        // The measured span is in nanoseconds and covers the listener's own execution, so a slow
        // listener raises the reported value directly.
        long callBeforeTime = System.nanoTime();
        task.reportEvent();
        // Timing always goes to the main channel, even when this wrapper serves another channel.
        // With no main channel the listener has still run and only the report is skipped.
        RtcChannelImpl channelImpl = NERtcCore.getInstance().getMainChannel();
        if (channelImpl == null) return;
        // The duration goes to the main channel under the given event name.
        int ret = channelImpl.reportNotifyConsEvent(name, System.nanoTime() - callBeforeTime);
        // A failed report is only logged, because the notification has already been delivered.
        if (ret != 0) {
            Logging.w(TAG, "report failed, ret ： " + ret);
        }
    }

    /**
     * Returns the flag from the most recent setCallback, or false if setCallback has not been
     * called.
     */
    public boolean isMainChannel() {
        return mIsMainChannel;
    }

    // Runs the task directly when already on the handler's thread, otherwise posts it.
    private void runOnListenerThread(Runnable task) {
        // The handler is read once into a local, so a concurrent setCallbackHandler cannot swap it
        // between the null check and the post.
        Handler sendHandler = mCallbackListener;
        if (sendHandler == null) {
            Logging.w(TAG, "handler is null !!!");
            return;
        }
        // When already on the handler's looper, the task runs inline and the listener is called
        // synchronously. From any other thread it is queued and runs after tasks already posted to
        // that looper.
        if(Looper.myLooper() != sendHandler.getLooper()) {
            // Posting keeps events from one engine thread in arrival order on the listener looper.
            sendHandler.post(task);
        }else{
            // When an event arrives on the handler's own thread, the listener runs before this
            // engine callback returns.
            task.run();
        }
    }
}
