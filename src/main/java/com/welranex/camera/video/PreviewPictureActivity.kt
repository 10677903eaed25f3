/*
 * Shows one picture, whose path arrives in the "path" intent extra, and returns a confirm or
 * cancel result to the activity that launched it. Glide decodes the path into a Bitmap and hands
 * it to a custom target, which puts the bitmap on the ImageView. The confirm button copies every
 * incoming extra into the result with RESULT_OK. The close button returns RESULT_CANCELED. Both
 * buttons finish the activity.
 */
package com.welranex.camera.video

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.welranex.camera.R
import com.welranex.core.log.SLog

class PreviewPictureActivity : AppCompatActivity() {
    companion object {
        /**
         * Launchers have to use this same literal key, because the constant is private.
         */
        private const val INTENT_KEY_PATH = "path"
    }

    private lateinit var picture: ImageView
    private lateinit var camera_ok_btn: View
    private lateinit var btn_close: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        SLog.d("预览图片")
        setContentView(R.layout.activity_preview_picture)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        picture = findViewById(R.id.picture)
        // path is null when the extra is absent, and it is passed to Glide as it is.
        val path = intent.getStringExtra(INTENT_KEY_PATH)
        // A CustomTarget is not bound to a view, so onResourceReady has to set the bitmap on the
        // ImageView itself.
        Glide.with(this).asBitmap().load(path).into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                picture.setImageBitmap(resource)
                // The window turns black only after the image has loaded, so the background stays
                // as it was until then.
                window.decorView.setBackgroundColor(Color.BLACK)
            }

        })

        camera_ok_btn = findViewById(R.id.camera_ok_btn)
        camera_ok_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                // The result carries the same extras as the incoming intent, path included. If
                // there are no extras, setResult is skipped and the result stays at the Activity
                // default of RESULT_CANCELED.
                this@PreviewPictureActivity.intent.extras?.let {
                    intent.putExtras(it)
                    this@PreviewPictureActivity.setResult(RESULT_OK, intent)
                }
                this@PreviewPictureActivity.finish()
            }
        })

        btn_close = findViewById(R.id.btn_close)
        btn_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@PreviewPictureActivity.setResult(RESULT_CANCELED)
                this@PreviewPictureActivity.finish()
            }
        })

    }
}
