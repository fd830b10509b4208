/*
 * Sends a directory, cid and uid to LogFileEvent.commit for log uploads or to
 * AudioDumpEvent.commit for audio dumps; other upload types do nothing.
 */
package com.netease.lava.nertc.interact;

import com.netease.lava.nertc.reporter.dump.AudioDumpEvent;
import com.netease.lava.nertc.reporter.log.LogFileEvent;

public class UploadFileRequest {

    public static void commit(String logDir, UploadType uploadType, long cid, long uid) {
        if (uploadType == UploadType.LOG) {
            LogFileEvent.commit(logDir, cid, uid);
        } else if (uploadType == UploadType.AUDIO_DUMP) {
            AudioDumpEvent.commit(logDir, cid, uid);
        }
    }
}
