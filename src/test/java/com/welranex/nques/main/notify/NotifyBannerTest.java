/*
 * Robolectric tests for the in-app banner shown for a notice that arrives while the app is open.
 * In the first test, a follow is made while the main page is behind the notification centre.
 * Coming back to the main page raises the unread count and records a start of NotifyWindowService.
 * The test runs that service itself with the recorded intent, then finds banners as NotifyWindow
 * views attached through the window manager. The second test feeds the service three message
 * intents directly and checks that they show one at a time in order and that the untitled one is
 * skipped.
 */
package com.welranex.nques.main.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.main.MainActivity;
import com.welranex.nques.main.MainViewModel;
import com.welranex.nques.main.notify.floatwindow.NotifyWindow;
import com.welranex.nques.main.notify.floatwindow.NotifyWindowService;
import com.welranex.nques.question.Kit;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A notice that came while the app was open shows once as a banner over the current screen. */
@RunWith(AppTestRunner.class)
public class NotifyBannerTest {

    private static final String PROFILE = "com.welranex.nques.user.profile.see.other.SeeOtherProfileActivity";

    @Test
    public void aNewFollowerShowsOnceAsABannerThatOpensTheFollower() {
        Accounts.Account me = NoticeCentreTest.person("Ann");
        String myId = Accounts.logInApp(me).getUserId();
        Accounts.Account other = NoticeCentreTest.person("Bo");
        String otherId = Kit.call(other, "GET", "/api/base/profile/mine", null).get("userId").getAsString();
        AppDriver driver = new AppDriver().hold(PROFILE);
        driver.launch(null);
        // Three seconds carries the app past the splash onto the main page.
        Activity main = driver.advance(Duration.ofSeconds(3));
        assertTrue(main instanceof MainActivity);
        // With the activity as owner the provider returns the MainViewModel already in its store;
        // the factory is only used if none exists yet.
        MainViewModel model = new ViewModelProvider((MainActivity) main, new ViewModelProvider.NewInstanceFactory()).get(MainViewModel.class);
        // Waiting for a first count makes the later change to 1 attributable to the follow.
        Kit.until(driver, () -> model.unreadMsgCount.getValue() != null);

        NoticeCentreTest.follow(other, myId);
        backToMain(driver, main);
        Kit.until(driver, () -> model.unreadMsgCount.getValue() == 1);
        // Robolectric records started services instead of running them; getNextStartedService
        // takes the oldest recorded start, or null when none is left.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotifyWindowService.class.getName(), started.getComponent().getClassName());
        // The service is created and given the recorded intent with flags 0 and start id 1.
        Robolectric.buildService(NotifyWindowService.class, started).create().startCommand(0, 1);
        driver.settle();

        List<NotifyWindow> banners = banners();
        assertEquals(1, banners.size());
        TextView title = banners.get(0).findViewById(R.id.tv_title);
        assertEquals("New follower", title.getText().toString());
        assertEquals("Bo followed you", ((TextView) banners.get(0).findViewById(R.id.tv_message)).getText().toString());
        // Clicking the banner's title opens the follower's profile, which is held.
        title.performClick();
        driver.settle();
        assertEquals(otherId, driver.held().get(0).getStringExtra(Router.UserRouter.INTENT_KEY_USER_ID));

        // nothing new since: coming back to the main page shows no banner again
        backToMain(driver, main);
        // The count stays 1. The earlier start was already taken at the first check, so null here
        // means the return to the main page started no new service.
        Kit.until(driver, () -> model.unreadMsgCount.getValue() == 1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void bannersShowOneAtATimeInTheirOrderAndOnesWithoutTitleAreDropped() {
        Accounts.logInApp(NoticeCentreTest.person("Ann"));
        AppDriver driver = new AppDriver();
        driver.launch(null);
        driver.advance(Duration.ofSeconds(3));
        // The service is built directly, without any start from the app, and each message gets its
        // own start id 1 to 3.
        ServiceController<NotifyWindowService> service = Robolectric.buildService(NotifyWindowService.class).create();
        service.withIntent(message("{\"message\":\"no title\"}")).startCommand(0, 1);
        service.withIntent(message("{\"title\":\"First\",\"message\":\"one\"}")).startCommand(0, 2);
        service.withIntent(message("{\"title\":\"Second\",\"message\":\"two\"}")).startCommand(0, 3);
        driver.settle();
        // Only "First" is on screen: the untitled message showed nothing and "Second" waits its
        // turn.
        assertEquals(List.of("First"), titles());

        // Robolectric plays a view animation out at once, its clock moving along: the banner's slide
        // in, 5 s stay and slide out pass in one step; then the next one takes its place
        long shown = SystemClock.uptimeMillis();
        driver.advance(Duration.ofSeconds(1));
        assertEquals(List.of("Second"), titles());
        // One second advanced by the driver plus the 5 s stay gives the 6000 ms floor; the slides
        // add to it.
        assertTrue(SystemClock.uptimeMillis() - shown >= 6000);
        driver.advance(Duration.ofSeconds(1));
        // One more second plays out the second banner the same way, leaving none attached.
        assertEquals(List.of(), titles());
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (NotifyWindow banner : banners()) {
            titles.add(((TextView) banner.findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private static Intent message(String json) {
        // Type 0 with a "msg" extra holding the JSON whose title and message the banner shows.
        return new Intent(RuntimeEnvironment.getApplication(), NotifyWindowService.class).putExtra("type", 0).putExtra("msg", json);
    }

    /** The main page goes behind the notification centre and comes back. */
    private static void backToMain(AppDriver driver, Activity main) {
        // Opening the centre and finishing it pauses and resumes the main page; the assertion
        // checks the main page is on top again.
        Router.MainRouter.goMessageNotice(main);
        driver.settle().finish();
        assertEquals(main, driver.settle());
    }

    private static List<NotifyWindow> banners() {
        // The shadow window manager lists views added to it; the attached check leaves out banners
        // already taken down.
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE));
        List<NotifyWindow> banners = new ArrayList<>();
        for (View view : windows.getViews()) {
            if (view instanceof NotifyWindow && view.isAttachedToWindow()) {
                banners.add((NotifyWindow) view);
            }
        }
        return banners;
    }
}
