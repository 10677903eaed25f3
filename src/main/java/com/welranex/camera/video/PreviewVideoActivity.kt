/*
 * Shows a recorded video, whose path arrives in the intent, full screen: first as a still bitmap
 * loaded by Glide, then as looping playback in a VideoView. Once the bitmap is ready, the window
 * background turns black and playback is posted to the image view's queue. The still image stays
 * over the video until the player reports its first rendered frame. The confirm button hands the
 * incoming extras back with RESULT_OK, while the close button returns RESULT_CANCELED. onResume
 * and onPause resume and pause the same VideoView.
 */
package com.welranex.camera.video

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.welranex.camera.R
import com.welranex.core.log.SLog

class PreviewVideoActivity : AppCompatActivity() {
    companion object {
        private const val INTENT_KEY_PATH = "path"
    }

    private lateinit var picture: ImageView
    private lateinit var video: VideoView
    private lateinit var btn_close: View
    private lateinit var camera_ok_btn: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_preview_video)
        SLog.d("预览录像")
        //透明状态栏
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT


        picture = findViewById(R.id.picture)
        video = findViewById(R.id.video)
        //intent传值,获取文件的路径
        var path = intent.getStringExtra(INTENT_KEY_PATH)
        // Playback starts only from onResourceReady, so if Glide cannot load the path, no video is
        // ever started.
        Glide.with(this)
            .asBitmap()
            .load(path).into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(
                    resource: Bitmap, transition: Transition<in Bitmap>?
                ) {
                    picture.setImageBitmap(resource)
                    window.decorView.setBackgroundColor(android.graphics.Color.BLACK)
                    // Posting lets the bitmap be set before the player is prepared, and the
                    // non-null assertion holds here because Glide has already loaded the path.
                    picture.post {
                        initVideoPlayer(video, path!!, picture)
                    }
                }
            })


        camera_ok_btn = findViewById(R.id.camera_ok_btn)
        camera_ok_btn.setOnClickListener { v: View? ->
            val result = Intent()
            //要判断一下extras是否为空
            val extras = getIntent().getExtras()
            // When the intent carries no extras, no result is set, so the caller receives the
            // activity's default RESULT_CANCELED even though confirm was tapped.
            if (null != extras) {
                //把传过来的值传回给上一个activity
                result.putExtras(extras)
                setResult(RESULT_OK, result)
            }
            finish()
        }

        //点击关闭
        btn_close = findViewById(R.id.btn_close)
        btn_close.setOnClickListener { v: View? ->
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    /**
     * 播放视频
     *
     * @param filePath 播放地址
     */
    fun initVideoPlayer(videoView: VideoView, filePath: String, coverImage: View) {
        videoView.visibility = View.VISIBLE
        videoView.setVideoURI(Uri.parse(filePath))

        //设置第一帧位置
        videoView.seekTo(0)

        // 播放完成,循环播放
        videoView.setOnCompletionListener {
            // The first completion restarts playback by hand and then sets looping, so later
            // passes loop inside the player itself.
            it.start()
            it.isLooping = true
        }
        // 视频信息
        videoView.setOnInfoListener { mediaPlayer, what, extra ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                //隐藏图片，显示出视频的第一帧
                coverImage.visibility = View.GONE
            }
            // Returning true marks every info event as handled, not only the rendering-start
            // event.
            true
        }
        videoView.start()
    }

    //别忘了加入生命周期的管理
    override fun onResume() {
        super.onResume()
        video.resume()
        video.start()
    }

    override fun onPause() {
        super.onPause()
        // Pausing here and calling resume plus start in onResume continue the same video after the
        // activity returns to the foreground.
        video.pause()
    }

}
