/*
 * Handler contract: receives string data and replies through a CallBackFunction.
 */
package com.welranex.core.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
