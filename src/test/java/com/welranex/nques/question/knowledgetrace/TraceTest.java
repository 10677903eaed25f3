/*
 * Drives the app end to end to check a question's knowledge trace. An asker posts a root question
 * and a follow-up asked from it through the server, logs in and opens the root question's page.
 * Once the follow-up's text is on screen, a tap on the text switcher must start TraceActivity
 * titled "Knowledge Map". Its web view must load the knowledge map address with the root
 * question's id and its encoded title.
 */
package com.welranex.nques.question.knowledgetrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.Kit;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.widget.text.TextSwitcherView;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A question's page shows what was asked from it; a tap opens the knowledge trace (an H5 page). */
@RunWith(AppTestRunner.class)
public class TraceTest {

    @Test
    public void theQuestionsAskedFromOneOpenItsKnowledgeMap() throws Exception {
        Accounts.Account asker = Accounts.signUp("Secret123");
        String qid = Kit.ask(asker, "What is entropy", null).get("id").getAsString();
        // Passing qid as the last argument, where the line above passes null, asks this question
        // from the first one, so the first question's page has something to list.
        Kit.ask(asker, "Is entropy information", qid);
        Accounts.logInApp(asker);
        AppDriver driver = new AppDriver();
        Router.QuestionRouter.goQuestion(Kit.start(driver), qid);
        Activity question = driver.settle();
        // The follow-up text arrives only after the page's request answers, so the test waits for
        // it before tapping the switcher.
        Kit.until(driver, () -> Kit.text(question.getWindow().getDecorView(), "Is entropy information") != null);

        Kit.tap(driver, Kit.find(question.getWindow().getDecorView(), TextSwitcherView.class));
        Activity trace = driver.top();
        assertTrue(trace instanceof TraceActivity);
        assertEquals("Knowledge Map", ((TextView) trace.findViewById(R.id.tv_title)).getText().toString());
        WebView page = Kit.find(trace.findViewById(R.id.container), WebView.class);
        // The title is percent-encoded in the address, so the spaces of "What is entropy" appear
        // as %20 between the words.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/knowledgemap?id=" + qid + "&title=What%20is%20entropy"));
    }
}
