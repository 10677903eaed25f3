/*
 * Checks the user module's web pages: feedback, points and complain each host a WebView that loads
 * a path under Constants.M_WEB_SERVER_URL. Each test logs in a user through SettingsSteps and
 * opens the page by its Router call. loaded then checks the requested address and replays the
 * page-start and page-finish callbacks by hand, because Robolectric's WebView does not load
 * content. fetch reads the same address through Accounts.call, so the HTML the server returns for
 * that path can be checked.
 */
package com.welranex.nques.user.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welranex.core.Constants;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.ui.WebActivity;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.user.R;
import com.welranex.nques.user.complain.ComplainActivity;
import com.welranex.nques.user.point.PointActivity;
import com.welranex.nques.user.setting.SettingsSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.function.Consumer;

@RunWith(AppTestRunner.class)
public class H5PagesTest {

    /** The feedback page loads from the stand-in's web server and shows once loaded. */
    @Test
    public void theFeedbackPageLoads() {
        AppDriver driver = started();
        Activity page = SettingsSteps.open(driver, Router.UserRouter::goFeedback);
        assertEquals(FeedbackActivity.class, page.getClass());
        WebView web = loaded(page, "/feedback");
        assertTrue(fetch(web).contains("<title>Feedback</title>"));
    }

    /** The points page loads, and its goWebPage message opens the rule page it names. */
    @Test
    public void thePointsPageLoadsAndOpensTheRulePage() throws Exception {
        AppDriver driver = started();
        Activity page = SettingsSteps.open(driver, Router.UserRouter::goPoint);
        assertEquals(PointActivity.class, page.getClass());
        WebView web = loaded(page, "/points");
        assertTrue(fetch(web).contains("<title>Reward Points</title>"));

        // The rule page is another path on the same web server, so the opened page's url can be
        // compared exactly.
        String rule = Constants.M_WEB_SERVER_URL + "/community";
        JSONObject message = new JSONObject().put("handlerName", "goWebPage").put("callbackId", "cb_1")
                .put("data", new JSONObject().put("url", rule).toString());
        // The JavaScript interface registered as WelranexBridgeNative is called directly, as page
        // script would call it. The message names the goWebPage handler, and its data field
        // carries the url as a JSON string inside the JSON.
        Object bridge = shadowOf(web).getJavascriptInterface("WelranexBridgeNative");
        java.lang.reflect.Method post = bridge.getClass().getMethod("postMessage", String.class);
        // getMethod finds the public method. setAccessible lets invoke succeed even if the bridge
        // class itself is not public.
        post.setAccessible(true);
        post.invoke(bridge, message.toString());
        Activity opened = driver.settle();
        assertEquals(WebActivity.class, opened.getClass());
        // The opened WebActivity receives the rule address unchanged in its url extra.
        assertEquals(rule, opened.getIntent().getStringExtra("url"));
    }

    /** A report opens the complain page with what is reported, its type and id, passed on. */
    @Test
    public void theComplainPageLoadsWithTheReportedTypeAndId() {
        AppDriver driver = started();
        // REPORT_TARGET_ANSWER_TYPE reaches the page address as type=1, so this test ties that
        // router constant to the query value and to the page's "type: 1" line.
        Consumer<Activity> report = a -> Router.UserRouter.goComplain(a, Router.UserRouter.REPORT_TARGET_ANSWER_TYPE, "answer-7");
        Activity page = SettingsSteps.open(driver, report);
        assertEquals(ComplainActivity.class, page.getClass());
        WebView web = loaded(page, "/complain?type=1&id=answer-7");
        String html = fetch(web);
        assertTrue(html, html.contains("<title>Report</title>") && html.contains("<p>id: answer-7</p>") && html.contains("<p>type: 1</p>"));
    }

    static AppDriver started() {
        SettingsSteps.loggedInUser("Page Reader", "pages1234");
        return SettingsSteps.start();
    }

    /** The page's web view, asked for the stand-in's page at path; once the page has loaded, the loading state goes. */
    static WebView loaded(Activity page, String path) {
        // The web view is expected as the first child of the container.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
        // startsWith allows query parameters after the path, as the complain page has.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Constants.M_WEB_SERVER_URL + path));
        // Before the page finishes, view_controller holds two children. Replaying start and finish
        // and then idling the looper must leave one, which is how a loaded page is recognised.
        ViewGroup states = page.findViewById(R.id.view_controller);
        assertEquals(2, states.getChildCount());
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, states.getChildCount());
        return web;
    }

    /** The page at the web view's address, read from the stand-in as the browser engine would. */
    static String fetch(WebView web) {
        // Stripping the server prefix leaves the path and query, which Accounts.call requests with
        // no account.
        return Accounts.call("GET", shadowOf(web).getLastLoadedUrl().substring(Constants.M_WEB_SERVER_URL.length()), null, null, null);
    }
}
