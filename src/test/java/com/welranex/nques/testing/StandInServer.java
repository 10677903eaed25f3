package com.welranex.nques.testing;

import stubserver.StubServer;

/** The stand-in for the app's servers, started once per JVM on a free port; the app's URL settings point at it. */
public final class StandInServer {
    private static StubServer server;

    private StandInServer() {
    }

    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            String url = server.baseUrl();
            for (String name : new String[]{"api_server_url", "login_server_url", "auth_login_callback_url",
                    "web_server_url", "m_web_server_url"}) {
                System.setProperty("nques.setting_" + name, url);
            }
            System.setProperty("nques.setting_analytics_server_url", url + "/api/app/behaviour/page-request");
        }
        return server;
    }
}
