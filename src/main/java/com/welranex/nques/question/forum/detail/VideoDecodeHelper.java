/*
 * Reads a video's duration and a cover frame on background threads and hands each result to one
 * shared callback. Each decode call starts one thread per URL. The thread opens the source with
 * MediaMetadataRetriever, builds a DecodeResult (null on failure), and calls whichever callback is
 * current when it finishes. The callback runs on that worker thread, so callers must move UI work
 * to the main thread themselves. A lifecycle observer clears the callback on destroy, so threads
 * that finish after that deliver nothing.
 */
package com.welranex.nques.question.forum.detail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.HashMap;
import java.util.List;

public class VideoDecodeHelper {

    private Callback mCallback;

    public VideoDecodeHelper(LifecycleOwner lifecycleOwner) {
        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                switch (event) {
                    case ON_DESTROY:
                        mCallback = null;
                        break;
                }
            }
        });
    }


    public void decode(List<String> urls, Callback callback) {
        // Each call replaces the stored callback, so threads started by an earlier call deliver to
        // the newest callback. The threads run at the same time, with no cap on their number and
        // no order among their results.
        mCallback = callback;
        for (String url : urls) {
            new Thread() {
                @Override
                public void run() {
                    DecodeResult result = decode(url);
                    // The field is read once into a local, so clearing it on destroy between the
                    // check and the call cannot leave a null call.
                    Callback callback = mCallback;
                    if (callback != null) {
                        callback.call(result);
                    }
                }
            }.start();
        }
    }

    public void decode(String path, Callback callback) {
        mCallback = callback;
        new Thread() {
            @Override
            public void run() {
                DecodeResult result = decode(path);
                Callback current = mCallback;
                if (current != null) {
                    current.call(result);
                }
            }
        }.start();
    }

    private DecodeResult decode(String path) {
        MediaMetadataRetriever mmr = null;
        DecodeResult result = null;
        try {
            mmr = new MediaMetadataRetriever();
            // An empty header map is passed. Any failure from here on, such as an unreachable URL,
            // falls into the catch and the method returns null.
            mmr.setDataSource(path, new HashMap<String, String>());
            // 取得视频的长度(单位为毫秒)
            String duration = mmr.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION);
            // 截取 1000 微秒处的帧
            Bitmap bitmap = mmr.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

            // extractMetadata returns null when the source has no duration, so duration may be
            // null here.
            result = new DecodeResult(path, duration, bitmap);
        } catch (Exception ex) {
            // 解码失败时返回 null
        } finally {
            try {
                if (mmr != null) {
                    // The retriever is released on success and failure alike; an error during
                    // release is ignored so it cannot replace the result.
                    mmr.release();
                }
            } catch (Exception ex) {
            }
        }
        return result;
    }


    public interface Callback {
        void call(DecodeResult result);
    }


    public static class DecodeResult {
        private String url;
        private String duration;
        private Bitmap bitmap;
        private String name;

        public DecodeResult(String url, String duration, Bitmap bitmap) {
            this.url = url;
            this.duration = duration;
            this.bitmap = bitmap;
        }
        /**
         * The name-and-URL constructor leaves duration and bitmap null, while the three-argument
         * one leaves name null until setName is called.
         */
        public DecodeResult( String name,String url) {
            this.name = name;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
