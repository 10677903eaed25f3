/*
 * Sends string data, optionally with a callback for the string response.
 */
package com.welranex.core.jsbridge;

public interface WebViewJavascriptBridge {
    public void send(String data);
    public void send(String data, CallBackFunction responseCallback);

}
