/*
 * Robolectric tests for the notification centre, driven by real server actions. A second account
 * acts over HTTP: it follows the user, answers their question, names them as a forum speaker or
 * invites them to answer. Each test then opens the centre from the main page. It reads a group's
 * unread badge from the laid-out group rows, found by title, and opens that group's list page. It
 * clicks the top row and reads the captured intent. The driver holds the pages named in hold(...)
 * instead of opening them, and held() returns their intents in click order. person and follow are
 * also used by NotifyBannerTest.
 */
package com.welranex.nques.main.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.Kit;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.time.Instant;

/** What other users do shows as notices under their groups, which open its target and get read. */
@RunWith(AppTestRunner.class)
public class NoticeCentreTest {

    /**
     * Full class names, passed to hold and compared with getComponent().getClassName() of the held
     * intents.
     */
    private static final String PROFILE = "com.welranex.nques.user.profile.see.other.SeeOtherProfileActivity";
    private static final String ANSWER = "com.welranex.nques.question.answer.detail.AnswerActivity";
    private static final String QUESTION = "com.welranex.nques.question.detail.QuestionActivity";
    private static final String FORUM = "com.welranex.nques.question.forum.detail.ForumActivity";

    @Test
    public void aFollowAndAnAnswerShowUnderTheirGroupsOpenTheirTargetsAndGetRead() {
        Accounts.Account me = person("Ann");
        String myId = Accounts.logInApp(me).getUserId();
        Accounts.Account other = person("Bo");
        // The follower's id is read back from the server so the profile intent's extra can be
        // checked against it.
        String otherId = Kit.call(other, "GET", "/api/base/profile/mine", null).get("userId").getAsString();
        // Bo follows Ann before the question exists, so the user group and the Q&A group each get
        // one unread notice.
        follow(other, myId);
        String qid = Kit.ask(me, "Why is the sky blue", null).get("id").getAsString();
        String aid = Kit.answer(other, qid, "<p>Light scatters.</p>").get("id").getAsString();
        // Both targets are held, so the profile click lands at held() index 0 and the answer click
        // at index 1.
        AppDriver driver = new AppDriver().hold(PROFILE, ANSWER);
        // from the main page: the splash hands over after 2 s, also over a page opened from it
        Router.MainRouter.goMessageNotice(Kit.start(driver));
        Activity centre = driver.settle();
        assertTrue(centre instanceof WrapNoticeActivity);
        // Badges are read from laid-out rows, so the test waits until the adapter has all five
        // groups before reading any.
        Kit.until(driver, () -> ((RecyclerView) centre.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 5);
        assertEquals("1", badge(centre, R.string.main_notice_group_user));
        assertEquals("1", badge(centre, R.string.main_notice_group_qa));
        // No forum was published, so the events group's badge is hidden and badge returns "".
        assertEquals("", badge(centre, R.string.main_notice_group_events));

        Activity followers = open(driver, centre, R.string.main_notice_group_user);
        assertTrue(followers instanceof NewsNoticeActivity);
        assertEquals("Bo followed you", rowText(followers, 0));
        row(followers, 0).performClick();
        driver.settle();
        // The first held intent comes from the first row click, the follower's row.
        Intent profile = driver.held().get(0);
        assertEquals(otherId, profile.getStringExtra(Router.UserRouter.INTENT_KEY_USER_ID));

        // Finishing the list returns to the centre; its badges update asynchronously, so the next
        // step polls instead of asserting at once.
        followers.finish();
        driver.settle();
        // opening the followers marked them read; the answer is still unread
        Kit.until(driver, () -> badge(centre, R.string.main_notice_group_user).isEmpty());
        assertEquals("1", badge(centre, R.string.main_notice_group_qa));

        Activity answers = open(driver, centre, R.string.main_notice_group_qa);
        assertEquals("Bo answered your question: Why is the sky blue", rowText(answers, 0));
        row(answers, 0).performClick();
        driver.settle();
        // The answer page takes the answer id under the plain "id" extra rather than a Router key.
        assertEquals(aid, driver.held().get(1).getStringExtra("id"));
        assertEquals(ANSWER, driver.held().get(1).getComponent().getClassName());
    }

    /** A forum published with the user as its speaker shows under the forums group and opens the forum. */
    @Test
    public void aForumInvitationShowsUnderTheForumsGroupAndOpensTheForum() {
        String myId = Accounts.logInApp(person("Ann")).getUserId();
        JsonObject speaker = new JsonObject();
        speaker.addProperty("userId", myId);
        speaker.addProperty("name", "Ann");
        JsonArray speakers = new JsonArray();
        speakers.add(speaker);
        JsonObject item = new JsonObject();
        // The forum runs from 86400 s to 90000 s after now, so it starts a day ahead and lasts one
        // hour.
        item.addProperty("type", 0);
        item.addProperty("title", "Sea Forum");
        item.addProperty("activityStartTime", Instant.now().plusSeconds(86400).toString());
        item.addProperty("activityEndTime", Instant.now().plusSeconds(90000).toString());
        JsonObject forum = new JsonObject();
        forum.add("item", item);
        forum.add("speakers", speakers);
        Accounts.Account other = person("Bo");
        // Bo creates the forum with Ann's user id among the speakers, which makes Bo the inviter
        // in the expected text.
        String id = Kit.call(other, "POST", "/api/events/activity", forum).get("id").getAsString();
        // Publishing takes an empty JSON body; the notice count is only checked after this call.
        Kit.call(other, "POST", "/api/events/activity/" + id + "/publish", new JsonObject());
        AppDriver driver = new AppDriver().hold(FORUM);
        Router.MainRouter.goMessageNotice(Kit.start(driver));
        Activity centre = driver.settle();
        Kit.until(driver, () -> ((RecyclerView) centre.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 5);
        assertEquals("1", badge(centre, R.string.main_notice_group_events));

        Activity forums = open(driver, centre, R.string.main_notice_group_events);
        assertTrue(forums instanceof EventNoticeActivity);
        assertEquals("Bo invited you to speak at: Sea Forum", rowText(forums, 0));
        row(forums, 0).performClick();
        driver.settle();
        assertEquals(FORUM, driver.held().get(0).getComponent().getClassName());
        assertEquals(id, driver.held().get(0).getStringExtra(Router.MeetRouter.INTENT_KEY_MEET_ID));
    }

    /** An invitation to answer lists under invitations and opens the question; "read all" clears every count. */
    @Test
    @Config(qualifiers = "h800dp") // tall enough to lay out all five groups
    public void anInvitationOpensItsQuestionAndReadAllClearsEveryCount() {
        String myId = Accounts.logInApp(person("Ann")).getUserId();
        Accounts.Account other = person("Bo");
        // The follow adds one unread to the user group; it is the badge "read all" is later seen
        // to clear.
        follow(other, myId);
        String qid = Kit.ask(other, "How do bees see", null).get("id").getAsString();
        JsonObject invite = new JsonObject();
        invite.addProperty("questionId", qid);
        invite.addProperty("inviteeId", myId);
        JsonObject body = new JsonObject();
        body.add("item", invite);
        // The invitation names the question and the invitee, wrapped under "item" as the other
        // create calls are.
        Kit.call(other, "POST", "/api/ques/invite", body);
        AppDriver driver = new AppDriver().hold(QUESTION);
        Router.MainRouter.goMessageNotice(Kit.start(driver));
        Activity centre = driver.settle();
        Kit.until(driver, () -> ((RecyclerView) centre.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 5);
        assertEquals("1", badge(centre, R.string.main_notice_group_invite));

        Activity invitations = open(driver, centre, R.string.main_notice_group_invite);
        assertTrue(invitations instanceof InviteNoticeActivity);
        assertEquals("Bo invited you to answer: How do bees see", rowText(invitations, 0));
        row(invitations, 0).performClick();
        driver.settle();
        assertEquals(QUESTION, driver.held().get(0).getComponent().getClassName());
        assertEquals(qid, driver.held().get(0).getStringExtra(Router.QuestionRouter.INTENT_KEY_QUES_ID));
        invitations.finish();
        driver.settle();

        assertEquals("1", badge(centre, R.string.main_notice_group_user));
        // group_assist is the centre's "read all" control; only the user group badge is then
        // polled to empty.
        Kit.tap(driver, centre.findViewById(R.id.group_assist));
        Kit.until(driver, () -> badge(centre, R.string.main_notice_group_user).isEmpty());
    }

    /** A user who made a personal profile under this name. */
    static Accounts.Account person(String name) {
        // Signs up with a fixed password. The name is spliced into the JSON text as is, so it must
        // hold no quote or backslash.
        Accounts.Account account = Accounts.signUp("Secret123");
        Accounts.call("PUT", "/api/base/profile/personal-basic", null, account, "{\"name\":\"" + name + "\"}");
        return account;
    }

    static void follow(Accounts.Account who, String userId) {
        // Posts a behaviour act aimed at userId; as used here it gives the target the "followed
        // you" notice.
        Accounts.call("POST", "/api/behaviours/act", null, who,
                "{\"associateId\":\"" + userId + "\",\"type\":2,\"associateType\":3}");
    }

    /** The unread count shown on the group's row, "" when it shows none. */
    static String badge(Activity centre, int group) {
        TextView count = groupRow(centre, group).findViewById(R.id.tv_unread_count);
        // Anything not VISIBLE, whether gone or invisible, counts as no badge.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    static Activity open(AppDriver driver, Activity centre, int group) {
        // Clicks the group row, takes the activity that settles on top, and waits until its list
        // has laid out at least one row.
        groupRow(centre, group).performClick();
        Activity list = driver.settle();
        Kit.until(driver, () -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildCount() > 0);
        return list;
    }

    static View row(Activity list, int position) {
        // getChildAt indexes laid-out children, so position 0 is the top visible row, which
        // matches adapter position 0 only while the list is unscrolled.
        return ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    static String rowText(Activity list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_content)).getText().toString();
    }

    private static View groupRow(Activity centre, int group) {
        // Compares each laid-out row's title with the group's string resource. It returns null
        // when no row on screen has that title, and callers use the result at once, so the group
        // must fit on screen.
        RecyclerView groups = centre.findViewById(R.id.recyclerView);
        for (int i = 0; i < groups.getChildCount(); i++) {
            TextView title = groups.getChildAt(i).findViewById(R.id.tv_title);
            if (title.getText().toString().equals(centre.getString(group))) {
                return groups.getChildAt(i);
            }
        }
        return null;
    }
}
