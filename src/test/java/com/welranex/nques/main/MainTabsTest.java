/*
 * Seeds data through Accounts and Kit, launches as a logged-in user, and checks what the home,
 * questions and me tabs and the calendar page render. Content loads asynchronously, so checks poll
 * through Kit.until, and screens named in hold(...) are captured as intents whose extras the tests
 * read. The private helpers find a text's row inside a RecyclerView, count the visible copies of a
 * text, and tap a calendar cell by coordinates.
 */
package com.welranex.nques.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.main.calendar.CalendarActivity;
import com.welranex.nques.question.Kit;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

/** What the home, questions and me tabs and the calendar page show of the stand-in's data. */
@RunWith(AppTestRunner.class)
public class MainTabsTest {

    private static final String FORUM = "com.welranex.nques.question.forum.detail.ForumActivity";
    private static final String QUESTION = "com.welranex.nques.question.detail.QuestionActivity";
    private static final String SETTING = "com.welranex.nques.user.setting.SettingActivity";

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void homeShowsTodaysForumsTheNewestAndThePickedOnes() {
        Accounts.Account me = MainKit.person("Hal Home");
        // nanoTime keeps the title distinct from forums made by other tests, so text lookups match
        // only this one.
        String title = "Home forum " + System.nanoTime();
        String id = MainKit.forum(me, title, LocalDate.now());
        JsonObject ad = new JsonObject();
        ad.addProperty("position", "HomeTopBanner");
        JsonObject content = new JsonObject();
        content.addProperty("title", "Picked " + title);
        ad.add("displayContent", content);
        JsonObject link = new JsonObject();
        // The banner links to the forum by its id; tapping it must hand that id to the held forum
        // screen.
        link.addProperty("associateType", 2);
        link.addProperty("associateId", id);
        ad.add("link", link);
        Kit.call(null, "POST", "/stub/ads", ad);
        AppDriver driver = new AppDriver().hold(FORUM);
        driver.launch(null);
        Activity main = driver.advance(Duration.ofSeconds(3));

        // today's list of the calendar, the New list (and the upcoming card before noon), and the banner
        Kit.until(driver, () -> MainKit.shows(main, "Picked " + title));
        // The title must appear in at least two visible TextViews; the banner's "Picked " text
        // does not count, because count compares whole texts.
        Kit.until(driver, () -> count(main.getWindow().getDecorView(), title) >= 2);
        // parentRow climbs from the banner text to the view directly inside its RecyclerView,
        // which is what receives the tap.
        Kit.tap(driver, parentRow(Kit.text(main.getWindow().getDecorView(), "Picked " + title)));
        assertEquals(id, driver.held().get(0).getStringExtra(Router.MeetRouter.INTENT_KEY_MEET_ID));
    }

    @Test
    public void theQuestionsTabListsOthersQuestionsUnderTheJournals() {
        String title = "Questions tab " + System.nanoTime();
        // The question is asked by a different account from the reader logged in below, so the tab
        // lists it as someone else's.
        Kit.ask(Accounts.signUp("Secret123"), title, null);
        JsonObject journal = new JsonObject();
        journal.addProperty("title", "Journal " + title);
        journal.addProperty("visitedCount", 3);
        Kit.call(null, "POST", "/stub/journals", journal);
        MainKit.person("Que Reader");
        AppDriver driver = new AppDriver().hold(QUESTION);
        driver.launch(null);
        Activity main = driver.advance(Duration.ofSeconds(3));

        main.findViewById(R.id.view_tab_event).performClick();
        Kit.until(driver, () -> MainKit.shows(main, title) && MainKit.shows(main, "Journal " + title));
        Kit.tap(driver, parentRow(Kit.text(main.getWindow().getDecorView(), title)));
        assertEquals(QUESTION, driver.held().get(0).getComponent().getClassName());
    }

