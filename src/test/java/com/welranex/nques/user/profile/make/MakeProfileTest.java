/*
 * Drives the profile maker screens end to end. Each test seeds an account through ProfileSteps,
 * starts the app, routes to the maker, then taps views and polls the server's profile JSON until
 * it shows the change. For items, save opens an item editor through editor and lets the caller's
 * fill step act (often edit, which passes through a separate text editor screen). It then submits
 * and waits on both the server array and the on-screen list. remove reuses editor on row 0 and
 * confirms the delete dialog. Inside a test the steps depend on order, since each later save or
 * remove expects the rows the earlier ones left on the server.
 */
package com.welranex.nques.user.profile.make;

import static com.welranex.nques.user.UserSteps.click;
import static com.welranex.nques.user.UserSteps.text;
import static com.welranex.nques.user.UserSteps.type;
import static com.welranex.nques.user.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.user.R;
import com.welranex.nques.user.model.http.UserHttpModel;
import com.welranex.nques.user.profile.ProfileSteps;
import com.welranex.nques.user.profile.make.org.MakeOrgActivity;
import com.welranex.nques.user.profile.make.personal.MakePersonActivity;
import com.welranex.nques.user.profile.make.personal.editor.PersonBasicEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeProfileTest {

    /** Taps a field of the page, types the value in the text editor it opens and confirms; back on the page. */
    private static void edit(AppDriver driver, Activity page, int field, String value) {
        // The tapped field must open SimpleEditorActivity; after confirming with group_assist,
        // settle has to return the same page, which proves the editor closed and control came
        // back.
        click(page, field);
        Activity editor = driver.settle();
        assertEquals(SimpleEditorActivity.class, editor.getClass());
        type(editor, R.id.edit_text, value);
        click(editor, R.id.group_assist);
        assertEquals(page, driver.settle());
    }

    /** Opens the editor of an item of the maker's list (add button, or row), lets it act and waits for the reload. */
    private static Activity editor(AppDriver driver, Activity make, int add, int list, int row) {
        // Letting the main looper run for 100 ms first gives queued work, such as a list refresh
        // after an earlier save, its turn before the add button or row is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A negative row means a new item and taps the add button; otherwise the view holder at
        // that adapter position is clicked, and findViewHolderForAdapterPosition gives null if
        // that row is not laid out yet.
        if (row < 0) {
            click(make, add);
        } else {
            ((RecyclerView) make.findViewById(list)).findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        return driver.settle();
    }

    /**
     * Reads the combined personal profile from the server and returns one of its arrays, such as
     * experienceItems.
     */
    private static JsonArray items(Accounts.Account account, String key) {
        return ProfileSteps.get(account, "/api/base/profile/personal-combination").getAsJsonArray(key);
    }

    /** Adds an item (row -1) or edits a row with the form filled by fill, then waits until the server holds name. */
    private static void save(AppDriver driver, Activity make, Accounts.Account account, int add, int list, int row,
                             String key, String field, java.util.function.Consumer<Activity> fill, String name) {
        Activity editor = editor(driver, make, add, list, row);
        fill.accept(editor);
        click(editor, R.id.group_assist);
        // The size check comes first so get cannot run past an empty array; Math.max maps row -1
        // to index 0, so adding Acme to an empty list waits for experienceItems[0].experienceName
        // to equal Acme.
        waitFor(driver, () -> items(account, key).size() > 0 && name.equals(items(account, key)
                .get(Math.max(row, 0)).getAsJsonObject().get(field).getAsString()));
        // Waiting until the adapter count matches the server array makes sure the screen has
        // reloaded before the next step touches a row.
        waitFor(driver, () -> ((RecyclerView) make.findViewById(list)).getAdapter().getItemCount() == items(account, key).size());
    }

    private static void remove(AppDriver driver, Activity make, Accounts.Account account, int list, String key) {
        // The add id is passed as 0 because row 0 makes editor click the first row instead; the
        // wait for an empty array further down only passes when that row was the list's sole item.
        editor(driver, make, 0, list, 0);
        click(driver.top(), R.id.btn_delete);
        // Delete raises a confirmation dialog, whose submit view is tapped directly before settle
        // returns to the maker.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        driver.settle();
        waitFor(driver, () -> items(account, key).size() == 0);
    }

    /** An experience, an education and an award are added, edited and removed. */
    @Test
    public void experienceEducationAndAwardAreAddedEditedAndRemoved() throws Exception {
        Accounts.Account account = ProfileSteps.user("{\"name\":\"Lise\"}");
        AppDriver driver = ProfileSteps.start();
        Activity make = ProfileSteps.open(driver, Router.UserRouter::goMakeProfile);
        assertEquals(MakePersonActivity.class, make.getClass());
        // The name shown on the maker proves the seeded profile has loaded before any item is
        // added.
        waitFor(driver, () -> "Lise".contentEquals(text(make, R.id.tv_name)));

        // Experiences and educations are filled through edit's separate text editor, while the
        // award is typed straight into the item editor's own edit_text.
        save(driver, make, account, R.id.iv_add_exp, R.id.rv_exp, -1, "experienceItems", "experienceName",
                e -> edit(driver, e, R.id.stdv_exp_name, "Acme"), "Acme");
        save(driver, make, account, R.id.iv_add_edu, R.id.rv_edu, -1, "educationItems", "schoolName",
                e -> edit(driver, e, R.id.stdv_school, "ETH"), "ETH");
        save(driver, make, account, R.id.iv_add_award, R.id.rv_award, -1, "awardItems", "awardName",
                e -> type(e, R.id.edit_text, "Nobel"), "Nobel");
        AppDriver.screenshot(make, new File("target/screens/profile-make-person.png"));

        // These passes rename the items added above: row 0 is given, so the add id 0 is never
        // used, and each wait looks for the new name at index 0.
        save(driver, make, account, 0, R.id.rv_exp, 0, "experienceItems", "experienceName",
                e -> edit(driver, e, R.id.stdv_exp_name, "Acme Labs"), "Acme Labs");
        save(driver, make, account, 0, R.id.rv_edu, 0, "educationItems", "schoolName",
                e -> edit(driver, e, R.id.stdv_school, "ETH Zurich"), "ETH Zurich");
        save(driver, make, account, 0, R.id.rv_award, 0, "awardItems", "awardName",
                e -> type(e, R.id.edit_text, "Nobel Prize"), "Nobel Prize");

        // Each list holds one item at this point, so every remove ends with its server array
        // empty.
        remove(driver, make, account, R.id.rv_exp, "experienceItems");
        remove(driver, make, account, R.id.rv_edu, "educationItems");
        remove(driver, make, account, R.id.rv_award, "awardItems");
    }

    /** A new experience offers no Delete, and its Save waits for the required name. */
    @Test
    public void newExperienceWaitsForItsNameAndOffersNoDelete() {
        ProfileSteps.user("{\"name\":\"Vera\"}");
        AppDriver driver = ProfileSteps.start();
        Activity make = ProfileSteps.open(driver, Router.UserRouter::goMakeProfile);
        waitFor(driver, () -> "Vera".contentEquals(text(make, R.id.tv_name)));
        Activity exp = editor(driver, make, R.id.iv_add_exp, R.id.rv_exp, -1);
        // A new item hides Delete and keeps Save (btn_assist) disabled; once edit has come back
        // from the name editor, Save is enabled.
        assertEquals(View.GONE, exp.findViewById(R.id.btn_delete).getVisibility());
        assertFalse(exp.findViewById(R.id.btn_assist).isEnabled());
        edit(driver, exp, R.id.stdv_exp_name, "CERN");
        assertTrue(exp.findViewById(R.id.btn_assist).isEnabled());
    }

    /** The basic editor saves a picked birthday and a new head picture. */
    @Test
    public void basicEditorSavesBirthdayAndHeadPicture() throws Exception {
        Accounts.Account account = ProfileSteps.user("{\"name\":\"Emmy\"}");
        AppDriver driver = ProfileSteps.start();
        Activity make = ProfileSteps.open(driver, Router.UserRouter::goMakeProfile);
        waitFor(driver, () -> "Emmy".contentEquals(text(make, R.id.tv_name)));
        // Tapping the name on the person maker opens the basic editor, not the simple text editor.
        click(make, R.id.tv_name);
        Activity basic = driver.settle();
        assertEquals(PersonBasicEditorActivity.class, basic.getClass());

        // The birthday row opens a picker whose submit text is tapped without choosing a value, so
        // only a non-null server birthday and a non-empty row are checked, not a date.
        basic.findViewById(R.id.bsdv_birthday).findViewById(R.id.tv_content_display).performClick();
        ProfileSteps.tap(basic, basic.getString(R.string.ui_component_picker_submit));
        waitFor(driver, () -> !ProfileSteps.get(account, "/api/base/profile/personal-basic").get("birthday").isJsonNull());
        assertFalse(ProfileSteps.value(basic, R.id.bsdv_birthday).isEmpty());

        // Storage permission and a picture named emmy.png are set up before the avatar is tapped;
        // pick then chooses that file on the screen the tap opened.
        ProfileSteps.allowStorage();
        ProfileSteps.picture("emmy.png");
        click(basic, R.id.civ_avatar);
        driver.settle();
        ProfileSteps.pick(driver, "emmy.png");
        waitFor(driver, () -> !ProfileSteps.get(account, "/api/base/profile/personal-basic").get("profilePicture").isJsonNull());

        // the user module's delete request takes the picture away again
        new UserHttpModel().exec(UserHttpModel.DELETE_PROFILE_PICTURE, null, new ModelProxy.Response<Object>() {
            @Override
            public void onSuccessful(Object nothing) {
            }

            @Override
            public void onError(Throwable error) {
            }
        });
        // The callbacks above do nothing, so polling the server until profilePicture is null is
        // the only check that the delete request took effect.
        waitFor(driver, () -> ProfileSteps.get(account, "/api/base/profile/personal-basic").get("profilePicture").isJsonNull());
    }

    /** An organisation's address is edited and its industry picked, each saved at once. */
    @Test
    public void organisationFieldsAreSavedAsTheyChange() {
        // The account gets an organization-basic profile through the API before logging in, and
        // the maker then opens as MakeOrgActivity, as asserted below.
        Accounts.Account account = Accounts.signUp("profile123");
        Accounts.call("PUT", "/api/base/profile/organization-basic", null, account, "{\"organizationName\":\"Acme\"}");
        Accounts.logInApp(account);
        AppDriver driver = ProfileSteps.start();
        Activity make = ProfileSteps.open(driver, Router.UserRouter::goMakeProfile);
        assertEquals(MakeOrgActivity.class, make.getClass());
        waitFor(driver, () -> "Acme".contentEquals(ProfileSteps.value(make, R.id.stdv_name)));

        // The address is written through the simple editor, and the server holds it without any
        // separate save step.
        edit(driver, make, R.id.stdv_address, "1 Main Street");
        waitFor(driver, () -> "1 Main Street".equals(organisation(account).get("address").getAsString()));
        make.findViewById(R.id.osdv_industry).findViewById(R.id.tv_content_display).performClick();
        ProfileSteps.tap(make, make.getString(R.string.ui_component_picker_submit));
        waitFor(driver, () -> !organisation(account).get("industry").isJsonNull());
        // Reading the address again after the industry is saved checks that the second save kept
        // the first field.
        assertEquals("1 Main Street", organisation(account).get("address").getAsString());
    }

    /**
     * Reads the combined organization profile that the org waits poll.
     */
    private static JsonObject organisation(Accounts.Account account) {
        return ProfileSteps.get(account, "/api/base/profile/organization-combination");
    }
}
