package com.welranex.nques.user.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.welranex.nques.common.event.EventRefreshList;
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

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FollowListsTest {
    static final String QUESTION = "com.welranex.nques.question.detail.QuestionActivity";
    static final String ANSWER = "com.welranex.nques.question.answer.detail.AnswerActivity";

    /** J25: two followed users and a followed question show; a user is unfollowed from the list, the question from its page. */
    @Test
    public void followedUsersAndQuestionsShowAndAreUnfollowed() {
        Accounts.Account bob = named("Bob Follow");
        Accounts.Account carol = named("Carol Follow");
        String question = post(bob, "/api/ques/question", "{\"item\":{\"title\":\"Why follow lists?\",\"content\":\"To keep up.\"}}");
        Accounts.Account me = SettingsSteps.loggedInUser("Me Following", "follow123");
        act(me, id(bob), 3, 2);
        act(me, id(carol), 3, 2);
        act(me, question, 0, 2);
        AppDriver driver = SettingsSteps.start().hold(QUESTION);
        Activity page = SettingsSteps.open(driver, Router.UserRouter::goFollowing);
        assertEquals(UserFollowingActivity.class, page.getClass());

        RecyclerView users = list(driver, page, 0, 2);
        assertEquals("Carol Follow", text(users, 0, R.id.tv_create_name));
        assertEquals("Bob Follow", text(users, 1, R.id.tv_create_name));
        users.getChildAt(1).findViewById(R.id.fl_follow_btn).performClick();
        SettingsSteps.until(driver, () -> !follows(me, id(bob)));
        SettingsSteps.until(driver, () -> page.getString(R.string.action_follow).equals(text(users, 1, R.id.tv_follow_status)));
        assertTrue(follows(me, id(carol)));

        RecyclerView questions = list(driver, page, 1, 1);
        assertEquals("Why follow lists?", text(questions, 0, R.id.tv_title));
        questions.getChildAt(0).performClick();
        Intent opened = UserSteps.routedTo(driver, QUESTION);
        assertEquals(question, opened.getStringExtra(Router.QuestionRouter.INTENT_KEY_QUES_ID));
        // the question page unfollows, as its action bar does
        Accounts.call("DELETE", "/api/behaviours/act/" + question + "/2", null, me, null);
        EventBus.getDefault().post(EventRefreshList.getActionRefreshEvent(2, 0));
        tab(driver, page, 2);
        assertEquals(page.getString(R.string.no_question), empty(list(driver, page, 1, 0)));
    }

    /** J26: my followers show, not followed back; following one back and unfollowing again go through their buttons. */
    @Test
    public void followersShowAndAreFollowedBack() {
        Accounts.Account me = SettingsSteps.loggedInUser("Me Followed", "follower1");
        String myId = id(me);
        Accounts.Account dan = named("Dan Follower");
        act(dan, myId, 3, 2);
        act(named("Eve Follower"), myId, 3, 2);
        AppDriver driver = SettingsSteps.start();
        Activity page = SettingsSteps.open(driver, Router.UserRouter::goFollower);
        assertEquals(UserFollowerActivity.class, page.getClass());
        RecyclerView users = waitForRows(driver, page.findViewById(R.id.rv_list), 2);
        int danRow = "Dan Follower".equals(text(users, 0, R.id.tv_create_name)) ? 0 : 1;
        assertEquals(page.getString(R.string.action_follow), text(users, danRow, R.id.tv_follow_status));

        users.getChildAt(danRow).findViewById(R.id.fl_follow_btn).performClick();
        SettingsSteps.until(driver, () -> follows(me, id(dan)));
        SettingsSteps.until(driver, () -> page.getString(R.string.action_unfollow).equals(text(users, danRow, R.id.tv_follow_status)));
        users.getChildAt(danRow).findViewById(R.id.fl_follow_btn).performClick();
        SettingsSteps.until(driver, () -> !follows(me, id(dan)));
    }

    /** J27: a favourite answer shows under its tab and leaves the list once its page takes the favourite back. */
    @Test
    public void aFavouriteAnswerShowsAndIsTakenBack() {
        Accounts.Account bob = named("Bob Answers");
        String question = post(bob, "/api/ques/question", "{\"item\":{\"title\":\"What is kept?\",\"content\":\"\"}}");
        String answer = post(bob, "/api/ques/answer", "{\"questionId\":\"" + question + "\",\"item\":{\"content\":\"Favourites are kept.\"}}");
        Accounts.Account me = SettingsSteps.loggedInUser("Me Favourites", "favorite1");
        act(me, answer, 1, 1);
        AppDriver driver = SettingsSteps.start().hold(ANSWER);
        Activity page = SettingsSteps.open(driver, Router.UserRouter::goFavorite);
        assertEquals(UserFavoriteActivity.class, page.getClass());

        RecyclerView answers = list(driver, page, 1, 1);
        assertEquals("Favourites are kept.", text(answers, 0, R.id.tv_answer_content));
        assertEquals("What is kept?", text(answers, 0, R.id.tv_quote_message));
        answers.getChildAt(0).performClick();
        assertEquals(answer, UserSteps.routedTo(driver, ANSWER).getStringExtra("id"));
        Accounts.call("DELETE", "/api/behaviours/act/" + answer + "/1", null, me, null);
        EventBus.getDefault().post(EventRefreshList.getActionRefreshEvent(1, 1));
        tab(driver, page, 2);
        assertEquals(page.getString(R.string.no_answer2), empty(list(driver, page, 1, 0)));
    }

    /** A followed question offers to follow its author (not on one's own question); following hides the offer. */
    @Test
    public void aQuestionRowFollowsItsAuthor() {
        Accounts.Account bob = named("Bob Asks");
        String his = post(bob, "/api/ques/question", "{\"item\":{\"title\":\"His question\"}}");
        Accounts.Account me = SettingsSteps.loggedInUser("Me Asks Too", "author123");
        String mine = post(me, "/api/ques/question", "{\"item\":{\"title\":\"My question\"}}");
        act(me, his, 0, 2);
        act(me, mine, 0, 2);
        AppDriver driver = SettingsSteps.start();
        Activity page = SettingsSteps.open(driver, Router.UserRouter::goFollowing);
        assertEquals(page.getString(R.string.no_data_available), empty(list(driver, page, 0, 0)));
        RecyclerView questions = list(driver, page, 1, 2);
        assertEquals("My question", text(questions, 0, R.id.tv_title));
        assertEquals(View.GONE, questions.getChildAt(0).findViewById(R.id.tv_follow).getVisibility());
        TextView follow = questions.getChildAt(1).findViewById(R.id.tv_follow);
        assertEquals(page.getString(R.string.action_follow), follow.getText().toString());

        follow.performClick();
        SettingsSteps.until(driver, () -> follows(me, id(bob)) && questions.getChildAt(1).findViewById(R.id.tv_follow).getVisibility() == View.GONE);
    }

    /** Shows the tab; returns its list. */
    static RecyclerView tab(AppDriver driver, Activity page, int tab) {
        ViewPager pager = page.findViewById(R.id.view_pager);
        pager.setCurrentItem(tab, false);
        driver.settle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.rv_list);
    }

    /** Shows the tab and waits until its list holds the given number of rows. */
    static RecyclerView list(AppDriver driver, Activity page, int tab, int rows) {
        return waitForRows(driver, tab(driver, page, tab), rows);
    }

    static RecyclerView waitForRows(AppDriver driver, RecyclerView list, int rows) {
        SettingsSteps.until(driver, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    /** The text the list's empty state shows. */
    static String empty(RecyclerView list) {
        return ((TextView) ((View) list.getParent()).findViewById(R.id.message)).getText().toString();
    }

    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    static Accounts.Account named(String name) {
        return SettingsSteps.user(name, "other1234");
    }

    static String id(Accounts.Account account) {
        return JsonParser.parseString(Accounts.call("GET", "/api/base/profile/mine", null, account, null)).getAsJsonObject().get("userId").getAsString();
    }

    static String post(Accounts.Account as, String path, String body) {
        return JsonParser.parseString(Accounts.call("POST", path, null, as, body)).getAsJsonObject().get("id").getAsString();
    }

    static void act(Accounts.Account as, String associateId, int associateType, int type) {
        Accounts.call("POST", "/api/behaviours/act", null, as,
                "{\"associateId\":\"" + associateId + "\",\"associateType\":" + associateType + ",\"type\":" + type + "}");
    }

    static boolean follows(Accounts.Account who, String userId) {
        return JsonParser.parseString(Accounts.call("GET", "/api/base/profile/" + userId, null, who, null)).getAsJsonObject().get("isFollowed").getAsBoolean();
    }
}
