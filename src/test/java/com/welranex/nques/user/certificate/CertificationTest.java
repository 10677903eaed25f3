/*
 * Tests the certification form end to end under Robolectric, with native graphics mode so that
 * AppDriver.screenshot can render the page. Each test creates a user through ProfileSteps, starts
 * the app, and opens CertificationActivity through the same Router call used by the "me" page.
 * openCertification then waits until the header title has text before the form is used. A
 * submission is checked on the server by reading /api/base/certification/latest with the account.
 * It is checked in the app by reopening the page, counting grid cells and reading the status area.
 */
package com.welranex.nques.user.certificate;

import static com.welranex.nques.user.UserSteps.click;
import static com.welranex.nques.user.UserSteps.text;
import static com.welranex.nques.user.UserSteps.type;
import static com.welranex.nques.user.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.user.R;
import com.welranex.nques.user.profile.ProfileSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CertificationTest {

    /** Opens the certification page as the "me" page does, once it shows the user's last certification. */
    private static Activity openCertification(AppDriver driver) {
        // The Router call is made from whichever activity ProfileSteps.open supplies, and the
        // resulting top screen is returned.
        Activity page = ProfileSteps.open(driver, a -> Router.UserRouter.goCertification(a, Router.UserRouter.INTENT_VALUE_CERTIFICATION_FROM_OTHER_CODE));
        assertEquals(CertificationActivity.class, page.getClass());
        waitFor(driver, () -> text(page, R.id.tv_user_title).length() > 0);
        return page;
    }

    /**
     * Counts adapter items rather than laid-out children. With two files it is 3, one more than
     * the file count. With none picked, the cell at position 0 is the one whose click starts
     * picking.
     */
    private static int cells(Activity page) {
        return ((RecyclerView) page.findViewById(R.id.rv_grid)).getAdapter().getItemCount();
    }

    /**
     * Two files picked and uploaded with the form; the certification is posted and shown as the latest.
     * Modified, an uploaded file that is removed is dropped from it.
     */
    @Test
    public void certificationWithTwoFilesIsPostedAndShownAsLatest() throws Exception {
        Accounts.Account account = ProfileSteps.user("{\"name\":\"Marie\"}");
        AppDriver driver = ProfileSteps.start();
        Activity page = openCertification(driver);
        type(page, R.id.et_organization_input, "Sorbonne");
        type(page, R.id.et_title_input, "Professor");
        type(page, R.id.et_content, "Physics and chemistry");
        // Storage access is granted and two pictures are put in place before the add cell is
        // tapped. ProfileSteps.pick then chooses both by name in the picker that opens.
        ProfileSteps.allowStorage();
        ProfileSteps.picture("diploma.png");
        ProfileSteps.picture("badge.png");
        ((RecyclerView) page.findViewById(R.id.rv_grid)).findViewHolderForAdapterPosition(0).itemView.performClick();
        driver.settle();
        ProfileSteps.pick(driver, "diploma.png", "badge.png");
        // Three cells means both picked files are in the grid before the screenshot and submit.
        waitFor(driver, () -> cells(page) == 3);
        AppDriver.screenshot(page, new File("target/screens/profile-certification.png"));
        click(page, R.id.tv_submit);
        // The activity finishing is taken as the sign that the post completed.
        waitFor(driver, page::isFinishing);

        // The server's latest record must carry the typed organization and title and exactly two
        // files.
        JsonObject latest = ProfileSteps.get(account, "/api/base/certification/latest");
        assertEquals("Sorbonne", latest.get("organization").getAsString());
        assertEquals("Professor", latest.get("title").getAsString());
        assertEquals(2, latest.getAsJsonArray("files").size());
        Activity again = openCertification(driver);
        waitFor(driver, () -> cells(again) == 3);
        // On reopening, the existing certification shows the status control with the verify-ok
        // tip, and the form is filled from it.
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_status_control).getVisibility());
        assertEquals(again.getString(R.string.verify_ok_result), text(again, R.id.tv_status_tip));
        assertEquals("Sorbonne", text(again, R.id.et_organization_input));

        // The status button is tapped before the delete mark on the first cell. After
        // resubmitting, the latest record holds 1 file, so removing an uploaded file drops it from
        // the posted certification.
        click(again, R.id.tv_status_btn);
        ((RecyclerView) again.findViewById(R.id.rv_grid)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.mIvDelete).performClick();
        click(again, R.id.tv_submit);
        waitFor(driver, again::isFinishing);
        assertEquals(1, ProfileSteps.get(account, "/api/base/certification/latest").getAsJsonArray("files").size());
    }

    /** Each empty required field is refused with the app's message, in the form's order; nothing is posted. */
    @Test
    public void emptyRequiredFieldsAreRefusedWithTheAppsMessage() {
        Accounts.Account account = ProfileSteps.user("{\"name\":\"Pierre\"}");
        Activity page = openCertification(ProfileSteps.start());
        // A 0 in fields means nothing is typed on that pass, so the first submit has every field
        // empty. Each later pass fills one more field, which pairs pass i with the message for the
        // first field still empty. The last pass has all text filled and is refused for the
        // missing image.
        int[] fields = {0, R.id.et_organization_input, R.id.et_title_input, R.id.et_content};
        int[] messages = {R.string.input_empty_cer_org_name, R.string.input_empty_cer_title, R.string.input_empty_remark,
                R.string.input_empty_image};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != 0) {
                type(page, fields[i], "Physics");
            }
            click(page, R.id.tv_submit);
            // Idling the main looper lets the toast post before its text is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // An empty body from the latest-certification call shows that none of the four refused
        // submits reached the server.
        assertTrue(Accounts.call("GET", "/api/base/certification/latest", null, account, null).isEmpty());
    }
}
