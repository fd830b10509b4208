package com.netease.lava.base.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {
    @Test
    public void savedValuesReadBackThroughTheSdkPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        prefs.saveString(context, SharedPreferencesUtil.KEY_DEVICE_ID, "dev-1");
        assertEquals("dev-1", context.getSharedPreferences(
                SharedPreferencesUtil.NETEASE_YUNXIN_NERTC_PREFER, Context.MODE_PRIVATE)
                .getString(SharedPreferencesUtil.KEY_DEVICE_ID, null));
    }
}
