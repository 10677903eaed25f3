/*
 * Checks two settings rules. Notification rows follow the system permission, which is turned off
 * through Robolectric's shadow NotificationManager. The version row shows a flag when cached
 * update info names a newer version.
 */
package com.welranex.nques.user.setting;

import static com.welranex.nques.user.UserSteps.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.welranex.nques.appupdate.UpdateInfoL3Cache;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.user.R;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SettingRulesTest {

    /** With the system's notifications off, the hub says so and the notification page offers to turn them on instead of its switches. */
    @Test
    public void theNotificationRowsFollowTheSystemPermission() {
        SettingsSteps.loggedInUser("Notify Off", "rules1234");
        AppDriver driver = SettingsSteps.start();
        Activity settings = SettingsSteps.open(driver, Router.UserRouter::goSetting);
        // With system notifications on, the hub shows the enable row and hides the disable row.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_notify_enable).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_notify_disable).getVisibility());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are switched off before the notification page opens, so that page shows
        // the turn-on row instead of its switches.
        shadowOf(manager).setNotificationsEnabled(false);
        click(settings, R.id.fl_notification);
        Activity page = driver.settle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_notify_disable).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_notify_enable).getVisibility());
        // After the page is closed, the hub itself must show the disable row, which it picks up
        // after the change.
        page.finish();
        driver.settle();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_notify_disable).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_notify_enable).getVisibility());
    }

    /** A newer version known to the app puts the flag on the version row. */
    @Test
    public void aNewerVersionIsFlagged() {
        SettingsSteps.loggedInUser("New Version", "rules1234");
        AppDriver driver = SettingsSteps.start();
        // The update info is cached after start but before the hub opens, so the hub sees version
        // 99 named 9.9; the finally clears it so other tests find no newer version.
        UpdateInfoL3Cache.getInstance().saveCache(new UpdateInfoL3Cache.LeastUpdateInfo(99, "9.9", 0, "", "", ""));
        try {
            Activity settings = SettingsSteps.open(driver, Router.UserRouter::goSetting);
            assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_new_version_flag).getVisibility());
        } finally {
            UpdateInfoL3Cache.getInstance().clear();
        }
    }
}
