/*
 * Covers posting an answer from a question's page: the asker posts a question over HTTP, and the
 * app, logged in as a second account, opens it and taps the answer button. That opens the H5
 * editor, which is driven through its bridge. The result is checked through the asker's API list
 * of answers.
 */
package com.welranex.nques.question.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.Kit;
import com.welranex.nques.question.answer.create.CreateAnswerActivity;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** From a question's page, an answer is written in the H5 editor and posted. */
@RunWith(AppTestRunner.class)
public class CreateAnswerTest {

    @Test
    public void answersAQuestionFromItsPage() throws Exception {
        Accounts.Account asker = Accounts.signUp("Secret123");
        Accounts.Account expert = Accounts.signUp("Secret123");
        String qid = Kit.ask(asker, "Why do cats purr", null).get("id").getAsString();
        Accounts.logInApp(expert);
        AppDriver driver = new AppDriver();
        Router.QuestionRouter.goQuestion(Kit.start(driver), qid);
        Activity question = driver.settle();
        // Tapping before the answer button exists and has its click listener would do nothing, so
        // both are awaited.
        Kit.until(driver, () -> question.findViewById(R.id.tv_answer) != null && question.findViewById(R.id.tv_answer).hasOnClickListeners());

        Kit.tap(driver, question.findViewById(R.id.tv_answer));
        Activity editor = driver.top();
        assertTrue(editor instanceof CreateAnswerActivity);
        WebView web = editor.findViewById(R.id.bridge_web_view);
        // The question title rides in the editor URL with spaces encoded, so "Why do cats purr"
        // becomes "Why%20do%20cats%20purr".
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/addanswer?title=Why%20do%20cats%20purr"));
        Kit.loaded(web);
        // The page first reports that it can submit, and only then is the assist group tapped to
        // send the answer.
        Kit.call(web, "canSubmit", "{\"show\":true}");
        Kit.tap(driver, editor.findViewById(R.id.group_assist));
        // The title is given as empty because an answer carries only the HTML body.
        Kit.giveInfo(driver, web, "", "<p>To calm themselves.</p>");
        // The editor closing marks the post as done, so the server is queried only after this.
        Kit.until(driver, editor::isFinishing);

        JsonObject answers = Kit.call(asker, "GET", "/api/ques/answer?QuestionId=" + qid, null);
        // Exactly one answer is expected, since the question was fresh, and its stored content
        // must equal the HTML body as given.
        assertEquals(1, answers.get("totalCount").getAsInt());
        assertEquals("<p>To calm themselves.</p>", answers.getAsJsonArray("items").get(0).getAsJsonObject().get("content").getAsString());
    }
}
