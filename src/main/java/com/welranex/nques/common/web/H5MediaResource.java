package com.welranex.nques.common.web;

import java.util.List;

/**
 * The media list a page asks the app to show (openImageViewer): the items and the one to open first.
 */
public class H5MediaResource {
    private int index;
    private List<Info> list;

    public int getIndex() {
        return index;
    }

    public List<Info> getList() {
        return list;
    }

    public static class Info {
        /**
         * NQuesWebView.RES_IMG_TYPE for an image; anything else is a video.
         */
        private int type;
        private String url;

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
