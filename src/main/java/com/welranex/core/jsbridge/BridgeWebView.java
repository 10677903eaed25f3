package com.welranex.core.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.welranex.core.context.CoreWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView 与页面脚本之间的消息桥。
 * <p>
 * After each page has loaded, a script is injected that gives the page
 * window.WebViewJavascriptBridge with registerHandler(name, fn(data, responseCallback)),
 * callHandler(name, data, fn(responseData)), send(data, fn) and init(defaultHandler), and fires
 * the document event "WebViewJavascriptBridgeReady".
 * <p>
 * A message is a JSON object: {handlerName, data, callbackId} for a call and
 * {responseId, responseData} for the answer to a call. Page to app goes through a Javascript
 * interface, app to page through evaluateJavascript. Calls made while no page is ready (before
 * the first load or during a reload) wait in a queue and are sent once the bridge is injected.
 */
public class BridgeWebView extends CoreWebView implements WebViewJavascriptBridge {

    private static final String NATIVE_INTERFACE_NAME = "WelranexBridgeNative";

    /**
     * The page side of the bridge. A call to a handler the page has not registered yet is kept
     * and delivered when it registers; messages without a handler name go to the handler given
     * to init().
     */
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var nativeBridge=window." + NATIVE_INTERFACE_NAME + ";"
            + "var handlers={},pending={},callbacks={},uid=1,defaultHandler=null,unnamed=[];"
            + "function post(m){nativeBridge.postMessage(JSON.stringify(m));}"
            + "function doSend(name,data,cb){var m={data:data};if(name){m.handlerName=name;}"
            + "if(cb){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}post(m);}"
            + "function deliver(h,m){var respond=m.callbackId?function(d){post({responseId:m.callbackId,responseData:d});}:function(){};"
            + "h(m.data,respond);}"
            + "function dispatch(json){var m=JSON.parse(json);"
            + "if(m.responseId){var cb=callbacks[m.responseId];if(cb){delete callbacks[m.responseId];cb(m.responseData);}return;}"
            + "if(m.handlerName){var h=handlers[m.handlerName];if(h){deliver(h,m);}"
            + "else{(pending[m.handlerName]=pending[m.handlerName]||[]).push(m);}return;}"
            + "if(defaultHandler){deliver(defaultHandler,m);}else{unnamed.push(m);}}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){defaultHandler=h;var q=unnamed;unnamed=[];for(var i=0;i<q.length;i++){deliver(h,q[i]);}},"
            + "send:function(data,cb){doSend(null,data,cb);},"
            + "registerHandler:function(name,h){handlers[name]=h;var q=pending[name]||[];delete pending[name];"
            + "for(var i=0;i<q.length;i++){deliver(h,q[i]);}},"
            + "callHandler:function(name,data,cb){doSend(name,data,cb);},"
            + "_handleMessageFromNative:function(json){dispatch(json);}};"
            + "var ev=document.createEvent('Events');ev.initEvent('WebViewJavascriptBridgeReady');"
            + "ev.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(ev);"
            + "})();";

    private final Map<String, BridgeHandler> mMessageHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> mResponseCallbacks = new HashMap<>();
    private final BridgeHandler mDefaultHandler = new DefaultHandler();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Messages waiting for the page; null while a page with the bridge is ready.
     */
    private List<JSONObject> mStartupMessages = new ArrayList<>();
    private long mUniqueId = 0;
    private BridgeWebViewClient mBridgeWebViewClient;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addJavascriptInterface(new NativeInterface(), NATIVE_INTERFACE_NAME);
        mBridgeWebViewClient = new BridgeWebViewClient(this);
        setWebViewClient(mBridgeWebViewClient);
    }

    /**
     * Told once per page load whether it succeeded; null stops the reports.
     */
    public void setOnLoadResultListener(BridgeWebViewClient.OnLoadResultListener onLoadResultListener) {
        mBridgeWebViewClient.setOnLoadResultListener(onLoadResultListener);
    }

    /**
     * The handler answers the page's callHandler(handlerName, ...). A second registration under
     * the same name replaces the first.
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            mMessageHandlers.put(handlerName, handler);
        }
    }

    /**
     * Calls the handler the page registered under handlerName; its answer goes to callBack, which
     * may be null when no answer is needed.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        doSend(handlerName, data, callBack);
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        doSend(null, data, responseCallback);
    }

    private void doSend(final String handlerName, final String data, final CallBackFunction responseCallback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    doSend(handlerName, data, responseCallback);
                }
            });
            return;
        }
        JSONObject message = new JSONObject();
        try {
            if (data != null) {
                message.put("data", data);
            }
            if (handlerName != null) {
                message.put("handlerName", handlerName);
            }
            if (responseCallback != null) {
                String callbackId = "JAVA_CB_" + (++mUniqueId) + "_" + SystemClock.uptimeMillis();
                mResponseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        queueMessage(message);
    }

    /**
     * On the main thread: sends the message now, or keeps it while no page is ready.
     */
    private void queueMessage(final JSONObject message) {
        if (mStartupMessages != null) {
            mStartupMessages.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(JSONObject message) {
        evaluateJavascript("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()) + ");", null);
    }

    /**
     * A new page is loading: calls wait until its bridge is injected.
     */
    void onPageStarted() {
        if (mStartupMessages == null) {
            mStartupMessages = new ArrayList<>();
        }
    }

    /**
     * Injects the bridge into the loaded page and sends the calls that waited for it.
     */
    void onPageFinished() {
        evaluateJavascript(BRIDGE_JS, null);
        List<JSONObject> messages = mStartupMessages;
        mStartupMessages = null;
        if (messages != null) {
            for (JSONObject message : messages) {
                dispatchMessage(message);
            }
        }
    }

    /**
     * A message from the page, on the main thread: the answer to one of our calls, or a call to a
     * registered handler (the default handler when it names none).
     */
    private void handleMessageFromPage(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String responseId = message.optString("responseId");
        if (responseId.length() > 0) {
            CallBackFunction function = mResponseCallbacks.remove(responseId);
            if (function != null) {
                function.onCallBack(optString(message, "responseData"));
            }
            return;
        }
        final String callbackId = message.optString("callbackId");
        CallBackFunction responseFunction = new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId.length() == 0) {
                    return;
                }
                final JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    if (data != null) {
                        response.put("responseData", data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // handlers may answer later from any thread, e.g. after loading an image
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        queueMessage(response);
                    }
                });
            }
        };
        String handlerName = message.optString("handlerName");
        BridgeHandler handler = handlerName.length() > 0 ? mMessageHandlers.get(handlerName) : mDefaultHandler;
        if (handler != null) {
            handler.handler(optString(message, "data"), responseFunction);
        }
    }

    /**
     * The value as text: strings as they are, objects and numbers as JSON, a missing value as null.
     */
    private static String optString(JSONObject message, String key) {
        Object value = message.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    private class NativeInterface {
        @JavascriptInterface
        public void postMessage(final String json) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromPage(json);
                }
            });
        }
    }
}
