/*
 * Picks one back-facing and one front-facing video recording configuration and passes both to the
 * camera screen through navigation. onViewCreated gets every MediaRecorder output size of the
 * first back and first front camera from enumerateVideoCameras. sortCameraInfoList orders that
 * list by how close each size is to the display's aspect ratio. The first entry for each side is
 * then taken, and it is replaced by a size that matches the screen resolution exactly when one
 * exists. If only one side has a camera it serves both sides, and with no camera the activity
 * finishes.
 */
package com.welranex.camera.video.fragments

import android.content.Context
import android.graphics.Point
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.media.MediaRecorder
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welranex.camera.R
import com.welranex.core.log.SLog

import java.util.Collections

import kotlin.math.abs

class SelectorFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The view is a bare RecyclerView because onViewCreated casts it back, and any other view
        // type would make that cast throw.
        return RecyclerView(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view as RecyclerView).layoutManager = LinearLayoutManager(requireContext())

        val cm =
                requireContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraList = enumerateVideoCameras(cm)

        // Sorting first means the plain loops below take, for each side, the size whose ratio is
        // nearest the screen's, with the smaller width winning ties.
        sortCameraInfoList(cameraList)

        SLog.d("Support camera info:")
        cameraList.forEach {
            SLog.d(it.name)
        }

        var backIt: CameraInfo? = null
        var frontIt: CameraInfo? = null

        for (info in cameraList) {
            if (info.orientation == "Back") {
                backIt = info
                break
            }
        }

        for (info in cameraList) {
            if (info.orientation == "Front") {
                frontIt = info
                break
            }
        }

        val point = Point()
        requireActivity().windowManager.defaultDisplay.getRealSize(point)
        // getRealSize reports the full display including system bars, so in portrait x is the
        // short side.
        val portraitWidth = point.x
        val portraitHeight = point.y

        // Prefer a size that matches the screen exactly
        for (info in cameraList) {
            // Camera width is paired with screen height, so a 1080x2340 display matches only a
            // 2340x1080 output and never a 1080x2340 one.
            if (info.size.width == portraitHeight &&
                    info.size.height == portraitWidth &&
                    info.orientation == "Back") {
                backIt = info
                break
            }
        }

        for (info in cameraList) {
            if (info.size.width == portraitHeight &&
                    info.size.height == portraitWidth &&
                    info.orientation == "Front") {
                frontIt = info
                break
            }
        }

        SLog.d("Select camera info:")
        // A device with only one camera uses it for both sides; with none the screen closes.
        if (frontIt == null) frontIt = backIt
        if (backIt == null) backIt = frontIt
        // After the two swaps above, both are still null only when cameraList is empty.
        if (frontIt == null || backIt == null) {
            SLog.d("No camera available")
            requireActivity().finish()
            return
        }
        SLog.d(frontIt!!.name)
        SLog.d(backIt!!.name)

        // An fps of 0 is passed when the camera reported no minimum frame duration for that size.
        Navigation
                .findNavController(requireActivity(), R.id.fragment_container)
                .navigate(SelectorFragmentDirections
                        .actionSelectorToCamera(frontIt!!.cameraId,
                                frontIt!!.size.width,
                                frontIt!!.size.height,
                                frontIt!!.fps,
                                backIt!!.cameraId,
                                backIt!!.size.width,
                                backIt!!.size.height,
                                backIt!!.fps))
    }

    // Orders by closeness to the screen aspect ratio, then by ascending width
    private fun sortCameraInfoList(cameraList: MutableList<CameraInfo>) {
        val point = Point()
        requireActivity().windowManager.defaultDisplay.getRealSize(point)

        // For a 1080x2340 portrait display this gives 2340 / 1080 ≈ 2.17, which is comparable with
        // getRatio of a landscape 2340x1080 output.
        val ratio = point.y * 1.0f / point.x

        Collections.sort(cameraList, object : Comparator<CameraInfo> {

            // Example with screen ratio 2.17: 1920x1080 (1.78, distance 0.39) sorts before 640x480
            // (1.33, distance 0.83). Two 16:9 sizes fall back to width, so 1280x720 comes before
            // 1920x1080.
            override fun compare(o1: CameraInfo?, o2: CameraInfo?): Int {
                if (abs(getRatio(o1!!.size) - ratio) > abs(getRatio(o2!!.size) - ratio))
                    return 1

                if (abs(getRatio(o1.size) - ratio) < abs(getRatio(o2.size) - ratio))
                    return -1

                if (o1.size.width > o2.size.width)
                    return 1

                if (o1.size.width < o2.size.width)
                    return -1

                return 0
            }
        })
    }

    /**
     * The float multiply avoids integer division; as Ints, 1920 / 1080 would give 1.
     */
    private fun getRatio(size: Size) =
            size.width * 1.0f / size.height

    companion object {

        /**
         * Holds one recordable camera configuration; name is only a label for logging.
         */
        private data class CameraInfo(
                val name: String,
                val cameraId: String,
                val size: Size,
                val fps: Int,
                val orientation: String
        )

        private fun enumerateVideoCameras(cameraManager: CameraManager): MutableList<CameraInfo> {

            val cameraList = mutableListOf<CameraInfo>()

            // Only the first back and the first front camera are considered; their
            // MediaRecorder sizes are listed if they are backward compatible
            var haveBackCam = false
            var haveFrontCam = false

            val availableCameraIds = cameraManager.cameraIdList

            availableCameraIds.forEach { id ->
                val characteristics = cameraManager.getCameraCharacteristics(id)
                // The non-null assertions throw if a camera omits LENS_FACING, its capabilities or
                // its stream configuration map.
                val orientation = lensOrientationString(characteristics.get(
                        CameraCharacteristics.LENS_FACING)!!)

                val capabilities = characteristics.get(
                        CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)!!

                val cameraConfig = characteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!

                // The flag is set before the capability check, so a first back camera without
                // BACKWARD_COMPATIBLE still causes every later back camera to be skipped. External
                // and Unknown lenses are always skipped.
                if (orientation == "Back") {
                    if (haveBackCam)
                        return@forEach
                    haveBackCam = true
                } else {
                    if (orientation != "Front" || haveFrontCam)
                        return@forEach
                    haveFrontCam = true
                }

                if (!capabilities.contains(
                                CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
                    return@forEach

                cameraConfig.getOutputSizes(MediaRecorder::class.java).forEach { videoSize ->
                    val minFrameDurationNs = cameraConfig.getOutputMinFrameDuration(
                            MediaRecorder::class.java, videoSize) / 1e9

                    // A zero duration means none was reported, so fps becomes 0 and the label
                    // shows N/A.
                    val fps = if (minFrameDurationNs > 0)
                        (1.0 / minFrameDurationNs).toInt() else 0

                    val fpsStr = if (fps > 0) "$fps" else "N/A"
                    // Produces labels such as "Back (0) 1920x1080 30 FPS".
                    val name = "$orientation ($id) $videoSize $fpsStr FPS"

                    cameraList.add(CameraInfo(name, id, videoSize, fps, orientation))
                }
            }

            return cameraList
        }

        /**
         * Only the strings "Back" and "Front" are acted on by the callers above.
         */
        private fun lensOrientationString(value: Int) = when (value) {
            CameraCharacteristics.LENS_FACING_BACK -> "Back"
            CameraCharacteristics.LENS_FACING_FRONT -> "Front"
            CameraCharacteristics.LENS_FACING_EXTERNAL -> "External"
            else -> "Unknown"
        }
    }
}
