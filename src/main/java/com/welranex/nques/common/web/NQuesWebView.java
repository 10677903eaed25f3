package com.welranex.nques.common.web;

/**
 * The media types the H5 pages use for the items of a media list.
 */
public class NQuesWebView {
    public static final int RES_IMG_TYPE = 1;
}
