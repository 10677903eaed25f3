/*
 * Drives a logged-in launch past the splash, opens a plain web page through WebActivity.go, and
 * checks the title bar, the web view nested inside the container, the URL it loaded, and when the
 * token script runs. The token is evaluated only after PageSide.loaded fires the page-started and
 * page-finished callbacks, so the null check before that call pins down the order.
 */
package com.welranex.nques.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welranex.core.Constants;
import com.welranex.core.context.CoreWebView;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.nques.R;
import com.welranex.nques.common.ui.WebActivity;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.widget.titlebar.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

/** A plain web page in the app. */
@RunWith(AppTestRunner.class)
public class WebActivityTest {

    @Test
    public void goShowsThePageUnderItsTitleAndHandsItTheToken() {
        Accounts.logInApp(Accounts.signUp("Secret123"));
        AppDriver driver = new AppDriver();
        driver.launch(null);
        // the splash hands over to the first screen
        Activity start = driver.advance(Duration.ofSeconds(3));

        WebActivity.go(start, Constants.ABOUT_US_URL, "About Us");
        Activity page = driver.settle();

        assertTrue(page instanceof WebActivity);
        assertEquals("About Us", ((TitleBar) page.findViewById(R.id.title_bar)).getTitle().getText().toString());
        // The web view is the first child of the container's first child, so any wrapper added or
        // moved in the layout breaks this cast chain.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0)).getChildAt(0);
        assertTrue(web instanceof CoreWebView);
        assertEquals(Constants.ABOUT_US_URL, shadowOf(web).getLastLoadedUrl());
        // the token is handed over once the page exists, not while it is still loading
        assertEquals(null, shadowOf(web).getLastEvaluatedJavascript());
        PageSide.loaded(web);
        // The expected script wraps the token currently held by TokenL3Cache in double quotes
        // inside getToken(...), the exact call made once the page reports it has finished.
        assertEquals("getToken(\"" + TokenL3Cache.getToken() + "\")", shadowOf(web).getLastEvaluatedJavascript());
    }
}
