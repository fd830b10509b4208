/*
 * Zips log files by turning the target path into a File and calling NosFacade.zip; any failure
 * propagates to the caller.
 */
package com.netease.lava.nertc.utillity.logupload;

import com.netease.yunxin.nos.sdk.NosFacade;

import java.io.File;
import java.util.List;

class ZipUtil {

    /**
     * Writes the given files, each under its own name, into a new zip archive at zipFile.
     */
    static void zip(List<String> files, String zipFile) throws Exception {
        NosFacade.zip(files, new File(zipFile));
    }
}
