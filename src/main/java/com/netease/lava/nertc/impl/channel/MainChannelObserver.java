/*
 * Declares two callbacks, one that clears and one that resets engine configuration.
 */
package com.netease.lava.nertc.impl.channel;

public interface MainChannelObserver {

    void clearEngineConfig();

    void resetEngineConfig();
}
