/*
 * Hosts a bridge WebView that runs the editor page and answers the page's calls into native code.
 * It hands over question content, converts remote images to base64 JPEG, opens the media viewer,
 * routes to native pages and reports when the page has rendered. Content passes through a
 * handshake: the page's getQuesInfo call stores a reply callback, setHtml stores the content, and
 * whichever comes second sends it, so the two may arrive in either order. The owner calls start to
 * load the page, forwards resume and pause, and calls destroy last.
 */
package com.welranex.nques.common.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.welranex.core.Constants;
import com.welranex.core.jsbridge.BridgeHandler;
import com.welranex.core.jsbridge.BridgeWebView;
import com.welranex.core.jsbridge.CallBackFunction;
import com.welranex.core.utils.BitmapUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.exoplayer.WatchMediaActivity;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.ques.trace.TraceDto;
import com.welranex.nques.common.glide.GlideSDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NQuesV2WebView {
    private static final String WWW_RICHER_TEXT_PATH = Constants.M_WEB_SERVER_URL + "/editor/index.html";

    private Context context;

    public interface OnRenderListener {
        void render();
    }

    private OnRenderListener mOnRenderListener;

    private BridgeWebView mNQuesWebView;

    /**
     * Reply callback from the page's latest getQuesInfo call; a later call replaces it.
     */
    private CallBackFunction mWebHock;

    /**
     * Serialized with Gson before sending, so any object Gson can serialize works here.
     */
    private Object mHtml;

    public NQuesV2WebView (Context context) {
        initBridgeWebView(context);
    }

    public void start() {
        // Handlers are registered in the constructor, before this load, so the page can call them
        // as soon as it runs.
        mNQuesWebView.loadUrl(WWW_RICHER_TEXT_PATH);
    }

    /**
     * The handlers registered here capture this method's context parameter, which shadows the
     * field of the same name.
     */
    private void initBridgeWebView (Context context) {
        mNQuesWebView = new BridgeWebView(context);
        //注册getQuesInfo方法 设置webHock(算是这里获取数据的回调句柄)
        mNQuesWebView.registerHandler("getQuesInfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Stores the callback and tries to send; if setHtml has not run yet, setHtml sends
                // the content later.
                mWebHock = function;
                renderHtmlView();
            }
        });
        //注册getBase64的接口
        mNQuesWebView.registerHandler("getBase64", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing key or url throws JSONException, which is caught below, and the
                    // page gets no reply.
                    String key = jsonObject.getString("key");
                    String url = jsonObject.getString("url");
                    Glide.with(context).asBitmap().load(GlideSDK.imageRealUrl(null, url)).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // 压缩图片并转为base64回传给H5
                            try {
                                // The key is sent back with the data URI so the page can match
                                // each reply to its request, since several image loads may finish
                                // in any order.
                                String outUrl = BitmapUtils.toJpegDataUri(bitmap);
                                JSONObject result = new JSONObject();
                                result.put("key", key);
                                result.put("url", outUrl);
                                function.onCallBack(result.toString());
                            } catch (IOException | JSONException e) {
                                // On failure, the page receives no reply for this key.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable drawable) {
                            // 这里同样需要实现，但是可以什么都不用做
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mNQuesWebView.registerHandler("openImageViewer", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                H5MediaResource resource = new Gson().fromJson(data, H5MediaResource.class);

                int index = resource.getIndex();
                List<H5MediaResource.Info> info = resource.getList();

                List<WatchMediaActivity.MediaRes> mediaList = new ArrayList<>();
                for (H5MediaResource.Info item: info) {
                    WatchMediaActivity.MediaRes mediaRes = new WatchMediaActivity.MediaRes();
                    // Any type other than the image constant is treated as video.
                    mediaRes.setType(item.getType() == NQuesWebView.RES_IMG_TYPE ? WatchMediaActivity.MediaRes.Picture_Type : WatchMediaActivity.MediaRes.Video_Type);
                    mediaRes.setRemotePath(item.getUrl());
                    mediaList.add(mediaRes);
                }

                // index is passed unchanged as the starting position in the viewer.
                WatchMediaActivity.go(context, mediaList, index);
            }
        });

        mNQuesWebView.registerHandler("goNativePage", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    TraceDto traceDto = new TraceDto();
                    // Each field is optional; only the fields present are copied onto the trace.
                    if (jsonObject.has("id")) {
                        traceDto.setTargetId(jsonObject.getString("id"));
                    }
                    if (jsonObject.has("type")) {
                        traceDto.setTargetType(jsonObject.getInt("type"));
                    }
                    if (jsonObject.has("url")) {
                        traceDto.setExternalUrl(jsonObject.getString("url"));
                    }
                    // Routing needs an Activity; with any other context the request is dropped. No
                    // reply is sent in either case.
                    if (context instanceof Activity) {
                        Utils.clickTraceEvent((Activity) context, traceDto);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mNQuesWebView.registerHandler("setPageState", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The payload is ignored; the call itself is the only signal.
                if (mOnRenderListener != null) {
                    mOnRenderListener.render();
                }
            }
        });
    }

    public void setOnRenderListener (OnRenderListener onRenderListener) {
        mOnRenderListener = onRenderListener;
    }

    public void setHtml (Object html) {
        mHtml = html;
        renderHtmlView();
    }

    /**
     * Does nothing until both pieces are present. After that, each setHtml resends the content
     * through the same callback.
     */
    private void renderHtmlView () {
        // 内容和H5回调都就绪后才把数据回传给H5
        if (mHtml == null || mWebHock == null) return;
        mWebHock.onCallBack(new Gson().toJson(mHtml));
    }

    public WebView get () {
        return mNQuesWebView;
    }

    public void resume () {
        // resumeTimers and pauseTimers act on all WebViews in the process, not just this one.
        mNQuesWebView.onResume();
        mNQuesWebView.resumeTimers();
    }

    public void pause () {
        mNQuesWebView.onPause();
        mNQuesWebView.pauseTimers();
    }

    public void destroy () {
        // Afterwards mNQuesWebView is null, so start, resume and pause throw and get returns null.
        ViewUtils.clearWebView(mNQuesWebView);

        mNQuesWebView = null;
        mOnRenderListener = null;
        context = null;
    }
}
