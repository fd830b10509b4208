/*
 * Robolectric test of ForegroundKit.init across the life of its service. It checks that bad
 * arguments are refused and that the service intent carries the app key. It then checks that the
 * service goes foreground with a held wake lock, that init reports ready once the connection has
 * the binder, and that init starts afresh after the service is destroyed. The singleton is
 * released after the test so its state does not carry into others.
 */
package com.netease.lava.nertc.foreground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

/** The foreground service that keeps a screen share alive. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundKitTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ForegroundKit.getInstance(app).release();
    }

    @Test
    public void initBindsTheServiceThatGoesForegroundAndIsRestartedAfterItStopped() {
        ForegroundKit kit = ForegroundKit.getInstance(app);
        // An empty key with a zero value is refused before any service intent is queued.
        assertEquals(ForegroundKit.ErrorCode.InvalidOperator, kit.init("", 0));
        assertEquals(ForegroundKit.ErrorCode.NoFatalError, kit.init("key", 60000));
        Intent bind = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), bind.getComponent().getClassName());
        assertEquals("key", bind.getStringExtra(ForegroundKit.G2_APP_KEY));
        // The first valid init queues the service intent and sets the static mCacheReport flag.
        assertTrue(ForegroundKit.mCacheReport);

        // The system creates the service and hands its binder to the connection.
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class, bind).create();
        IBinder binder = service.get().onBind(bind);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // onBind alone is enough for the foreground notification and the held wake lock, checked
        // before any connection learns of it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(bind.getComponent(), binder);
        }
        // Once connected, a repeat init answers OpenReady instead of starting again.
        assertEquals(ForegroundKit.ErrorCode.OpenReady, kit.init("key", 0));

        service.destroy();
        // After destroy, init returns NoFatalError again, and the destroyed service is not marked
        // as having stopped foreground.
        assertEquals(ForegroundKit.ErrorCode.NoFatalError, kit.init("key", 0));
        assertFalse(shadowOf(service.get()).isForegroundStopped());
    }
}
