package com.welranex.core.jsbridge;

/**
 * Fallback handler that ignores data and replies with a fixed string.
 */
public class DefaultHandler implements BridgeHandler{

    String TAG = "DefaultHandler";

    @Override
    public void handler(String data, CallBackFunction function) {
        // default handler, answers with a fixed response
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
