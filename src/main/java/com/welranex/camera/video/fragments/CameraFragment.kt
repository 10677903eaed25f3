/*
 * Drives a Camera2 device to show a preview on an AutoFitSurfaceView, take still photos and record
 * MP4 video. switchCameraOrientation picks the camera id, frame rate and size from the navigation
 * arguments, reads that camera's characteristics and works out the zoom step, then posts a reopen
 * once the preview surface exists. Photos follow onTakePhoto then saveResult, which writes a JPEG
 * or DNG file. Video follows onStartRecord, onFinishRecord and then the preview activity, whose
 * result comes back in onActivityResult. The lateinit camera, session, imageReader and
 * previewRequestBuilder must be assigned before zoom, torch or capture run, and zoomRect is
 * applied to the preview, record and still requests alike.
 */
package com.welranex.camera.video.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.DngCreator
import android.media.Image
import android.media.ImageReader
import android.media.MediaRecorder
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Range
import android.view.LayoutInflater
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.example.android.camera.utils.AutoFitSurfaceView
import com.example.android.camera.utils.OrientationLiveData
import com.welranex.camera.R
import com.welranex.camera.video.CameraActivity
import com.welranex.camera.video.CaptureButton
import com.welranex.camera.video.PreviewVideoActivity
import com.welranex.core.log.SLog
import com.welranex.core.utils.FileUtils
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/** Fragment used to capture video using the camera output. */
class CameraFragment : Fragment() {

    /**
     * Holds the preview surface and reports pinch gestures through OnScaleListener, which drives
     * digital zoom.
     */
    internal lateinit var auto_fit_surface_view: AutoFitSurfaceView
    private lateinit var camera_switch_btn: View
    private lateinit var camera_capture_btn: CaptureButton
    private lateinit var camera_back_btn: View
    private lateinit var camera_light_btn: View

    /** AndroidX navigation arguments */
    private val args: CameraFragmentArgs by navArgs()

    //定义主摄像头的ID
    internal lateinit var cameraId: String

    //主摄像头的帧率
    private var cameraFps: Int = 0
    //主摄像头的宽和高，录制视频的时候需要设置
    internal var cameraWidth: Int = 0
    /**
     * Passed, together with cameraWidth, to setAspectRatio and MediaRecorder.setVideoSize, so the
     * preview shape and the video size come from the same navigation argument pair.
     */
    internal var cameraHeight : Int = 0

    //CameraManager用来打开系统的相机设备
    internal val cameraManager: CameraManager by lazy {
        // Lazy, so requireContext runs on first use, after the fragment is attached; reading it
        // earlier would throw IllegalStateException.
        requireContext().applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }
    /** [CameraCharacteristics] corresponding to the provided Camera ID */
    internal lateinit var characteristics:CameraCharacteristics

    /** [CameraDevice] 对应于应该交互的摄像头 */
    internal lateinit var camera: CameraDevice

    //正在预览的Session
    internal lateinit var session: CameraCaptureSession

    //定义一个hanlder所对应的线程，所有相机的操作都在这个handler中处理
    private val cameraThread = HandlerThread("CameraThread").apply { start() }
    /**
     * Passed to setRepeatingRequest and capture so that capture callbacks run on cameraThread. The
     * thread is started in its field initializer and quit in onDestroy.
     */
    internal val cameraHandler = Handler(cameraThread.looper)

    //定义图片输出的imagereader对应的线程
    private val imageReaderThread = HandlerThread("imageReaderThread").apply { start() }
    /**
     * Thread on which ImageAvailableListener receives frames from imageReader during onTakePhoto.
     */
    internal val imageReaderHandler = Handler(imageReaderThread.looper)
    internal lateinit var imageReader: ImageReader

