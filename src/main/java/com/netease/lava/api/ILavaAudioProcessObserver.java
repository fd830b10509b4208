/*
 * Native-side counterpart of IAudioProcessObserver, with the same howling callback invoked from
 * native code.
 */
package com.netease.lava.api;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/** Audio processing events as native code delivers them. */
@Keep
public interface ILavaAudioProcessObserver {

    @Keep
    @CalledByNative
    void onAudioHasHowling(boolean hasHowling);
}
