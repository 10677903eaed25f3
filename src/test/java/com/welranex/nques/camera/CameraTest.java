/*
 * Drives the camera screens from the question editor, with CameraRig's shadows standing in for the
 * camera, image reader, codec, recorder and surfaces. Most tests call openEditor() first. It
 * installs the two cameras with their permissions granted, logs a new account in and opens the
 * editor. A captured video or photo is then followed until the editor sends insertMedia to its
 * page. inserted() reads that message, and fetch() downloads the uploaded URL to compare it with
 * the bytes the rig produced. The last test builds CameraActivity directly with its permissions
 * denied.
 */
package com.welranex.nques.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * From the question editor, a video recorded with the camera comes back and is put into the question.
 * A photo taken is shown first; its OK brings the file back, and the editor puts it in.
 * Then the camera's rules: a cancelled preview leaves it ready, its torch and switch, and its permission.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {CameraRig.Sensor.class, CameraRig.JpegImage.class, CameraRig.Codec.class, CameraRig.Recorder.class, CameraRig.Preview.class, CameraRig.Player.class})
public class CameraTest {

    // JUnit creates a new instance for each test method, so every test gets its own driver and
    // editor fields.
    private final AppDriver driver = new AppDriver();
    private Activity editor;
    private WebView web;

    private void openEditor() {
        // The cameras and permissions must exist before any camera screen opens.
        CameraRig.install();
        Accounts.logInApp(Accounts.signUp("Secret123"));
        Router.QuestionRouter.goCreateQuestion(Kit.start(driver));
        editor = driver.settle();
        web = editor.findViewById(R.id.bridge_web_view);
        Kit.loaded(web);
    }

    /** The media the editor put into its page last. */
    private JSONObject inserted() throws Exception {
        // Waits for the editor's last message to its page to be insertMedia. Any exception while
        // reading counts as not yet, so polling carries on.
        Kit.until(driver, () -> {
            try {
                return "insertMedia".equals(Kit.lastToPage(web).optString("handlerName"));
            } catch (Exception e) {
                return false;
            }
        });
        // By the time the media is inserted, the camera and preview screens must have closed,
        // leaving the editor on top.
        assertSame(editor, driver.top());
        // The message's data is a JSON array in string form; its first entry describes the
        // inserted media.
        return new JSONArray(Kit.lastToPage(web).getString("data")).getJSONObject(0);
    }

    // Reads the whole response body from the uploaded file's URL.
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
        // A 100 ms hold records a video. Under Robolectric any elapsed time runs the button's
        // capture animation to its end, which stops the recording and opens the video preview.
        CameraRig.press(driver, driver.top().findViewById(R.id.camera_capture_btn), 100);
        Kit.until(driver, () -> driver.top() instanceof PreviewVideoActivity);
        Kit.tap(driver, driver.top().findViewById(R.id.camera_ok_btn));