    //定义预览的请求
    internal lateinit var previewRequestBuilder: CaptureRequest.Builder
    /**
     * Built fresh on each photo; null until the first one is taken.
     */
    internal var captureRequestBuilder: CaptureRequest.Builder? = null
    /**
     * Null until a recording starts; the zoom listener re-issues it only when it is non-null.
     */
    internal var recordRequestBuilder: CaptureRequest.Builder? = null

    //provides information of the screen rotation
    internal lateinit var relativeOrientation: OrientationLiveData
    //CameraActivity.FRONT 为前置摄像头，CameraActivity.BACK 为后置摄像头
    private var cameraOrientation: Int = CameraActivity.FRONT

    /**
     * Created on first access, used as the MediaRecorder input and as a target of the record
     * request, and released in onDestroy.
     */
    internal val recorderSurface: Surface by lazy(recorderSurfaceInitializer)
    internal lateinit var mediaRecorder: MediaRecorder

    /**
     * Updated only after the torch request has been issued, so it tracks the last request that was
     * sent without throwing.
     */
    private var isOpenLight: Boolean = false

    internal lateinit var surfaceHolder: SurfaceHolder

    /**
     * Crop inset per unit of pinch scale, recomputed for each camera in switchCameraOrientation;
     * null before the first switch, and onScale dereferences it with !!.
     */
    private var perZoomWidth: Float? = null
    private var perZoomHeight: Float? = null

    /**
     * Null until the first pinch. Shared by the preview, record and still requests so the zoom
     * level carries over into photos and video.
     */
    private var zoomRect: Rect? = null

    /**
     * Reassigned on every setMediaRecorder call, so onFinishRecord and onCancelRecord act on the
     * file of the latest recorder.
     */
    private lateinit var outputFile: File

