package com.welranex.nques.question;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welranex.nques.testing.Accounts;
import com.welranex.nques.testing.AppDriver;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The question tests' shared steps: data made over HTTP, waiting for the app, the editor page's side, popups. */
public final class Kit {
    private Kit() {
    }

    public static JsonObject call(Accounts.Account as, String method, String path, Object body) {
        String text = Accounts.call(method, path, null, as, body == null ? null : body.toString());
        return text.isEmpty() ? null : JsonParser.parseString(text).getAsJsonObject();
    }

    /** Posts a question as the app's editor does: {item, topicNames, referenceLinks, attachments}. */
    public static JsonObject ask(Accounts.Account as, String title, String referenceId) {
        JsonObject item = new JsonObject();
        item.addProperty("title", title);
        item.addProperty("content", "<p>What is known about " + title + "?</p>");
        item.addProperty("isAnonymous", false);
        JsonObject body = new JsonObject();
        body.add("item", item);
        body.add("topicNames", new JsonArray());
        JsonArray refs = new JsonArray();
        if (referenceId != null) {
            JsonObject ref = new JsonObject();
            ref.addProperty("id", referenceId);
            ref.addProperty("title", "asked from");
            ref.addProperty("targetType", 0);
            refs.add(ref);
        }
        body.add("referenceLinks", refs);
        return call(as, "POST", "/api/ques/question", body);
    }

    public static JsonObject answer(Accounts.Account as, String questionId, String content) {
        JsonObject item = new JsonObject();
        item.addProperty("content", content);
        item.addProperty("isAnonymous", false);
        JsonObject body = new JsonObject();
        body.add("item", item);
        body.addProperty("questionId", questionId);
        return call(as, "POST", "/api/ques/answer", body).getAsJsonObject("item");
    }

    /** Starts the app from its launcher and lets the splash screen hand over; answers the screen reached. */
    public static android.app.Activity start(AppDriver driver) {
        driver.launch(null);
        return driver.advance(Duration.ofSeconds(10));
    }

    /** Lets the app work (its requests run on other threads) until the condition holds. */
    public static void until(AppDriver driver, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            driver.settle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("the app did not get there in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A tap as a user makes it, a while after the last (the app ignores taps closer than 500 ms). */
    public static void tap(AppDriver driver, View view) {
        driver.advance(Duration.ofSeconds(1));
        view.performClick();
        driver.settle();
    }

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown text view with this text, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- the H5 page's side of the bridge, as the browser engine would play it ----

    public static void loaded(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the page's script posts: a call of one of the app's handlers, or (responseId) an answer. */
    public static void post(WebView web, JSONObject message) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("WelranexBridgeNative");
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, message.toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void call(WebView web, String handler, String data) throws Exception {
        post(web, new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "cb_" + handler));
    }

    /** The app's last call into the page. */
    public static JSONObject lastToPage(WebView web) throws Exception {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        String quoted = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        return new JSONObject((String) new JSONTokener(quoted).nextValue());
    }

    /** The page answers the app's last call (e.g. getInfo) with data. */
    public static void answerLast(WebView web, String data) throws Exception {
        post(web, new JSONObject().put("responseId", lastToPage(web).getString("callbackId")).put("responseData", data));
    }

    /** Waits for the app's next call of the page's getInfo and answers it with the editor's content. */
    public static void giveInfo(AppDriver driver, WebView web, String title, String content) throws Exception {
        until(driver, () -> {
            try {
                JSONObject last = lastToPage(web);
                return "getInfo".equals(last.optString("handlerName")) && !last.getString("callbackId").equals(sAnswered);
            } catch (Exception e) {
                return false;
            }
        });
        sAnswered = lastToPage(web).getString("callbackId");
        answerLast(web, new JSONObject().put("title", title).put("content", content).put("attachments", new org.json.JSONArray()).toString());
        driver.settle();
    }

    private static String sAnswered;

    // ---- popups ----

    /** Taps the i-th item of the list in the latest popup window (a menu or a picker). */
    public static void tapPopupItem(int recyclerId, int i) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 720, content.getMeasuredHeight());
        ((ViewGroup) content.findViewById(recyclerId)).getChildAt(i).performClick();
    }
}
