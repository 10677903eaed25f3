package com.welranex.nques.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.VideoView;

import com.welranex.nques.R;
import com.welranex.nques.question.Kit;
import com.welranex.nques.testing.AppDriver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the camera hardware for the camera flow under Robolectric: a back and a front camera, a sensor that
 * exposes each capture into its targets (the photo reader gets the JPEG below), a recorder that writes its file
 * when it stops, and the preview's surface. Tests list the shadows in their @Config.
 */
public final class CameraRig {
    /** What the sensor takes: a JPEG file's bytes (made once with the JVM's ImageIO). */
    public static final byte[] PHOTO = jpeg();
    /** What the recorder writes. */
    public static final byte[] VIDEO = "a recorded clip".getBytes(StandardCharsets.UTF_8);

    private CameraRig() {
    }

    /** The device: its two cameras, and the camera and microphone permissions given. */
    public static void install() {
        Context app = RuntimeEnvironment.getApplication();
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", camera(CameraMetadata.LENS_FACING_BACK));
        shadowOf(manager).addCamera("1", camera(CameraMetadata.LENS_FACING_FRONT));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private static CameraCharacteristics camera(int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, facing == CameraMetadata.LENS_FACING_BACK ? 90 : 270);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1280, 720)).addOutputSize(new Size(640, 480)).build());
        return characteristics;
    }

    /** Waits for the capture screen, gives its preview a surface and waits for the preview to run. */
    public static View cameraScreen(AppDriver driver) {
        Kit.until(driver, () -> driver.top().findViewById(R.id.auto_fit_surface_view) != null);
        Activity camera = driver.top();
        Sensor.sRepeating = null;
        Preview preview = Shadow.extract(camera.findViewById(R.id.auto_fit_surface_view));
        preview.create();
        Kit.until(driver, () -> Sensor.sRepeating != null);
        return camera.getWindow().getDecorView();
    }

    /**
     * Presses the capture button for the given time and lets go; 0 is a tap, let go at once (under Robolectric,
     * letting any time pass runs the button's 10 s capture animation to its end).
     */
    public static void press(AppDriver driver, View button, long millis) {
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 40, 40, 0));
        if (millis > 0) {
            driver.advance(java.time.Duration.ofMillis(millis));
        }
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 40, 40, 0));
        driver.settle();
    }

    /** The sensor: a capture exposes a frame into each target and reports its result with the frame's timestamp. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Sensor extends ShadowCameraCaptureSessionImpl {
        /** The preview's (or recording's) repeating request now running. */
        public static volatile CaptureRequest sRepeating;
        /** The id of the camera whose session runs it. */
        public static volatile String sCamera;
        private static final Map<Surface, Long> FRAMES = new HashMap<>();
        @RealObject
        private CameraCaptureSessionImpl mSession;

        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CaptureCallback callback, Handler handler) {
            sRepeating = request;
            sCamera = mSession.getDevice().getId();
            return 1;
        }

        @Implementation
        protected int capture(CaptureRequest request, CaptureCallback callback, Handler handler) {
            long timestamp = 0;
            for (Surface target : request.getTargets()) {
                target.unlockCanvasAndPost(target.lockCanvas(null));
                synchronized (FRAMES) {
                    timestamp = FRAMES.merge(target, 1L, Long::sum);
                }
            }
            long frame = timestamp;
            handler.post(() -> callback.onCaptureCompleted(mSession, request,
                    TotalCaptureResultBuilder.newBuilder().set(CaptureResult.SENSOR_TIMESTAMP, frame).build()));
            return 1;
        }
    }

    /** A photo reader's image: one plane holding the JPEG. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class JpegImage extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Object mImage;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws ClassNotFoundException {
            Class<Object> plane = (Class<Object>) Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object[] planes = (Object[]) Array.newInstance(plane, 1);
            planes[0] = ReflectionHelpers.callConstructor(plane, ClassParameter.from(mImage.getClass(), mImage),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                    ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(PHOTO)));
            return planes;
        }
    }

    /** The encoder's persistent input surface, which the recorder records from. */
    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        @Implementation
        protected static Surface createPersistentInputSurface() throws ClassNotFoundException {
            return ReflectionHelpers.callConstructor((Class<Surface>) Class.forName("android.media.MediaCodec$PersistentSurface"));
        }
    }

    /** The recorder writes its file when it stops. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(VIDEO);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The preview's surface, which a SurfaceView's holder has only on a device. */
    @Implements(SurfaceView.class)
    public static class Preview extends ShadowSurfaceView {
        private final Surface mSurface = new Surface(new SurfaceTexture(0));
        private final FakeSurfaceHolder mHolder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return mSurface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return mHolder;
        }

        /** The window made the surface: the holder's callbacks hear it. */
        public void create() {
            for (SurfaceHolder.Callback callback : new ArrayList<>(mHolder.getCallbacks())) {
                callback.surfaceCreated(mHolder);
            }
        }
    }

    /** A VideoView is a SurfaceView too: it gets the same holder (and VideoView's own code). */
    @Implements(VideoView.class)
    public static class Player extends Preview {
    }

    private static byte[] jpeg() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.ORANGE);
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
