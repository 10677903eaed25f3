/*
 * Checks the user's own question list against the server. Two questions are posted, the list opens
 * showing the later one first, and the top row is deleted through its edit menu and a confirm
 * dialog. Afterwards one row remains and the server reports one question for the user.
 */
package com.welranex.nques.question.meet.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.Kit;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** "my questions" lists the user's questions, and one is deleted from the list. */
@RunWith(AppTestRunner.class)
public class ContentListTest {

    @Test
    public void myQuestionsShowAndOneIsDeleted() throws Exception {
        Accounts.Account asker = Accounts.signUp("Secret123");
        Kit.ask(asker, "Do fish sleep", null);
        Kit.ask(asker, "Do plants hear", null);
        String me = Accounts.logInApp(asker).getUserId();
        AppDriver driver = new AppDriver();
        Router.QuestionRouter.goContentList(Kit.start(driver), Router.QuestionRouter.TYPE_QUESTION);
        Activity list = driver.settle();
        ViewGroup rows = list.findViewById(R.id.rv_list);
        Kit.until(driver, () -> rows.getChildCount() == 2);
        // The question asked second, "Do plants hear", is in the first row.
        assertNotNull(Kit.text(rows.getChildAt(0), "Do plants hear"));

        Kit.tap(driver, rows.getChildAt(0).findViewById(R.id.iv_edit));
        // The edit icon opens a dialog holding delete, and delete opens a second dialog to
        // confirm, so the latest dialog is read again.
        Kit.tap(driver, ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        Kit.tap(driver, confirm.findViewById(R.id.tv_submit));
        Kit.until(driver, () -> rows.getChildCount() == 1);

        assertNotNull(Kit.text(rows.getChildAt(0), "Do fish sleep"));
        // The server's total for the user confirms the deletion, not just the list row.
        assertEquals(1, Kit.call(asker, "GET", "/api/ques/question?UserId=" + me, null).get("totalCount").getAsInt());
    }
}
