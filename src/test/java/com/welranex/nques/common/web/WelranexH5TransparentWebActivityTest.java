package com.welranex.nques.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.welranex.core.Constants;
import com.welranex.core.jsbridge.BridgeWebViewClient;
import com.welranex.nques.R;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J71: the ad modal on a see-through page, preloaded by WelranexAdHelper. */
@RunWith(AppTestRunner.class)
public class WelranexH5TransparentWebActivityTest {

    @Test
    public void thePreloadedModalGetsTheAdAndClosesItself() throws Exception {
        AppDriver driver = new AppDriver();
        driver.launch(null);
        // the splash hands over to the first screen
        Activity start = driver.advance(Duration.ofSeconds(3));
        String url = Constants.M_WEB_SERVER_URL + "/admodal";
        WelranexAdHelper.getInstance().init(RuntimeEnvironment.getApplication());
        WelranexAdHelper.getInstance().preload(url, new BridgeWebViewClient.OnLoadResultListener() {
            @Override
            public void onLoadSuccess() {
            }

            @Override
            public void onLoadError() {
            }
        });
        String ad = "{\"id\":3,\"position\":\"HomeModal\"}";

        WelranexH5TransparentWebActivity.go(start, ad);
        Activity modal = driver.settle();
        assertTrue(modal instanceof WelranexH5TransparentWebActivity);
        WelranexH5Web web = (WelranexH5Web) ((ViewGroup) modal.findViewById(R.id.container)).getChildAt(0);
        assertEquals(url + "?v=1.0.1", shadowOf(web).getLastLoadedUrl());
        PageSide.loaded(web);

        PageSide.call(web, "getAdModalInfo", null, "cb_1");
        assertEquals(ad, PageSide.lastToPage(web).getString("responseData"));

        PageSide.call(web, "closeAdModal", null, "cb_2");
        assertTrue(modal.isFinishing());
    }
}