    @Test
    public void theMeTabShowsTheUserCardCountsCertificationPromptAndUnreadNotices() {
        Accounts.Account other = Accounts.signUp("Secret123");
        Accounts.Account me = MainKit.person("Meg Me");
        // The user id from profile/mine is the target of the follow act that follows.
        String myId = Kit.call(me, "GET", "/api/base/profile/mine", null).get("userId").getAsString();
        // another user follows me: a follower, and a notice that I haven't read; I keep an answer as a favourite
        Accounts.call("POST", "/api/behaviours/act", null, other, "{\"associateId\":\"" + myId + "\",\"type\":2,\"associateType\":3}");
        Accounts.call("POST", "/api/behaviours/act", null, me, "{\"associateId\":\"answer-1\",\"type\":1,\"associateType\":1}");
        AppDriver driver = new AppDriver().hold(SETTING);
        driver.launch(null);
        Activity main = driver.advance(Duration.ofSeconds(3));

        main.findViewById(R.id.view_tab_me).performClick();
        // Both counts reach 1 only after the follow and the favourite made above are loaded.
        Kit.until(driver, () -> "1".contentEquals(((TextView) main.findViewById(R.id.tv_follower_count)).getText())
                && "1".contentEquals(((TextView) main.findViewById(R.id.tv_favorite_count)).getText()));
        assertEquals("Meg Me", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        // The certification prompt is shown for this newly made personal profile.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_certification).getVisibility());
        // The unread badge is looked up within the shown tab fragment's own view.
        TextView unread = MainKit.shownTab(main).getView().findViewById(R.id.tv_tab_unread_num);
        // Waits for both the text 1 and the badge being shown, since the badge can already hold
        // text while hidden.
        Kit.until(driver, () -> "1".contentEquals(unread.getText()) && unread.isShown());
        Kit.tap(driver, main.findViewById(R.id.tv_set_up));
        assertEquals(SETTING, driver.held().get(0).getComponent().getClassName());
    }

    @Test
    public void theCalendarListsADaysForumsAttendedOrAll() {
        Accounts.Account other = Accounts.signUp("Secret123");
        Accounts.Account me = MainKit.person("Cal Endar");
        LocalDate today = LocalDate.now();
        // previousOrSame gives the Sunday that starts today's week, or today itself when today is
        // Sunday.
        LocalDate sunday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        // a day of the calendar's first row (today's week) other than today
        LocalDate day = sunday.plusDays(sunday.plusDays(3).equals(today) ? 4 : 3);
        String mine = "My forum " + System.nanoTime();
        String theirs = "Their forum " + System.nanoTime();
        MainKit.forum(me, mine, day);
        MainKit.forum(other, theirs, day);
        // A forum a week ahead feeds the Upcoming list checked below.
        MainKit.forum(me, "Next " + mine, today.plusDays(7));
        AppDriver driver = new AppDriver();
        driver.launch(null);
        Activity main = driver.advance(Duration.ofSeconds(3));
        Kit.tap(driver, main.findViewById(R.id.view_calendar));
        // top() is the calendar activity that the tap on the calendar view opened.
        Activity calendar = driver.top();
        assertTrue(calendar instanceof CalendarActivity);
        // the Upcoming list shows my next forum as soon as it loads, with no tap
        Kit.until(driver, () -> MainKit.shows(calendar, calendar.getString(R.string.main_upcoming)));

        // The column is the day's offset from Sunday, so either 3 or 4.
        tapDay(driver, calendar, ChronoUnit.DAYS.between(sunday, day));
        Kit.until(driver, () -> MainKit.shows(calendar, mine));
        // The default list holds my own forum but not the other user's; the all tab then shows
        // both.
        assertFalse(MainKit.shows(calendar, theirs));
        Kit.tap(driver, calendar.findViewById(R.id.view_all_tab));
        Kit.until(driver, () -> MainKit.shows(calendar, theirs) && MainKit.shows(calendar, mine));
    }

    /** Taps the cell of the column (0 Sunday) in the calendar's week row, below the weekday names. */
    private static void tapDay(AppDriver driver, Activity calendar, long column) {
        View view = calendar.findViewById(R.id.calendarView);
        float density = view.getResources().getDisplayMetrics().density;
        // Centres the tap horizontally in the column; with a width of 700 px and column 3 it gives
        // 700 / 7 * 3.5 = 350.
        float x = view.getWidth() / 7f * (column + 0.5f);
        // The tap lands 50 dp below the view's top, converted to pixels by density; at density 2
        // that is 100 px.
        float y = (28 + 22) * density;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        driver.settle();
    }

    private static View parentRow(View view) {
        View row = view;
        // Climbs parents until it reaches the direct child of a RecyclerView, so the given view
        // must sit inside one.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static int count(View root, String text) {
        // A shown TextView whose whole text matches counts once and its children are not searched;
        // any ViewGroup adds up its children's counts, and other views count zero.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return 1;
        }
        int n = 0;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                n += count(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
        return n;
    }
}
