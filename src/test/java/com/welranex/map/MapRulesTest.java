/*
 * Robolectric tests of how the map screens behave when location permission is refused, when GPS is
 * switched off, and when a Google map on a device located in China offers to switch to the Baidu
 * map. Each test picks the map through PickPlaceTest.mapType, logs in a newly signed-up account,
 * starts a map from the forum home and answers the dialog it shows by clicking tv_submit. Every
 * test ends by checking that no location update listener is left registered with the shadow
 * LocationManager.
 */
package com.welranex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.welranex.nques.R;
import com.welranex.nques.question.Kit;
import com.welranex.nques.question.forum.ForumSteps;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The map screens' rules: location refused, GPS off, and the offer of the other map where the device is. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapRulesTest {

    /** The device's geocoder, for a device in China. */
    @Implements(Geocoder.class)
    public static class ChinaGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setCountryCode("CN");
            return Collections.singletonList(address);
        }
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Activity home(AppDriver driver) {
        // Signs up and logs in a new account, then returns the forum home as the screen the map is
        // started from.
        Accounts.logInApp(Accounts.signUp("Secret123"));
        return ForumSteps.home(driver);
    }

    @Test
    public void refusedLocationOffersTheAppSettingsAndNothingIsLocated() {
        PickPlaceTest.mapType(0);
        Activity home = home(new AppDriver());
        // With map type 0 the request goes to BaiduMapActivity, which the test then builds itself
        // from the recorded intent.
        MapActivity.go(home, 0, "The Bund", 31.24, 121.49);
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(BaiduMapActivity.class.getName(), start.getComponent().getClassName());
        // the system's permission screen is no activity of the app: the map runs alone and the test answers for it
        Activity map = Robolectric.buildActivity(BaiduMapActivity.class, start).setup().get();
        // Robolectric records a permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(map).getNextStartedActivity().getAction());
        String[] asked = shadowOf(map).getLastRequestedPermission().requestedPermissions;
        // Denies both requested permissions under request code 200, then runs the main looper so
        // the resulting dialog is shown.
        map.onRequestPermissionsResult(200, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(Kit.text(dialog.getWindow().getDecorView(), map.getString(R.string.core_permission_dialog_title)));
        // Confirming must open this app's details page in system settings: the scheme-specific
        // part of the intent data is the package name.
        dialog.findViewById(R.id.tv_submit).performClick();
        Intent settings = shadowOf(map).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(map.getPackageName(), settings.getData().getSchemeSpecificPart());
        // After the refusal, nothing asked for location updates.
        assertTrue(shadowOf(locationManager()).getRequestLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withGpsOffTheLocationSettingsAreOfferedAndNothingIsLocated() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permissions are granted but the GPS provider is off, so the dialog asks for location
        // services instead.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        PickPlaceTest.mapType(0);
        AppDriver driver = new AppDriver();
        // An empty place name at 0, 0.
        MapActivity.go(home(driver), 0, "", 0, 0);
        Activity map = driver.settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(Kit.text(dialog.getWindow().getDecorView(), map.getString(R.string.dialog_gps_services_access_title)));
        dialog.findViewById(R.id.tv_submit).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());
        assertTrue(shadowOf(locationManager()).getRequestLocationUpdateListeners().isEmpty());
    }

    @Test
    @Config(shadows = ChinaGeocoder.class)
    public void aFixInChinaOnTheGoogleMapOffersBaidusWhichShowsThePlaceMarked() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PickPlaceTest.mapType(1);
        AppDriver driver = new AppDriver();
        MapActivity.goDetail(home(driver), "Jingshan Park", 39.9250, 116.3966);
        Activity google = driver.settle();
        assertTrue(google instanceof SeeGoogleMapActivity);

        // The fix lies about 1 km south of the place, and ChinaGeocoder resolves any fix to CN,
        // after which the switch is offered.
        PickPlaceTest.fix(39.9163, 116.3972);
        driver.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(Kit.text(dialog.getWindow().getDecorView(), "Do you like to switch to the Baidu Map?"));
        Kit.tap(driver, dialog.findViewById(R.id.tv_submit));
        Activity baidu = driver.top();
        assertTrue(baidu instanceof SeeBaiduMapActivity);
        // Switching replaces the Google screen instead of stacking on top of it.
        assertTrue(google.isFinishing());
        assertEquals("Jingshan Park", ((TextView) baidu.findViewById(R.id.tv_search)).getText().toString());
        MapView map = baidu.findViewById(R.id.baidu_map_view);
        AppDriver.screenshot(baidu, new File("target/screens/map-see.png"));
        // The Baidu map centres on the place (39.9250), not on the device's fix (39.9163), and the
        // pixel at its centre has the marker colour.
        assertEquals(39.9250, map.getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals(ShowPlaceTest.MARKER, ShowPlaceTest.colourOverCentre(map));
        // stopped, the screen stops listening to the device's position
        baidu.finish();
        driver.settle();
        assertTrue(shadowOf(locationManager()).getRequestLocationUpdateListeners().isEmpty());
    }
}
