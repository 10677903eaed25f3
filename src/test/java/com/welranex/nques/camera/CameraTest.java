package com.welranex.nques.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebView;

import com.welranex.camera.video.CameraActivity;
import com.welranex.camera.video.PreviewPictureActivity;
import com.welranex.camera.video.PreviewVideoActivity;
import com.welranex.nques.R;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.Kit;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;
import com.welranex.nques.testing.AppTestRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * J65: from the question editor, a video recorded with the camera comes back and is put into the question.
 * J66: a photo taken is shown first; its OK brings the file back, and the editor puts it in.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {CameraRig.Sensor.class, CameraRig.JpegImage.class, CameraRig.Codec.class, CameraRig.Recorder.class, CameraRig.Preview.class, CameraRig.Player.class})
public class CameraTest {

    private final AppDriver driver = new AppDriver();
    private Activity editor;
    private WebView web;

    private void openEditor() {
        CameraRig.install();
        Accounts.logInApp(Accounts.signUp("Secret123"));
        Router.QuestionRouter.goCreateQuestion(Kit.start(driver));
        editor = driver.settle();
        web = editor.findViewById(R.id.bridge_web_view);
        Kit.loaded(web);
    }

    /** The media the editor put into its page last. */
    private JSONObject inserted() throws Exception {
        Kit.until(driver, () -> {
            try {
                return "insertMedia".equals(Kit.lastToPage(web).optString("handlerName"));
            } catch (Exception e) {
                return false;
            }
        });
        assertSame(editor, driver.top());
        return new JSONArray(Kit.lastToPage(web).getString("data")).getJSONObject(0);
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aVideoRecordedFromTheEditorIsUploadedAndInserted() throws Exception {
        openEditor();
        Kit.tap(driver, editor.findViewById(R.id.iv_video));
        CameraRig.cameraScreen(driver);
        CameraRig.press(driver, driver.top().findViewById(R.id.camera_capture_btn), 100);
        Kit.until(driver, () -> driver.top() instanceof PreviewVideoActivity);
        Kit.tap(driver, driver.top().findViewById(R.id.camera_ok_btn));

        JSONObject video = inserted();
        assertEquals("VIDEO", video.getString("type"));
        assertArrayEquals(CameraRig.VIDEO, fetch(video.getString("url")));
    }

    @Test
    public void aPhotoIsPreviewedThenUploadedAndInserted() throws Exception {
        openEditor();
        // the editor's camera request (REQUEST_CAMERA_CODE), in the photo mode
        CameraActivity.go(editor, 10000, CameraActivity.TAKE_PHOTO_MODE);
        driver.settle();
        CameraRig.cameraScreen(driver);
        CameraRig.press(driver, driver.top().findViewById(R.id.camera_capture_btn), 50);
        Kit.until(driver, () -> driver.top() instanceof PreviewPictureActivity);
        Activity preview = driver.top();
        assertArrayEquals(CameraRig.PHOTO, Files.readAllBytes(Paths.get(preview.getIntent().getStringExtra("path"))));
        Kit.tap(driver, preview.findViewById(R.id.camera_ok_btn));

        JSONObject photo = inserted();
        assertEquals("IMAGE", photo.getString("type"));
        Bitmap uploaded = BitmapFactory.decodeStream(new java.io.ByteArrayInputStream(fetch(photo.getString("url"))));
        assertEquals(64, uploaded.getWidth());
    }
}
