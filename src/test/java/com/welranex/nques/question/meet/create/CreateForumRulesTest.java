/*
 * Checks the validation the forum create screen applies before it posts or saves a draft, against
 * a live server. Each test but the last signs up a fresh host through openCreate, which fills the
 * driver, host and hostId fields that post and the checks then read, so openCreate has to run
 * first. A refusal is read from the latest toast, and the server's activity or draft count
 * confirms nothing was stored. The last test instead saves two drafts through the API before the
 * screen opens and expects the drafts dialog rather than one draft.
 */
package com.welranex.nques.question.meet.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.Kit;
import com.welranex.nques.question.forum.ForumSteps;
import com.welranex.nques.question.meet.create.forum.CreateForumActivity;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the create screen rests on: the time range, the required fields, the drafts offered. */
@RunWith(AppTestRunner.class)
public class CreateForumRulesTest {

    /**
     * JUnit makes a new instance for each test, so these start null and are set by openCreate (or
     * by the last test itself).
     */
    private AppDriver driver;
    private Accounts.Account host;
    private String hostId;

    private Activity openCreate() {
        host = Accounts.signUp("Secret123");
        hostId = Accounts.logInApp(host).getUserId();
        driver = new AppDriver();
        // The create screen is started from the home activity, so settle returns it as the top
        // activity for the check below.
        Router.MeetRouter.goCreateMeet(ForumSteps.home(driver), 0);
        Activity create = driver.settle();
        assertTrue(create instanceof CreateForumActivity);
        return create;
    }

    private void post(Activity create) {
        // Clearing the toast first makes the wait end on the toast this tap raises, not on one
        // left over from an earlier step.
        ShadowToast.reset();
        Kit.tap(driver, create.findViewById(R.id.view_poster));
        Kit.until(driver, () -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void aTimeRangeEndingBeforeItStartsIsRefusedUntilTheEditorSetsItRight() {
        Activity create = openCreate();
        ((EditText) create.findViewById(R.id.et_title)).setText("Backwards");
        long start = System.currentTimeMillis() + 86_400_000L;
        // The start lies one day ahead (86,400,000 ms) and the end one hour (3,600,000 ms) before
        // it, so the range runs backwards. It is handed straight to the first-step fragment in
        // content01, as the range editor's result would be.
        Intent reversed = new Intent().putExtra("EXTRA_KEY_MEET_START_TIME", start).putExtra("EXTRA_KEY_MEET_END_TIME", start - 3_600_000L);
        ((FragmentActivity) create).getSupportFragmentManager().findFragmentById(R.id.content01)
                .onActivityResult(10008, Activity.RESULT_OK, reversed);
        post(create);
        assertEquals("The end time must not be earlier than the start time.", ShadowToast.getTextOfLatestToast());
        // A count of zero shows the refused post created no activity for this host.
        assertEquals(0, Kit.call(host, "GET", "/api/events/activity?UserId=" + hostId, null).get("totalCount").getAsInt());

        // the time range editor raises an end earlier than the start to the start
        Kit.tap(driver, create.findViewById(R.id.tv_end_time));
        Kit.tap(driver, driver.top().findViewById(R.id.tv_confirm));
        Kit.tap(driver, create.findViewById(R.id.view_poster));
        // The create screen leaving the top marks a successful post, after which the server's
        // count for the host is one.
        Kit.until(driver, () -> driver.top() != create);
        assertEquals(1, Kit.call(host, "GET", "/api/events/activity?UserId=" + hostId, null).get("totalCount").getAsInt());
    }

    @Test
    public void aForumNeedsATitle() {
        Activity create = openCreate();
        post(create);
        assertEquals("Title required", ShadowToast.getTextOfLatestToast());
        // Saving a draft goes through the same title check, and the draft list stays empty.
        Kit.tap(driver, create.findViewById(R.id.view_save_draft));
        assertEquals("Title required", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Kit.call(host, "GET", "/api/events/activity-draft", null).get("totalCount").getAsInt());
    }

    @Test
    public void anInvitedGuestNeedsANameAndAValidEmail() {
        Activity create = openCreate();
        Kit.tap(driver, create.findViewById(R.id.view_guests));
        Activity guests = driver.top();
        // page(guests) returns whichever page the editor shows now, so after view_invite it is
        // looked up again to reach the invite form's fields.
        Kit.tap(driver, CreateForumTest.page(guests).findViewById(R.id.view_invite));
        Kit.tap(driver, guests.findViewById(R.id.tv_confirm));
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        ((EditText) CreateForumTest.page(guests).findViewById(R.id.et_name)).setText("Kim");
        ((EditText) CreateForumTest.page(guests).findViewById(R.id.et_email)).setText("kim-at-example");
        Kit.tap(driver, guests.findViewById(R.id.tv_confirm));
        assertEquals("Please enter a valid e-mail address", ShadowToast.getTextOfLatestToast());
        // The name field is still found, so the editor stayed on the invite form after the refused
        // address.
        assertTrue(CreateForumTest.page(guests).findViewById(R.id.et_name) != null);
    }

    @Test
    public void anAgendaTopicNeedsATitle() {
        Activity create = openCreate();
        // The agenda entry belongs to the second step, reached through more options.
        Kit.tap(driver, create.findViewById(R.id.tv_more_options));
        Kit.tap(driver, create.findViewById(R.id.view_agendas));
        Activity agenda = driver.top();
        Kit.tap(driver, agenda.findViewById(R.id.tv_confirm));
        assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
        // After the refusal the agenda editor is still the top activity.
        assertTrue(driver.top() == agenda);
    }

    @Test
    public void withSeveralDraftsTheDraftListIsOfferedInsteadOfOneDraft() {
        host = Accounts.signUp("Secret123");
        for (String title : new String[]{"First draft", "Second draft"}) {
            // The drafts are saved through the API before the app logs in, so the create screen
            // finds two when it opens.
            Accounts.call("POST", "/api/events/activity-draft/save", null, host,
                    "{\"item\":{\"item\":{\"type\":0,\"title\":\"" + title + "\"}}}");
        }
        Accounts.logInApp(host);
        driver = new AppDriver();
        Router.MeetRouter.goCreateMeet(ForumSteps.home(driver), 0);
        driver.settle();
        // The dialog appears only once the draft query has answered, hence the wait instead of a
        // check right after settle.
        Kit.until(driver, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Kit.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "You have unfinished drafts. Open the drafts?") != null);
    }
}
