/*
 * Static entry points into the storage upload layer. uploadSync delegates to the shared upload
 * manager, and fetchNosLbs calls preFetchLBS on the shared NosLinkLbs instance.
 */
package com.netease.lava.nertc.utillity.nos;

import com.netease.lava.nertc.utillity.nos.core.NosLinkLbs;
import com.netease.lava.nertc.utillity.nos.model.NosToken;
import com.netease.lava.nertc.utillity.nos.wrapper2.NosUploadManager;

public class NrtcNosFacade {

    public static boolean isDev() {
        // Compares two fixed literals, so this returns false.
        return "rel".equals("dev");
    }

    public static void uploadSync(String path, Object tag, NosToken nosToken, UploadCallback callback) {
        NosUploadManager.getInstance().uploadSync(path, tag, nosToken, callback);
    }

    public static void fetchNosLbs() {
        NosLinkLbs.sharedInstance().preFetchLBS();
    }
}
