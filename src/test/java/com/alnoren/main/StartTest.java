/*
 * Checks the launch path. Starting the app makes CustomApp.instance the running application and
 * starts ForeService. Created from that same intent, the service posts a foreground notification
 * titled with the app name, and tapping it opens WebAppSplashActivity.
 */
package com.alnoren.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.alnoren.main.service.ForeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void launchStartsTheForegroundLocationService() {
        assertSame(RuntimeEnvironment.getApplication(), CustomApp.instance);

        // getNextStartedService takes the app's own start intent off the shadow's queue, so the
        // service below is built from it rather than from a bare intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForeService.class.getName(), started.getComponent().getClassName());

        ForeService service = Robolectric.buildService(ForeService.class, started).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(CustomApp.instance.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WebAppSplashActivity.class.getName(), tap.getComponent().getClassName());
    }
}
