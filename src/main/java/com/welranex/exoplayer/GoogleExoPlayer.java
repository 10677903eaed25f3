package com.welranex.exoplayer;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Entry to the ExoPlayer based player: builds the fragment that plays a list of videos.
 */
public class GoogleExoPlayer {

    static final String ARG_URLS = "urls";
    static final String ARG_INDEX = "index";

    /**
     * @param urls  the videos, played one after another
     * @param index the one to start with
     */
    public static ExoPlayerFragment newFragment(ArrayList<String> urls, int index) {
        ExoPlayerFragment fragment = new ExoPlayerFragment();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(ARG_URLS, urls);
        arguments.putInt(ARG_INDEX, index);
        fragment.setArguments(arguments);
        return fragment;
    }
}
