/*
 * Drives the identity-choice flow from the app's launch under AppTestRunner. Each test signs up a
 * fresh user without a profile and launches the app, so the splash routes to
 * ChooseIdentityActivity, then taps through the fragments that activity hosts. Views are reached
 * through ProfileSteps.page. The activity's ChooseIdentityViewModel, fetched with model, is polled
 * with waitFor until its asynchronous loads finish. Two tests check the result on the server by
 * reading the account's profile back over the API, and the third checks only which buttons are
 * enabled.
 */
package com.welranex.nques.user.identity;

import static com.welranex.nques.user.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonObject;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.user.R;
import com.welranex.nques.user.UserSteps;
import com.welranex.nques.user.identity.fragments.ChooseIdentityFragment;
import com.welranex.nques.user.identity.fragments.FillOrganizationProfileFragment;
import com.welranex.nques.user.identity.fragments.FillPersonalProfileFragment;
import com.welranex.nques.user.profile.ProfileSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * Native graphics mode lets Bitmap.compress write a real PNG, which the first test needs for the
 * head picture.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseIdentityTest {

    /** From the app's start, the logged-in user without a profile is sent to choose an identity. */
    private static Activity startUnfinished(AppDriver driver) {
        // UserSteps.MAIN is held before launch, and the clock is advanced three seconds so the
        // splash can route on. The assertion then shows that it chose identity rather than the
        // main page.
        driver.hold(UserSteps.MAIN).launch(null);
        Activity choose = driver.advance(Duration.ofSeconds(3));
        assertEquals(ChooseIdentityActivity.class, choose.getClass());
        return choose;
    }

    private static ChooseIdentityViewModel model(Activity choose) {
        // ViewModelProvider returns the instance already in the activity's store, so this is the
        // same model any fragment gets when it asks with the activity as owner. NewInstanceFactory
        // builds one only if none exists yet.
        return new ViewModelProvider((ChooseIdentityActivity) choose, new ViewModelProvider.NewInstanceFactory())
                .get(ChooseIdentityViewModel.class);
    }

    /** The splash's "profile not completed" branch and a person with name, gender, job and head image. */
    @Test
    public void personFillsTheFirstProfileAndReachesTheMainPage() throws Exception {
        // Passing null leaves the personal profile unset, which is what makes the splash send the
        // user to choose an identity.
        Accounts.Account account = ProfileSteps.user(null);
        AppDriver driver = new AppDriver();
        Activity choose = startUnfinished(driver);
        // The screenshot is written under target/screens as a side artifact, and no assertion
        // reads it.
        AppDriver.screenshot(choose, new File("target/screens/profile-choose-identity.png"));
        View start = ProfileSteps.page(choose, ChooseIdentityFragment.class);
        // Tapping the personal container checks the personal identity, which enables Next, as the
        // third test shows.
        start.findViewById(R.id.fl_personal_container).performClick();
        start.findViewById(R.id.tv_next).performClick();

        View form = ProfileSteps.page(choose, FillPersonalProfileFragment.class);
        // Polls until the model's loadJobOptionsSuccess holds a value, so the job list is loaded
        // before the job popup is opened.
        waitFor(driver, () -> model(choose).loadJobOptionsSuccess.getValue() != null);
        ((TextView) form.findViewById(R.id.et_name)).setText("Ada");
        form.findViewById(R.id.rl_gender_select).performClick();
        // choose idles the looper, finds the popup holding rv_option among the window manager's
        // views, and clicks the row showing the text.
        ProfileSteps.choose(choose, R.id.rv_option, "Female");
        form.findViewById(R.id.rl_job_select).performClick();
        ProfileSteps.choose(choose, R.id.rv_option, "Student");
        // Permission is granted and the picture is written into the picker's folder before the
        // head image is tapped, so the picker opens with ada.png offered.
        ProfileSteps.allowStorage();
        ProfileSteps.picture("ada.png");
        form.findViewById(R.id.iv_head_img).performClick();
        // Settling brings the picker activity to the top, and pick asserts that it is
        // MatisseActivity before checking the file.
        driver.settle();
        ProfileSteps.pick(driver, "ada.png");
        // Complete is tapped only after copyLocalFiles holds a value, the point at which the test
        // treats the picked file as handled.
        waitFor(driver, () -> model(choose).copyLocalFiles.getValue() != null);
        form.findViewById(R.id.tv_complete).performClick();

        // routedTo waits for the main page, after which the cached user must report a completed
        // profile.
        UserSteps.routedTo(driver, UserSteps.MAIN);
        assertTrue(UserL3Cache.getInstance().getCache().isCompleted());
        JsonObject basic = ProfileSteps.get(account, "/api/base/profile/personal-basic");
        assertEquals("Ada", basic.get("name").getAsString());
        // The chosen labels come back as codes: Female as gender 2 and Student as job "4".
        assertEquals(2, basic.get("gender").getAsInt());
        assertEquals("4", basic.get("job").getAsString());
        String picture = basic.getAsJsonObject("profilePicture").get("url").getAsString();
        // The URL is cut from its /file/ segment onward, and that path is fetched through
        // Accounts.call, which must return a non-empty body for the uploaded picture.
        assertTrue(Accounts.call("GET", picture.substring(picture.indexOf("/file/")), null, null, null).length() > 0);
    }

    /** The other identity: an organisation gives its name and reaches the main page as member type 2. */
    @Test
    public void organisationGivesItsNameAndReachesTheMainPage() {
        Accounts.Account account = ProfileSteps.user(null);
        AppDriver driver = new AppDriver();
        Activity choose = startUnfinished(driver);
        View start = ProfileSteps.page(choose, ChooseIdentityFragment.class);
        start.findViewById(R.id.fl_organization_container).performClick();
        start.findViewById(R.id.tv_next).performClick();
        View form = ProfileSteps.page(choose, FillOrganizationProfileFragment.class);
        ((TextView) form.findViewById(R.id.et_name)).setText("Acme");
        // The organisation form is completed with only a name typed, and no model load is awaited
        // first.
        form.findViewById(R.id.tv_complete).performClick();

        UserSteps.routedTo(driver, UserSteps.MAIN);
        JsonObject mine = ProfileSteps.get(account, "/api/base/profile/mine");
        // memberType 2 marks the organisation identity, and displayName carries the name typed
        // into the form.
        assertEquals(2, mine.get("memberType").getAsInt());
        assertEquals("Acme", mine.get("displayName").getAsString());
    }

    /** One identity at a time and Next only with one; the person's Complete waits for name, gender and job. */
    @Test
    public void identityChoiceAndRequiredFieldsGateTheButtons() {
        // The account is not kept, because this test reads only view states.
        ProfileSteps.user(null);
        AppDriver driver = new AppDriver();
        Activity choose = startUnfinished(driver);
        View start = ProfileSteps.page(choose, ChooseIdentityFragment.class);
        CheckBox person = start.findViewById(R.id.cb_personal);
        CheckBox organisation = start.findViewById(R.id.cb_organization);
        View next = start.findViewById(R.id.tv_next);
        // Next starts disabled because no identity is checked.
        assertFalse(next.isEnabled());
        start.findViewById(R.id.fl_personal_container).performClick();
        // Tapping personal and then organisation leaves only organisation checked, so the two
        // boxes act as a single choice.
        start.findViewById(R.id.fl_organization_container).performClick();
        assertFalse(person.isChecked());
        assertTrue(organisation.isChecked() && next.isEnabled());
        // Tapping the checked organisation again unchecks it, and with nothing chosen Next is
        // disabled once more.
        start.findViewById(R.id.fl_organization_container).performClick();
        assertFalse(next.isEnabled());

        start.findViewById(R.id.fl_personal_container).performClick();
        next.performClick();
        View form = ProfileSteps.page(choose, FillPersonalProfileFragment.class);
        View complete = form.findViewById(R.id.tv_complete);
        waitFor(driver, () -> model(choose).loadJobOptionsSuccess.getValue() != null);
        ((TextView) form.findViewById(R.id.et_name)).setText("Ada");
        form.findViewById(R.id.rl_gender_select).performClick();
        ProfileSteps.choose(choose, R.id.rv_option, "Male");
        // Name and gender alone keep Complete disabled, because the job is also required.
        assertFalse(complete.isEnabled());
        form.findViewById(R.id.rl_job_select).performClick();
        ProfileSteps.choose(choose, R.id.rv_option, "Teacher");
        assertTrue(complete.isEnabled());
        ((TextView) form.findViewById(R.id.et_name)).setText("");
        // Clearing the name disables Complete again, so the gate is rechecked on each change, not
        // only once.
        assertFalse(complete.isEnabled());
    }
}
