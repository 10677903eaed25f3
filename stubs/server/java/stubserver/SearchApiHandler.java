// Part of the stand-in for the app's servers: the search of SearchApi.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Searches what was posted: questions and answers (QuesApiHandler), forums and webinars
 * (EventApiHandler) and users by name (the accounts). ?Filter is found in titles and texts in any
 * case; ?Types (0 questions, 1 answers, 2 events, 4 users) asks for one type, none for all. The
 * answer is SearchResultDataDto: per type a page of SearchResultDto ({items, totalCount} by
 * SkipCount and MaxResultCount), newest first, each with the matched title and a fragment of the
 * text around the match as highlights. A blank filter finds nothing. The hot keywords
 * (top-filters) are the filters searched most often; a search counts once, at its first page.
 */
class SearchApiHandler {

    private static final int TYPE_QUESTION = 0;
    private static final int TYPE_ANSWER = 1;
    private static final int TYPE_EVENT = 2;
    private static final int TYPE_USER = 4;
    /** The group of each type in SearchResultDataDto. */
    private static final String[] GROUPS = {"questions", "answers", "conferences", null, "users"};
    /** Characters of text kept on each side of a match. */
    private static final int FRAGMENT_SIDE = 40;

    private final Store mStore;
    private final UserApiHandler mUsers;
    /** Filter searched to the number of searches, in order of first search. */
    private final Map<String, Integer> mKeywords = new LinkedHashMap<>();

    SearchApiHandler(Store store) {
        mStore = store;
        mUsers = new UserApiHandler(store);
    }

    void register(Router r) {
        r.auth("GET", "/api/fullsearch/document/search", this::search);
        r.open("GET", "/api/fullsearch/document/top-filters", this::topFilters);
    }

    private void search(Call call) throws IOException {
        String filter = call.query.getOrDefault("Filter", "").trim();
        String types = call.query.get("Types");
        if (!filter.isEmpty() && call.number("SkipCount", 0) == 0) {
            mKeywords.merge(filter, 1, Integer::sum);
        }
        JsonObject data = new JsonObject();
        for (int type : new int[]{TYPE_QUESTION, TYPE_ANSWER, TYPE_EVENT, TYPE_USER}) {
            if (types == null || types.equals(String.valueOf(type))) {
                data.add(GROUPS[type], call.pack(filter.isEmpty() ? new ArrayList<>() : found(type, filter, call)));
            }
        }
        call.json(200, data);
    }

    /** SearchHotKeyWordDto items: the filters by number of searches, most first. */
    private void topFilters(Call call) throws IOException {
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(mKeywords.entrySet());
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<String, Integer> e : ranked) {
            JsonObject o = new JsonObject();
            o.addProperty("keyword", e.getKey());
            o.addProperty("useage", e.getValue());
            items.add(o);
        }
        call.json(200, call.pack(items));
    }

    /** The SearchResultDto of each document of the type that holds the filter, newest first. */
    private List<JsonObject> found(int type, String filter, Call call) {
        List<JsonObject> results = new ArrayList<>();
        List<JsonObject> docs = documents(type, call);
        Collections.reverse(docs);
        for (JsonObject d : docs) {
            String title = Call.str(d, "title");
            String text = plain(Call.str(d, "content"));
            String titleMatch = fragment(title, filter, Integer.MAX_VALUE);
            String textMatch = fragment(text, filter, FRAGMENT_SIDE);
            if (titleMatch == null && textMatch == null) {
                continue;
            }
            String creatorId = Call.str(d, "creatorId");
            boolean anonymous = d.has("isAnonymous") && d.get("isAnonymous").getAsBoolean() && !creatorId.equals(call.user.id);
            Store.Account creator = anonymous ? null : mStore.accounts.get(creatorId);
            JsonObject o = new JsonObject();
            o.addProperty("id", Call.str(d, "id"));
            o.addProperty("creatorId", creator == null ? null : creatorId);
            o.addProperty("title", type == TYPE_USER ? null : title);
            o.addProperty("creatorFullName", creator == null ? null : UserApiHandler.displayName(creator));
            o.addProperty("part", text.length() <= 120 ? text : text.substring(0, 120));
            o.addProperty("documentType", type);
            o.addProperty("documentSubType", "1".equals(Call.str(d, "type")) ? 1 : 0);
            JsonObject highlights = new JsonObject();
            highlights.add("title", list(titleMatch));
            highlights.add("content", list(textMatch));
            o.add("highlights", highlights);
            o.addProperty("creationTime", Call.str(d, "creationTime"));
            o.add("creator", creator == null ? JsonNull.INSTANCE : owner(creator, call));
            results.add(o);
        }
        return results;
    }

    /** What is searched of a type, oldest first: id, creatorId, title, content, creationTime, (events) type. */
    private List<JsonObject> documents(int type, Call call) {
        if (type == TYPE_QUESTION || type == TYPE_ANSWER) {
            return mStore.quesApi.documents(type == TYPE_ANSWER);
        }
        List<JsonObject> docs = new ArrayList<>();
        if (type == TYPE_EVENT) {
            for (JsonObject a : mStore.eventApi.published()) {
                if (!"true".equals(Call.str(a, "hidden")) || call.user.id.equals(Call.str(a, "creatorId"))) {
                    a.addProperty("content", Call.str(a, "part"));
                    docs.add(a);
                }
            }
            return docs;
        }
        for (Store.Account a : mStore.accounts.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);
            o.addProperty("creatorId", a.id);
            o.addProperty("title", UserApiHandler.displayName(a));
            docs.add(o);
        }
        return docs;
    }

    /** OwnerDto of a user. */
    private JsonObject owner(Store.Account a, Call call) {
        JsonObject u = mUsers.userDto(a, call.user, call);
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        for (String key : new String[]{"displayName", "isCertified", "title", "memberType", "avatarUrl"}) {
            o.add(key, u.get(key));
        }
        o.add("organization", u.get("organizationName"));
        return o;
    }

    /** The part of the text around the first match of the filter in any case (side characters each way), or null. */
    private static String fragment(String text, String filter, int side) {
        int at = text == null ? -1 : text.toLowerCase(Locale.ROOT).indexOf(filter.toLowerCase(Locale.ROOT));
        if (at < 0) {
            return null;
        }
        return text.substring(Math.max(0, at - side), (int) Math.min(text.length(), (long) at + filter.length() + side));
    }

    /** HTML as plain text. */
    private static String plain(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
    }

    private static JsonArray list(String s) {
        JsonArray a = new JsonArray();
        if (s != null) {
            a.add(s);
        }
        return a;
    }


}
