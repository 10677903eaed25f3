/*
 * Checks services the app sets up when it starts, each test driving one through its entry point
 * and polling with until until a callback or a server record shows the result. The picture test is
 * a chain. The compressed file from the first step is uploaded, its URL is fetched and compared,
 * and then it is deleted and downloaded back, so each step depends on the one before. until runs
 * the main looper between checks, so work posted there can finish while the test waits.
 */
package com.welranex.nques.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.bugly.crashreport.CrashReport;
import com.welranex.burypoint.BuryPoint;
import com.welranex.core.download.DownloadManager;
import com.welranex.core.log.SLog;
import com.welranex.core.upload.FileUploadKits;
import com.welranex.core.upload.NQuesFileUploadKits;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.FileUtils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.basic.user.UserDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.http.api.NotifyApi;
import com.welranex.nques.common.http.api.QuesApi;
import com.welranex.nques.common.http.client.RxHttpRequest;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.user.entry.AccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Analytics, crash report, log file, caches, requests by id, upload and download as the app sets them up at its start; avatars loaded with Glide. */
@RunWith(AppTestRunner.class)
public class AppServicesTest {

    @Test
    public void pageViewsAndAClickReachTheAnalyticsServer() throws Exception {
        AppDriver driver = new AppDriver();
        // Started from the launcher, the app has its sign-in screen in front after three seconds
        // of clock time; that screen's page view is expected under p_login_index.
        driver.launch(null);
        assertTrue(driver.advance(Duration.ofSeconds(3)) instanceof AccessActivity);
        // Records arrive asynchronously, so the test polls the analytics records until both the
        // sign-in page view and the search screen name appear.
        BuryPoint.track(BuryPoint.CODE_SEARCH_ENTER);
        until(() -> names().contains("p_login_index") && names().contains(BuryPoint.SNAME_SEARCH));
    }

    @Test
    public void crashReportsStartWithTheApp() {
        // The crash reporter was set up during app start with this app id.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        // The reporter's context resolves to the running application, so it was given the app's
        // own context.
        assertSame(RuntimeEnvironment.getApplication(), CrashReport.getContext().getApplicationContext());
    }

    @Test
    public void logLinesLandInTheLogFile() throws Exception {
        // The %d is filled in before the line is written, so the file holds "uploaded 3 files".
        SLog.i("AppServicesTest", "uploaded %d files", 3);
        File dir = FileUtils.getLogFileDir(RuntimeEnvironment.getApplication());
        StringBuilder all = new StringBuilder();
        // The log directory holds folders of log files; every file is read and joined, so the
        // check does not depend on which folder or file got the line.
        for (File day : dir.listFiles()) {
            for (File log : day.listFiles()) {
                all.append(new String(Files.readAllBytes(log.toPath()), "UTF-8"));
            }
        }
        // The joined text is the failure message, so a miss shows what the files did hold.
        assertTrue(all.toString(), all.toString().contains("INFO /AppServicesTest: uploaded 3 files"));
    }

