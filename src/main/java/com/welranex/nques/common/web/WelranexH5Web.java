/*
 * A WebView container that exposes one JS bridge handler per Down constant and routes each call to
 * a native action. Registration happens in every constructor, and replies go back through the
 * CallBackFunction passed to each handler. Optional wiring adds lifecycle binding through
 * setLifecycle, and a ViewController or popup window through the setters. Popups pass data to
 * pages through a static map keyed by dataType, which every instance shares: openPopup, closePopup
 * and the popupCancel and popupConfirm replies write to it, and getPopupData reads from it.
 */
package com.welranex.nques.common.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.hjq.language.MultiLanguages;
import com.hjq.toast.ToastUtils;
import com.welranex.core.Constants;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.jsbridge.BridgeHandler;
import com.welranex.core.jsbridge.BridgeWebView;
import com.welranex.core.jsbridge.CallBackFunction;
import com.welranex.core.utils.BitmapUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.exoplayer.WatchMediaActivity;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.ques.trace.TraceDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.web.h5protocol.Down;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.toast.WelranexSuccess2Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个ShandaH5Web是一个独立的web容器
 */
public class WelranexH5Web extends BridgeWebView {

    /**
     * Query value appended by addVersion, so each page URL carries v=1.0.1.
     */
    private static final String VERSION = "1.0.1";
    public static final String addVersion(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getQuery() == null || uri.getQuery().length() == 0) {
            url += "?v=" + VERSION ;
        } else {
            url += "&v=" + VERSION ;
        }
        return url;
    }

    /**
     * Prefix that openPopup joins to the relative url it receives.
     */
    public static final String getRootUrl() {
        return Constants.M_WEB_SERVER_URL;
    }

    /**
     * Each constructor registers the bridge handlers, so the page can call them however the view
     * is inflated or built.
     */
    public WelranexH5Web(Context context) {
        super(context);
        registerCommonHandlers();
    }

    public WelranexH5Web(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerCommonHandlers();
    }

    public WelranexH5Web(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerCommonHandlers();
    }

    /**
     * Kept so openPopup can give the same lifecycle to the popup's own web view.
     */
    private Lifecycle lifecycle;

    /**
     * Each call adds a new observer, so calling it twice on one lifecycle runs every event handler
     * twice.
     */
    public void setLifecycle(Lifecycle lifecycle) {

        this.lifecycle = lifecycle;
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {

                    // Resumes this view and also WebView timers, which in Android are shared by
                    // all WebViews in the process.
                    onResume();
                    resumeTimers();

                } else if (event == Lifecycle.Event.ON_PAUSE) {

                    // Pauses this view and the shared WebView timers while the host is in the
                    // background.
                    onPause();
                    pauseTimers();

                } else if (event == Lifecycle.Event.ON_DESTROY) {

                    // Removes the observer before clearing the view, so no later event reaches a
                    // torn-down WebView.
                    WelranexH5Web.this.lifecycle.removeObserver(this);
                    ViewUtils.clearWebView(WelranexH5Web.this);

                }
            }
        });

    }

    /**
     * Registers one handler per enum constant under the constant's name, so a page calls it by
     * that exact string.
     */
    private void registerCommonHandlers() {
        for (Down down : Down.values()) {
            registerHandler(down.name(), new BridgeHandler() {
                @Override
                public void handler(String data, final CallBackFunction function) {
                    // Captures the loop's constant so each handler knows which action it stands
                    // for.
                    resolveHandlerEvent(function, down, data);

                }
            });
        }

    }

    /**
     * Dispatches on the action. Only some branches use the callback, so actions such as showToast
     * or openPopup never reply to the page.
     */
    private void resolveHandlerEvent(CallBackFunction function, Down down, String data) {
        switch (down) {
            case getToken:
                resolveHandlerEvent_getToken(function);
                break;
            case goNativePage:
                resolveHandlerEvent_goNativePage(data);
                break;
            case getBase64:
                resolveHandlerEvent_getBase64(function, data);
                break;
            case openImageViewer:
                resolveHandlerEvent_openImageViewer(data);
                break;
            case showProgress:
                resolveHandlerEvent_showProgress();
                break;
            case dismissProgress:
                resolveHandlerEvent_dismissProgress();
                break;
            case showSuccessToast:
                resolveHandlerEvent_showSuccessToast();
                break;
            case showToast:
                resolveHandlerEvent_showToast(data);
                break;
            case navigateBack:
                resolveHandlerEvent_navigateBack();
                break;
            case showSoftInput:
                resolveHandlerEvent_showSoftInput();
                break;
            case openPopup:
                resolveHandlerEvent_openPopup(data);
                break;
            case closePopup:
                resolveHandlerEvent_closePopup(data);
                break;
            case getPopupData:
                resolveHandlerEvent_getPopupData(function, data);
                break;
            case getSystemInfo:
                resolveHandlerEvent_getSystemInfo(function, data);
                break;
            case getUserInfo:
                resolveHandlerEvent_getUserInfo(function);
                break;
            default:
                break;
        }

    }

    /**
     * Replies with the cached token string at once.
     */
    private void resolveHandlerEvent_getToken(CallBackFunction function) {

        function.onCallBack(TokenL3Cache.getToken());

    }

    /**
     * Builds a TraceDto from whichever of id, type and url are present and leaves missing fields
     * unset. Malformed JSON, or a non-integer type, throws a JSONException that is printed and
     * ignored.
     */
    private void resolveHandlerEvent_goNativePage(String data) {

        try {
            JSONObject json = new JSONObject(data);
            TraceDto dto = new TraceDto();
            if (json.has("id")) {
                dto.setTargetId(json.getString("id"));
            }
            if (json.has("type")) {
                dto.setTargetType(json.getInt("type"));
            }
            if (json.has("url")) {
                dto.setExternalUrl(json.getString("url"));
            }

            // The trace call needs an Activity, so nothing happens when the view was created with
            // another kind of Context.
            if (getContext() instanceof Activity) {
                Utils.clickTraceEvent((Activity) getContext(), dto);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the image with Glide and replies later on the main thread with {"key","url"}. Here url
     * holds a JPEG data URI, and the key is echoed back so the page can match the reply to its
     * request.
     */
    private void resolveHandlerEvent_getBase64(CallBackFunction function, String data) {

        try {
            JSONObject json = new JSONObject(data);

            // Both keys are required; if either is missing, getString throws and no load starts.
            final String key = json.getString("key");
            final String url = json.getString("url");


            // The URL first passes through GlideSDK.imageRealUrl with a null first argument.
            Glide.with(getContext())
                    .asBitmap()
                    .load(GlideSDK.imageRealUrl(null, url))
                    .into(new CustomTarget<Bitmap>() {
                        // No bitmap is kept by this target, so there is nothing to release when it
                        // is cleared.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                            try {

                                String base64 = BitmapUtils.toJpegDataUri(resource);

                                JSONObject reply = new JSONObject();
                                reply.put("key", key);
                                reply.put("url", base64);

                                function.onCallBack(reply.toString());
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the page's list into media entries and opens the viewer at the given index, which is
     * passed through unchecked.
     */
    private void resolveHandlerEvent_openImageViewer(String data) {

        H5MediaResource h5MediaRes = new Gson().fromJson(data, H5MediaResource.class);

        int index = h5MediaRes.getIndex();


        List<WatchMediaActivity.MediaRes> list = new ArrayList<>();
        List<H5MediaResource.Info> infos = h5MediaRes.getList();

        // Any type equal to RES_IMG_TYPE becomes a picture, and every other value becomes a video.
        for (H5MediaResource.Info info : infos) {
            WatchMediaActivity.MediaRes mediaRes = new WatchMediaActivity.MediaRes();
            // 1 = image, 2 = video
            mediaRes.setType((info.getType() == NQuesWebView.RES_IMG_TYPE) ? WatchMediaActivity.MediaRes.Picture_Type : WatchMediaActivity.MediaRes.Video_Type);
            mediaRes.setRemotePath(info.getUrl());
            list.add(mediaRes);
        }

        WatchMediaActivity.go(getContext(), list, index);

    }

    /**
     * A ViewController set with setViewController takes precedence. Otherwise a BaseSSActivity
     * host shows its loading dialog, and other hosts show nothing.
     */
    private void resolveHandlerEvent_showProgress() {

        if (viewController != null) {
            viewController.load();
        } else {
            Context context = getContext();
            if (context instanceof BaseSSActivity) {
                ((BaseSSActivity) context).showProgressLoading();
            }
        }
    }

    /**
     * Mirrors showProgress: show() on the controller or dismissing the host dialog ends the
     * loading state.
     */
    private void resolveHandlerEvent_dismissProgress() {

        if (viewController != null) {
            viewController.show();
        } else {
            Context context = getContext();
            if (context instanceof BaseSSActivity) {
                ((BaseSSActivity) context).dismissProgressLoading();
            }
        }

    }

    private void resolveHandlerEvent_showSuccessToast() {

        WelranexSuccess2Toast.show(getContext());
    }

    /**
     * Shows the raw data string as the toast text, without parsing it as JSON.
     */
    private void resolveHandlerEvent_showToast(String data) {
        ToastUtils.show(data);
    }

    /**
     * Closes the hosting Activity; a non-Activity context ignores the request.
     */
    private void resolveHandlerEvent_navigateBack() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * The view must be focusable and focused before the input method manager will show a keyboard
     * for it.
     */
    private void resolveHandlerEvent_showSoftInput() {

        setFocusable(true);
        requestFocus();
        requestFocusFromTouch();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);

    }

    /**
     * At most one popup per instance, reused while its URL stays the same.
     */
    private WelranexH5WebPopupWindow webPopupWindow;
    private String webPopupUrl;
    /**
     * Static, so values written from any instance, including the popup's own web view, can be read
     * by any other; entries are overwritten per dataType and never removed here.
     */
    private static Map<String, String> mPageSkipParams = new HashMap<>();

    /**
     * Expects
     * {"options":{url,title,confirmShow,confirmText,cancelShow,cancelText},"dataType","data"}. All
     * six option keys are required, or a JSONException aborts before anything is shown.
     */
    private void resolveHandlerEvent_openPopup(String data) {
        if (!(getContext() instanceof Activity)) return;

        // data: {"options": {url, title, confirmShow, confirmText, cancelShow, cancelText}, "dataType": ..., "data": ...}
        try {
            JSONObject json = new JSONObject(data);
            JSONObject options = (JSONObject) json.get("options");

            String url = options.getString("url");
            String title = options.getString("title");

            boolean confirmShow = options.getBoolean("confirmShow");
            String confirmText = options.getString("confirmText");

            boolean cancelShow = options.getBoolean("cancelShow");
            String cancelText = options.getString("cancelText");

            // Stores optional data so the popup page can fetch it with getPopupData.
            if (json.has("dataType") && json.has("data")) {
                mPageSkipParams.put(json.getString("dataType"), json.getString("data"));
            }

            // With root R and url "/a", the first call creates a popup for "R/a"; a later "/a"
            // reuses it, while "/b" replaces it. A popup given through setPopupWindow leaves
            // webPopupUrl null, so it is reused for any url.
            if (webPopupWindow == null || (webPopupUrl != null && !webPopupUrl.equals(getRootUrl() + url))) {
                webPopupUrl = getRootUrl() + url;
                webPopupWindow = new WelranexH5WebPopupWindow((Activity) getContext(), getRootUrl() + url);
                // Binds the popup's web view to the host lifecycle so it pauses, resumes and
                // clears along with it.
                if (webPopupWindow.getWeb() != null && lifecycle != null) {
                    webPopupWindow.getWeb().setLifecycle(lifecycle);
                }
            }

            webPopupWindow.setTitle(title);
            webPopupWindow.setConfirmText(confirmText, confirmShow);
            webPopupWindow.setCancelText(cancelText, cancelShow);

            // Shown against the decor view of the host Activity's window.
            webPopupWindow.show(((Activity) getContext()).getWindow().getDecorView());

            // Set again on every open. On dismiss it restores full window alpha and tells the page
            // state 0.
            webPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Window window = ((Activity) getContext()).getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.alpha = 1.0f;
                    window.setAttributes(params);

                    try {
                        JSONObject json = new JSONObject();
                        json.put("state", 0);
                        callHandler("onPopupState", json.toString(), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Sent after show, so the page hears state 1 once the popup is on screen.
            JSONObject openState = new JSONObject();
            openState.put("state", 1);
            callHandler("onPopupState", openState.toString(), null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no popup exists. Otherwise it stores optional data and then dismisses,
     * which triggers the state-0 callback set in openPopup.
     */
    private void resolveHandlerEvent_closePopup(String data) {
        if (webPopupWindow == null) return;

        try {
            JSONObject json = new JSONObject(data);
            if (json.has("dataType") && json.has("data")) {
                mPageSkipParams.put(json.getString("dataType"), json.getString("data"));
            }

            webPopupWindow.dismiss();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies with {"data": value} only when a value is stored for dataType; an unknown type gets
     * no callback at all.
     */
    private void resolveHandlerEvent_getPopupData(CallBackFunction function, String data) {

        try {
            JSONObject json = new JSONObject(data);
            String dataType = json.getString("dataType");

            if (mPageSkipParams.get(dataType) != null) {
                JSONObject reply = new JSONObject();
                reply.put("data", mPageSkipParams.get(dataType));
                function.onCallBack(reply.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Window sizes are the measured size of this view, so they read 0 before the first layout
     * pass.
     */
    private void resolveHandlerEvent_getSystemInfo(CallBackFunction function, String data) {

        JSONObject json = new JSONObject();
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            json.put("screenWidth", metrics.widthPixels);
            json.put("screenHeight", metrics.heightPixels);
            json.put("windowWidth", getMeasuredWidth());
            json.put("windowHeight", getMeasuredHeight());
            json.put("version", "1.0.1");
            json.put("platform", "Android");
            // Language tag of the app's chosen locale, such as "en-US".
            json.put("language", MultiLanguages.getAppLanguage().toLanguageTag());

            function.onCallBack(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies with the cached raw user string, or an empty string when there is no cache, so the
     * page always gets an answer.
     */
    private void resolveHandlerEvent_getUserInfo(CallBackFunction function) {

        if (UserL3Cache.getInstance().getCache() != null) {
            function.onCallBack(UserL3Cache.getInstance().getCache().getRaw());
        } else {
            function.onCallBack("");
        }
    }

    /**
     * Asks the page for its cancel result and stores any dataType and data it returns in the
     * shared map.
     */
    public void callH5_popupCancel() {
        callHandler("popupCancel", null, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

                try {
                    JSONObject json = new JSONObject(data);
                    if (json.has("dataType") && json.has("data")) {
                        mPageSkipParams.put(json.getString("dataType"), json.getString("data"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as callH5_popupCancel but through the page's popupConfirm handler.
     */
    public void callH5_popupConfirm() {
        callHandler("popupConfirm", null, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

                try {
                    JSONObject json = new JSONObject(data);
                    if (json.has("dataType") && json.has("data")) {
                        mPageSkipParams.put(json.getString("dataType"), json.getString("data"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * When set, showProgress and dismissProgress drive this controller instead of the host dialog.
     */
    public void setViewController(ViewController viewController) {
        this.viewController = viewController;
    }

    private ViewController viewController;

    /**
     * Replaces the popup without setting webPopupUrl, which affects reuse in openPopup.
     */
    public void setPopupWindow(WelranexH5WebPopupWindow webPopupWindow) {
        this.webPopupWindow = webPopupWindow;
    }
}
