/*
 * Covers inviting users to answer a question. Two accounts get display names sharing one unique
 * prefix, and the asker's question is opened in the app. The test searches that prefix on the
 * invite screen, taps invite on both result rows, then checks each invitee's type 4 notifications
 * for the question id.
 */
package com.welranex.nques.question.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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

import java.util.List;

/** The asker finds two users by name and invites them to answer; both get the invitation. */
@RunWith(AppTestRunner.class)
public class InviteTest {

    @Test
    public void twoUsersAreInvitedAndSeeTheInvitation() throws Exception {
        Accounts.Account asker = Accounts.signUp("Secret123");
        // The prefix is made unique with a new phone value, so a search for it returns only these
        // two accounts; each full name adds the account's userName.
        String name = "Quill" + Accounts.newPhone();
        Accounts.Account[] invitees = {Accounts.signUp("Secret123"), Accounts.signUp("Secret123")};
        for (Accounts.Account invitee : invitees) {
            JsonObject person = new JsonObject();
            person.addProperty("name", name + " " + invitee.userName);
            Kit.call(invitee, "PUT", "/api/base/profile/personal-basic", person);
        }
        String qid = Kit.ask(asker, "Which glue holds in water", null).get("id").getAsString();
        Accounts.logInApp(asker);
        AppDriver driver = new AppDriver();
        Router.QuestionRouter.goQuestion(Kit.start(driver), qid);
        Activity question = driver.settle();
        // The invite button is awaited until it has its click listener, since an earlier tap would
        // not open the invite screen.
        Kit.until(driver, () -> question.findViewById(R.id.tv_invite) != null && question.findViewById(R.id.tv_invite).hasOnClickListeners());

        Kit.tap(driver, question.findViewById(R.id.tv_invite));
        FragmentActivity invite = (FragmentActivity) driver.top();
        assertTrue(invite instanceof InviteUserAnswerActivity);
        Kit.until(driver, () -> invite.findViewById(R.id.tv_search_box) != null);
        Kit.tap(driver, invite.findViewById(R.id.tv_search_box));
        List<Fragment> shown = invite.getSupportFragmentManager().getFragments();
        // Tapping the search box adds the search fragment, which is then taken as the last
        // fragment in the manager's list.
        Fragment search = shown.get(shown.size() - 1);
        EditText box = search.getView().findViewById(R.id.et_search);
        box.setText(name);
        // Sending IME_ACTION_SEARCH stands for pressing the keyboard's search key, which starts
        // the search for the typed name.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ViewGroup rows = search.getView().findViewById(R.id.rv_user_list);
        // Exactly two rows are expected, one for each invitee sharing the prefix.
        Kit.until(driver, () -> rows.getChildCount() == 2);
        Kit.tap(driver, rows.getChildAt(0).findViewById(R.id.tv_invite_btn));
        Kit.tap(driver, rows.getChildAt(1).findViewById(R.id.tv_invite_btn));
        // Only the second button is waited on being disabled; this is taken as the sign that both
        // invitations have been sent.
        Kit.until(driver, () -> !rows.getChildAt(1).findViewById(R.id.tv_invite_btn).isEnabled());

        for (Accounts.Account invitee : invitees) {
            // Each invitee must have exactly one notification of type 4, and its eventData.dataKey
            // must be the question id.
            JsonArray notices = Kit.call(invitee, "GET", "/api/notify/notification?Type=4", null).getAsJsonArray("items");
            assertEquals(1, notices.size());
            assertEquals(qid, notices.get(0).getAsJsonObject().getAsJsonObject("eventData").get("dataKey").getAsString());
        }
    }
}
