// Stand-in for com.just.agentweb.WebViewClient (AgentWeb, served only by JitPack): the page callbacks that AgentWeb hands on.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
