/*
 * Checks the ad modal path end to end. An ad posted for the HomeModal position makes the
 * WelranexAdHelper singleton preload the admodal page, and the main page then opens a see-through
 * activity over itself. The page inside that activity asks for the ad and closes it over the
 * bridge. Order matters: the helper's own web view must report loaded before driver.settle() finds
 * the modal activity, and the modal's web view must load before its bridge calls are answered.
 */
package com.welranex.nques.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.welranex.core.Constants;
import com.welranex.nques.R;
import com.welranex.nques.main.MainActivity;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.time.Duration;

/** The main page preloads the ad modal through WelranexAdHelper and shows it on a see-through page. */
@RunWith(AppTestRunner.class)
public class WelranexH5TransparentWebActivityTest {

    @Test
    public void theMainPageShowsTheActiveHomeAdOnThePreloadedModal() throws Exception {
        Accounts.Account account = Accounts.signUp("Secret123");
        Accounts.call("PUT", "/api/base/profile/personal-basic", null, account, "{\"name\":\"Ada\"}");
        Accounts.logInApp(account);
        Accounts.call("POST", "/stub/ads", null, null, "{\"position\":\"HomeModal\",\"link\":{\"url\":\"https://example.org/offer\"}}");
        AppDriver driver = new AppDriver();
        driver.launch(null);
        Activity main = driver.advance(Duration.ofSeconds(3));
        assertTrue(main instanceof MainActivity);
        WelranexAdHelper helper = WelranexAdHelper.getInstance();
        // Polls up to 100 times with 50 ms sleeps, about five seconds, because the ad URL arrives
        // asynchronously; idling the main looper each round lets posted callbacks run.
        for (int i = 0; i < 100 && helper.getUrl() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Constants.M_WEB_SERVER_URL + "/admodal", helper.getUrl());
        // the preloaded page finishes loading in the helper's own web view
        Field global = WelranexAdHelper.class.getDeclaredField("globalWelranexH5Web");
        global.setAccessible(true);
        PageSide.loaded((WelranexH5Web) global.get(helper));

        Activity modal = driver.settle();
        assertTrue(modal instanceof WelranexH5TransparentWebActivity);
        WelranexH5Web web = (WelranexH5Web) ((ViewGroup) modal.findViewById(R.id.container)).getChildAt(0);
        PageSide.loaded(web);
        PageSide.call(web, "getAdModalInfo", null, "cb_1");
        // The reply to the page carries responseData as a JSON string, not as an object, hence the
        // second parse.
        JSONObject ad = new JSONObject(PageSide.lastToPage(web).getString("responseData"));
        assertEquals("HomeModal", ad.getString("position"));
        assertEquals("https://example.org/offer", ad.getJSONObject("link").getString("url"));

        // Closing over the bridge finishes the modal, and settling must return the same
        // MainActivity instance rather than a new one.
        PageSide.call(web, "closeAdModal", null, "cb_2");
        assertTrue(modal.isFinishing());
        assertSame(main, driver.settle());
    }
}
