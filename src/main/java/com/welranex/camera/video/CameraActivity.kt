/*
 * A title-less, full-screen activity that shows the camera layout and finds its fragment
 * container. Callers start it with go(), which stores a work mode in the intent and launches it
 * for a result. getWorkMode() reads that mode back from the intent. The companion also holds
 * shared constants for lens facing, capture modes, media types and animation timing.
 */
package com.welranex.camera.video

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.welranex.camera.R
import com.welranex.core.log.SLog

class CameraActivity : AppCompatActivity() {
    companion object {
        const val BACK = 0
        const val FRONT = 1

        private const val IMMERSIVE_FLAG_TIMEOUT = 500L
        /**
         * Sticky immersive mode lets the system bars show briefly after a swipe and then hide
         * again on their own.
         */
        const val FLAGS_FULLSCREEN =
            View.SYSTEM_UI_FLAG_LOW_PROFILE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        /** Milliseconds used for UI animations */
        const val ANIMATION_FAST_MILLIS = 50L
        const val ANIMATION_SLOW_MILLIS = 100L

        const val TAKE_PHOTO_MODE = 0
        const val RECORD_VIDEO_MODE = 1
        const val TAKE_PHOTO_AND_RECORD_VIDEO_MODE = 2
        const val INTENT_KEY_MODE = "INTENT_KEY_MODE"

        const val IMAGE_TYPE = 0
        const val VIDEO_TYPE = 1

        @JvmStatic
        fun getWorkMode(activity: Activity): Int {
            // If the extra is missing, for example when the intent was not built by go(), this
            // falls back to TAKE_PHOTO_MODE (0).
            return activity.intent.getIntExtra(INTENT_KEY_MODE, TAKE_PHOTO_MODE)
        }

        @JvmStatic
        fun go(activity: Activity, reqCode: Int, mode: Int) {
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra(INTENT_KEY_MODE, mode)
            activity.startActivityForResult(intent, reqCode)
        }
    }

    private lateinit var container: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to run before setContentView, because Android throws once content has been
        // added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        SLog.d("进入相机")
        setContentView(R.layout.activity_camera)
        // The LAYOUT flags let content draw behind the status and navigation bars, and
        // HIDE_NAVIGATION hides the navigation bar until the user swipes.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        // container is lateinit, so reading it before this line throws
        // UninitializedPropertyAccessException.
        container = findViewById(R.id.fragment_container)
    }

}
