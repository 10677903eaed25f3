/*
 * Unchecked exception thrown when no network is available, carrying a fixed English message.
 */
package com.welranex.core.http.retrofit.exception;

/**
 * 网络异常
 */
public class NetException extends RuntimeException {

    public static NetException get() {
        return new NetException();
    }

    public NetException() {
        super("Network is not available.");
    }
}
