/*
 * Tests the following, followers and favourites screens against data set up through Accounts.call
 * before the app starts. Helper accounts come from named, items from post, and follow or favourite
 * actions go to /api/behaviours/act through act. Each test then logs in its own user through
 * SettingsSteps, opens the screen by its Router call, and moves between ViewPager tabs with list,
 * which waits until the adapter count and the laid-out rows both reach the expected number. Taps
 * in the app are checked on the server with follows or a GET of the item, and on screen after pull
 * reloads a list.
 */
package com.welranex.nques.user.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.welranex.core.Constants;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.user.R;
import com.welranex.nques.user.UserSteps;
import com.welranex.nques.user.follow.favorite.UserFavoriteActivity;
import com.welranex.nques.user.follow.follower.UserFollowerActivity;
import com.welranex.nques.user.follow.following.UserFollowingActivity;
import com.welranex.nques.user.setting.SettingsSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

@RunWith(AppTestRunner.class)
public class FollowListsTest {
    static final String QUESTION = "com.welranex.nques.question.detail.QuestionActivity";
    static final String ANSWER = "com.welranex.nques.question.answer.detail.AnswerActivity";
    static final String FORUM = "com.welranex.nques.question.forum.detail.ForumActivity";

    /** Two followed users and a followed question show; a user is unfollowed from the list, the question from its page. */
    @Test
    public void followedUsersAndQuestionsShowAndAreUnfollowed() {
        // Bob and Carol sign up with a shared password through named. Bob then posts the question
        // that the test user will follow.
        Accounts.Account bob = named("Bob Follow");
        Accounts.Account carol = named("Carol Follow");
        String question = post(bob, "/api/ques/question", "{\"item\":{\"title\":\"Why follow lists?\",\"content\":\"To keep up.\"}}");
        Accounts.Account me = SettingsSteps.loggedInUser("Me Following", "follow123");
        // Bob is followed before Carol. The list below shows Carol in row 0 and Bob in row 1, so
        // the later follow comes first.
        act(me, id(bob), Constants.ASSOCIATE_USER_TYPE, Constants.ACTION_FOLLOW_TYPE);
        act(me, id(carol), Constants.ASSOCIATE_USER_TYPE, Constants.ACTION_FOLLOW_TYPE);
        act(me, question, Constants.ASSOCIATE_QUESTION_TYPE, Constants.ACTION_FOLLOW_TYPE);
        AppDriver driver = SettingsSteps.start();
        Activity page = SettingsSteps.open(driver, Router.UserRouter::goFollowing);
        assertEquals(UserFollowingActivity.class, page.getClass());

        // Tab 0 holds followed users and tab 1 followed questions. The forum test uses tab 3 for
        // forums and tab 4 for webinars.
        RecyclerView users = list(driver, page, 0, 2);
        assertEquals("Carol Follow", text(users, 0, R.id.tv_create_name));
        assertEquals("Bob Follow", text(users, 1, R.id.tv_create_name));
        // The server is polled until Bob is no longer followed, and only then is his row expected
        // to offer Follow again.
        users.getChildAt(1).findViewById(R.id.fl_follow_btn).performClick();
        SettingsSteps.until(driver, () -> !follows(me, id(bob)));
        SettingsSteps.until(driver, () -> page.getString(R.string.action_follow).equals(text(users, 1, R.id.tv_follow_status)));
        // Carol is still followed, so the tap reached only the user in the tapped row.
        assertTrue(follows(me, id(carol)));

        RecyclerView questions = list(driver, page, 1, 1);
        assertEquals("Why follow lists?", text(questions, 0, R.id.tv_title));
        // The question screen is matched by class name and must first show Followed. Tapping
        // tv_follow there unfollows, which is checked through the question's isFollowed flag for
        // this user.
        questions.getChildAt(0).performClick();
        Activity opened = driver.settle();
        assertEquals(QUESTION, opened.getClass().getName());
        TextView follow = opened.findViewById(R.id.tv_follow);
        SettingsSteps.until(driver, () -> page.getString(R.string.action_followed).contentEquals(follow.getText()));
        follow.performClick();
        SettingsSteps.until(driver, () -> !JsonParser.parseString(Accounts.call("GET", "/api/ques/question/" + question, null, me, null))
                .getAsJsonObject().get("isFollowed").getAsBoolean());
        opened.finish();
        driver.settle();
        // The questions list is pulled to reload from the server. The tab must then show no rows
        // and the no_question empty message.
        pull(questions);
        assertEquals(page.getString(R.string.no_question), empty(driver, list(driver, page, 1, 0)));
    }

