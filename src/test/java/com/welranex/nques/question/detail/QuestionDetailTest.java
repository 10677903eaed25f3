/*
 * Covers a question's page as its asker sees it: the question and one answer by another account
 * are made over HTTP, and the app is routed to the question. The test waits for the answer text
 * and then drives the web body through its bridge. After that it follows the question through its
 * label and favourites it through the more menu. The server's view of the question is checked at
 * the end.
 */
package com.welranex.nques.question.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welranex.core.jsbridge.BridgeWebView;
import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.Kit;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A question's page shows its body and answers; its asker follows and favourites it. */
@RunWith(AppTestRunner.class)
public class QuestionDetailTest {

    @Test
    public void theAskerSeesTheAnswerAndFollowsAndFavouritesTheQuestion() throws Exception {
        Accounts.Account asker = Accounts.signUp("Secret123");
        Accounts.Account expert = Accounts.signUp("Secret123");
        String qid = Kit.ask(asker, "How do tides form", null).get("id").getAsString();
        Kit.answer(expert, qid, "<p>The moon pulls the sea.</p>");
        Accounts.logInApp(asker);
        AppDriver driver = new AppDriver();
        Activity start = Kit.start(driver);

        Router.QuestionRouter.goQuestion(start, qid);
        Activity page = driver.settle();
        assertTrue(page instanceof QuestionActivity);
        // Waiting for the answer's text makes sure the answer list has loaded along with the
        // question.
        Kit.until(driver, () -> Kit.text(page.getWindow().getDecorView(), "The moon pulls the sea.") != null);

        // the body is the editor page in read mode: it asks for the question, then says it has rendered
        BridgeWebView body = Kit.find(page.getWindow().getDecorView(), BridgeWebView.class);
        Kit.loaded(body);
        Kit.call(body, "getQuesInfo", "");
        // The reply to the page's request must carry the question title.
        assertTrue(Kit.lastToPage(body).getString("responseData").contains("How do tides form"));
        Kit.call(body, "setPageState", "{}");

        TextView follow = page.findViewById(R.id.tv_follow);
        Kit.tap(driver, follow);
        // The follow label switching to "Followed" shows that the follow went through.
        Kit.until(driver, () -> "Followed".contentEquals(follow.getText()));
        // the more button's menu for the asker: edit, delete, follow, favourite, share, report
        Kit.tap(driver, page.findViewById(R.id.iv_assist));
        // Counting from zero through edit, delete and follow, index 3 is favourite.
        Kit.tapPopupItem(R.id.recyclerView, 3);
        Kit.until(driver, () -> Kit.call(asker, "GET", "/api/ques/question/" + qid, null).get("isFavorited").getAsBoolean());

        JsonObject question = Kit.call(asker, "GET", "/api/ques/question/" + qid, null);
        assertTrue(question.get("isFollowed").getAsBoolean());
        assertEquals(1, question.get("followCount").getAsInt());
        // answerCount is 1 from the single answer the expert posted before the page opened.
        assertEquals(1, question.get("answerCount").getAsInt());
        assertNotNull(page.findViewById(R.id.title_bar));
    }
}
