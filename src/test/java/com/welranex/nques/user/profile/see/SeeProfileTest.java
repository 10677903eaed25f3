/*
 * Checks the profile viewer pages. Accounts and their content are seeded directly through API
 * calls, a viewing user is created, the app is routed to one's own or another user's profile, and
 * views are polled until the loaded data appears. Following is checked twice: on the button's
 * label and on the followerCount the server reports. shows taps a tab through its title's parent
 * view and waits until that tab's list fragment holds the expected text.
 */
package com.welranex.nques.user.profile.see;

import static com.welranex.nques.user.UserSteps.click;
import static com.welranex.nques.user.UserSteps.text;
import static com.welranex.nques.user.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonParser;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.forum.ForumSteps;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.user.R;
import com.welranex.nques.user.profile.ProfileSteps;
import com.welranex.nques.user.profile.make.personal.MakePersonActivity;
import com.welranex.nques.user.profile.see.fragment.answer.AnswerListFragment;
import com.welranex.nques.user.profile.see.fragment.forum.ForumListFragment;
import com.welranex.nques.user.profile.see.fragment.question.QuestionListFragment;
import com.welranex.nques.user.profile.see.other.SeeOtherProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeeProfileTest {

    /**
     * Fetches the profile of userId as the viewer sees it and returns its followerCount as an int.
     */
    private static int followers(Accounts.Account viewer, String userId) {
        return ProfileSteps.get(viewer, "/api/base/profile/" + userId).get("followerCount").getAsInt();
    }

    /** Another user's profile shows their details, and is followed and unfollowed. */
    @Test
    public void anotherUsersProfileShowsTheirDetailsAndIsFollowedAndUnfollowed() throws Exception {
        Accounts.Account other = Accounts.signUp("profile123");
        // The other user's details and one experience are stored before the viewer exists; the
        // userId read from /mine is what the route call receives.
        Accounts.call("PUT", "/api/base/profile/personal-basic", null, other, "{\"name\":\"Rosalind\",\"about\":\"X-ray crystallography\"}");
        Accounts.call("PUT", "/api/base/profile/experiences", null, other, "{\"items\":[{\"experienceName\":\"King's College\"}]}");
        String otherId = ProfileSteps.get(other, "/api/base/profile/mine").get("userId").getAsString();
        Accounts.Account viewer = ProfileSteps.user("{\"name\":\"Maurice\"}");
        AppDriver driver = ProfileSteps.start();
        Activity page = ProfileSteps.open(driver, a -> Router.UserRouter.goSeeOtherProfile(a, otherId));
        assertEquals(SeeOtherProfileActivity.class, page.getClass());

        // tv_about is null-checked before the cast because this wait polls while the page may
        // still be building its views.
        waitFor(driver, () -> page.findViewById(R.id.tv_about) != null
                && "X-ray crystallography".contentEquals(((TextView) page.findViewById(R.id.tv_about)).getText()));
        assertEquals("Rosalind", text(page, R.id.tv_user_name));
        assertEquals("King's College", text(page, R.id.tv_exp_name));
        AppDriver.screenshot(page, new File("target/screens/profile-see-other.png"));

        // The follow button toggles: the first tap must turn the label into Unfollow with one
        // follower, and the second must turn it back to Follow with zero; each count is read only
        // after its label has changed.
        click(page, R.id.ll_info_follow_btn);
        waitFor(driver, () -> page.getString(R.string.action_unfollow).contentEquals(text(page, R.id.tv_info_follow)));
        assertEquals(1, followers(viewer, otherId));
        click(page, R.id.ll_info_follow_btn);
        waitFor(driver, () -> page.getString(R.string.action_follow).contentEquals(text(page, R.id.tv_info_follow)));
        assertEquals(0, followers(viewer, otherId));
    }

    /** One's own profile offers Edit, which opens the maker; a user who is gone shows as cancelled. */
    @Test
    public void ownProfileOffersEditAndAGoneUserShowsAsCancelled() {
        ProfileSteps.user("{\"name\":\"Chien-Shiung\"}");
        AppDriver driver = ProfileSteps.start();
        Activity own = ProfileSteps.open(driver, Router.UserRouter::goSeeProfile);
        // On one's own profile the same button carries the Edit label, and tapping it opens
        // MakePersonActivity instead of following.
        waitFor(driver, () -> own.getString(R.string.edit).contentEquals(text(own, R.id.tv_info_follow))
                && "Chien-Shiung".contentEquals(text(own, R.id.tv_user_name)));
        click(own, R.id.ll_info_follow_btn);
        assertEquals(MakePersonActivity.class, driver.settle().getClass());

        // An id the server does not know makes the page show the account_cancelled text somewhere
        // in its window.
        Activity gone = ProfileSteps.open(driver, a -> Router.UserRouter.goSeeOtherProfile(a, "no-such-user"));
        waitFor(driver, () -> ProfileSteps.findText(gone.getWindow().getDecorView(),
                gone.getString(R.string.account_cancelled)) != null);
    }

    /** The tabs of another user's profile list that user's questions, answers and forums. */
    @Test
    public void tabsListTheUsersQuestionsAnswersAndForums() {
        Accounts.Account other = Accounts.signUp("profile123");
        Accounts.call("PUT", "/api/base/profile/personal-basic", null, other, "{\"name\":\"Barbara\"}");
        // The question POST answers with JSON carrying the new id, which the answer request needs
        // as questionId.
        String question = JsonParser.parseString(Accounts.call("POST", "/api/ques/question", null, other,
                "{\"item\":{\"title\":\"Do genes jump?\"}}")).getAsJsonObject().get("id").getAsString();
        Accounts.call("POST", "/api/ques/answer", null, other,
                "{\"questionId\":\"" + question + "\",\"item\":{\"content\":\"They transpose.\"}}");
        ForumSteps.publish(other, "Maize genetics", "Guest");
        String otherId = ProfileSteps.get(other, "/api/base/profile/mine").get("userId").getAsString();
        ProfileSteps.user("{\"name\":\"Evelyn\"}");
        AppDriver driver = ProfileSteps.start();
        Activity page = ProfileSteps.open(driver, a -> Router.UserRouter.goSeeOtherProfile(a, otherId));
        // The tab layout is polled until it exists with five tabs; shows then checks the ones at
        // indexes 1, 2 and 3.
        waitFor(driver, () -> page.findViewById(R.id.tab_layout) != null
                && ((SlidingTabLayout) page.findViewById(R.id.tab_layout)).getTabCount() == 5);

        shows(driver, page, 1, QuestionListFragment.class, "Do genes jump?");
        shows(driver, page, 2, AnswerListFragment.class, "They transpose.");
        shows(driver, page, 3, ForumListFragment.class, "Maize genetics");
    }

    /** Taps the tab at index, then waits until its list fragment shows text. */
    private static void shows(AppDriver driver, Activity page, int index, Class<? extends Fragment> type, String text) {
        ((View) ((SlidingTabLayout) page.findViewById(R.id.tab_layout)).getTitleView(index).getParent()).performClick();
        // ProfileSteps.page and findText can throw AssertionError or NullPointerException before
        // the tab's fragment is ready, so either one counts as not yet and the wait keeps polling.
        waitFor(driver, () -> {
            try {
                return ProfileSteps.findText(ProfileSteps.page(page, type), text) != null;
            } catch (AssertionError | NullPointerException notYet) {
                return false;
            }
        });
    }
}
