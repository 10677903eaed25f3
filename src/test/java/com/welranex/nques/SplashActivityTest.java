/*
 * Launches the app with no intent while logged out. It checks that the splash is still on top at
 * 1.5 s, and that by 2.1 s the login entry has replaced it and the splash is finishing.
 */
package com.welranex.nques;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welranex.nques.user.entry.AccessActivity;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

/** Logged out: the splash shows for its two seconds, then starts the login entry at LOGIN_PATH. */
@RunWith(AppTestRunner.class)
public class SplashActivityTest {

    @Test
    public void loggedOutTheSplashHandsOverToTheLoginEntry() {
        AppDriver driver = new AppDriver();
        Activity splash = driver.launch(null);
        assertTrue(splash instanceof SplashActivity);
        // Before two seconds have passed, the top activity must be the same splash instance.
        assertSame(splash, driver.advance(Duration.ofMillis(1500)));
        // Another 600 ms makes 2100 ms in all, past the splash's two seconds.
        assertTrue(driver.advance(Duration.ofMillis(600)) instanceof AccessActivity);
        assertTrue(splash.isFinishing());
    }
}
