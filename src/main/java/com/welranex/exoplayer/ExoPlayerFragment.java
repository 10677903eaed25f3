/*
 * Plays a list of video URLs. onCreate turns the URLs into media items and picks the start index
 * and time, from the arguments or from saved state. onStart builds a new player from those values.
 * onStop writes the player's index and time back into the fields before releasing it, so the next
 * start resumes there. onSaveInstanceState reads the same values from the live player, or from the
 * fields while none exists.
 */
package com.welranex.exoplayer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the videos handed to GoogleExoPlayer.newFragment in a PlayerView, from the chosen one on.
 * The player lives while the fragment is started and goes on where it stopped. In landscape the
 * host's title view (setTitleId) shows and hides together with the player's controls.
 */
public class ExoPlayerFragment extends Fragment {

    private PlayerView mPlayerView;
    private SimpleExoPlayer mPlayer;
    private final List<MediaItem> mItems = new ArrayList<>();
    /**
     * The id of a view in the host activity, looked up each time the controls change visibility.
     */
    private int mTitleId = View.NO_ID;
    /**
     * The index and time in ms to start from, kept up to date while no player exists.
     */
    private int mStartPosition;
    private long mStartMs;

    private static final String STATE_POSITION = "exo_player_position";
    private static final String STATE_MS = "exo_player_ms";

    public void setTitleId(int titleId) {
        mTitleId = titleId;
    }

    /**
     * Plays the video at this index of the list from its start.
     */
    public void setStartPosition(int position) {
        // An index outside the list is ignored, and so is any call made before onCreate fills
        // mItems.
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        mStartPosition = position;
        // A new index always starts at its beginning.
        mStartMs = 0;
        if (mPlayer != null) {
            // A running player jumps straight away; otherwise onStart uses the fields.
            mPlayer.seekTo(position, 0);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> urls = requireArguments().getStringArrayList(GoogleExoPlayer.ARG_URLS);
        if (urls != null) {
            for (String url : urls) {
                mItems.add(MediaItem.fromUri(url));
            }
        }
        // The saved index goes through the same range check and overrides the argument. mStartMs
        // is read after it because setStartPosition resets it to 0.
        setStartPosition(requireArguments().getInt(GoogleExoPlayer.ARG_INDEX, 0));
        if (savedInstanceState != null) {
            setStartPosition(savedInstanceState.getInt(STATE_POSITION, mStartPosition));
            mStartMs = savedInstanceState.getLong(STATE_MS, 0);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // After onStop the player is gone, and the fields hold what onStop copied from it.
        int position = mPlayer != null ? mPlayer.getCurrentWindowIndex() : mStartPosition;
        long ms = mPlayer != null ? mPlayer.getCurrentPosition() : mStartMs;
        outState.putInt(STATE_POSITION, position);
        outState.putLong(STATE_MS, ms);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mPlayerView = new PlayerView(inflater.getContext());
        // The controller's visibility (VISIBLE or GONE) is passed unchanged to the title view, and
        // only in landscape.
        mPlayerView.setControllerVisibilityListener(visibility -> {
            View title = getActivity() == null ? null : getActivity().findViewById(mTitleId);
            if (title != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                title.setVisibility(visibility);
            }
        });
        return mPlayerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no items no player is built, and onStop then has nothing to release.
        if (mItems.isEmpty()) {
            return;
        }
        mPlayer = new SimpleExoPlayer.Builder(requireContext()).build();
        mPlayer.setMediaItems(mItems, mStartPosition, mStartMs);
        mPlayer.setPlayWhenReady(true);
        mPlayer.prepare();
        mPlayerView.setPlayer(mPlayer);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPlayer != null) {
            // The index and time are read before release, so the next onStart resumes at the same
            // point.
            mStartPosition = mPlayer.getCurrentWindowIndex();
            mStartMs = mPlayer.getCurrentPosition();
            mPlayerView.setPlayer(null);
            mPlayer.release();
            mPlayer = null;
        }
    }
}
