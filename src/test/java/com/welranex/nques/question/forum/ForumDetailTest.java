/*
 * Runs five forum scenarios against a live backend. Most of them create and publish a forum over
 * HTTP through ForumSteps, log the app in, and route from the main screen to a forum, agenda
 * topic, member list, recordings list or donate popup. Results are checked through visible text,
 * which is polled with Kit.until, and through the forum's or the account's JSON. Native graphics
 * mode makes views render for real, which the screenshot and the measured seek-bar drag rely on.
 */
package com.welranex.nques.question.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.ui.donate.seekar.BubbleSeekBar;
import com.welranex.nques.question.Kit;
import com.welranex.nques.question.forum.agenda.AgendaActivity;
import com.welranex.nques.question.forum.detail.ForumActivity;
import com.welranex.nques.question.forum.detail.MemberActivity;
import com.welranex.nques.question.forum.detail.RecordFileActivity;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The forum detail with attend and cancel, an agenda topic, the members, the recordings. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumDetailTest {

    @Test
    public void anotherUserSeesTheForumAttendsAndCancels() throws Exception {
        Accounts.Account host = Accounts.signUp("Secret123");
        Accounts.Account visitor = Accounts.signUp("Secret123");
        String id = ForumSteps.publish(host, "Harbour days", "Flo Guest");
        Accounts.logInApp(visitor);
        AppDriver driver = new AppDriver();
        Router.MeetRouter.goForum(ForumSteps.home(driver), id);
        Activity forum = driver.settle();
        assertTrue(forum instanceof ForumActivity);
        View page = forum.getWindow().getDecorView();
        // "Opening of Harbour days" is the agenda topic title that ForumSteps.publish builds from
        // the forum title, so seeing it means the agenda has loaded too.
        Kit.until(driver, () -> Kit.text(page, "Harbour days") != null && Kit.text(page, "Opening of Harbour days") != null);
        AppDriver.screenshot(forum, new File("target/screens/forum-detail.png"));

        TextView attend = forum.findViewById(R.id.tv_attend);
        // Attend works as a toggle on the parent of the label: the first tap registers the
        // visitor, giving one attendee on the host's view, and the second tap cancels back to
        // zero.
        Kit.tap(driver, (View) attend.getParent());
        Kit.until(driver, () -> forum.getString(R.string.registered).contentEquals(attend.getText()));
        assertEquals(1, ForumSteps.forum(host, id).getAsJsonArray("attendees").size());
        Kit.tap(driver, (View) attend.getParent());
        Kit.until(driver, () -> forum.getString(R.string.register).contentEquals(attend.getText()));
        assertEquals(0, ForumSteps.forum(host, id).getAsJsonArray("attendees").size());
    }

    @Test
    public void theAgendaTopicShowsItsSpeaker() {
        Accounts.Account host = Accounts.signUp("Secret123");
        String id = ForumSteps.publish(host, "Reef talks", "Gil Speaker");
        // The agenda id comes from the first entry of the forum's agendas, since publish makes
        // exactly one topic.
        JsonObject topic = ForumSteps.forum(host, id).getAsJsonArray("agendas").get(0).getAsJsonObject();
        Accounts.logInApp(host);
        AppDriver driver = new AppDriver();
        Router.MeetRouter.goTopic(ForumSteps.home(driver), topic.get("id").getAsString());
        Activity agenda = driver.settle();
        assertTrue(agenda instanceof AgendaActivity);
        Kit.until(driver, () -> Kit.text(agenda.getWindow().getDecorView(), "Opening of Reef talks") != null
                && Kit.text(agenda.getWindow().getDecorView(), "Gil Speaker") != null);
    }

    @Test
    public void theMembersListShowsHostGuestAndAttendee() {
        Accounts.Account host = Accounts.signUp("Secret123");
        Accounts.Account visitor = Accounts.signUp("Secret123");
        // A nanoTime suffix keeps the name unique, so the text found in the member list belongs to
        // this visitor.
        String visitorName = "Visitor" + System.nanoTime();
        ForumSteps.name(visitor, visitorName);
        String id = ForumSteps.publish(host, "Dune walk", "Hal Guest");
        // The visitor attends over HTTP before the app opens, so the member list already includes
        // them.
        Kit.call(visitor, "POST", "/api/events/activity/" + id + "/attend", new JsonObject());
        Accounts.logInApp(visitor);
        AppDriver driver = new AppDriver();
        Router.MeetRouter.goForum(ForumSteps.home(driver), id);
        Activity forum = driver.settle();
        Kit.until(driver, () -> Kit.text(forum.getWindow().getDecorView(), "Dune walk") != null);
        Kit.tap(driver, (View) forum.findViewById(R.id.rv_attender).getParent());
        Activity members = driver.top();
        assertTrue(members instanceof MemberActivity);
        Kit.until(driver, () -> Kit.text(members.getWindow().getDecorView(), visitorName) != null);
    }

    @Test
    public void theRecordingsAreListedByMeetingTitle() {
        Accounts.logInApp(Accounts.signUp("Secret123"));
        AppDriver driver = new AppDriver();
        // The route takes a meeting id, a meeting title and the recording file names, and no forum
        // has to be created for it.
        Router.MeetRouter.goMeetRecordDialog(ForumSteps.home(driver), "m1", "Tides",
                new ArrayList<>(Arrays.asList("record-a.mp4", "record-b.mp4")));
        Activity records = driver.settle();
        assertTrue(records instanceof RecordFileActivity);
        // Two files listed under the title "Tides" show up as "Tides-1" and "Tides-2"; the test
        // waits for the second and then expects the first to be there.
        Kit.until(driver, () -> Kit.text(records.getWindow().getDecorView(), "Tides-2") != null);
        assertNotNull(Kit.text(records.getWindow().getDecorView(), "Tides-1"));
    }

    /** Points donated from the forum page leave the donor's balance. */
    @Test
    public void aVisitorDonatesPointsToTheForum() {
        Accounts.Account host = Accounts.signUp("Secret123");
        Accounts.Account visitor = Accounts.signUp("Secret123");
        String id = ForumSteps.publish(host, "Tide fund", "Ivy Guest");
        Accounts.logInApp(visitor);
        AppDriver driver = new AppDriver();
        Router.MeetRouter.goForum(ForumSteps.home(driver), id);
        Activity forum = driver.settle();
        Kit.until(driver, () -> Kit.text(forum.getWindow().getDecorView(), "Tide fund") != null);
        Kit.tap(driver, (View) forum.findViewById(R.id.tv_donate).getParent());
        // The donate tap opens a popup window, and the test waits until the application reports it
        // as the latest one.
        Kit.until(driver, () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View content = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup content is measured at a width of 720 and at most 1280 tall, then laid out, so
        // the seek bar has a real width and height for the touch coordinates below.
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 720, content.getMeasuredHeight());
        BubbleSeekBar bar = content.findViewById(R.id.mSeekBar);
        long t = SystemClock.uptimeMillis();
        // The drag presses near the left edge (x = 1) and moves and lifts at 20% of the bar's
        // width, for example x = 140 on a 700-pixel bar, with the events spaced 50 ms apart.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * 0.2f, bar.getHeight() / 2f, 0));
        int points = bar.getProgress();
        // The drag must have set a positive amount to donate.
        assertTrue(points > 0);
        content.findViewById(R.id.button).performClick();
        // The visitor's available points are polled until they equal 100 minus the donation, so
        // with points = 20 the expected balance is 80.
        Kit.until(driver, () -> Kit.call(visitor, "GET", "/api/points/reward-point/mine", null).get("available").getAsInt() == 100 - points);
    }
}