    /** My followers show, not followed back; following one back and unfollowing again go through their buttons. */
    @Test
    public void followersShowAndAreFollowedBack() {
        Accounts.Account me = SettingsSteps.loggedInUser("Me Followed", "follower1");
        String myId = id(me);
        Accounts.Account dan = named("Dan Follower");
        // Dan and Eve follow the test user before the app starts, so both appear at the first
        // load.
        act(dan, myId, Constants.ASSOCIATE_USER_TYPE, Constants.ACTION_FOLLOW_TYPE);
        act(named("Eve Follower"), myId, Constants.ASSOCIATE_USER_TYPE, Constants.ACTION_FOLLOW_TYPE);
        AppDriver driver = SettingsSteps.start();
        Activity page = SettingsSteps.open(driver, Router.UserRouter::goFollower);
        assertEquals(UserFollowerActivity.class, page.getClass());
        RecyclerView users = waitForRows(driver, page.findViewById(R.id.rv_list), 2);
        // The two followers are not assumed to come back in a fixed order, so Dan's row is found
        // by name.
        int danRow = "Dan Follower".equals(text(users, 0, R.id.tv_create_name)) ? 0 : 1;
        // Dan's row offers Follow before the tap and Unfollow after it. A second tap on the same
        // button undoes the follow on the server.
        assertEquals(page.getString(R.string.action_follow), text(users, danRow, R.id.tv_follow_status));

        users.getChildAt(danRow).findViewById(R.id.fl_follow_btn).performClick();
        SettingsSteps.until(driver, () -> follows(me, id(dan)));
        SettingsSteps.until(driver, () -> page.getString(R.string.action_unfollow).equals(text(users, danRow, R.id.tv_follow_status)));
        users.getChildAt(danRow).findViewById(R.id.fl_follow_btn).performClick();
        SettingsSteps.until(driver, () -> !follows(me, id(dan)));
    }

