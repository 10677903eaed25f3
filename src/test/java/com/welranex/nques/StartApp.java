package com.welranex.nques;

import android.app.Activity;

import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The README's start command: the app from its launcher, as a user's tap on its icon starts it, with a PNG of
 * each screen it reaches under target/screens/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        driver.launch(null);
        shoot(driver);
        driver.advance(Duration.ofSeconds(3));
        shoot(driver);
    }

    private static void shoot(AppDriver driver) throws Exception {
        int n = driver.reached().size();
        Activity top = driver.top();
        File file = AppDriver.screenshot(top, new File("target/screens", String.format("%02d-%s.png", n, top.getClass().getSimpleName())));
        System.out.println("screen: " + file);
    }
}
