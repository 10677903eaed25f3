/*
 * Checks that a forum's saved place is drawn on a Baidu MapView, centred on its coordinates with
 * the app's marker, and that the address tap hands it to Baidu Maps. The device is set up first: a
 * Chinese SIM and an installed Baidu Maps package. Then the host publishes a forum and posts its
 * place through the API. A second account logs in and opens the forum, and the test checks the
 * map's target, the pixel colour over the centre, and the navigation intent the chooser starts.
 */
package com.welranex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.Kit;
import com.welranex.nques.question.forum.ForumSteps;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The forum detail shows its place on a map with a marker and hands it to the map app chosen for navigation. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowPlaceTest {
    /** the colour of lm_locate_icon, the app's marker */
    static final int MARKER = 0xFFE04F3A;

    /** The colour a little above the point the map looks at, where a marker on that point is drawn. */
    static int colourOverCentre(MapView map) {
        // A view that has never been laid out has zero size, and Bitmap.createBitmap rejects a
        // zero width, so the map is measured and laid out at a fixed 320x160 first.
        if (map.getWidth() == 0) {
            map.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
            map.layout(0, 0, 320, 160);
        }
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        // The whole map, marker included, is drawn into an offscreen ARGB bitmap so single pixels
        // can be read.
        map.draw(new Canvas(bitmap));
        float density = map.getResources().getDisplayMetrics().density;
        // Samples the horizontal centre, 12 dp above the vertical centre: for 320x160 at density 2
        // that is pixel (160, 56).
        return bitmap.getPixel(map.getWidth() / 2, (int) (map.getHeight() / 2 - 12 * density));
    }

    @Test
    public void theForumShowsItsPlaceMarkedAndHandsItToAMapApp() {
        Application app = RuntimeEnvironment.getApplication();
        // a SIM from China: the forum's map is Baidu's; of the navigation apps, Baidu's is installed
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("cn");
        // Only the package name is set, which is enough for the package manager to report the app
        // as installed.
        PackageInfo baiduMaps = new PackageInfo();
        baiduMaps.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(baiduMaps);
        Accounts.Account host = Accounts.signUp("Secret123");
        String id = ForumSteps.publish(host, "Lantern fair", "Ann Guest");
        JsonObject place = new JsonObject();
        place.addProperty("location", "Jingshan Park");
        place.addProperty("locationLatitudes", 39.9250);
        place.addProperty("locationLongitudes", 116.3966);
        place.addProperty("crType", 6);
        JsonObject change = new JsonObject();
        change.add("item", place);
        // The change is sent as the host, the account that published the forum.
        Kit.call(host, "POST", "/api/events/activity/" + id + "/change", change);

        // A different account views the forum, so the place shown is the one the host saved
        // through the API.
        Accounts.logInApp(Accounts.signUp("Secret123"));
        AppDriver driver = new AppDriver();
        Router.MeetRouter.goForum(ForumSteps.home(driver), id);
        Activity forum = driver.settle();
        // Polls until the place name appears anywhere in the window, which shows the detail with
        // its place has loaded.
        Kit.until(driver, () -> Kit.text(forum.getWindow().getDecorView(), "Jingshan Park") != null);
        MapView map = Kit.find(forum.findViewById(R.id.map_content), MapView.class);
        // The 1e-9 tolerance means the map must be centred on exactly the posted coordinates.
        assertEquals(39.9250, map.getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals(116.3966, map.getMap().getMapStatus().target.longitude, 1e-9);
        assertEquals(MARKER, colourOverCentre(map));

        driver.advance(Duration.ofSeconds(1));
        forum.findViewById(R.id.view_address).performClick();
        // The chooser is a PopupWindow, so it is found through the application's shadow rather
        // than the view tree.
        PopupWindow choose = shadowOf(app).getLatestPopupWindow();
        assertTrue(choose.isShowing());
        choose.getContentView().findViewById(R.id.tv_baidu_map).performClick();
        Intent navigate = shadowOf(forum).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", navigate.getPackage());
        // The data string doubles as the failure message. 39.9250 appears as 39.925 because a
        // double prints without its trailing zero, and the space in the name is percent-encoded as
        // %20.
        assertTrue(navigate.getDataString(), navigate.getDataString().contains("latlng:39.925,116.3966|name:Jingshan%20Park"));
    }
}
