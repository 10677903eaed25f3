/*
 * Enumerates four states, INIT through CONNECTED; no transitions are defined here.
 */
package com.welranex.onlinemeeting.live;

public enum MICConnectStatus {
    INIT,
    SEND_CONNECT_REQ,
    CONNECTING,
    CONNECTED
}