        JSONObject video = inserted();
        assertEquals("VIDEO", video.getString("type"));
        // VIDEO is what CameraRig.Recorder writes when it stops, so matching bytes show the
        // recorded file is the one uploaded.
        assertArrayEquals(CameraRig.VIDEO, fetch(video.getString("url")));
    }

    @Test
    public void aPhotoIsPreviewedThenUploadedAndInserted() throws Exception {
        openEditor();
        // the editor's camera request (REQUEST_CAMERA_CODE), in the photo mode
        CameraActivity.go(editor, 10000, CameraActivity.TAKE_PHOTO_MODE);
        driver.settle();
        CameraRig.cameraScreen(driver);
        // A press of 0 ms is a tap, which in photo mode takes a picture.
        CameraRig.press(driver, driver.top().findViewById(R.id.camera_capture_btn), 0);
        Kit.until(driver, () -> driver.top() instanceof PreviewPictureActivity);
        Activity preview = driver.top();
        // The preview's path extra names the saved photo, which must hold exactly the JPEG bytes
        // the rig's image reader returned.
        assertArrayEquals(CameraRig.PHOTO, Files.readAllBytes(Paths.get(preview.getIntent().getStringExtra("path"))));
        Kit.tap(driver, preview.findViewById(R.id.camera_ok_btn));

        JSONObject photo = inserted();
        assertEquals("IMAGE", photo.getString("type"));
        Bitmap uploaded = BitmapFactory.decodeStream(new java.io.ByteArrayInputStream(fetch(photo.getString("url"))));
        // The rig's JPEG is 64 pixels wide, so this width shows the upload decodes as that same
        // image.
        assertEquals(64, uploaded.getWidth());
    }

    @Test
    public void aCancelledPhotoLeavesTheCameraReadyForAnother() throws Exception {
        openEditor();
        CameraActivity.go(editor, 10000, CameraActivity.TAKE_PHOTO_MODE);
        driver.settle();
        CameraRig.cameraScreen(driver);
        Activity camera = driver.top();
        android.view.View button = camera.findViewById(R.id.camera_capture_btn);
        CameraRig.press(driver, button, 0);
        Kit.until(driver, () -> driver.top() instanceof PreviewPictureActivity);
        // Closing the preview discards the photo and returns to the camera screen.
        Kit.tap(driver, driver.top().findViewById(R.id.btn_close));

        // The same camera instance must be on top, with its capture, switch and light controls
        // visible and the capture button enabled.
        assertSame(camera, driver.top());
        assertEquals(android.view.View.VISIBLE, button.getVisibility());
        assertEquals(android.view.View.VISIBLE, camera.findViewById(R.id.camera_switch_btn).getVisibility());
        assertEquals(android.view.View.VISIBLE, camera.findViewById(R.id.camera_light_btn).getVisibility());
        assertEquals(true, button.isEnabled());
        // back on screen, the window gives the preview a new surface, and the camera opens again
        CameraRig.cameraScreen(driver);
        // A second tap must produce another preview, which shows the camera really reopened.
        CameraRig.press(driver, button, 0);
        Kit.until(driver, () -> driver.top() instanceof PreviewPictureActivity);
    }

    @Test
    public void theLightTogglesTheTorchAndTheSwitchTurnsToTheFrontCamera() throws Exception {
        openEditor();
        Kit.tap(driver, editor.findViewById(R.id.iv_video));
        CameraRig.cameraScreen(driver);
        Activity camera = driver.top();
        // The back camera is id 0, as CameraRig.install adds it.
        assertEquals("0", CameraRig.Sensor.sCamera);

        Kit.tap(driver, camera.findViewById(R.id.camera_light_btn));
        // The flash mode is read from the latest repeating request the Sensor shadow recorded.
        // Each toggle must therefore issue a new repeating request with the torch on or off.
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) CameraRig.Sensor.sRepeating.get(CaptureRequest.FLASH_MODE));
        Kit.tap(driver, camera.findViewById(R.id.camera_light_btn));
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) CameraRig.Sensor.sRepeating.get(CaptureRequest.FLASH_MODE));

        Kit.tap(driver, camera.findViewById(R.id.camera_switch_btn));
        // The front camera is id 1. The test polls because switching reopens the camera session
        // later on the looper.
        Kit.until(driver, () -> "1".equals(CameraRig.Sensor.sCamera));
    }

    @Test
    public void theCameraAsksForItsPermissionAndClosesWithoutIt() throws Exception {
        CameraRig.install();
        // CameraRig.install grants both permissions, so they are denied afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Robolectric builds the activity directly in photo mode, and setup() carries it through
        // create, start and resume, where it asks for its permissions.
        Activity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra(CameraActivity.INTENT_KEY_MODE, CameraActivity.TAKE_PHOTO_MODE)).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        // Both permissions are requested together, camera first and then microphone.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);

        // Answers the request with both denied, as the system's permission dialog would.
        camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Runs whatever the activity posted in response, so the finish and the toast have happened
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
        assertEquals(camera.getString(R.string.camera_permission_denied), ShadowToast.getTextOfLatestToast());
    }
}
