package com.welranex.nques.user.setting;

import android.app.Activity;

import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.user.UserSteps;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Steps of the settings area's tests: a logged-in user, the app started, a screen opened as the app opens it. */
public final class SettingsSteps {

    private SettingsSteps() {
    }

    /** A new user with a finished profile (a name), on the stand-in only. */
    public static Accounts.Account user(String name, String password) {
        Accounts.Account account = Accounts.signUp(password);
        Accounts.call("PUT", "/api/base/profile/personal-basic", null, account, "{\"name\":\"" + name + "\"}");
        return account;
    }

    /** A new user with a finished profile, logged in to the app. */
    public static Accounts.Account loggedInUser(String name, String password) {
        Accounts.Account account = user(name, password);
        Accounts.logInApp(account);
        return account;
    }

    /** The app from its launcher as the logged-in user, past the splash (the main page, another area's, is held). */
    public static AppDriver start() {
        AppDriver driver = new AppDriver().hold(UserSteps.MAIN);
        driver.launch(null);
        driver.advance(Duration.ofSeconds(3));
        return driver;
    }

    /** Lets time pass (delayed work such as a list's auto refresh runs) and the network answer until the condition holds. */
    public static void until(AppDriver driver, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + driver.top());
            }
            driver.advance(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens a screen the way the app does (a Router call from the screen on top); returns the new top. */
    public static Activity open(AppDriver driver, Consumer<Activity> route) {
        route.accept(driver.top());
        return driver.settle();
    }
}