    /**
     * Set when recording starts and read by onFinishRecord to enforce the minimum clip length.
     */
    private var recordingStartMillis: Long = 0L

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_camera, container, false)
    }

    /**
     * Wires up the views first, then the capture mode, then selects the back camera.
     * OrientationLiveData is built last because it reads characteristics, which only
     * switchCameraOrientation assigns.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        auto_fit_surface_view = view.findViewById(R.id.auto_fit_surface_view)
        auto_fit_surface_view.setBackgroundColor(Color.BLACK)
        val callback = SurfaceCallback(this@CameraFragment)
        auto_fit_surface_view.holder.addCallback(callback)
        auto_fit_surface_view.setOnScaleListener(object : AutoFitSurfaceView.OnScaleListener {
            override fun onScale(scale: Float) {
                // Zoom trace: active array 4000x3000 with max digital zoom 4 gives steps of 1500
                // and 1125. Scale 0.5 gives insets 750 and 562, so the crop is (750, 562, 3250,
                // 2438). Scale 1 gives a crop of 1000x750, which is the maximum zoom.
                val surfaceRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
                val insetWidth = (perZoomWidth!! * scale).toInt()
                val insetHeight = (perZoomHeight!! * scale).toInt()
                // Rejects an inset larger than the full active array dimension and keeps the
                // previous zoomRect.
                if (insetWidth > surfaceRect!!.width() || insetHeight > surfaceRect.height()) {
                    SLog.d("already zoom in most small")
                    return
                }
                zoomRect = Rect(
                    surfaceRect.left + insetWidth,
                    surfaceRect.top + insetHeight,
                    surfaceRect.right - insetWidth,
                    surfaceRect.bottom - insetHeight
                )
                SLog.d("zoomRect: ${zoomRect.toString()}")
                // setRepeatingRequest replaces whatever request was repeating. The preview request
                // goes first, and during recording the record request is re-issued after it so
                // that the recording request is the one left running.
                previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect)
                session.setRepeatingRequest(previewRequestBuilder.build(), null, cameraHandler)
                recordRequestBuilder?.let {
                    it.set(CaptureRequest.SCALER_CROP_REGION, zoomRect)
                    session.setRepeatingRequest(it.build(), null, cameraHandler)
                }
            }
        })

        camera_switch_btn = view.findViewById(R.id.camera_switch_btn)
        camera_switch_btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The current image reader, session and camera are closed before the ids and sizes
                // are switched.
                closeCamera()
                // Flips between the two ids. switchCameraOrientation reopens only when the preview
                // surface already exists.
                if(cameraOrientation == CameraActivity.FRONT){
                    switchCameraOrientation(CameraActivity.BACK)
                }else{
                    switchCameraOrientation(CameraActivity.FRONT)
                }
            }
        })
        camera_capture_btn = view.findViewById(R.id.camera_capture_btn)
        // The listener receives this fragment and calls back into onStartCapture, onTakePhoto and
        // the record methods defined below.
        camera_capture_btn.setOnCaptureListener(CaptureListener(this@CameraFragment))

        camera_back_btn = view.findViewById(R.id.camera_back_btn)
        camera_back_btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Leaves the camera screen without setting a result.
                requireActivity().finish()
            }
        })

        camera_light_btn = view.findViewById(R.id.camera_light_btn)
        camera_light_btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Toggles the torch relative to the last state that was sent.
                openLight(!isOpenLight)
            }
        })

        //拍照或者录像
        val workMode = CameraActivity.getWorkMode(requireActivity())
        // Must run after camera_capture_btn is assigned above, since it configures that button.
        setCameraMode(workMode)

        //设置当前使用后置摄像头
        switchCameraOrientation(CameraActivity.BACK)

        // Used to rotate the output media to match device orientation
        //vale 指定旋转角度
        relativeOrientation = OrientationLiveData(requireContext(), characteristics).apply{
            // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed.
            // Its value is later read as the MediaRecorder orientation hint.
            observe(viewLifecycleOwner, orientationObserver)
        }

    }

    /**
     * TAKE_PHOTO_MODE is photo only, RECORD_VIDEO_MODE is video only, and any other value allows
     * both.
     */
    private fun setCameraMode(mode: Int) {
        if(mode == CameraActivity.TAKE_PHOTO_MODE){
            camera_capture_btn.setSupportTakePhoto(true)
            camera_capture_btn.setSupportRecordVideo(false)
        }else if(mode == CameraActivity.RECORD_VIDEO_MODE){
            camera_capture_btn.setSupportTakePhoto(false)
            camera_capture_btn.setSupportRecordVideo(true)
        }else{
            camera_capture_btn.setSupportTakePhoto(true)
            camera_capture_btn.setSupportRecordVideo(true)
        }
    }

    /**
     * Copies the id, fps and size for the chosen side from the navigation args, reloads
     * characteristics and recomputes the zoom steps. It reopens the camera only if surfaceHolder
     * has already been assigned; otherwise nothing is opened here.
     */
    private fun switchCameraOrientation(orientation: Int) {
        SLog.d("switchCameraOrientation: $orientation"  )
        cameraOrientation = orientation
        if(orientation == CameraActivity.FRONT){
            //初始化前置摄像头
            cameraId = args.getFrontCameraId()
            cameraFps = args.getFrontFps()
            cameraWidth = args.getFrontWidth()
            cameraHeight = args.getFrontHeight()
        }else{
            //初始化后置摄像头
            cameraId = args.getBackCameraId()
            cameraFps = args.getBackFps()
            cameraWidth = args.getBackWidth()
            cameraHeight = args.getBackHeight()
        }

        //获取摄像头的一些属性，比如分辨率，比如传感器方向
        characteristics = cameraManager.getCameraCharacteristics(cameraId)

        // 获取摄像头支持的最大尺寸
        val surfaceRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
        // The largest ratio of active array size to crop size; used below to size each zoom step.
        val maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)
        SLog.d("Camera rect: $surfaceRect")
        SLog.d("Camera maxDigitalZoom: $maxDigitalZoom")
        // Step = (W - W/max)/2, so scale 1 shrinks the crop to W/max, the maximum zoom. For
        // example, W = 4000 and max = 4 give (4000 - 1000)/2 = 1500.
        perZoomWidth = abs((surfaceRect!!.width().toFloat() - surfaceRect.width() / maxDigitalZoom!!) / 2)
        perZoomHeight = abs((surfaceRect.height() - surfaceRect.height() / maxDigitalZoom) / 2)
        // Skipped on the first call from onViewCreated, because relativeOrientation is created
        // after it; later switches push the new camera's characteristics into it.
        if(::relativeOrientation.isInitialized){
            relativeOrientation.setCharacteristics(characteristics)
        }

        if(::surfaceHolder.isInitialized){
            // Reshapes the view for the new camera's size before the reopen is posted.
            auto_fit_surface_view.setAspectRatio(cameraWidth, cameraHeight)
            // Posting queues the reopen on the UI thread behind the pending layout pass for the
            // new aspect ratio.
            auto_fit_surface_view.post(SwitchCameraRunnable(this@CameraFragment))
        }
    }

    /**
     * 通过AutoFitSurfaceView来显示输出的图片
     */
    internal fun initCamera(id: String) = lifecycleScope.launch(Dispatchers.Main){
        // Runs on the main dispatcher inside lifecycleScope, so the coroutine is cancelled when
        // the fragment is destroyed.
        initCameraBlock(this@CameraFragment, id)
    }


    /**
     * Suspends until OpenCameraStateCallback resumes cont. The cancellable form lets lifecycle
     * cancellation end the wait.
     */
    internal suspend fun openCamera(manager: CameraManager, cameraId: String, handler: Handler? = null):
            CameraDevice = suspendCancellableCoroutine { cont ->
        manager.openCamera(cameraId, OpenCameraStateCallback(cont, this, manager, cameraId, handler), handler)
    }


    /**
     * 获取surface，用于预览
     * @param surfaceView
     * @return Surface
     */
    internal fun getPreviewSurface(surfaceView: AutoFitSurfaceView) : Surface{
        // The same surface the preview request targets, and the record request targets as well.
        return surfaceView.holder.surface
    }

    /**
     * Target for still captures in onTakePhoto.
     */
    internal fun getTakePhotoSurface(imageReader: ImageReader) : Surface{
        return imageReader.surface
    }

    /**
     * Runs a full configure and prepare cycle against the given surface, releases the recorder and
     * returns the surface unchanged. As a side effect, setMediaRecorder assigns a new outputFile.
     */
    internal fun getMediaRecordSurface(cameraSurfaceView: Surface): Surface{
        val mediaRecorder = MediaRecorder()
        setMediaRecorder(mediaRecorder, cameraSurfaceView)
        mediaRecorder.prepare()
        //使用完之后，再release
        mediaRecorder.release()
        return cameraSurfaceView
    }

    /**
     * 创建media recorder，输出到指定路径
     * @param mediaRecorder 外部传入的media recorder
     * @param cameraSurface cameraSurfaceView的surface，给media recorder使用
     */
    private fun setMediaRecorder(mediaRecorder: MediaRecorder, cameraSurface: Surface) {
        // A new timestamped .mp4 file for every recorder, so recordings never share a path.
        outputFile = createFile(requireContext(), "mp4")

        // Audio is added only when RECORD_AUDIO is granted; the matching check before
        // setAudioEncoder keeps the encoder paired with the source.
        if(PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO)){
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        }
        //设置视频来源
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        //设置封装格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        // MediaRecorder requires this order: sources first, then the output format, then the file
        // and encoder settings, and prepare last.
        mediaRecorder.setOutputFile(outputFile.absolutePath)
        mediaRecorder.setVideoEncodingBitRate(RECORDER_VIDEO_BITRATE)
        // A frame rate of 0 or less leaves the recorder's default in place.
        if(cameraFps > 0) mediaRecorder.setVideoFrameRate(cameraFps)
        mediaRecorder.setVideoSize(cameraWidth, cameraHeight)
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        if(PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO)){
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        }

        //设置输出的surface地址
        mediaRecorder.setInputSurface(cameraSurface)
    }

    /**
     * Sets the torch through FLASH_MODE on the preview builder and re-issues it as the repeating
     * request, so the light stays on for the preview frames that follow.
     */
    private fun openLight(isOpen: Boolean) {
        if(isOpen){
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH)
        }else{
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)
        }

        session.setRepeatingRequest(previewRequestBuilder.build(), null, null)
        isOpenLight = isOpen
    }

    /**
     * Locks the UI while a capture runs; onActivityResult restores it when the preview is not
     * accepted.
     */
    internal fun onStartCapture(){
        camera_capture_btn.isEnabled = false
        camera_switch_btn.visibility = View.GONE
        camera_back_btn.visibility = View.GONE
        camera_light_btn.visibility = View.GONE
    }

    /**
     * Drains stale frames, collects new ones into a bounded queue and issues one still capture
     * with the current zoomRect. PhotoCaptureCallback resumes cont with the result.
     * suspendCoroutine does not react to cancellation.
     */
    internal suspend fun onTakePhoto() = suspendCoroutine<CombinedCaptureResult>{cont ->
        while (true) {
            // Flush any images left in the image reader
            imageReader.acquireNextImage() ?: break
        }
        // Capacity IMAGE_BUFFER_SIZE, which is 3; the listener hands frames into this queue for
        // the capture callback.
        val imageQueue = ArrayBlockingQueue<Image>(IMAGE_BUFFER_SIZE)
        imageReader.setOnImageAvailableListener(ImageAvailableListener(imageQueue), imageReaderHandler)
        captureRequestBuilder =
            session.device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                // Only the reader is targeted, so the repeating preview request keeps running on
                // its own.
                addTarget(imageReader.surface)
                set(CaptureRequest.SCALER_CROP_REGION, zoomRect)
            }
        session.capture(captureRequestBuilder!!.build(), PhotoCaptureCallback(cont, imageQueue, this@CameraFragment), cameraHandler)
    }

    /**
     * Runs on the IO dispatcher: locks screen rotation, builds a new recorder and record request,
     * makes that request repeat, then prepares and starts the recorder. The fixed fps range, for
     * example Range(30, 30), keeps the frame rate constant.
     */
    internal fun onStartRecord() {
        // Start recording repeating requests, which will stop the ongoing preview
        //  repeating requests without having to explicitly call `session.stopRepeating`

        recordingStartMillis = System.currentTimeMillis()
        lifecycleScope.launch(Dispatchers.IO){
            //录制时锁定当前屏幕方向
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

            // A new recorder per clip; setMediaRecorder also creates that clip's file.
            mediaRecorder = MediaRecorder()
            setMediaRecorder(mediaRecorder, recorderSurface)
            recordRequestBuilder =
                session.device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD).apply {
                    addTarget(auto_fit_surface_view.holder.surface)
                    addTarget(recorderSurface)
                    set(
                        CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                        Range(cameraFps, cameraFps)
                    )
                    set(CaptureRequest.SCALER_CROP_REGION, zoomRect)
                }
            session.setRepeatingRequest(recordRequestBuilder!!.build(), null, cameraHandler)
            mediaRecorder.apply{
                // 根据拍摄时的角度来判断视频的方向
                relativeOrientation.value?.let { setOrientationHint(it) }
                // Finalizes encoder setup and starts recording
                prepare()
                start()
            }
            Log.d(CameraFragment.TAG, "Recording started")
        }
    }

    /**
     * Enforces a minimum clip length. Started at T and finished at T+300 ms gives a delay of 700
     * ms before stop. It then releases the recorder, scans the file and opens PreviewVideoActivity
     * with the type and path extras.
     */
    internal fun onFinishRecord() {
        lifecycleScope.launch(Dispatchers.IO){
            //退出时将录制页面还原为跟手机屏幕一样
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

            val elapsedTimeMillis = System.currentTimeMillis() - recordingStartMillis
            if (elapsedTimeMillis < CameraFragment.MIN_REQUIRED_RECORDING_TIME_MILLIS) {
                delay(CameraFragment.MIN_REQUIRED_RECORDING_TIME_MILLIS - elapsedTimeMillis)
            }

            Log.d(CameraFragment.TAG, "Recording stopped. Output file: $outputFile")
            mediaRecorder.stop()
            mediaRecorder.release()

            // Broadcasts the media file to the rest of the system
            MediaScannerConnection.scanFile(
                requireContext(), arrayOf(outputFile.absolutePath), null, null)

            val intent = Intent(requireContext(), PreviewVideoActivity::class.java)
            intent.putExtra("type", CameraActivity.VIDEO_TYPE)
            intent.putExtra("path", outputFile.absolutePath)
            // The result is handled in onActivityResult. RESULT_OK forwards the extras and
            // finishes; any other result restores the capture UI.
            startActivityForResult(intent, PREVIEW_REQUEST_CODE)
            // Zero animation ids switch to the preview activity without a transition.
            requireActivity().overridePendingTransition(0, 0)
        }
    }

    /**
     * Stops and discards the current clip. Any stop or release exception is swallowed, and the
     * finally block deletes the file either way.
     */
    internal fun onCancelRecord() {
        // Unlocks screen rotation after recording finished 退出时将录制页面还原为跟手机屏幕一样
        lifecycleScope.launch(Dispatchers.IO) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

            try{
                mediaRecorder.stop()
                mediaRecorder.release()
            }catch (e: Exception){
                // 停止失败时忽略，只删除文件
            }finally {
                if(outputFile.exists()) outputFile.delete()
            }

        }
    }

    /**
     * Hides the capture button and returns it to its initial state once a capture has been
     * handled.
     */
    internal fun onCompleteCapture() {
        camera_capture_btn.visibility = View.INVISIBLE
        camera_capture_btn.reset()
    }

    /**
     * Helper function used to save a [CombinedCaptureResult] into a [File]
     *
     * @param result The [CombinedCaptureResult] to serialize into a file
     */
    internal suspend fun saveResult(result: CombinedCaptureResult): File = suspendCoroutine { cont ->
        when (result.format) {
            // 当拍摄的是jpeg时将图片保存为jpeg
            ImageFormat.JPEG, ImageFormat.DEPTH_JPEG -> {
                // A JPEG arrives as one plane; its remaining bytes are copied out whole.
                val buffer = result.image.planes[0].buffer
                val bytes = ByteArray(buffer.remaining()).apply { buffer.get(this) }
                try {
                    val output = createFile(requireContext(), "jpg")
                    FileOutputStream(output).use { it.write(bytes) }
                    // Resumes with the written file; an IOException resumes the caller with that
                    // exception instead.
                    cont.resume(output)
                } catch (exc: IOException) {
                    Log.e(CameraFragment.TAG, "Unable to write JPEG image to file", exc)
                    cont.resumeWithException(exc)
                }
            }

            // When the format is RAW we use the DngCreator utility library
            ImageFormat.RAW_SENSOR -> {
                // Uses the current camera's characteristics plus this frame's capture metadata to
                // build the DNG tags.
                val dngCreator = DngCreator(characteristics, result.metadata)
                try {
                    val output = createFile(requireContext(), "dng")
                    FileOutputStream(output).use { dngCreator.writeImage(it, result.image) }
                    cont.resume(output)
                } catch (exc: IOException) {
                    Log.e(CameraFragment.TAG, "Unable to write DNG image to file", exc)
                    cont.resumeWithException(exc)
                }
            }

            // No other formats are supported by this sample
            else -> {
                // Any format other than JPEG, DEPTH_JPEG or RAW_SENSOR fails the suspended call.
                val exc = RuntimeException("Unknown image format: ${result.image.format}")
                Log.e(CameraFragment.TAG, exc.message, exc)
                cont.resumeWithException(exc)
            }
        }
    }

    /**
     * Suspends until SessionStateCallback resumes cont with the configured session for the given
     * targets.
     */
    internal suspend fun createCaptureSession(
        device: CameraDevice,
        targets: List<Surface>,
        handler: Handler? = null
    ): CameraCaptureSession = suspendCoroutine { cont ->
        // Create a capture session using the predefined targets
        device.createCaptureSession(targets, SessionStateCallback(cont, device,targets, handler), handler)
    }


    /**
     * Closes the reader first, then the session and the device, before switchCameraOrientation
     * reassigns the id and reopens.
     */
    private fun closeCamera(){
        imageReader.close()
        session.close()
        // Close the camera
        camera.close()
    }

    /**
     * Any Throwable is logged, including the one raised when camera was never assigned.
     */
    override fun onStop() {
        super.onStop()
        try {
            camera.close()
        } catch (exc: Throwable) {
            Log.e(CameraFragment.TAG, "Error closing camera", exc)
        }
    }


    // 预览页面返回后的回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // RESULT_OK copies the returned extras into a new result intent and finishes; with no data
        // or extras it finishes without setting a result. Any other code restores the controls
        // that onStartCapture hid.
        super.onActivityResult(requestCode, resultCode, data)
        // Return a OK result with the request, else simply reset the UI
        if(resultCode == Activity.RESULT_OK){
            data?.extras?.let {
                requireActivity().setResult(Activity.RESULT_OK, Intent().apply { putExtras(it) })
            }
            requireActivity().finish()
        }else{
            // 取消执行，重新按钮设置
            camera_switch_btn.visibility = View.VISIBLE
            camera_back_btn.visibility = View.VISIBLE
            camera_light_btn.visibility = View.VISIBLE
            camera_capture_btn.visibility = View.VISIBLE
            camera_capture_btn.isEnabled = true

            // Returns the button to its initial state for the next capture.
            camera_capture_btn.reset()
        }
    }

    /**
     * quitSafely lets messages already queued on each thread finish. The recorder is released only
     * if a recording ever created one.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraThread.quitSafely()
        imageReaderThread.quitSafely()
        if (::mediaRecorder.isInitialized) {
            mediaRecorder.release()
        }
        recorderSurface.release()
    }

    companion object {
        /**
         * Capacity of the frame queue used in onTakePhoto.
         */
        private const val IMAGE_BUFFER_SIZE: Int = 3  // 拍照buffer size

        // 设置的默认比特率
        private const val RECORDER_VIDEO_BITRATE: Int = 40_000_000

        /**
         * onFinishRecord delays stop until at least this long after recording starts.
         */
        private const val MIN_REQUIRED_RECORDING_TIME_MILLIS: Long = 1000L

        private const val IMAGE_CAPTURE_TIMEOUT_MILLIS: Long = 5000

        /**
         * Carries a captured frame with its metadata, orientation and format; close closes the
         * Image, so wrapping it in use frees the reader buffer.
         */
        data class CombinedCaptureResult(
            val image: Image,
            val metadata: CaptureResult,
            val orientation: Int,
            val format: Int
        ) : Closeable {
            override fun close() = image.close()
        }

        //Create a [File] named a using formatted timestamp with the current date and time
        private fun createFile(context: Context, extension: String): File {
            // Locale.US keeps the digits ASCII, and the millisecond field separates files created
            // within the same second. Every file gets the VID_ prefix, whatever its extension.
            val sdf = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US)
            return File(FileUtils.getTempFileDir(context), "VID_${sdf.format(Date())}.$extension")
        }

        val TAG = CameraFragment::class.java.simpleName
    }
}