    /** A favourite answer shows under its tab and leaves the list once its page takes the favourite back. */
    @Test
    public void aFavouriteAnswerShowsAndIsTakenBack() {
        Accounts.Account bob = named("Bob Answers");
        // The question has empty content, since only the answer text and the quoted question title
        // are checked on the row.
        String question = post(bob, "/api/ques/question", "{\"item\":{\"title\":\"What is kept?\",\"content\":\"\"}}");
        String answer = post(bob, "/api/ques/answer", "{\"questionId\":\"" + question + "\",\"item\":{\"content\":\"Favourites are kept.\"}}");
        Accounts.Account me = SettingsSteps.loggedInUser("Me Favourites", "favorite1");
        act(me, answer, Constants.ASSOCIATE_ANSWER_TYPE, Constants.ACTION_FAVORITE_TYPE);
        AppDriver driver = SettingsSteps.start();
        Activity page = SettingsSteps.open(driver, Router.UserRouter::goFavorite);
        assertEquals(UserFavoriteActivity.class, page.getClass());

        // Tab 1 of the favourites screen holds answers. Its row shows the answer and quotes the
        // question title.
        RecyclerView answers = list(driver, page, 1, 1);
        assertEquals("Favourites are kept.", text(answers, 0, R.id.tv_answer_content));
        assertEquals("What is kept?", text(answers, 0, R.id.tv_quote_message));
        answers.getChildAt(0).performClick();
        Activity opened = driver.settle();
        assertEquals(ANSWER, opened.getClass().getName());
        // its more menu (follow, favourite, share, report) takes the favourite back
        SettingsSteps.until(driver, () -> opened.findViewById(R.id.iv_assist) != null && opened.findViewById(R.id.iv_assist).isShown());
        opened.findViewById(R.id.iv_assist).performClick();
        // The popup content is measured at 720 wide, up to 1280 high, and laid out by hand so that
        // its recyclerView has child rows to click. Child 1 is the entry that takes the favourite
        // back.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 720, menu.getMeasuredHeight());
        ((ViewGroup) menu.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        SettingsSteps.until(driver, () -> !JsonParser.parseString(Accounts.call("GET", "/api/ques/answer/" + answer, null, me, null))
                .getAsJsonObject().get("isFavorited").getAsBoolean());
        opened.finish();
        driver.settle();
        pull(answers);
        // After pull reloads the list, the answers tab shows no rows and the no_answer2 message.
        assertEquals(page.getString(R.string.no_answer2), empty(driver, list(driver, page, 1, 0)));
    }

    /** A followed forum shows on the forums tab and its row opens the forum; the empty webinars tab says so. */
    @Test
    public void aFollowedForumShowsAndOpens() {
        Accounts.Account fay = named("Fay Hosts");
        // The forum starts one day ahead, truncated to the hour, and ends two hours later.
        // Instant.toString writes both times in ISO-8601 form inside the JSON body.
        Instant start = Instant.now().plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.HOURS);
        String forum = post(fay, "/api/events/activity", "{\"item\":{\"type\":0,\"title\":\"Lists in practice\",\"activityStartTime\":\""
                + start + "\",\"activityEndTime\":\"" + start.plus(2, ChronoUnit.HOURS) + "\"}}");
        // The forum is published after it is created and before the test user follows it.
        Accounts.call("POST", "/api/events/activity/" + forum + "/publish", null, fay, "{}");
        Accounts.Account me = SettingsSteps.loggedInUser("Me Forums", "forums123");
        act(me, forum, Constants.ASSOCIATE_CONFERENCE_TYPE, Constants.ACTION_FOLLOW_TYPE);
        // FORUM is held, so tapping the row records the routed intent instead of starting that
        // screen. routedTo then checks the meet id extra against the posted forum id.
        AppDriver driver = SettingsSteps.start().hold(FORUM);
        Activity page = SettingsSteps.open(driver, Router.UserRouter::goFollowing);

        RecyclerView forums = list(driver, page, 3, 1);
        assertEquals("Lists in practice", text(forums, 0, R.id.tv_forum_name));
        forums.getChildAt(0).performClick();
        assertEquals(forum, UserSteps.routedTo(driver, FORUM).getStringExtra(Router.MeetRouter.INTENT_KEY_MEET_ID));
        // The webinars tab, index 4, has no rows and shows the no_webinar message.
        assertEquals(page.getString(R.string.no_webinar), empty(driver, list(driver, page, 4, 0)));
    }

    /** A followed question offers to follow its author (not on one's own question); following hides the offer. */
    @Test
    public void aQuestionRowFollowsItsAuthor() {
        Accounts.Account bob = named("Bob Asks");
        String his = post(bob, "/api/ques/question", "{\"item\":{\"title\":\"His question\"}}");
        Accounts.Account me = SettingsSteps.loggedInUser("Me Asks Too", "author123");
        // The user follows two questions, one by Bob and one of their own, and follows no users.
        // Tab 0 is therefore empty with the no_data_available message.
        String mine = post(me, "/api/ques/question", "{\"item\":{\"title\":\"My question\"}}");
        act(me, his, Constants.ASSOCIATE_QUESTION_TYPE, Constants.ACTION_FOLLOW_TYPE);
        act(me, mine, Constants.ASSOCIATE_QUESTION_TYPE, Constants.ACTION_FOLLOW_TYPE);
        AppDriver driver = SettingsSteps.start();
        Activity page = SettingsSteps.open(driver, Router.UserRouter::goFollowing);
        assertEquals(page.getString(R.string.no_data_available), empty(driver, list(driver, page, 0, 0)));
        RecyclerView questions = list(driver, page, 1, 2);
        // The user's own question is row 0 and hides the offer to follow its author. Bob's
        // question, row 1, offers Follow.
        assertEquals("My question", text(questions, 0, R.id.tv_title));
        assertEquals(View.GONE, questions.getChildAt(0).findViewById(R.id.tv_follow).getVisibility());
        TextView follow = questions.getChildAt(1).findViewById(R.id.tv_follow);
        assertEquals(page.getString(R.string.action_follow), follow.getText().toString());

        follow.performClick();
        // A single wait covers both effects of the tap: Bob is followed on the server, and row 1
        // hides its offer.
        SettingsSteps.until(driver, () -> follows(me, id(bob)) && questions.getChildAt(1).findViewById(R.id.tv_follow).getVisibility() == View.GONE);
    }

