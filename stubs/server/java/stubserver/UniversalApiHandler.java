// Part of the stand-in for the app's servers: the articles, journals, famous quotes and app versions of UniversalApi.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Articles (ArticleDto, newest first, paged by SkipCount / MaxResultCount), the journals of the
 * question list's carousel (JournalsDto items) and famous quotes (FamousQuoteDto, one at random).
 * The editors publish them (here POST /stub/articles, /stub/journals, /stub/quotes); the app only
 * reads them.
 */
class UniversalApiHandler {

    private final Store mStore;
    /** Published articles, ArticleDto JSON with creationTime, oldest first. */
    final List<JsonObject> articles = new ArrayList<>();
    final List<JsonObject> journals = new ArrayList<>();
    final List<JsonObject> quotes = new ArrayList<>();

    UniversalApiHandler(Store store) {
        mStore = store;
    }

    void register(Router r) {
        r.open("GET", "/api/universal/articles", this::articles);
        r.open("GET", "/api/universal/journal", c -> c.json(200, items(journals)));
        r.open("GET", "/api/universal/famous/quotes", this::quote);
        r.open("POST", "/stub/articles", c -> publish(c, articles, "title"));
        r.open("POST", "/stub/journals", c -> publish(c, journals, "title"));
        r.open("POST", "/stub/quotes", c -> publish(c, quotes, "quoteContent"));
        r.open("GET", "/api/universal/sl/generate", this::shortLink);
        r.open("GET", "/sl/{code}", this::followShortLink);
        r.open("GET", "/api/universal/version/latest", this::latestVersion);
        r.open("POST", "/stub/versions", this::publishVersion);
        r.open("DELETE", "/stub/versions", c -> {
            versions.clear();
            c.noContent();
        });
        r.open("GET", "/stub/apk/{fileName}", this::apk);
    }

    /** Released versions by "channel/package", each AppVersionDto JSON, and their package files by file name. */
    private final java.util.Map<String, JsonObject> versions = new java.util.HashMap<>();
    private final java.util.Map<String, byte[]> packages = new java.util.HashMap<>();

    /** The newest version released for the Channel and PackageName asked for; 204 when there is none. */
    private void latestVersion(Call call) throws IOException {
        JsonObject version = versions.get(call.query.get("Channel") + "/" + call.query.get("PackageName"));
        if (version == null) {
            call.noContent();
        } else {
            call.json(200, version);
        }
    }

    /**
     * A release: channel, packageName, versionCode, versionName, minSdkVersion, upgradeDescription,
     * isForceUpdate and the package's size in bytes; the package file is served under its file name.
     */
    private void publishVersion(Call call) throws IOException {
        JsonObject release = call.json();
        String code = release == null ? null : Call.str(release, "versionCode");
        if (code == null || !code.matches("\\d+")) {
            call.invalid("versionCode", "The versionCode must be a whole number.");
            return;
        }
        String key = Call.str(release, "channel") + "/" + Call.str(release, "packageName");
        JsonObject current = versions.get(key);
        if (current != null && Integer.parseInt(current.get("versionCode").getAsString()) >= Integer.parseInt(code)) {
            call.invalid("versionCode", "A newer or equal version is already released.");
            return;
        }
        byte[] data = new byte[release.has("size") ? release.get("size").getAsInt() : 4096];
        mStore.random.nextBytes(data);
        String fileName = "app-" + code + ".apk";
        packages.put(fileName, data);
        JsonObject version = new JsonObject();
        version.addProperty("versionCode", code);
        version.addProperty("versionName", Call.str(release, "versionName"));
        version.addProperty("minSdkVersion", release.has("minSdkVersion") ? Call.str(release, "minSdkVersion") : "0");
        version.addProperty("upgradeDescription", Call.str(release, "upgradeDescription"));
        version.addProperty("fileName", fileName);
        version.addProperty("downloadUrl", call.baseUrl() + "/stub/apk/" + fileName);
        version.addProperty("isForceUpdate", release.has("isForceUpdate") && release.get("isForceUpdate").getAsBoolean());
        versions.put(key, version);
        call.json(200, version);
    }

    private void apk(Call call) throws IOException {
        byte[] data = packages.get(call.param("fileName"));
        if (data == null) {
            call.html(404, "Not found", "No such package.");
        } else {
            call.send(200, "application/vnd.android.package-archive", data);
        }
    }

    /** The short links made so far: code to the address it leads to. */
    private final java.util.Map<String, String> shortLinks = new java.util.HashMap<>();

    /** ?url=: a short address on this server that leads to url, the same one for the same url. */
    private synchronized void shortLink(Call call) throws IOException {
        String url = call.query.get("url");
        if (url == null || url.isEmpty()) {
            call.invalid("url", "The url is missing.");
            return;
        }
        String code = null;
        for (java.util.Map.Entry<String, String> link : shortLinks.entrySet()) {
            code = link.getValue().equals(url) ? link.getKey() : code;
        }
        if (code == null) {
            code = Integer.toString(shortLinks.size() + 1, 36);
            shortLinks.put(code, url);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("url", call.baseUrl() + "/sl/" + code);
        call.json(200, answer);
    }

    private synchronized void followShortLink(Call call) throws IOException {
        String url = shortLinks.get(call.param("code"));
        if (url == null) {
            call.html(404, "Not found", "No such link.");
            return;
        }
        call.exchange.getResponseHeaders().set("Location", url);
        call.html(302, "Moved", "<a href=\"" + Call.escape(url) + "\">" + Call.escape(url) + "</a>");
    }

    private void articles(Call call) throws IOException {
        // newest first
        List<JsonObject> newest = new ArrayList<>(articles);
        Collections.reverse(newest);
        call.json(200, call.pack(newest));
    }

    private void quote(Call call) throws IOException {
        if (quotes.isEmpty()) {
            call.error(404, "NoQuote", "No quote has been published.");
        } else {
            call.json(200, quotes.get(mStore.random.nextInt(quotes.size())));
        }
    }

    /** Keeps a published item with a new id, if it has the named text. */
    private void publish(Call call, List<JsonObject> list, String required) throws IOException {
        JsonObject item = call.json();
        if (item == null || Call.str(item, required) == null) {
            call.invalid(required, "The " + required + " is missing.");
            return;
        }
        item.addProperty("id", mStore.newToken());
        item.addProperty("creationTime", Call.now());
        list.add(item);
        call.json(200, item);
    }

    private static JsonObject items(List<JsonObject> list) {
        JsonArray items = new JsonArray();
        list.forEach(items::add);
        JsonObject o = new JsonObject();
        o.add("items", items);
        return o;
    }

}
