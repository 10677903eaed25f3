package com.welranex.nques.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.user.entry.AAccessActivity;
import com.welranex.nques.user.entry.AccessActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps of the user module's screens as a user takes them, for the user-entry tests. */
public final class UserSteps {
    public static final String CHOOSE_IDENTITY = "com.welranex.nques.user.identity.ChooseIdentityActivity";
    public static final String MAIN = "com.welranex.nques.main.MainActivity";

    private UserSteps() {
    }

    /** The app from its launcher, logged out: the splash hands over to the entry screen. */
    public static AppDriver startLoggedOut() {
        AppDriver driver = new AppDriver().hold(CHOOSE_IDENTITY, MAIN);
        driver.launch(null);
        assertEquals(AccessActivity.class, driver.advance(Duration.ofSeconds(3)).getClass());
        driver.advance(Duration.ofMillis(300));
        return driver;
    }

    /** Agrees in the open consent dialog. */
    public static void agree() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
    }

    /** From the entry screen, agreeing to the terms: the phone page, or the e-mail page. */
    public static Activity openAccountPage(AppDriver driver, boolean phone) {
        agree();
        click(driver.top(), phone ? R.id.choose_phone_login : R.id.choose_email_login);
        Activity page = driver.settle();
        assertEquals(AAccessActivity.class, page.getClass());
        return page;
    }

    /**
     * On the phone page (region named, e.g. "China") or the e-mail page (region null): the account typed, then
     * Next; returns the screen that the account check opened.
     */
    public static Activity enterAccount(AppDriver driver, Activity page, String region, String account) {
        if (region != null) {
            pickRegion(page, region);
        }
        type(page, region == null ? R.id.et_email : R.id.et_phone, account);
        click(page, R.id.btn_next);
        return waitFor(driver, () -> driver.top() != page);
    }

    /** Opens the region list and taps the named region. */
    public static void pickRegion(Activity page, String region) {
        click(page, R.id.tv_country);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View popup = null;
        for (View root : ((ShadowWindowManagerImpl) shadowOf(page.getWindowManager())).getViews()) {
            popup = root.findViewById(R.id.retrial_view) != null ? root : popup;
        }
        assertNotNull("region list shown", popup);
        RecyclerView list = popup.findViewById(R.id.retrial_view).findViewById(R.id.rv_content);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text != null && region.contentEquals(text.getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        fail("no region " + region);
    }

    public static void type(Activity page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    public static void click(Activity page, int id) {
        page.findViewById(id).performClick();
    }

    public static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Lets the app's network calls finish until the condition holds; returns the top screen (driver may be null). */
    public static Activity waitFor(AppDriver driver, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (driver != null) {
                driver.settle();
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.getAsBoolean()) {
                return driver == null ? null : driver.top();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out on " + (driver == null ? null : driver.top()));
    }

    /** Whether the stand-in's sign-in takes this password (password grant, as the app's login sends it). */
    public static boolean canLogIn(String userName, String password) {
        try {
            Accounts.call("POST", "/connect/token", null, null, "client_id=Android_App&grant_type=password&username="
                    + URLEncoder.encode(userName, StandardCharsets.UTF_8) + "&password=" + password);
            return true;
        } catch (IllegalStateException refused) {
            return false;
        }
    }

    /** Waits until the app routed to the given screen of another area; returns its intent. */
    public static Intent routedTo(AppDriver driver, String className) {
        waitFor(driver, () -> !driver.held().isEmpty());
        Intent intent = driver.held().get(driver.held().size() - 1);
        assertEquals(className, intent.getComponent().getClassName());
        return intent;
    }
}