    /** Shows the tab; returns its list. */
    static RecyclerView tab(AppDriver driver, Activity page, int tab) {
        ViewPager pager = page.findViewById(R.id.view_pager);
        // setCurrentItem without smooth scrolling switches at once. settle then lets the tab's
        // fragment create its view before rv_list is looked up in it.
        pager.setCurrentItem(tab, false);
        driver.settle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.rv_list);
    }

    /** Shows the tab and waits until its list holds the given number of rows. */
    static RecyclerView list(AppDriver driver, Activity page, int tab, int rows) {
        return waitForRows(driver, tab(driver, page, tab), rows);
    }

    static RecyclerView waitForRows(AppDriver driver, RecyclerView list, int rows) {
        // Both the adapter count and the attached child count must match, so the rows are laid out
        // before getChildAt is used. With 0 rows an empty adapter also passes, which is how the
        // empty tabs are reached.
        SettingsSteps.until(driver, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    /** Pulls the list down, as the user refreshes it. */
    static void pull(RecyclerView list) {
        // Climbs the parents until it reaches the SmartRefreshLayout that wraps the list.
        // autoRefresh starts the refresh a pull would.
        View refresh = list;
        while (!(refresh instanceof SmartRefreshLayout)) {
            // If no such layout encloses the list, the climb reaches a parent that is not a View
            // and the cast throws.
            refresh = (View) refresh.getParent();
        }
        ((SmartRefreshLayout) refresh).autoRefresh();
    }

    /** The text the list's empty state shows, once it shows. */
    static String empty(AppDriver driver, RecyclerView list) {
        // The message view is looked up in the list's parent and read only once it is shown.
        View state = (View) list.getParent();
        SettingsSteps.until(driver, () -> state.findViewById(R.id.message) != null && state.findViewById(R.id.message).isShown());
        return ((TextView) state.findViewById(R.id.message)).getText().toString();
    }

    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    static Accounts.Account named(String name) {
        // Every helper account shares one password; only the display name differs.
        return SettingsSteps.user(name, "other1234");
    }

    static String id(Accounts.Account account) {
        // A user's id comes from that user's own profile/mine record, requested with their
        // account.
        return JsonParser.parseString(Accounts.call("GET", "/api/base/profile/mine", null, account, null)).getAsJsonObject().get("userId").getAsString();
    }

    static String post(Accounts.Account as, String path, String body) {
        // Creating an item answers with a JSON object whose id is returned for later calls.
        return JsonParser.parseString(Accounts.call("POST", path, null, as, body)).getAsJsonObject().get("id").getAsString();
    }

    static void act(Accounts.Account as, String associateId, int associateType, int type) {
        // The body is built by string concatenation, so associateId must need no JSON escaping.
        // The type codes come from Constants.
        Accounts.call("POST", "/api/behaviours/act", null, as,
                "{\"associateId\":\"" + associateId + "\",\"associateType\":" + associateType + ",\"type\":" + type + "}");
    }

    static boolean follows(Accounts.Account who, String userId) {
        // isFollowed is read from the target's profile as seen by who, so it tells whether who
        // follows userId.
        return JsonParser.parseString(Accounts.call("GET", "/api/base/profile/" + userId, null, who, null)).getAsJsonObject().get("isFollowed").getAsBoolean();
    }
}
