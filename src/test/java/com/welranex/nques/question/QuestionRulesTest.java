/*
 * Runs the question and answer screens against the server through Kit. Questions and answers are
 * made over HTTP, the app starts from the launcher and is routed to a screen, and the H5 editor is
 * played from the page's side with Kit.loaded, Kit.call and Kit.giveInfo. Each test then checks
 * both the screen and the server. In two tests no server is involved: the points popup is driven
 * by a simulated drag on its seek bar, and an AnswerDto is written to a Parcel and read back. A
 * submit in the editor needs giveInfo answered twice, because the app asks the page for its
 * content a second time.
 */
package com.welranex.nques.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welranex.nques.R;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.ui.donate.PointDonatePopupWindow;
import com.welranex.nques.common.ui.donate.seekar.BubbleSeekBar;
import com.welranex.nques.question.answer.detail.AnswerActivity;
import com.welranex.nques.question.create.CreateQuestionActivity;
import com.welranex.nques.question.create.QuestionExistsCheckDialog;
import com.welranex.nques.question.detail.QuestionActivity;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** The rules the question and answer screens rest on: editing, the title checks, deletion, donating points. */
@RunWith(AppTestRunner.class)
public class QuestionRulesTest {

    @Test
    public void theAskerEditsTheQuestionFromItsMenuAndThePageShowsTheChange() throws Exception {
        // The question is posted before the app logs in as its asker, so the page opens on an
        // existing question of theirs.
        Accounts.Account asker = Accounts.signUp("Secret123");
        String qid = Kit.ask(asker, "Is glass a liquid", null).get("id").getAsString();
        Accounts.logInApp(asker);
        AppDriver driver = new AppDriver();
        Router.QuestionRouter.goQuestion(Kit.start(driver), qid);
        Activity page = driver.settle();
        // The menu icon is waited for until shown. Tapping it and then the first menu item opens
        // the editor at the editquestion URL.
        Kit.until(driver, () -> page.findViewById(R.id.iv_assist).isShown());

        Kit.tap(driver, page.findViewById(R.id.iv_assist));
        Kit.tapPopupItem(R.id.recyclerView, 0);
        Activity editor = driver.settle();
        assertTrue(editor instanceof CreateQuestionActivity);
        WebView web = editor.findViewById(R.id.bridge_web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/editquestion"));
        // Plays the page by hand: the page load, a getQuesInfo call whose answer must carry the
        // old title, and canSubmit to show the submit control.
        Kit.loaded(web);
        Kit.call(web, "getQuesInfo", "");
        Kit.until(driver, () -> lastToPageHas(web, "Is glass a liquid"));
        Kit.call(web, "canSubmit", "{\"show\":true}");
        // Each submit tap makes the app ask the page for getInfo twice, each time with a new
        // callbackId. giveInfo answers each one in turn.
        Kit.tap(driver, editor.findViewById(R.id.group_assist));
        Kit.giveInfo(driver, web, "Is old window glass thicker at the bottom", "<p>Church windows</p>");
        Kit.giveInfo(driver, web, "Is old window glass thicker at the bottom", "<p>Church windows</p>");

        // The check on driver.top() != page needs a fresh QuestionActivity that shows the new
        // title, not the old page.
        Kit.until(driver, () -> driver.top() instanceof QuestionActivity && driver.top() != page
                && Kit.text(driver.top().getWindow().getDecorView(), "Is old window glass thicker at the bottom") != null);
        assertEquals("Is old window glass thicker at the bottom", Kit.call(asker, "GET", "/api/ques/question/" + qid, null).get("title").getAsString());
    }

    @Test
    public void aSimilarTitleShowsTheExistingQuestionsAndAnEmptyTitleIsRefused() throws Exception {
        Accounts.Account someone = Accounts.signUp("Secret123");
        Kit.ask(someone, "How hot is the sun's core", null);
        Accounts.Account asker = Accounts.signUp("Secret123");
        String me = Accounts.logInApp(asker).getUserId();
        AppDriver driver = new AppDriver();
        Router.QuestionRouter.goCreateQuestion(Kit.start(driver));
        Activity editor = driver.settle();
        WebView web = editor.findViewById(R.id.bridge_web_view);
        Kit.loaded(web);
        Kit.call(web, "canSubmit", "{\"show\":true}");

        // an empty title goes nowhere: no check, no post
        Kit.tap(driver, editor.findViewById(R.id.group_assist));
        // After an empty title, the last script the app evaluated is still the answered getInfo
        // call. That is how nothing further being sent is observed.
        Kit.giveInfo(driver, web, "", "<p>?</p>");
        assertEquals("getInfo", Kit.lastToPage(web).getString("handlerName"));
        // a blank one is refused by the server, whose message the app shows
        Kit.tap(driver, editor.findViewById(R.id.group_assist));
        // Whitespace gets past the app's empty check, so getInfo is asked for and answered twice
        // as in a real submit. The editor stays open after the toast.
        Kit.giveInfo(driver, web, "   ", "<p>?</p>");
        Kit.giveInfo(driver, web, "   ", "<p>?</p>");
        Kit.until(driver, () -> "The Title field is required.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());

        Kit.tap(driver, editor.findViewById(R.id.group_assist));
        // A title close to another account's question brings up QuestionExistsCheckDialog, which
        // lists it. Continuing asks for the content once more and then posts.
        Kit.giveInfo(driver, web, "How hot is the core of the sun", "<p>In kelvin</p>");
        // the loading dialog shows first, while the check is asked for
        Kit.until(driver, () -> ShadowDialog.getLatestDialog() instanceof QuestionExistsCheckDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog check = ShadowDialog.getLatestDialog();
        assertNotNull(Kit.text(check.getWindow().getDecorView(), "How hot is the sun's core"));
        Kit.tap(driver, check.findViewById(R.id.btn_continue_post));
        Kit.giveInfo(driver, web, "How hot is the core of the sun", "<p>In kelvin</p>");
        Kit.until(driver, editor::isFinishing);
        // Counted by the asker's user id, exactly one question, the one posted after continuing,
        // shows that the blank attempts posted nothing.
        assertEquals(1, Kit.call(asker, "GET", "/api/ques/question?UserId=" + me, null).get("totalCount").getAsInt());
    }

    @Test
    public void anAnswerDeletedByItsAuthorLeavesTheQuestionsListAndADeletedQuestionSaysSo() throws Exception {
        Accounts.Account asker = Accounts.signUp("Secret123");
        Accounts.Account expert = Accounts.signUp("Secret123");
        String qid = Kit.ask(asker, "Can ants swim", null).get("id").getAsString();
        Kit.answer(expert, qid, "<p>Some float in rafts.</p>");
        // Logged in as the answer's author, so the answer page offers the author's menu.
        Accounts.logInApp(expert);
        AppDriver driver = new AppDriver();
        Router.QuestionRouter.goQuestion(Kit.start(driver), qid);
        Activity page = driver.settle();
        Kit.until(driver, () -> Kit.text(page.getWindow().getDecorView(), "Some float in rafts.") != null);

        // The answer text's parent row is tapped, which opens AnswerActivity.
        Kit.tap(driver, (View) Kit.text(page.getWindow().getDecorView(), "Some float in rafts.").getParent());
        Activity answer = driver.top();
        assertTrue(answer instanceof AnswerActivity);
        Kit.until(driver, () -> answer.findViewById(R.id.iv_assist).isShown());
        // the author's menu: edit, delete, follow, share, favourite
        Kit.tap(driver, answer.findViewById(R.id.iv_assist));
        // Index 1 of the author's menu is delete. The confirm dialog's submit deletes the answer
        // and returns to the question page with no answers left.
        Kit.tapPopupItem(R.id.recyclerView, 1);
        Kit.tap(driver, ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit));
        Kit.until(driver, () -> driver.top() == page && Kit.text(page.getWindow().getDecorView(), "No answers yet") != null);
        assertEquals(0, Kit.call(asker, "GET", "/api/ques/question/" + qid, null).get("answerCount").getAsInt());

        // The question is deleted on the server and routed to again, and the new page shows the
        // deleted notice.
        Kit.call(asker, "DELETE", "/api/ques/question/" + qid, null);
        Router.QuestionRouter.goQuestion(page, qid);
        Activity gone = driver.settle();
        Kit.until(driver, () -> Kit.text(gone.getWindow().getDecorView(), "This content has been deleted") != null);
    }

    @Test
    public void pointsAreDonatedOnlyWhenBetweenOneAndTheBalance() {
        // A bare Activity hosts the popup, so no login or server is needed. The popup gets a
        // balance of 5 and a callback that stores the donated amount.
        Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger donated = new AtomicInteger();
        PointDonatePopupWindow popup = new PointDonatePopupWindow(host, 5, donated::set);
        popup.show(host.getWindow().getDecorView());
        View content = popup.getContentView();
        // The content is measured and laid out at 720 wide by hand, because drag places its
        // touches by the bar's width.
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 720, content.getMeasuredHeight());
        View button = content.findViewById(R.id.button);
        // With nothing chosen yet, the donate button starts disabled.
        assertFalse(button.isEnabled());
        assertEquals("You have 5 points to donate", ((TextView) content.findViewById(R.id.textView)).getText().toString());

        BubbleSeekBar bar = content.findViewById(R.id.mSeekBar);
        // The drag ends at 0.62 of the width and the bar reports 3, matching 0.62 × 5 = 3.1
        // rounded down. The button becomes enabled, and clicking it hands 3 to the callback.
        drag(bar, 0.1f, 0.62f);
        assertEquals(3, bar.getProgress());
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals(3, donated.get());

        // With a balance of 0, both the bar and the button are disabled, without the popup even
        // being shown.
        PointDonatePopupWindow none = new PointDonatePopupWindow(host, 0, donated::set);
        BubbleSeekBar empty = none.getContentView().findViewById(R.id.mSeekBar);
        assertFalse(empty.isEnabled());
        assertFalse(none.getContentView().findViewById(R.id.button).isEnabled());
    }

    @Test
    public void anAnswerPassedInAParcelKeepsItsQuestion() {
        // Only the ids and the title are set, so the round trip checks that the nested question
        // survives writeToParcel and CREATOR.
        QuesDto question = new QuesDto();
        question.setId("q1");
        question.setTitle("Is glass a liquid");
        AnswerDto answer = new AnswerDto();
        answer.setId("a1");
        answer.setQues(question);
        Parcel parcel = Parcel.obtain();
        answer.writeToParcel(parcel, 0);
        // The position is rewound to 0 before reading, since writing leaves it at the end of the
        // data.
        parcel.setDataPosition(0);
        AnswerDto copy = AnswerDto.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("a1", copy.getId());
        assertEquals("Is glass a liquid", copy.getQues().getTitle());
    }

    /** A finger put down on the bar at one fraction of its width and lifted at another. */
    private static void drag(View bar, float from, float to) {
        // All three events share the down time t, with event times 50 ms apart, at the bar's
        // vertical centre. x is the width times the fraction, so the bar must be laid out first.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * to, y, 0));
    }

    /**
     * Any failure to read the last call, such as no call yet or an unexpected shape, counts as
     * false so that Kit.until keeps polling.
     */
    private static boolean lastToPageHas(WebView web, String text) {
        try {
            return Kit.lastToPage(web).optString("responseData").contains(text);
        } catch (Exception e) {
            return false;
        }
    }
}
