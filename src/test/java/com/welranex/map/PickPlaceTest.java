/*
 * Robolectric tests that open the place picker from the forum creation screen, with either map,
 * and pick a place. fix() feeds a GPS location into the shadow LocationManager, and mapType()
 * stores the SDK_TYPE preference that decides which map opens; MapRulesTest reuses both. The Baidu
 * test carries the picked name and coordinates through publishing and reads them back from the
 * stored forum, and the Google test stops once the name shows on the creation screen.
 */
package com.welranex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.gson.JsonObject;
import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.Kit;
import com.welranex.nques.question.forum.ForumSteps;
import com.welranex.nques.question.forum.detail.ForumActivity;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The forum editor's place is picked on the map, found by its name, and published with the forum. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickPlaceTest {

    /** The device's position as its GPS reports it. */
    static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Delivered to the listeners registered with the shadow LocationManager at this moment.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The stored map type: 0 Baidu, 1 Google. */
    static void mapType(int type) {
        // commit() writes synchronously, so the value is stored before the next screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MAP", Context.MODE_PRIVATE).edit().putInt("SDK_TYPE", type).commit();
    }

    @Test
    public void aPlaceFoundByNameIsPickedAndPublishedWithTheForum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        mapType(0);
        Accounts.Account host = Accounts.signUp("Secret123");
        Accounts.logInApp(host);
        AppDriver driver = new AppDriver();
        // Opens forum creation from the forum home; its more-options panel reveals view_address,
        // which opens the map picker.
        Router.MeetRouter.goCreateMeet(ForumSteps.home(driver), 0);
        Activity create = driver.settle();
        ((EditText) create.findViewById(R.id.et_title)).setText("Harbour walk");
        Kit.tap(driver, create.findViewById(R.id.tv_more_options));
        Kit.tap(driver, create.findViewById(R.id.view_address));
        Activity map = driver.top();
        assertTrue(map instanceof BaiduMapActivity);

        // the device is by People's Square: the map moves there and lists what is near
        fix(31.2310, 121.4740);
        // Kit.until is given the condition that the neighbour list shows People's Square after the
        // fix.
        Kit.until(driver, () -> Kit.text(map.findViewById(R.id.rv_neighbor), "People's Square") != null);
        AppDriver.screenshot(map, new File("target/screens/map-pick.png"));

        // The search bar reveals et_search, and typing canton must list Canton Tower among the
        // results.
        Kit.tap(driver, map.findViewById(R.id.search_bar));
        ((EditText) map.findViewById(R.id.et_search)).setText("canton");
        Kit.until(driver, () -> Kit.text(map.findViewById(R.id.rv_search_result), "Canton Tower") != null);
        // The row is tapped through the text's parent view, after which the creation screen must
        // be back on top showing the name.
        Kit.tap(driver, (View) Kit.text(map.findViewById(R.id.rv_search_result), "Canton Tower").getParent());
        Kit.until(driver, () -> driver.top() == create && Kit.text(create.getWindow().getDecorView(), "Canton Tower") != null);

        // view_poster publishes; the forum is then fetched for the host by the id of the
        // ForumActivity that opens.
        Kit.tap(driver, create.findViewById(R.id.view_poster));
        Kit.until(driver, () -> driver.top() instanceof ForumActivity);
        JsonObject forum = ForumSteps.forum(host, Router.MeetRouter.getForumId(driver.top()));
        assertEquals("Canton Tower", forum.get("location").getAsString());
        // The stored coordinates are Canton Tower's, not the device's People's Square fix.
        assertEquals(23.1065, forum.get("locationLatitudes").getAsDouble(), 1e-9);
        assertEquals(113.3245, forum.get("locationLongitudes").getAsDouble(), 1e-9);
    }

    @Test
    public void onTheGoogleMapAPlaceFoundWithPlacesIsPicked() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        mapType(1);
        Accounts.logInApp(Accounts.signUp("Secret123"));
        AppDriver driver = new AppDriver();
        Router.MeetRouter.goCreateMeet(ForumSteps.home(driver), 0);
        Activity create = driver.settle();
        Kit.tap(driver, create.findViewById(R.id.tv_more_options));
        Kit.tap(driver, create.findViewById(R.id.view_address));
        // Map type 1 opens the Google picker, whose search bar starts the Places
        // AutocompleteActivity.
        assertTrue(driver.top() instanceof GoogleMapActivity);

        Kit.tap(driver, driver.top().findViewById(R.id.search_bar));
        Activity places = driver.top();
        assertTrue(places instanceof AutocompleteActivity);
        Kit.find(places.getWindow().getDecorView(), EditText.class).setText("eiffel");
        ListView found = Kit.find(places.getWindow().getDecorView(), ListView.class);
        // Typing eiffel yields exactly one prediction row; clicking position 0 picks it and must
        // return to the creation screen showing Eiffel Tower.
        assertEquals(1, found.getCount());
        found.performItemClick(null, 0, 0);
        Kit.until(driver, () -> driver.top() == create && Kit.text(create.getWindow().getDecorView(), "Eiffel Tower") != null);
    }
}
