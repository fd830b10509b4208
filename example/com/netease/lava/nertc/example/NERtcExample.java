/*
 * Runs the SDK once through a short session under Robolectric. It initialises the SDK with a
 * printing callback, joins a channel and starts a local video preview. It then joins a second
 * channel under the same name, toggles local audio mute, and finally leaves and releases
 * everything. Each call's return value is printed by step, and callbacks are printed by dynamic
 * proxies, so every method of each callback interface is covered.
 */
package com.netease.lava.nertc.example;

import android.content.Context;
import android.os.Looper;

import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host: Robolectric gives it an application Context, and it drives the SDK as an app
 * would, printing each callback as it arrives. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class NERtcExample {

    @SuppressWarnings("unchecked")
    private static <T> T printing(Class<T> type, String who) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods get identity semantics so the SDK can store and compare the
                // proxy: equals is reference equality, hashCode is the identity hash, and toString
                // returns the who tag.
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : who;
            }
            System.out.println("[" + who + "] " + method.getName() + (args == null ? "()" : Arrays.toString(args)));
            return null;
        });
    }

    private static void step(String what, Object result) {
        System.out.println(what + " -> " + result);
        // Runs every task queued on the paused main looper, so the callbacks this call triggered
        // print under its line rather than after a later step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("NERtc version: " + NERtc.version().versionName);
        NERtcEx rtc = (NERtcEx) NERtc.getInstance();
        rtc.init(context, "example-app-key", printing(NERtcCallback.class, "main"), new NERtcOption());

        step("joinChannel", rtc.joinChannel(null, "demo", 1));
        NERtcVideoView view = new NERtcVideoView(context);
        step("setupLocalVideoCanvas", rtc.setupLocalVideoCanvas(view));
        step("startVideoPreview", rtc.startVideoPreview());

        // The second channel is created from rtc, so below it is left and released before rtc
        // itself.
        NERtcChannel second = rtc.createChannel("demo");
        second.setChannelCallback(printing(NERtcChannelCallback.class, "second"));
        step("second.joinChannel", second.joinChannel(null, 2));

        step("muteLocalAudioStream(true)", rtc.muteLocalAudioStream(true));
        step("muteLocalAudioStream(false)", rtc.muteLocalAudioStream(false));

        step("second.leaveChannel", second.leaveChannel());
        second.release();
        step("leaveChannel", rtc.leaveChannel());
        rtc.release();
        System.out.println("released");
    }
}
