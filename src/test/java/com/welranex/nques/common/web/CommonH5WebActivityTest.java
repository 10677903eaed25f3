/*
 * Signs in, opens the shared web screen on a topic-list URL, and answers two bridge calls from the
 * page side. getToken must reply with the stored token under the caller's callback id.
 * goNativePage with an external link kind must open a second web screen on the named link.
 */
package com.welranex.nques.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.welranex.core.Constants;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.nques.R;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

/** An H5 page whose bridge calls reach the app's handlers. */
@RunWith(AppTestRunner.class)
public class CommonH5WebActivityTest {

    @Test
    public void thePageGetsTheTokenAndOpensTheNativePageItNames() throws Exception {
        Accounts.logInApp(Accounts.signUp("Secret123"));
        AppDriver driver = new AppDriver();
        driver.launch(null);
        // the splash hands over to the first screen
        Activity start = driver.advance(Duration.ofSeconds(3));
        String url = Constants.M_WEB_SERVER_URL + "/topiclist";

        CommonH5WebActivity.go(start, url);
        Activity page = driver.settle();
        WelranexH5Web web = (WelranexH5Web) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
        // The version parameter is added with ? when the URL has no query and with & when it has
        // one, as the second page's ?id=7 shows.
        assertEquals(url + "?v=1.0.1", shadowOf(web).getLastLoadedUrl());
        PageSide.loaded(web);

        PageSide.call(web, "getToken", null, "cb_1");
        JSONObject answer = PageSide.lastToPage(web);
        // The reply is matched to its call by responseId, so it must echo cb_1.
        assertEquals("cb_1", answer.getString("responseId"));
        assertEquals(TokenL3Cache.getToken(), answer.getString("responseData"));

        String link = Constants.M_WEB_SERVER_URL + "/articledetails?id=7";
        PageSide.call(web, "goNativePage", new JSONObject().put("type", Constants.LINK_TARGET_EXTERNAL_LINK_TYPE).put("url", link).toString(), "cb_2");
        Activity next = driver.settle();
        assertTrue(next instanceof CommonH5WebActivity);
        // A new screen instance opens; the first page is not reloaded in place.
        assertNotSame(page, next);
        WelranexH5Web nextWeb = (WelranexH5Web) ((ViewGroup) next.findViewById(R.id.container)).getChildAt(0);
        assertEquals(link + "&v=1.0.1", shadowOf(nextWeb).getLastLoadedUrl());
    }
}
