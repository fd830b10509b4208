/*
 * Checks beauty, virtual background and watermark against files that the tests create under the
 * app files folder through dir(). events.start() gives an engine whose callbacks the same Recorder
 * collects, and tearDown releases that engine. Every file created is empty, so the presence of the
 * files and folders alone is what these calls need to succeed.
 */
package com.netease.lava.nertc.impl;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.netease.lava.nertc.Recorder;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcBeautyEffectType;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVirtualBackgroundSource;
import com.netease.lava.nertc.sdk.watermark.NERtcVideoWatermarkConfig;
import com.netease.lava.nertc.sdk.watermark.NERtcVideoWatermarkImageConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** Video effects. */
@RunWith(RobolectricTestRunner.class)
public class NERtcVideoEffectsTest {
    private final Recorder events = new Recorder();
    private final Context app = RuntimeEnvironment.getApplication();
    private NERtcEx rtc;

    @Before
    public void setUp() throws Exception {
        rtc = events.start();
    }

    @After
    public void tearDown() {
        rtc.release();
    }

    /**
     * Creates path under the app files folder together with empty files of the given names, and
     * returns the folder. A folder or file that already exists is left as it is.
     */
    private File dir(String path, String... files) throws Exception {
        File dir = new File(app.getFilesDir(), path);
        dir.mkdirs();
        for (String f : files) {
            new File(dir, f).createNewFile();
        }
        return dir;
    }

    @Test
    public void beautyBackgroundAndWatermarkRunOnTheAppFiles() throws Exception {
        // Beauty needs model.dat in nertc_beauty and a beauty subfolder; with both present,
        // startBeauty returns 0.
        dir("nertc_beauty", "model.dat");
        dir("nertc_beauty/beauty");
        assertEquals(0, rtc.startBeauty());
        assertEquals(0, rtc.enableBeauty(true));
        assertEquals(0, rtc.setBeautyEffect(NERtcBeautyEffectType.kNERtcBeautyWhiteTeeth, 0.5f));
        assertEquals(0, rtc.addBeautyFilter(dir("filter", "template.json").getPath()));

        NERtcVirtualBackgroundSource image = new NERtcVirtualBackgroundSource();
        image.backgroundSourceType = NERtcVirtualBackgroundSource.BACKGROUND_IMG;
        // The background source is the image file itself, not the folder that holds it.
        image.source = new File(dir("bg", "bg.png"), "bg.png").getPath();
        assertEquals(0, rtc.enableVirtualBackground(true, image));
        assertEquals(0, rtc.enableVirtualBackground(true, image, true));
        // Each of the two overloads reports enabled true with code 0 once, so the two calls give
        // two entries.
        assertEquals("[onVirtualBackgroundSourceEnabled[true, 0], onVirtualBackgroundSourceEnabled[true, 0]]",
                events.named("onVirtualBackgroundSourceEnabled").toString());

        NERtcVideoWatermarkConfig mark = new NERtcVideoWatermarkConfig();
        mark.imageWatermark = new NERtcVideoWatermarkImageConfig();
        mark.imageWatermark.imagePaths = new ArrayList<>(Collections.singletonList(image.source));
        // The watermark goes to the third stream, and the state event names that stream type along
        // with code 0.
        assertEquals(0, rtc.setLocalVideoWatermarkConfigs(NERtcVideoStreamType.kNERtcVideoStreamTypeThird, mark));
        assertEquals("[onLocalVideoWatermarkState[kNERtcVideoStreamTypeThird, 0]]",
                events.named("onLocalVideoWatermarkState").toString());
    }

    @Test
    public void beautyStartsOverAnEmptyAssetsVersionFile() throws Exception {
        // An empty assetsVersion file beside the model does not stop beauty from starting.
        dir("nertc_beauty", "model.dat", "assetsVersion");
        dir("nertc_beauty/beauty");
        assertEquals(0, rtc.startBeauty());
    }

    @Test
    public void effectsNeedTheirFilesAndSource() throws Exception {
        // Without the beauty model in the app files, beauty does not start.
        assertEquals(30005, rtc.startBeauty());
        // A sticker folder with no files in it is refused with 30003, and so is a null background
        // source.
        assertEquals(30003, rtc.addBeautySticker(dir("sticker").getPath()));
        assertEquals(30003, rtc.enableVirtualBackground(true, null));
    }
}
