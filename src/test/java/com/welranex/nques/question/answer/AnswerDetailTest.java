/*
 * Covers the answer page as its asker sees it: the asker posts a question and a second account
 * answers it over HTTP, then the app is logged in as the asker and routed straight to that answer.
 * The web body is first driven through its bridge calls, with the page asking for the question
 * info and then reporting its state. After that the upvote row and the first two assist-menu items
 * are tapped. Because each tap reaches the server asynchronously, the test polls the asker's API
 * until the change shows before checking the counts and the on-screen number.
 */
package com.welranex.nques.question.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.welranex.core.jsbridge.BridgeWebView;
import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.Kit;
import com.welranex.nques.question.answer.detail.AnswerActivity;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** An answer's page; the asker upvotes, follows and favourites the answer. */
@RunWith(AppTestRunner.class)
public class AnswerDetailTest {

    @Test
    public void theAskerUpvotesFollowsAndFavouritesTheAnswer() throws Exception {
        Accounts.Account asker = Accounts.signUp("Secret123");
        Accounts.Account expert = Accounts.signUp("Secret123");
        String qid = Kit.ask(asker, "How do bees find flowers", null).get("id").getAsString();
        // The answer id comes from the id field of the answer's HTTP response and is what the
        // route below opens.
        String aid = Kit.answer(expert, qid, "<p>By colour and scent.</p>").get("id").getAsString();
        Accounts.logInApp(asker);
        AppDriver driver = new AppDriver();
        Router.QuestionRouter.goAnswer(Kit.start(driver), aid);
        Activity page = driver.settle();
        assertTrue(page instanceof AnswerActivity);
        // The question title only appears once the page has loaded its data, so the web view is
        // looked up after this wait.
        Kit.until(driver, () -> Kit.text(page.getWindow().getDecorView(), "How do bees find flowers") != null);
        BridgeWebView body = Kit.find(page.getWindow().getDecorView(), BridgeWebView.class);
        Kit.loaded(body);
        Kit.call(body, "getQuesInfo", "");
        // The reply sent back to the page must carry the answer's HTML body, which shows the page
        // was fed this answer.
        assertTrue(Kit.lastToPage(body).getString("responseData").contains("By colour and scent."));
        Kit.call(body, "setPageState", "{}");

        // The upvote is tapped through the parent of the count text, while the count text itself
        // is read at the end for the displayed number.
        Kit.tap(driver, (View) page.findViewById(R.id.tv_action_upvote).getParent());
        // the menu of someone else's answer: follow, favourite, share, report
        Kit.tap(driver, page.findViewById(R.id.iv_assist));
        Kit.tapPopupItem(R.id.recyclerView, 0);
        // Follow is checked on the server rather than in the UI, polling until isFollowed turns
        // true.
        Kit.until(driver, () -> Kit.call(asker, "GET", "/api/ques/answer/" + aid, null).get("isFollowed").getAsBoolean());
        Kit.tap(driver, page.findViewById(R.id.iv_assist));
        Kit.tapPopupItem(R.id.recyclerView, 1);
        Kit.until(driver, () -> Kit.call(asker, "GET", "/api/ques/answer/" + aid, null).get("isFavorited").getAsBoolean());

        JsonObject answer = Kit.call(asker, "GET", "/api/ques/answer/" + aid, null);
        // One upvote from the asker gives upvoteCount 1, and followCount 1 comes from the follow
        // above; the label must show the same "1".
        assertEquals(1, answer.get("upvoteCount").getAsInt());
        assertTrue(answer.get("isUpvoted").getAsBoolean());
        assertEquals(1, answer.get("followCount").getAsInt());
        assertEquals("1", ((android.widget.TextView) page.findViewById(R.id.tv_action_upvote)).getText().toString());
    }
}
