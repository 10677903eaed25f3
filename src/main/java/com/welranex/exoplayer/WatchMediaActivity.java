/*
 * Shows a full-screen pager of images and videos that the user swipes through. The static
 * launchers leave the list in a static field and start the activity with only a position extra.
 * onCreate takes over that list, builds the pager adapter and jumps to the position. Picture pages
 * load through Glide, from the local file when it exists and otherwise from the remote path. Each
 * video page gets its own ExoPlayer, kept in a map keyed by page position: it is started when its
 * page is selected, stopped when the user leaves it, and released when the pager destroys the
 * page. Orientation decides which title bar is shown and whether swiping is allowed.
 */
package com.welranex.exoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.welranex.core.ProxyApplication;
import com.welranex.core.context.CoreActivity;
import com.welranex.core.gesture.OnPhotoTapListener;
import com.welranex.core.gesture.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchMediaActivity extends CoreActivity {

    private TextView mTvPage;
    private FixBugViewPager mViewPager;
    private InnerPagerAdapter mAdapter;
    private ProgressBar progressBar;

    /**
     * Hand-off list filled by go() and emptied by onCreate, so each launch takes its entries over
     * exactly once.
     */
    private static ArrayList<MediaRes> mHost = new ArrayList<>();//主动跳转方
    /**
     * Instance copy of the entries; the adapter keeps this same list reference, so both see
     * identical positions.
     */
    private ArrayList<MediaRes> mList = new ArrayList<>();

    /**
     * startActivity only schedules the launch, so filling mHost after it still comes before the
     * new activity's onCreate when go runs on the main thread. The position is not range-checked
     * here.
     */
    public static void go(Context context, List<MediaRes> list, int position) {
        Intent intent = new Intent(context, WatchMediaActivity.class);
        intent.putExtra("position", position);

        context.startActivity(intent);

        mHost.clear();
        mHost.addAll(list);
    }

    /**
     * Wraps one remote video in a single-entry list and opens it at position 0.
     */
    public static void goVideo(Context context, String remotePath) {
        ArrayList<MediaRes> list = new ArrayList<>();
        MediaRes mediaRes = new MediaRes();
        mediaRes.setRemotePath(remotePath);
        mediaRes.setType(MediaRes.Video_Type);
        list.add(mediaRes);

        go(context, list, 0);
    }

    /**
     * Wraps one remote image in a single-entry list and opens it at position 0.
     */
    public static void goImage(Context context, String remotePath) {
        ArrayList<MediaRes> list = new ArrayList<>();
        MediaRes mediaRes = new MediaRes();
        mediaRes.setRemotePath(remotePath);
        mediaRes.setType(MediaRes.Picture_Type);
        list.add(mediaRes);

        go(context, list, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        setContentView(R.layout.exo_activity_watch_media);

        //列表通过static字段传入
        mList.clear();
        mList.addAll(mHost);
        // Clearing drops the static reference, so only this instance holds the entries from now
        // on.
        mHost.clear();
        // Falls back to the first page when no position extra is present.
        int currentPosition = getIntent().getIntExtra("position", 0);
        mTvPage = findViewById(R.id.tv_page);
        // Labels are 1-based; for example, position 2 in a list of 5 shows "3 / 5".
        setLabel(currentPosition + 1, mList.size());

        mAdapter = new InnerPagerAdapter(this, mList);
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On each selection the previous page's player is stopped before the new page's
                // player starts. Going from page 1 to page 2 calls shutVideoView(1), then
                // playVideoView(2). Picture pages have no map entry, so both calls do nothing for
                // them.
                mTvPage.setText(position + 1 + "/" + mAdapter.getCount());
                if (mLastIndex != -1) {
                    mAdapter.shutVideoView(mLastIndex);
                }

                mAdapter.playVideoView(position);
                mLastIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTvPage.setText("1/" + mAdapter.getCount());
        // Pages are only created during the pager's layout pass, so no player exists yet for the
        // start page. Recording the position lets instantiateItem start that page's video once it
        // is built.
        mAdapter.setCurrentPosition(currentPosition);
        mViewPager.setCurrentItem(currentPosition, false);
        mLastIndex = currentPosition;
        // Pages more than one step from the current one are destroyed, and destroyItem releases
        // their players, so at most three pages are alive at a time.
        mViewPager.setOffscreenPageLimit(1);

        findViewById(R.id.group_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The landscape bar's back button only asks for portrait instead of closing the viewer.
        findViewById(R.id.group_back2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Assigns the activity's progressBar field again. playVideoView and PlayerEventListener
        // read it, so it has to be set before the first page is laid out, which happens after
        // onCreate returns.
        mAdapter.setProgressBar(progressBar);

        setTitleBarShowOrHide(getResources().getConfiguration().orientation);
    }

    /**
     * Portrait shows the normal bar and allows swiping. Landscape shows title_bar2 and locks the
     * pager, so a landscape video cannot be swiped away.
     */
    private void setTitleBarShowOrHide(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.title_bar2).setVisibility(View.GONE);
            mViewPager.setDisableDrag(false);
        } else {
            findViewById(R.id.title_bar).setVisibility(View.GONE);
            findViewById(R.id.title_bar2).setVisibility(View.VISIBLE);
            mViewPager.setDisableDrag(true);//不可拖拽
        }
    }

    public void setLabel(int num, int total) {
        mTvPage.setText(num + " / " + total);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, any key press rotates back to portrait, and super is skipped. As a result,
        // the back key does not close the activity until it is in portrait.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//如果是横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies the bar visibility and drag lock for the new orientation.
        setTitleBarShowOrHide(newConfig.orientation);
    }

    /**
     * Each page is a freshly inflated view that serves as both the page and its key object, which
     * is why isViewFromObject compares by identity.
     */
    private class InnerPagerAdapter extends PagerAdapter {

        private Context mContext;
        private List<MediaRes> mList;
        private SaveAlbumPopupWindow saveAlbumPopupWindow;

        public InnerPagerAdapter(Context context, List<MediaRes> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Start page that should begin playing as soon as its player exists. It is reset to -1
         * after any video page is created, matched or not, so later re-creations never auto-play
         * through this path; onPageSelected handles those.
         */
        private int mFirstPosition = -1;
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent, then attached with MATCH_PARENT params so the page fills
            // the pager.
            View v = LayoutInflater.from(mContext).inflate(R.layout.exo_item_watch_media, null);
            container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            PhotoView imageView = v.findViewById(R.id.mImageView);
            PlayerView playerView = v.findViewById(R.id.player_view);
            // Final so the listeners below can capture the entry for this position.
            final MediaRes mediaRes = mList.get(position);

            // ExoPlayer 2.14.2's PlayerView has no full-screen button to hide
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The save popup is created lazily and then reused for every page, with the
                    // URL replaced on each long press. Returning false leaves the long click
                    // unconsumed.
                    if (saveAlbumPopupWindow == null) {
                        saveAlbumPopupWindow = new SaveAlbumPopupWindow(WatchMediaActivity.this);
                    }
                    saveAlbumPopupWindow.setPhotoUrl(mediaRes.remotePath);
                    saveAlbumPopupWindow.show(getWindow().getDecorView());
                    return false;
                }
            });

            // Slides title_bar2 in and out together with the player controls, but only in
            // landscape.
            playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
                @Override
                public void onVisibilityChange(int visibility) {
                    int orientation = getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        return;//only landscape
                    }

                    AnimationSet animationSet = new AnimationSet(false);
                    final View titleBar2 = findViewById(R.id.title_bar2);
                    if (titleBar2 == null) {
                        return;
                    }

                    TranslateAnimation translateAnimation;
                    AlphaAnimation alphaAnimation;
                    if (visibility == View.VISIBLE) {
                        titleBar2.setVisibility(View.VISIBLE);
                        // Shows the bar by sliding it from one bar height above down to its place
                        // while fading in over 400 ms. With a 120 px bar, it starts at y = -120.
                        translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1 * titleBar2.getMeasuredHeight(), Animation.ABSOLUTE, 0);
                        alphaAnimation = new AlphaAnimation(0f, 1.0f);
                        translateAnimation.setInterpolator(new DecelerateInterpolator());
                    } else {
                        // Hides the bar by sliding it up by its own height while fading out. The
                        // bar is made GONE only when the animation ends.
                        translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -1 * titleBar2.getMeasuredHeight());
                        alphaAnimation = new AlphaAnimation(1.0f, 0f);
                        translateAnimation.setInterpolator(new AccelerateInterpolator());
                    }
                    translateAnimation.setDuration(400);
                    alphaAnimation.setInterpolator(new LinearInterpolator());
                    alphaAnimation.setDuration(400);
                    animationSet.addAnimation(translateAnimation);
                    animationSet.addAnimation(alphaAnimation);
                    // fillAfter holds the last frame until onAnimationEnd clears it, so the bar
                    // does not jump back before becoming GONE.
                    animationSet.setFillAfter(true);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (visibility != View.VISIBLE) {
                                titleBar2.setVisibility(View.GONE);
                            }
                            // Clears the held frame; a shown bar then stays at its normal
                            // position.
                            titleBar2.clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    titleBar2.setAnimation(animationSet);
                    animationSet.start();
                }
            });

            // Only Picture_Type counts as an image; any other type value, not just Video_Type,
            // goes down the video branch.
            if (mList.get(position).type == MediaRes.Picture_Type) {//加载普通图片
                playerView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);

                // A local file is preferred only when its path is set and the file exists;
                // otherwise the remote path is loaded.
                boolean isGotLocal = false;
                if (mediaRes.getLocalPath() != null) {
                    String localPath = mediaRes.getLocalPath();
                    File file = new File(localPath);
                    if (file.exists()) {
                        Glide.with(mContext).load(Uri.fromFile(file)).into(imageView);
                        isGotLocal = true;
                    }
                }

                if (!isGotLocal) {
                    Glide.with(mContext).load(mediaRes.remotePath).into(imageView);
                }
                imageView.setOnPhotoTapListener(new OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        // A tap on an unzoomed image closes the viewer. A tap on a zoomed image
                        // animates back to scale 1. mContext is this activity, so the instanceof
                        // check passes.
                        if (imageView.getScale() == 1.0f && mContext instanceof Activity) {
                            Activity activity = (Activity) mContext;
                            activity.finish();
                        } else {
                            imageView.setScale(1.0f, true);
                        }
                    }
                });
            } else {//加载视频
                playerView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                // A player is created for every video page as soon as it is built, but it gets no
                // media until playVideoView prepares it.
                SimpleExoPlayer player = createExoPlayer(playerView);
                mVideoViewMap.put(position, androidx.core.util.Pair.create(playerView, player));
                // Plays only when this page is the recorded start page; for example, opening at
                // position 3 starts page 3 here.
                if(mFirstPosition != -1 && mFirstPosition == position){
                    playVideoView(position);
                }
                mFirstPosition = -1;
            }
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Releasing the player and removing its map entry ensures a re-created page gets a
            // fresh player. Picture pages have no entry and stop after removeView.
            container.removeView((View) object);
            androidx.core.util.Pair<PlayerView, SimpleExoPlayer> entry = mVideoViewMap.get(position);
            if(entry == null){
                return;
            }
            releasePlayer(entry.second);
            mVideoViewMap.remove(position);
        }

        public void shutVideoView(int position) {
            androidx.core.util.Pair<PlayerView, SimpleExoPlayer> entry = mVideoViewMap.get(position);
            if(entry == null){
                return;
            }
            PlayerView playerView = entry.first;
            SimpleExoPlayer player = entry.second;
            // stop(true) resets the player and clears its playlist. This matters because
            // playVideoView appends a media item; without the reset, re-selecting the page would
            // queue the same URI twice.
            player.seekTo(0);
            player.stop(true);
            playerView.setVisibility(View.INVISIBLE);
            playerView.setErrorMessageProvider(null);

            // mEventListener belongs to the player last started, which is the one being shut when
            // called from onPageSelected.
            if (mEventListener != null) {
                player.removeListener(mEventListener);
            }
        }

        public void playVideoView(int position) {
            androidx.core.util.Pair<PlayerView, SimpleExoPlayer> entry = mVideoViewMap.get(position);
            if(entry == null){
                return;
            }

            MediaRes mediaRes = mList.get(position);
            PlayerView playerView = entry.first;
            SimpleExoPlayer player = entry.second;
            playerView.setVisibility(View.VISIBLE);
            // Appends the remote URI and prepares it. It relies on an empty playlist, as left by a
            // new player or by stop(true).
            preparePlayer(player, mediaRes.remotePath);
            player.play();

            // The error provider is installed only while the page is playing, and shutVideoView
            // removes it again.
            playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
            // A single field holds the listener, so only the most recently played player's
            // listener can be removed later.
            mEventListener = new PlayerEventListener(player, progressBar);
            player.addListener(mEventListener);
            // Hidden at start; the listener shows it again when the player buffers with
            // playWhenReady set.
            progressBar.setVisibility(View.GONE);
        }

        private Map<Integer, androidx.core.util.Pair<PlayerView, SimpleExoPlayer>> mVideoViewMap = new HashMap<>();
        private Player.EventListener mEventListener;

        protected SimpleExoPlayer createExoPlayer(PlayerView playerView) {
            // Renderers and data sources come from ExoUtil. The media source factory uses the
            // PlayerView as its ad view provider.
            RenderersFactory renderersFactory = ExoUtil.buildRenderersFactory(mContext, false);
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(ExoUtil.getDataSourceFactory(mContext)).setAdViewProvider(playerView);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(mContext);
            trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder(mContext).build());

            // Create the player
            SimpleExoPlayer player = new SimpleExoPlayer.Builder(mContext, renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setTrackSelector(trackSelector)
                    .build();

            //记录各种信息
            player.addAnalyticsListener(new EventLogger(trackSelector));

            // Passing true makes the player handle audio focus itself, pausing when another app
            // takes focus.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            // With playWhenReady set, playback starts as soon as prepare brings the player to
            // ready.
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            return player;
        }

        /**
         * Always returns true; the item is added to the end of the player's current playlist.
         */
        protected boolean preparePlayer(SimpleExoPlayer player, String remotePath) {
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(remotePath));
            player.addMediaItem(mediaItem);
            player.prepare();
            return true;
        }

        protected void releasePlayer(SimpleExoPlayer player) {
            if (player != null) {
                player.release();
            }
        }

        private int mCurrentPlayVideoIndex = -1;

        /**
         * Pauses the view and the player of the given page. A picture page or -1 has no entry and
         * is ignored.
         */
        public void onPause(int position) {
            androidx.core.util.Pair<PlayerView, SimpleExoPlayer> entry = mVideoViewMap.get(position);
            if(entry == null){
                return;
            }
            PlayerView playerView = entry.first;
            SimpleExoPlayer player = entry.second;
            playerView.onPause();
            player.pause();
        }

        /**
         * Resumes only the PlayerView; the player itself is not restarted here and stays paused.
         */
        public void onResume(int position) {
            androidx.core.util.Pair<PlayerView, SimpleExoPlayer> entry = mVideoViewMap.get(position);
            if(entry == null){
                return;
            }
            PlayerView playerView = entry.first;
            playerView.onResume();
        }

        public void setCurrentPosition(int firstPosition) {
            mFirstPosition = firstPosition;
        }

        public void setProgressBar(ProgressBar progressBar) {
            // Writes the outer activity's field, which the adapter's methods read.
            WatchMediaActivity.this.progressBar = progressBar;
        }
    }

    /**
     * Last selected page index, set in onCreate and onPageSelected, and used to pick the page to
     * pause and resume.
     */
    private int mLastIndex = -1;
    @Override
    protected void onPause() {
        super.onPause();
        mAdapter.onPause(mLastIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.onResume(mLastIndex);
    }

    /**
     * Created for each playVideoView call. It drives the shared progress bar and allows one
     * re-prepare per failure streak.
     */
    public static class PlayerEventListener implements Player.EventListener {
        private SimpleExoPlayer mExoPlayer;
        private ProgressBar progressBar;
        private boolean mRetried;

        public PlayerEventListener(SimpleExoPlayer player, ProgressBar progressBar) {
            mExoPlayer = player;
            this.progressBar = progressBar;
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_READY) {
                // Reaching ready clears the retry flag, so a later error gets another retry.
                mRetried = false;
            }
            // The bar is visible only while buffering with playWhenReady set. For example,
            // buffering after the user pauses keeps it hidden.
            if (!mExoPlayer.getPlayWhenReady()) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (state == Player.STATE_BUFFERING) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // A failed item is prepared again with the same playlist, so playback retries from
            // where it stopped. Only one retry is made until playback becomes ready again.
            if (!mRetried) {
                mRetried = true;
                mExoPlayer.prepare();//出错后重新准备
            }
        }
    }

    /**
     * Turns playback errors into localized text from string resources, always with code 0.
     * Decoder-initialization renderer failures get specific messages; every other error gets the
     * generic one.
     */
    public static class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = ProxyApplication.get().getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // A null codecInfo means no decoder was chosen. The message then says whether
                    // the query failed, a secure decoder was needed, or no decoder exists for the
                    // MIME type.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = ProxyApplication.get().getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    ProxyApplication.get()
                                            .getString(
                                                    R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    ProxyApplication.get()
                                            .getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        // A decoder was found but could not be created, so its codec name is
                        // reported.
                        errorString =
                                ProxyApplication.get()
                                        .getString(
                                                R.string.error_instantiating_decoder,
                                                decoderInitializationException.codecInfo.name);
                    }
                }
            }

            return Pair.create(0, errorString);
        }
    }

    /**
     * ViewPager with a switch that turns off paging. An IllegalArgumentException thrown by
     * ViewPager's touch handling is logged, and the event is reported as unhandled instead of
     * crashing.
     */
    public static class FixBugViewPager extends ViewPager {

        private boolean isDisableDrag = false;

        public FixBugViewPager(@NonNull Context context) {
            super(context);
        }

        public FixBugViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public void setDisableDrag(boolean disableDrag) {
            isDisableDrag = disableDrag;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // When locked, the pager ignores the touch, and since interception is also refused,
            // child views such as the player still receive it.
            if (isDisableDrag) {
                return false;
            }

            try {
                return super.onTouchEvent(ev);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }

            return false;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Refusing interception leaves every gesture to the child page while locked.
            if (isDisableDrag) {
                return false;
            } else {
                try {
                    return super.onInterceptTouchEvent(ev);
                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
                return false;
            }
        }
    }

    /**
     * Describes one pager entry. remotePath serves as the video URI, as the image fallback and as
     * the URL given to the save popup.
     */
    public static class MediaRes implements Parcelable {

        public final static int Picture_Type = 1;
        public final static int Video_Type = 2;

        /**
         * Used only for pictures, and only when the file exists on disk.
         */
        private String localPath;
        private String localName;
        private String remotePath;//网络地址必须传
        private int type;

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public String getLocalName() {
            return localName;
        }

        public void setLocalName(String localName) {
            this.localName = localName;
        }

        public String getRemotePath() {
            return remotePath;
        }

        public void setRemotePath(String remotePath) {
            this.remotePath = remotePath;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            new MediaRes();
            // Write order is localPath, localName, remotePath, type; createFromParcel must read in
            // exactly this order.
            out.writeString(localPath);
            out.writeString(localName);
            out.writeString(remotePath);
            out.writeInt(type);
        }

        public MediaRes() {
        }

        /**
         * Rebuilds an entry by reading the four fields in the same order writeToParcel wrote them.
         */
        public static final Creator<MediaRes> CREATOR = new Creator<MediaRes>() {

            @Override
            public MediaRes createFromParcel(Parcel parcel) {
                MediaRes mediaRes = new MediaRes();
                mediaRes.localPath = parcel.readString();
                mediaRes.localName = parcel.readString();
                mediaRes.remotePath = parcel.readString();
                mediaRes.type = parcel.readInt();

                return mediaRes;
            }

            @Override
            public MediaRes[] newArray(int size) {
                return new MediaRes[size];
            }
        };

    }
}
