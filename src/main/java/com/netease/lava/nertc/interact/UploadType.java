/*
 * Selects which kind of file an upload carries.
 */
package com.netease.lava.nertc.interact;

/** What UploadFileRequest uploads: the SDK log or an audio dump. */
public enum UploadType {
    LOG,
    AUDIO_DUMP
}
