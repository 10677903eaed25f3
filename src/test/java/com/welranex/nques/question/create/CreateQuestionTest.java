/*
 * Covers writing a question in the H5 editor, end to end. The test logs in, routes to the editor
 * and drives its page through bridge calls. Two topics are picked in the topic screen and a link
 * is added through the link screen. It then hands the editor a title and body, waits for the
 * editor to close, and reads the new question back from the server by the user's id.
 */
package com.welranex.nques.question.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.Kit;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.robolectric.Shadows.shadowOf;

/** A question is written in the H5 editor with two topics and a link, and posted. */
@RunWith(AppTestRunner.class)
public class CreateQuestionTest {

    @Test
    public void postsAQuestionWithTwoTopicsAndALink() throws Exception {
        Accounts.Account asker = Accounts.signUp("Secret123");
        // The logged-in user's id is kept for filtering the question list at the end.
        String me = Accounts.logInApp(asker).getUserId();
        AppDriver driver = new AppDriver();
        Activity start = Kit.start(driver);

        Router.QuestionRouter.goCreateQuestion(start);
        Activity editor = driver.settle();
        WebView web = editor.findViewById(R.id.bridge_web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/addquestion"));
        Kit.loaded(web);
        // The page signals through these bridge calls, and only after the submit signal is the
        // assist group used to post.
        Kit.call(web, "hideControlBar", "{\"show\":true}");
        Kit.call(web, "canSubmit", "{\"show\":true}");

        Kit.tap(driver, editor.findViewById(R.id.tv_add_topic));
        Activity topics = driver.top();
        assertTrue(topics instanceof InputTopicsActivity);
        ViewGroup list = topics.findViewById(R.id.rv_topic);
        // The wait needs more than one topic row, because the first row is tapped twice.
        Kit.until(driver, () -> list.getChildCount() > 1);
        Kit.tap(driver, list.getChildAt(0));
        Kit.tap(driver, list.getChildAt(0));
        Kit.tap(driver, topics.findViewById(R.id.tv_confirm));
        // After the two picks the button label must read Topics(2/5), that is 2 of 5.
        assertEquals("Topics(2/5)", ((TextView) editor.findViewById(R.id.tv_add_topic)).getText().toString());

        Kit.tap(driver, editor.findViewById(R.id.iv_link));
        Activity link = driver.top();
        ((EditText) link.findViewById(R.id.et_link)).setText("https://example.org/tides");
        Kit.tap(driver, link.findViewById(R.id.tv_confirm));
        // Confirming the link makes the native side push an insertMedia message into the page,
        // checked as the last one sent.
        assertEquals("insertMedia", Kit.lastToPage(web).getString("handlerName"));

        Kit.tap(driver, editor.findViewById(R.id.group_assist));
        Kit.giveInfo(driver, web, "Why is the sea salty", "<p>Rivers bring salt?</p>");
        Kit.giveInfo(driver, web, "Why is the sea salty", "<p>Rivers bring salt?</p>");
        Kit.until(driver, editor::isFinishing);

        // The first item of the user's question list holds the question under "question" and its
        // links at the item's top level.
        JsonObject box = Kit.call(asker, "GET", "/api/ques/question?UserId=" + me, null).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("Why is the sea salty", box.getAsJsonObject("question").get("title").getAsString());
        assertEquals(2, box.getAsJsonObject("question").getAsJsonArray("topics").size());
        // The link typed in the link screen is stored as the externalUrl of the first link.
        assertEquals("https://example.org/tides", box.getAsJsonArray("links").get(0).getAsJsonObject().get("externalUrl").getAsString());
    }
}
