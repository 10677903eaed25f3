/*
 * Posts files to the server's upload endpoint, opens a question, and drives its page script to
 * open the media viewer on the second of three items. A long press saves that image through the
 * content resolver. Paging then shows the video playing its uploaded URL, and then the first image
 * again. upload is package-visible because PdfReadTest needs the same served URL for its PDF.
 */
package com.welranex.nques.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.PlayerView;
import com.welranex.core.jsbridge.BridgeWebView;
import com.welranex.exoplayer.WatchMediaActivity;
import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.Kit;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;
import com.welranex.nques.testing.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A question's two images and its video open full-screen and page; an image is saved to the album. */
@RunWith(AppTestRunner.class)
public class WatchMediaTest {

    /** Uploads the file as the app does (/file/upload) and answers its URL on the stand-in server. */
    static String upload(Accounts.Account as, String name, String type, byte[] data) throws Exception {
        // The URL is built from the server's base, so the upload reaches the same server the app
        // talks to.
        HttpURLConnection http = (HttpURLConnection) new URL(StandInServer.get().baseUrl() + "/file/upload").openConnection();
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        // The account's bearer value makes the upload count as that user's.
        http.setRequestProperty("Authorization", as.bearer());
        // The boundary declared here, xyz, must match every delimiter written below, or the server
        // cannot find the file part.
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=xyz");
        // Try-with-resources closes the body before the answer is read, which completes the
        // request.
        try (OutputStream out = http.getOutputStream()) {
            // One part, named files, carries the file name and its type, then a blank line before
            // the raw bytes.
            out.write(("--xyz\r\nContent-Disposition: form-data; name=\"files\"; filename=\"" + name
                    + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(data);
            // The closing delimiter ends with two dashes, marking the last part.
            out.write("\r\n--xyz--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException on an HTTP error status, so a failed upload fails
        // the calling test here.
        String answer = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The answer is a JSON array; only the first entry's url is read, as one file is sent.
        return new JSONArray(answer).getJSONObject(0).getString("url");
    }

    @Test
    public void aQuestionsImagesAndVideoPageFullScreenAndAnImageIsSaved() throws Exception {
        Accounts.Account asker = Accounts.signUp("Secret123");
        String qid = Kit.ask(asker, "Which rock is this", null).get("id").getAsString();
        String first = upload(asker, "a.jpg", "image/jpeg", CameraRig.PHOTO);
        String second = upload(asker, "b.jpg", "image/jpeg", CameraRig.PHOTO);
        String video = upload(asker, "c.mp4", "video/mp4", CameraRig.VIDEO);
        Accounts.logInApp(asker);
        AppDriver driver = new AppDriver();
        Router.QuestionRouter.goQuestion(Kit.start(driver), qid);
        Activity page = driver.settle();
        BridgeWebView body = Kit.find(page.getWindow().getDecorView(), BridgeWebView.class);
        Kit.loaded(body);

        // the page's script: the second of the question's media was tapped
        JSONArray list = new JSONArray()
                .put(new JSONObject().put("type", 1).put("url", first))
                .put(new JSONObject().put("type", 1).put("url", second))
                .put(new JSONObject().put("type", 2).put("url", video));
        // Index 1 picks the second entry. The type 1 entries are the images and the type 2 entry
        // is the video, as the checks below bear out.
        Kit.call(body, "openImageViewer", new JSONObject().put("index", 1).put("list", list).toString());
        Activity viewer = driver.settle();
        assertTrue(viewer instanceof WatchMediaActivity);
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        TextView label = viewer.findViewById(R.id.tv_page);
        // The viewer opens on the tapped item, not on the first.
        assertEquals(1, pager.getCurrentItem());

        // a long press on the shown image offers to save it to the album
        pageAt(pager, 1).findViewById(R.id.mImageView).performLongClick();
        driver.settle();
        // the album (the media store) takes the image's JPEG under the next id
        ShadowContentResolver resolver = shadowOf(viewer.getContentResolver());
        // Setting the counter to 0 makes the next insert's URI end in /1, where the album stream
        // below is registered, so the saved bytes are captured.
        resolver.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), album);
        // The save choice is in the popup the long press showed, reached as the application's
        // latest popup window.
        Kit.tap(driver, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_save_album));
        Kit.until(driver, () -> album.size() > 0);
        // The latest insert statement is the album entry; any earlier inserts are not checked.
        ShadowContentResolver.InsertStatement saved = resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
        assertEquals("image/jpeg", saved.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the album got encoded JPEG data.
        assertEquals((byte) 0xFF, album.toByteArray()[0]);
        assertEquals((byte) 0xD8, album.toByteArray()[1]);

        // on to the video: its page plays it
        pager.setCurrentItem(2, false);
        driver.settle();
        // The label counts from one: position 2 of three pages reads 3/3.
        assertEquals("3/3", label.getText().toString());
        PlayerView player = pageAt(pager, 2).findViewById(R.id.player_view);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The player's current item is the uploaded video's URL, so this page plays the file the
        // list named.
        assertEquals(video, player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        pager.setCurrentItem(0, false);
        driver.settle();
        // Going back to position 0 updates the label to 1/3.
        assertEquals("1/3", label.getText().toString());
        assertEquals(View.VISIBLE, pageAt(pager, 0).findViewById(R.id.mImageView).getVisibility());
    }

    /** The page view of the pager at this position. */
    private static View pageAt(ViewPager pager, int position) {
        // A ViewPager's children are not kept in position order and can include decor views, so
        // each child's layout params are checked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // position is not public on ViewPager.LayoutParams, so it is read by reflection.
            if (!((ViewPager.LayoutParams) child.getLayoutParams()).isDecor
                    && (int) ReflectionHelpers.getField(child.getLayoutParams(), "position") == position) {
                return child;
            }
        }
        // If the page at this position has not been created, the helper fails with this error
        // instead of returning null.
        throw new AssertionError("no page " + position);
    }
}
