/*
 * Covers the discover tab: articles on the read page and their detail page, sharing with a short
 * link and a counted share, the popular H5 tab, hot topics, and the defined-topic route. Most
 * tests get a logged-in main page on the discover tab through discoverTab(), which also sets the
 * driver field. Each then checks the web view in a page's container: loaded() asserts the
 * requested address and fires the load, and fetch() requests that same address through
 * Accounts.call so the test can check the page's HTML title.
 */
package com.welranex.nques.main.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welranex.core.Constants;
import com.welranex.nques.R;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.Kit;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** The discover tab's read and popular pages, and the H5 pages they open. */
@RunWith(AppTestRunner.class)
public class DiscoverTest {

    /** An article published to the stand-in shows on the read page and opens its detail page. */
    @Test
    public void aPublishedArticleShowsOnTheReadPageAndOpensItsDetail() {
        JsonObject article = new JsonObject();
        article.addProperty("title", "How tides work " + System.nanoTime());
        // The POST returns the new article's id, which is later matched against the detail page's
        // extra and URL.
        String id = Kit.call(null, "POST", "/stub/articles", article).get("id").getAsString();
        Activity main = discoverTab();

        View list = main.findViewById(R.id.rv_discover);
        Kit.until(driver, () -> Kit.text(list, article.get("title").getAsString()) != null);
        View row = Kit.text(list, article.get("title").getAsString());
        // Climbs from the title text to the list's direct child so the tap lands on the whole row.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        Kit.tap(driver, row);
        Activity detail = driver.settle();
        assertEquals(DiscoverDetailActivity.class, detail.getClass());
        assertEquals(id, detail.getIntent().getStringExtra("id"));
        // The detail page's web view must request articledetails with this id, and the page it
        // gets must carry the Article Details title.
        assertTrue(fetch(loaded(detail.findViewById(R.id.container), "/articledetails?id=" + id)).contains("<title>Article Details</title>"));
    }

    /** The share icon hands the article's short link to the share sheet; back from it, the share counts. */
    @Test
    public void sharingAnArticleHandsOnItsShortLinkAndCountsTheShare() throws Exception {
        JsonObject article = new JsonObject();
        article.addProperty("title", "Coral reefs");
        String id = Kit.call(null, "POST", "/stub/articles", article).get("id").getAsString();
        Accounts.Account me = Accounts.signUp("Secret123");
        Accounts.logInApp(me);
        // This test makes its own login and driver rather than calling discoverTab, because it
        // goes straight to the article from Kit.start.
        driver = new AppDriver();
        Router.MainRouter.goArticleDiscover(Kit.start(driver), id);
        Activity detail = driver.settle();
        driver.advance(Duration.ofSeconds(1));
        detail.findViewById(R.id.group_assist).performClick();
        ShadowActivity shown = shadowOf(detail);
        // Polls for up to ten seconds, idling the main looper every 20 ms, until an activity has
        // been started for result.
        for (long end = System.currentTimeMillis() + 10_000; shown.peekNextStartedActivityForResult() == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity.IntentForResult sheet = shown.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, sheet.intent.getAction());
        // The chooser wraps the actual share intent, whose EXTRA_TEXT holds the short link.
        String link = ((Intent) sheet.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // the short link leads to the article's share page
        HttpURLConnection follow = (HttpURLConnection) new URL(link).openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be read; the
        // target must be the share URL for type 6 and this article id.
        follow.setInstanceFollowRedirects(false);
        assertEquals(302, follow.getResponseCode());
        assertEquals(Utils.getShareUrl(6, id), follow.getHeaderField("Location"));

        // Returning RESULT_OK from the sheet is what gets the share recorded; the poll waits until
        // exactly one type 3 act exists for the article.
        shown.receiveResult(sheet.intent, Activity.RESULT_OK, null);
        Kit.until(driver, () -> Kit.call(me, "GET", "/api/behaviours/act/current-user?AssociateIds=" + id + "&Types=3", null)
                .getAsJsonArray("items").size() == 1);
    }

    /** The popular tab shows the stand-in's popular H5 page, covered by the loading state until it has loaded. */
    @Test
    public void thePopularTabShowsThePopularPageOnceLoaded() {
        Activity main = discoverTab();
        Kit.tap(driver, main.findViewById(R.id.view_trending_tab));
        Fragment popular = null;
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // Keeps the last PopularDiscoverFragment in the list; popular stays null if there is
            // none.
            popular = fragment instanceof PopularDiscoverFragment ? fragment : popular;
        }
        assertNotNull(popular);
        assertTrue(popular.isResumed());
        ViewGroup states = popular.getView().findViewById(R.id.view_controller);
        // The single child of the state container is the loading cover, and it is gone once the
        // page has loaded.
        assertEquals(1, states.getChildCount());
        WebView web = loaded(popular.getView().findViewById(R.id.container), "/popular");
        assertEquals(0, states.getChildCount());
        assertTrue(fetch(web).contains("<title>Popular</title>"));
    }

