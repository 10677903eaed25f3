package com.welranex.camera.video.fragments

import android.content.Intent
import android.graphics.ImageFormat
import android.hardware.camera2.CameraDevice
import android.media.ImageReader
import android.media.MediaCodec
import android.view.Surface
import android.view.SurfaceHolder
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.welranex.camera.video.CameraActivity
import com.welranex.camera.video.CaptureButton
import com.welranex.camera.video.PreviewPictureActivity
import com.welranex.core.log.SLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Images the photo reader holds at once: CameraFragment's IMAGE_BUFFER_SIZE, the size of its image queue. */
private const val PHOTO_BUFFER_SIZE = 3

/** The request code under which CameraFragment.onActivityResult takes the preview's answer. */
internal const val PREVIEW_REQUEST_CODE = 10001

/**
 * Opens the camera [id] and shows its preview: the session outputs to the preview, to a JPEG reader for
 * photos and to the recorder's surface, all at the chosen camera size.
 */
internal suspend fun initCameraBlock(fragment: CameraFragment, id: String) {
    with(fragment) {
        camera = openCamera(cameraManager, id, cameraHandler)
        imageReader = ImageReader.newInstance(cameraWidth, cameraHeight, ImageFormat.JPEG, PHOTO_BUFFER_SIZE)
        val previewSurface = getPreviewSurface(auto_fit_surface_view)
        session = createCaptureSession(camera, listOf(previewSurface, getTakePhotoSurface(imageReader), recorderSurface), cameraHandler)
        previewRequestBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply { addTarget(previewSurface) }
        session.setRepeatingRequest(previewRequestBuilder.build(), null, cameraHandler)
    }
}

/** The recorder's input: a persistent surface, set up once by a recorder configured as for recording. */
internal val CameraFragment.recorderSurfaceInitializer: () -> Surface
    get() = { getMediaRecordSurface(MediaCodec.createPersistentInputSurface()) }

internal val CameraFragment.orientationObserver: Observer<Int>
    get() = Observer { SLog.d("Output orientation: $it") }

/** Starts the camera once the preview has its surface. */
internal class SurfaceCallback(private val fragment: CameraFragment) : SurfaceHolder.Callback {

    override fun surfaceCreated(holder: SurfaceHolder) {
        fragment.surfaceHolder = holder
        fragment.auto_fit_surface_view.setAspectRatio(fragment.cameraWidth, fragment.cameraHeight)
        fragment.auto_fit_surface_view.post(SwitchCameraRunnable(fragment))
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

    override fun surfaceDestroyed(holder: SurfaceHolder) = Unit
}

/** (Re)starts the camera that CameraFragment has chosen. */
internal class SwitchCameraRunnable(private val fragment: CameraFragment) : Runnable {

    override fun run() {
        fragment.initCamera(fragment.cameraId)
    }
}

/**
 * The capture button's gestures: a photo is taken, saved and shown in PreviewPictureActivity, as a recorded
 * video is shown in PreviewVideoActivity; both answer to CameraFragment.onActivityResult.
 */
internal class CaptureListener(private val fragment: CameraFragment) : CaptureButton.OnCaptureListener {

    override fun start() = fragment.onStartCapture()

    override fun complete() = fragment.onCompleteCapture()

    override fun takePhoto() {
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            val output = fragment.onTakePhoto().use { fragment.saveResult(it) }
            withContext(Dispatchers.Main) {
                val intent = Intent(fragment.requireContext(), PreviewPictureActivity::class.java)
                intent.putExtra("type", CameraActivity.IMAGE_TYPE)
                intent.putExtra("path", output.absolutePath)
                fragment.startActivityForResult(intent, PREVIEW_REQUEST_CODE)
                fragment.requireActivity().overridePendingTransition(0, 0)
            }
        }
    }

    override fun startRecord() = fragment.onStartRecord()

    override fun finishRecord() = fragment.onFinishRecord()

    override fun cancelRecord() = fragment.onCancelRecord()
}
