package com.welranex.nques.user.setting;

import static com.welranex.nques.user.UserSteps.click;

import android.app.Activity;

import com.welranex.nques.common.route.Router;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.user.R;
import com.welranex.nques.user.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchShotsTest {
    @Test
    public void shots() throws Exception {
        SettingsSteps.loggedInUser("Grace Hopper", "hub12345");
        AppDriver driver = SettingsSteps.start();
        Activity settings = SettingsSteps.open(driver, Router.UserRouter::goSetting);
        AppDriver.screenshot(settings, new File("target/screens/settings.png"));
        int[] rows = {R.id.fl_notification, R.id.fl_privacy_settings, R.id.fl_account_cancellation, R.id.fl_language, R.id.fl_develop_options};
        String[] names = {"notify", "privacy", "cancel", "language", "developer"};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            Activity page = driver.settle();
            final Activity p = page;
            try { UserSteps.waitFor(driver, () -> false); } catch (AssertionError ignored) { }
            AppDriver.screenshot(driver.top(), new File("target/screens/" + names[i] + ".png"));
            if (i == 2) {
                // type a password to see the enabled button
                UserSteps.type(driver.top(), R.id.et_password, "x");
                AppDriver.screenshot(driver.top(), new File("target/screens/cancel2.png"));
            }
            driver.top().finish();
            driver.settle();
        }
    }
}