    /** A hot topic of the read page opens the topic list page for its name. */
    @Test
    public void aHotTopicOpensItsTopicListPage() {
        JsonObject item = new JsonObject();
        item.addProperty("title", "Why do waves break");
        item.addProperty("content", "<p>Near the shore.</p>");
        JsonObject question = new JsonObject();
        question.add("item", item);
        JsonArray topics = new JsonArray();
        topics.add("Oceans");
        question.add("topicNames", topics);
        Accounts.Account asker = Accounts.signUp("Secret123");
        // The question's topic name Oceans is what gives the read page a hot topic to show.
        Kit.call(asker, "POST", "/api/ques/question", question);
        JsonObject article = new JsonObject();
        article.addProperty("title", "Sea levels");
        Kit.call(null, "POST", "/stub/articles", article);
        Activity main = discoverTab();

        Kit.until(driver, () -> main.findViewById(R.id.rv_topics) != null
                && ((ViewGroup) main.findViewById(R.id.rv_topics)).getChildCount() > 0);
        View first = ((ViewGroup) main.findViewById(R.id.rv_topics)).getChildAt(0);
        // The first topic's displayed name must appear in the topiclist URL, after topics=1.
        String name = ((TextView) first.findViewById(R.id.text)).getText().toString();
        Kit.tap(driver, first);
        Activity page = driver.settle();
        assertEquals(TopicSearchDiscoverActivity.class, page.getClass());
        loaded(page.findViewById(R.id.container), "/topiclist?topics=1&name=" + name);
    }

    /** The defined-topic route opens the page for choosing topics. */
    @Test
    public void theDefinedTopicRouteOpensTheChooseTopicsPage() {
        Activity main = discoverTab();
        Router.MainRouter.goDefinedTopicDiscover(main);
        Activity page = driver.settle();
        assertEquals(DefinedDiscoverActivity.class, page.getClass());
        assertTrue(fetch(loaded(page.findViewById(R.id.container), "/topics")).contains("<title>Choose Topics</title>"));
    }

    /**
     * Set by discoverTab or directly by a test, and used by the tests' polling, taps and settling.
     */
    private AppDriver driver;

    /** A logged-in user's main page, on the discover tab. */
    private Activity discoverTab() {
        Accounts.logInApp(Accounts.signUp("Secret123"));
        driver = new AppDriver();
        Activity main = Kit.start(driver);
        Router.MainRouter.goDiscover(main);
        return driver.settle();
    }

    /** The web view in the container, asked for the stand-in's page at path; the page then loads. */
    private static WebView loaded(ViewGroup container, String path) {
        WebView web = (WebView) container.getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is passed as the failure message, so a mismatch shows what was actually loaded.
        assertTrue(url, url.startsWith(Constants.M_WEB_SERVER_URL + path));
        Kit.loaded(web);
        return web;
    }

    /** The page at the web view's address, read from the stand-in as the browser engine would. */
    private static String fetch(WebView web) {
        // Strips the web server base from the loaded address, so Accounts.call gets only the path
        // and query.
        return Accounts.call("GET", shadowOf(web).getLastLoadedUrl().substring(Constants.M_WEB_SERVER_URL.length()), null, null, null);
    }
}
