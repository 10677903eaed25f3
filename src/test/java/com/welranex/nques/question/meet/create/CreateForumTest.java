/*
 * Walks the forum create and edit screens through a live server and checks what the server stores.
 * The first test fills step one (title, time range, an invited guest and a searched one), then
 * step two (description, a picked document, an agenda topic), previews and publishes, and reads
 * the forum back. The other tests cover the preview's topic list, saving and later publishing a
 * draft, and a changed title of a published forum reaching the server without a post. The static
 * helpers addTopic, invite and page are also used by other test classes and expect the member or
 * agenda editor to be the top activity.
 */
package com.welranex.nques.question.meet.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.Kit;
import com.welranex.nques.question.forum.ForumSteps;
import com.welranex.nques.question.forum.detail.ForumActivity;
import com.welranex.nques.question.meet.create.forum.CreateForumActivity;
import com.welranex.nques.question.meet.create.forum.ForumPreviewActivity;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.widget.checkbox.SmoothCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** A forum is created in two steps, previewed and published; edited; saved as a draft and published later. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateForumTest {

    @Test
    public void aHostCreatesAForumInBothStepsPreviewsAndPublishesIt() throws Exception {
        Accounts.Account host = Accounts.signUp("Secret123");
        Accounts.Account guest = Accounts.signUp("Secret123");
        // The nanoTime suffix makes the guest's name unique, so the search below matches this one
        // user.
        String guestName = "Guest" + System.nanoTime();
        ForumSteps.name(guest, guestName);
        Accounts.logInApp(host);
        // the agenda editor appends to the list it was handed: Android hands it a copy
        AppDriver driver = new AppDriver().parcelIntents();
        Router.MeetRouter.goCreateMeet(ForumSteps.home(driver), 0);
        Activity create = driver.settle();
        assertTrue(create instanceof CreateForumActivity);

        // step 1: title, time range (the editor opens on the shown range), guests
        ((EditText) create.findViewById(R.id.et_title)).setText("Tides 2027");
        Kit.tap(driver, create.findViewById(R.id.tv_end_time));
        // The range editor is confirmed unchanged, so the create screen keeps the range the editor
        // opened on.
        Kit.tap(driver, driver.top().findViewById(R.id.tv_confirm));
        Kit.tap(driver, create.findViewById(R.id.view_guests));
        Activity guests = driver.top();
        invite(driver, guests, "Carl Invited");
        // After this tap the search box is looked up through page(guests), on the page the editor
        // now shows.
        Kit.tap(driver, guests.findViewById(R.id.interceptLayout));
        EditText search = page(guests).findViewById(R.id.tv_search_box);
        search.setText(guestName);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Kit.until(driver, () -> Kit.find(page(guests).findViewById(R.id.rv_user), SmoothCheckBox.class) != null);
        // The row holding the check box is tapped to pick the user, not the check box itself.
        Kit.tap(driver, (View) Kit.find(page(guests).findViewById(R.id.rv_user), SmoothCheckBox.class).getParent());
        Kit.tap(driver, guests.findViewById(R.id.tv_confirm));
        // Confirm is tapped twice, after the search pick and in the editor, before the wait for
        // the create screen to come back on top.
        Kit.tap(driver, guests.findViewById(R.id.tv_confirm));
        Kit.until(driver, () -> driver.top() == create);

        // step 2: description, a document as the system picker hands it back, an agenda topic with a speaker
        Kit.tap(driver, create.findViewById(R.id.tv_more_options));
        Kit.tap(driver, create.findViewById(R.id.view_description));
        ((EditText) driver.top().findViewById(R.id.et_description)).setText("Why the sea rises");
        Kit.tap(driver, driver.top().findViewById(R.id.tv_confirm));
        // A real file in the app's cache gives a file URI the upload fragment can open; its bytes
        // begin with a PDF header.
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "programme.pdf");
        Files.write(doc.toPath(), "%PDF-1.4 programme".getBytes());
        ((FragmentActivity) create).getSupportFragmentManager().findFragmentById(R.id.content02)
                .onActivityResult(FileUploadBaseFragment.ADD_DOC_REQ_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        Kit.until(driver, () -> Kit.text(create.getWindow().getDecorView(), "programme.pdf") != null);
        // the preview shows what would be published
        Kit.tap(driver, create.findViewById(R.id.btn_assist));
        assertTrue(driver.top() instanceof ForumPreviewActivity);
        // The preview is drawn to a PNG under target/screens; the class's native graphics mode
        // lets it render real pixels.
        AppDriver.screenshot(driver.top(), new File("target/screens/forum-preview.png"));
        Kit.until(driver, () -> Kit.text(driver.top().getWindow().getDecorView(), "Why the sea rises") != null);
        // Going back from the preview returns to the create screen, which keeps what was entered,
        // so the topic is added after the preview.
        Kit.tap(driver, driver.top().findViewById(R.id.btn_back_edit));
        addTopic(driver, create, "Opening talk", "Dana Speaker");


        Kit.tap(driver, create.findViewById(R.id.view_poster));
        Kit.until(driver, () -> driver.top() instanceof ForumActivity);
        // The new forum's id is read from the detail screen the app opens after publishing, then
        // used to fetch the stored forum.
        String id = Router.MeetRouter.getForumId(driver.top());
        JsonObject forum = ForumSteps.forum(host, id);
        assertEquals("Tides 2027", forum.get("title").getAsString());
        assertEquals("Why the sea rises", forum.getAsJsonObject("detail").get("body").getAsString());
        JsonArray invited = forum.getAsJsonArray("guests");
        // Two guests: the one invited by name and e-mail and the one found by search.
        assertEquals(2, invited.size());
        assertEquals("programme.pdf", forum.getAsJsonArray("meetingStuffs").get(0).getAsJsonObject().get("fileName").getAsString());
        JsonObject topic = forum.getAsJsonArray("agendas").get(0).getAsJsonObject();
        assertEquals("Opening talk", topic.get("title").getAsString());
        assertEquals("Dana Speaker", topic.getAsJsonArray("attendees").get(0).getAsJsonObject().get("name").getAsString());
        // published: listed among the upcoming forums the home tab reads
        String upcoming = Accounts.call("GET", "/api/events/activity/upcoming?CurrentDT=" + forum.get("activityStartTime").getAsString(), null, host, null);
        assertTrue(upcoming.contains(id));
    }

    /** With an agenda topic added, the preview opens and shows the topic with its speaker. */
    @Test
    public void thePreviewShowsEachTopicWithItsSpeaker() {
        Accounts.logInApp(Accounts.signUp("Secret123"));
        AppDriver driver = new AppDriver().parcelIntents();
        Router.MeetRouter.goCreateMeet(ForumSteps.home(driver), 0);
        Activity create = driver.settle();
        ((EditText) create.findViewById(R.id.et_title)).setText("Tidepool Survey Day");
        Kit.tap(driver, create.findViewById(R.id.tv_more_options));
        addTopic(driver, create, "Counting anemones", "Ada Reef");

        // With a topic added, the preview button opens ForumPreviewActivity on top.
        Kit.tap(driver, create.findViewById(R.id.btn_assist));
        Activity preview = driver.top();
        assertTrue(preview instanceof ForumPreviewActivity);
        // the topic with its speaker's avatar
        View agendas = preview.findViewById(R.id.view_agendas);
        // One child in rv_member means the topic's single speaker is drawn under it.
        Kit.until(driver, () -> Kit.text(agendas, "Counting anemones") != null
                && ((RecyclerView) agendas.findViewById(R.id.rv_member)).getChildCount() == 1);
    }

    @Test
    public void aDraftIsSavedAndLaterPublished() {
        Accounts.Account host = Accounts.signUp("Secret123");
        Accounts.logInApp(host);
        AppDriver driver = new AppDriver();
        Activity home = ForumSteps.home(driver);
        Router.MeetRouter.goCreateMeet(home, 0);
        Activity create = driver.settle();
        ((EditText) create.findViewById(R.id.et_title)).setText("Draft of the sea");
        Kit.tap(driver, create.findViewById(R.id.view_save_draft));
        Kit.until(driver, () -> Kit.call(host, "GET", "/api/events/activity-draft", null).get("totalCount").getAsInt() == 1);
        // The screen is finished and settled so that the next create screen is a new one that
        // queries drafts when it opens.
        create.finish();
        driver.settle();

        // the next create screen offers the draft and reopens on it
        Router.MeetRouter.goCreateMeet(home, 0);
        Activity again = driver.settle();
        Kit.until(driver, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Accepting the dialog reopens the create screen on the saved draft, whose title the wait
        // then reads.
        Kit.tap(driver, Kit.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        Kit.until(driver, () -> "Draft of the sea".equals(((EditText) driver.top().findViewById(R.id.et_title)).getText().toString()));
        Kit.tap(driver, driver.top().findViewById(R.id.view_poster));
        Kit.until(driver, () -> driver.top() instanceof ForumActivity);
        assertEquals("Draft of the sea", ForumSteps.forum(host, Router.MeetRouter.getForumId(driver.top())).get("title").getAsString());
        // Publishing from the draft removes it, so the draft count is back to zero.
        assertEquals(0, Kit.call(host, "GET", "/api/events/activity-draft", null).get("totalCount").getAsInt());
    }

    @Test
    public void anEditedTitleIsSentAsItChanges() {
        Accounts.Account host = Accounts.signUp("Secret123");
        String id = ForumSteps.publish(host, "Old title", "Eve");
        Accounts.logInApp(host);
        AppDriver driver = new AppDriver();
        Router.MeetRouter.goEditMeet(ForumSteps.home(driver), 1, id, 0);
        Activity edit = driver.settle();
        EditText title = edit.findViewById(R.id.et_title);
        Kit.until(driver, () -> "Old title".equals(title.getText().toString()));
        title.requestFocus();
        title.setText("New title");
        // Focus is taken before the change and cleared after it, as a user's edit would. No post
        // is tapped, yet the server's title must become the new one.
        title.clearFocus();
        Kit.until(driver, () -> "New title".equals(ForumSteps.forum(host, id).get("title").getAsString()));
        // When a published forum is edited, the draft button is hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.view_save_draft).getVisibility());
    }

    /** On the create screen's second step: an agenda topic with one invited speaker. */
    static void addTopic(AppDriver driver, Activity create, String topic, String speaker) {
        Kit.tap(driver, create.findViewById(R.id.view_agendas));
        Activity agenda = driver.top();
        ((EditText) agenda.findViewById(R.id.et_title)).setText(topic);
        // The speaker entry opens a member editor on top of the agenda editor, which invite then
        // fills.
        Kit.tap(driver, agenda.findViewById(R.id.speaker_member));
        invite(driver, agenda, speaker);
        Kit.tap(driver, agenda.findViewById(R.id.tv_confirm));
        // Two confirms follow invite's own before the wait sees the create screen on top with the
        // topic's title shown.
        Kit.tap(driver, agenda.findViewById(R.id.tv_confirm));
        Kit.until(driver, () -> driver.top() == create && Kit.text(create.getWindow().getDecorView(), topic) != null);
    }

    /** The member editor's invite page: a name and an e-mail, confirmed. */
    static void invite(AppDriver driver, Activity editor, String name) {
        // Each field is looked up through page again, because tapping view_invite swaps the
        // editor's current page for the invite form.
        Kit.tap(driver, page(editor).findViewById(R.id.view_invite));
        ((EditText) page(editor).findViewById(R.id.et_name)).setText(name);
        ((EditText) page(editor).findViewById(R.id.et_email)).setText("someone@example.org");
        Kit.tap(driver, editor.findViewById(R.id.tv_confirm));
    }

    /** The page the member editor shows now. */
    static View page(Activity editor) {
        // Reads the fragment now in fragment_container, so callers get the page the editor
        // switched to last. With no fragment there, getView on null throws.
        return ((FragmentActivity) editor).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }
}
