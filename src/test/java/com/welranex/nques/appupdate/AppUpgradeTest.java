/*
 * Checks the update flow end to end against versions published on the server. With version 1
 * published, a launch must offer nothing. With version 2 published, a version check must show an
 * UpgradeDialog, and confirming it starts AppUpgradeService. The service runs with a progress
 * receiver listening, and the test checks the final progress, the install intent and the
 * downloaded file's size. The @After method deletes the published versions so no release carries
 * into another test.
 */
package com.welranex.nques.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.welranex.core.ProxyApplication;
import com.welranex.nques.R;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.user.entry.AccessActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A newer version on the stand-in is offered, downloaded with progress and handed to the installer. */
@RunWith(AppTestRunner.class)
public class AppUpgradeTest {

    @Test
    public void onlyANewerVersionIsOfferedThenDownloadedAndHandedToTheInstaller() throws Exception {
        publish("1", "1.0");
        AppDriver driver = new AppDriver();
        driver.launch(null);
        assertTrue(driver.advance(Duration.ofSeconds(3)) instanceof AccessActivity);
        // About one second (20 rounds of 50 ms) of real time, idling the main looper each round.
        // This lets the launch's version check answer and post its result before the test asserts
        // that no dialog appeared.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the installed version (1) is not offered again
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(ProxyApplication.hasNewVersion());

        publish("2", "2.0");
        // Asks for a version check directly instead of relaunching the app.
        ProxyApplication.checkVersion(0, true);
        Dialog dialog = waitForDialog();
        assertTrue(ProxyApplication.hasNewVersion());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_update_title, "2.0"),
                ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("Faster lists", ((TextView) dialog.findViewById(R.id.tv_dialog_message2)).getText().toString());
        dialog.findViewById(R.id.tv_submit).performClick();

        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AppUpgradeService.class.getName(), start.getComponent().getClassName());
        List<Integer> progress = new ArrayList<>();
        AppUpgradeService.ApkDownloadProgressReceiver receiver = new AppUpgradeService.ApkDownloadProgressReceiver();
        // Folds two facts into one number: a completed, error-free report is stored negated. A
        // mid-download 40 stays 40, and a successful finish at 100 becomes -100.
        receiver.setOnDownloadProgressListener((value, complete, error) -> progress.add(complete && error == AppUpgradeService.NO_ERROR ? -value : value));
        app.registerReceiver(receiver, new IntentFilter(AppUpgradeService.App_Update_Progress_Action));
        // The service is built by Robolectric and onHandleIntent is called directly, so the
        // download runs to its end on the test thread.
        AppUpgradeService service = Robolectric.buildService(AppUpgradeService.class, start).create().get();
        service.onHandleIntent(start);
        // Delivers the progress broadcasts queued on the main looper to the receiver.
        shadowOf(Looper.getMainLooper()).idle();

        // More than two entries shows that intermediate progress was reported, not only a start
        // and an end.
        assertTrue(progress.size() > 2);
        assertEquals(-100, (int) progress.get(progress.size() - 1));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.welranex.nques.fileprovider", install.getData().getAuthority());
        // The APK is looked up under the app's external download/apk directory, by the install
        // URI's last segment. Its length must equal the size published with the release.
        File apk = new File(app.getExternalFilesDir("download"), "apk/" + install.getData().getLastPathSegment());
        assertEquals(20000, apk.length());
    }

    @After
    public void withdrawTheReleases() {
        // Clears every published version so later tests start with no release on the server.
        Accounts.call("DELETE", "/stub/versions", null, null, null);
    }

    /**
     * The JSON is built by concatenation without escaping, so the version values passed in must
     * not contain quotes.
     */
    private static void publish(String versionCode, String versionName) {
        Accounts.call("POST", "/stub/versions", null, null, "{\"channel\":\"official\",\"packageName\":\"com.welranex.nques\","
                + "\"versionCode\":\"" + versionCode + "\",\"versionName\":\"" + versionName
                + "\",\"upgradeDescription\":\"Faster lists\",\"size\":20000}");
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), and returns the first showing
     * UpgradeDialog. Otherwise it fails with an AssertionError.
     */
    private static Dialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof UpgradeDialog && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no update dialog");
    }
}
