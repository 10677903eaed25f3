// Part of the stand-in for the app's servers: the articles, journals and famous quotes of UniversalApi.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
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
    }

    private void articles(Call call) throws IOException {
        int skip = number(call, "SkipCount", 0);
        int max = number(call, "MaxResultCount", 10);
        JsonArray items = new JsonArray();
        for (int i = articles.size() - 1 - skip; i >= 0 && items.size() < max; i--) {
            items.add(articles.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("totalCount", articles.size());
        call.json(200, page);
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
        item.addProperty("creationTime", Instant.now().toString());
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

    private static int number(Call call, String key, int fallback) {
        try {
            return Integer.parseInt(call.query.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