    @Test
    public void theSignedInUserOutlivesTheMemoryCacheUntilLogout() {
        Application app = RuntimeEnvironment.getApplication();
        UserDto user = Accounts.logInApp(Accounts.signUp("Secret123"));
        // a new process: the memory level is empty, the stored level answers
        UserL3Cache.getInstance().init(app);
        assertEquals(user.getUserId(), UserL3Cache.getInstance().getUserId());
        // clear removes the stored copy as well, so the next init finds no user.
        UserL3Cache.getInstance().clear();
        UserL3Cache.getInstance().init(app);
        assertNull(UserL3Cache.getInstance().getUserId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureIsCompressedUploadedAndDownloadedWithProgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Accounts.logInApp(Accounts.signUp("Secret123"));
        File picture = new File(app.getCacheDir(), "photo.jpg");
        // A large single-colour picture saved at quality 100 leaves room for compression to shrink
        // it.
        Bitmap bitmap = Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        AtomicReference<Throwable> problem = new AtomicReference<>();
        AtomicReference<List<File>> compressed = new AtomicReference<>();
        // The callback reports either the compressed files or an error, and the test waits for
        // whichever comes first.
        MediaFileProcessUtils.handleMediaFiles(app, Collections.singletonList(Uri.fromFile(picture)), new MediaFileProcessUtils.Callback() {
            @Override
            public void pictureOk(List<File> files) {
                compressed.set(files);
            }

            @Override
            public void videoOk(File file) {
            }

            @Override
            public void error(Throwable throwable) {
                problem.set(throwable);
            }
        }, false);
        until(() -> compressed.get() != null || problem.get() != null);
        assertNull(problem.get());
        File small = compressed.get().get(0);
        // The compressed copy must be smaller than the quality-100 original.
        assertTrue(small.length() < picture.length());

        AtomicReference<List<RemoteFile>> uploaded = new AtomicReference<>();
        NQuesFileUploadKits.getInstance().uploadNQuesFile(small, new FileUploadKits.Callback() {
            @Override
            public void success(List<RemoteFile> nodeList) {
                uploaded.set(nodeList);
            }

            @Override
            public void progress(long totalSize, long progress) {
            }

            @Override
            public void error(Throwable error) {
                problem.set(error);
            }
        });
        until(() -> uploaded.get() != null || problem.get() != null);
        assertNull(problem.get());
        String url = uploaded.get().get(0).getUrl();
        // Fetching the returned URL must give back exactly the bytes sent, so the upload did not
        // change the file.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(small.toPath()), in.readAllBytes());
        }

        // the document downloads into the app's storage (where the compressed copy was) with its progress
        byte[] sent = Files.readAllBytes(small.toPath());
        // Deleting the compressed copy means the file found at that path afterwards was written by
        // the download.
        assertTrue(small.delete());
        // The registered storage stats give the download free space to check against.
        ShadowStatFs.registerStats(FileUtils.getStorageFileDir(app), 100_000, 50_000, 50_000);
        AtomicBoolean failed = new AtomicBoolean();
        List<Long> progress = new ArrayList<>();
        AtomicReference<File> saved = new AtomicReference<>();
        DownloadManager.getInstance().download(app, url, new DownloadManager.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long done, long total) {
                progress.add(done);
            }

            @Override
            public void onSuccess(File out) {
                saved.set(out);
            }

            @Override
            public void onFailure() {
                failed.set(true);
            }

            @Override
            public void onFinish() {
            }
        });
        until(() -> saved.get() != null || failed.get());
        // The download lands at the same path the compressed copy had.
        assertEquals(small, saved.get());
        // The last progress report equals the full byte count of the file sent.
        assertEquals(sent.length, (long) progress.get(progress.size() - 1));
        assertArrayEquals(sent, Files.readAllBytes(saved.get().toPath()));
    }

    @Test
    public void requestsForOneNotificationOrTopicPutItsIdInThePath() {
        Accounts.logInApp(Accounts.signUp("Secret123"));
        NotifyApi notify = RxHttpRequest.getApi(NotifyApi.class);
        // raw() is the HTTP response under the Retrofit result and request() is the request it
        // answered, so encodedPath shows where each id was placed.
        assertEquals("/api/notify/notification/n1", notify.get_notification_by_id("n1", new HashMap<>()).blockingFirst().raw().request().url().encodedPath());
        assertEquals("/api/notify/notification/n1/read", notify.put_read_notification_by_id("n1", new HashMap<>()).blockingFirst().raw().request().url().encodedPath());
        assertEquals("/api/ques/topic/t1", RxHttpRequest.getApi(QuesApi.class).get_topic_by_id("t1", new HashMap<>()).blockingFirst().raw().request().url().encodedPath());
    }

    @Test
    public void theShownAvatarStaysDrawableAsPlaceholderWhenMemoryRunsLow() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView avatar = new ImageView(host);
        host.setContentView(avatar, new ViewGroup.LayoutParams(96, 96));
        // Idling the main looper lays out the view, so it has its 96 by 96 size before the load
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        GlideSDK.showUserHeadPortrait(host, avatar, "android.resource://" + host.getPackageName() + "/" + R.drawable.common_glide_place_holder_icon, "Ada", false);
        // Glide loads asynchronously; the first picture is in place once the view holds a
        // BitmapDrawable.
        until(() -> avatar.getDrawable() instanceof BitmapDrawable);

        // the next picture loads with the shown one as placeholder, while memory runs low
        GlideSDK.showUserHeadPortrait(host, avatar, "android.resource://" + host.getPackageName() + "/" + R.drawable.common_meet_default_cover_bg, "Ada", false);
        // Read right after the second request starts, the drawable is the first picture, now
        // serving as placeholder.
        Drawable placeholder = avatar.getDrawable();
        // Memory is cleared before and after the main looper runs its queued work, so the check
        // covers the bitmap both while the new load is pending and after it.
        Glide.get(host).clearMemory();
        shadowOf(Looper.getMainLooper()).idle();
        Glide.get(host).clearMemory();
        // A recycled bitmap can no longer be drawn; the placeholder's bitmap must survive both
        // clears.
        assertFalse(((BitmapDrawable) placeholder).getBitmap().isRecycled());
    }

    /** The screen names of the records the analytics server holds. */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        // GET /stub/analytics returns a JSON array, and each record's screen name is at item.Name.
        JsonArray records = JsonParser.parseString(Accounts.call("GET", "/stub/analytics", null, null, null)).getAsJsonArray();
        for (JsonElement record : records) {
            names.add(record.getAsJsonObject().getAsJsonObject("item").get("Name").getAsString());
        }
        return names;
    }

    private static void until(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 50 ms, about ten seconds, before failing.
        for (int i = 0; i < 200; i++) {
            // Idling first lets work posted to the main looper run before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Sleeping gives background threads time between checks, since idling only runs the
            // main looper.
            Thread.sleep(50);
        }
        throw new AssertionError("not in time");
    }
}
