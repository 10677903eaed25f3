/*
 * Bridges camera2 callbacks to CameraFragment's suspending calls: each class holds a continuation
 * and resumes it with a result or an exception. Opening the device, configuring a session and
 * taking a photo each suspend until their callback fires. For photos, ImageAvailableListener fills
 * a bounded queue that PhotoCaptureCallback drains, pairing an image with its capture result by
 * sensor timestamp.
 */
package com.welranex.camera.video.fragments

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.util.Log
import android.view.Surface
import com.welranex.camera.video.fragments.CameraFragment.Companion.CombinedCaptureResult
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/** How long a photo's image may take to follow its capture result. */
private const val IMAGE_CAPTURE_TIMEOUT_MILLIS: Long = 5000

/** Resumes [CameraFragment.openCamera] with the opened device, or with the error that kept it shut. */
internal class OpenCameraStateCallback(
    private val cont: CancellableContinuation<CameraDevice>,
    private val fragment: CameraFragment,
    manager: CameraManager,
    private val cameraId: String,
    handler: Handler?
) : CameraDevice.StateCallback() {

    override fun onOpened(device: CameraDevice) = cont.resume(device)

    override fun onDisconnected(device: CameraDevice) {
        Log.w(CameraFragment.TAG, "Camera $cameraId has been disconnected")
        // Closes the device and finishes the host activity; the continuation is not resumed on
        // this path.
        device.close()
        fragment.activity?.finish()
    }

    override fun onError(device: CameraDevice, error: Int) {
        val exc = RuntimeException("Camera $cameraId error: $error")
        Log.e(CameraFragment.TAG, exc.message, exc)
        // isActive guards against a second resume: an error arriving after onOpened has already
        // resumed would otherwise throw IllegalStateException.
        if (cont.isActive) cont.resumeWithException(exc)
    }
}

/** Resumes [CameraFragment.createCaptureSession] once the session for the targets is configured. */
internal class SessionStateCallback(
    private val cont: Continuation<CameraCaptureSession>,
    private val device: CameraDevice,
    targets: List<Surface>,
    handler: Handler?
) : CameraCaptureSession.StateCallback() {

    override fun onConfigured(session: CameraCaptureSession) = cont.resume(session)

    override fun onConfigureFailed(session: CameraCaptureSession) {
        val exc = RuntimeException("Camera ${device.id} session configuration failed")
        Log.e(CameraFragment.TAG, exc.message, exc)
        // Resumes with the failure, so the suspended createCaptureSession throws it.
        cont.resumeWithException(exc)
    }
}

/** Queues each image of the photo reader for [PhotoCaptureCallback]. */
internal class ImageAvailableListener(private val queue: ArrayBlockingQueue<Image>) :
    ImageReader.OnImageAvailableListener {

    override fun onImageAvailable(reader: ImageReader) {
        // acquireNextImage may give null when no image is ready. ArrayBlockingQueue.add throws
        // when the queue is full, so consumers must keep closing the images they take.
        reader.acquireNextImage()?.let { queue.add(it) }
    }
}

/**
 * Resumes [CameraFragment.onTakePhoto] with the photo: the queued image whose timestamp is the capture
 * result's, with that result, the output rotation and the reader's format.
 */
internal class PhotoCaptureCallback(
    private val cont: Continuation<CombinedCaptureResult>,
    private val queue: ArrayBlockingQueue<Image>,
    private val fragment: CameraFragment
) : CameraCaptureSession.CaptureCallback() {

    override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
        // SENSOR_TIMESTAMP of a result equals Image.timestamp of the frame from the same capture,
        // which is what pairs them below.
        val timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP)
        while (true) {
            // Waits up to 5000 ms for each image; if none arrives in that time the photo fails
            // with a TimeoutException.
            val image = queue.poll(IMAGE_CAPTURE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
            if (image == null) {
                cont.resumeWithException(TimeoutException("Image dequeuing took too long"))
                return
            }
            if (image.timestamp != timestamp) {
                // a frame of an earlier capture
                image.close()
                continue
            }
            // Detaching the listener first stops new images from entering the queue while it is
            // drained.
            fragment.imageReader.setOnImageAvailableListener(null, null)
            // Closes any leftover images, so the next photo starts with an empty queue.
            while (queue.isNotEmpty()) queue.take().close()
            // Falls back to 0 while relativeOrientation has no value yet.
            val orientation = fragment.relativeOrientation.value ?: 0
            // The matched image is not closed here; it goes out in the result, whose receiver owns
            // it.
            cont.resume(CombinedCaptureResult(image, result, orientation, fragment.imageReader.imageFormat))
            return
        }
    }

    override fun onCaptureFailed(session: CameraCaptureSession, request: CaptureRequest, failure: CaptureFailure) {
        cont.resumeWithException(RuntimeException("Photo capture failed: ${failure.reason}"))
    }
}
