// Part of the stand-in for the app's servers: the questions, answers, topics and traces of QuesApi.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Questions and answers with their topics, attachments (ids of uploaded files) and reference links
 * (what a question was asked from: {id, title, targetType, externalUrl}); invitations to answer;
 * and the candidates to invite (GET /api/base/user-lookup). Counts and the caller's flags come from
 * the behaviours (BehaviourApiHandler). JSON keys are those of QuesDto, QuesBoxDto, AnswerDto,
 * TopicDto, TraceDto and InviteUserDto; lists are {items, totalCount} pages of SkipCount and
 * MaxResultCount. OrderType 1 lists newest first, 0 the most upvoted and answered first.
 */
class QuesApiHandler {

    /** The topics a new server offers before any question names its own. */
    private static final String[] TOPIC_CATALOGUE = {"Science", "Technology", "Medicine", "Engineering",
            "Economics", "Education", "Environment", "Energy", "Mathematics", "History"};
    /** A question can carry at most this many topics, as the editor allows. */
    private static final int MAX_TOPICS = 5;

    private static class Question {
        final String id = UUID.randomUUID().toString();
        String creatorId;
        String creationTime;
        String lastModificationTime;
        String lastModifierId;
        JsonObject item = new JsonObject();
        List<String> topicIds = new ArrayList<>();
        JsonArray attachmentIds = new JsonArray();
        JsonArray references = new JsonArray();
        int viewCount;
    }

    private static class Answer {
        final String id = UUID.randomUUID().toString();
        String questionId;
        String creatorId;
        String creationTime;
        String lastModificationTime;
        JsonObject item = new JsonObject();
        JsonArray attachmentIds = new JsonArray();
        int viewCount;
    }

    private final Store mStore;
    private final UserApiHandler mUsers;
    /** topic id to name, the catalogue first. */
    private final Map<String, String> mTopics = new LinkedHashMap<>();
    private final Map<String, Question> mQuestions = new LinkedHashMap<>();
    private final Map<String, Answer> mAnswers = new LinkedHashMap<>();
    /** Invitations as InviteUserDto plus questionId and inviterId, oldest first. */
    private final List<JsonObject> mInvitations = new ArrayList<>();

    QuesApiHandler(Store store) {
        mStore = store;
        mUsers = new UserApiHandler(store);
        for (String name : TOPIC_CATALOGUE) {
            mTopics.put(UUID.randomUUID().toString(), name);
        }
    }

    void register(Router r) {
        r.auth("GET", "/api/ques/question", this::questions);
        r.auth("POST", "/api/ques/question", c -> saveQuestion(c, null));
        r.auth("GET", "/api/ques/question/match", this::match);
        r.auth("GET", "/api/ques/question/for-you", this::forYou);
        r.auth("GET", "/api/ques/question/selected", this::selected);
        r.auth("GET", "/api/ques/question/my-act", this::myActQuestions);
        r.auth("GET", "/api/ques/question/summary", this::summary);
        r.auth("GET", "/api/ques/question/{id}", this::question);
        r.auth("PUT", "/api/ques/question/{id}", c -> saveQuestion(c, c.param("id")));
        r.auth("DELETE", "/api/ques/question/{id}", this::deleteQuestion);
        r.auth("GET", "/api/ques/question-link", this::traces);
        r.auth("GET", "/api/ques/answer", this::answers);
        r.auth("POST", "/api/ques/answer", c -> saveAnswer(c, null));
        r.auth("GET", "/api/ques/answer/my-act", this::myActAnswers);
        r.auth("GET", "/api/ques/answer/{id}", this::answer);
        r.auth("PUT", "/api/ques/answer/{id}", c -> saveAnswer(c, c.param("id")));
        r.auth("DELETE", "/api/ques/answer/{id}", this::deleteAnswer);
        r.auth("GET", "/api/ques/topic", this::topics);
        r.auth("GET", "/api/ques/topic/hot", this::hotTopics);
        r.auth("POST", "/api/ques/invite", this::invite);
        r.auth("GET", "/api/base/user-lookup", this::candidates);
    }

    /** The owner id and the title of a question or an answer (its question's title), or null. */
    String[] ownerAndTitle(String id) {
        Question q = mQuestions.get(id);
        Answer a = mAnswers.get(id);
        if (q == null && a != null) {
            Question of = mQuestions.get(a.questionId);
            return new String[]{a.creatorId, of == null ? "" : Call.str(of.item, "title")};
        }
        return q == null ? null : new String[]{q.creatorId, Call.str(q.item, "title")};
    }

    // ---- questions ----

    /** ?UserId (the creator), ReferenceId (asked from that item), OrderType, paging. */
    private void questions(Call call) throws IOException {
        String userId = call.query.get("UserId");
        String referenceId = call.query.get("ReferenceId");
        List<Question> list = new ArrayList<>();
        for (Question q : mQuestions.values()) {
            if ((userId == null || userId.equals(q.creatorId)) && (referenceId == null || referenceIds(q).contains(referenceId))) {
                list.add(q);
            }
        }
        order(list, call.query.get("OrderType"));
        call.json(200, boxPage(list, call));
    }

    private void question(Call call) throws IOException {
        Question q = mQuestions.get(call.param("id"));
        if (q == null) {
            call.error(404, "NotFound", "There is no such question.");
            return;
        }
        q.viewCount++;
        call.json(200, quesDto(q, call));
    }

    /**
     * {item: {title, content, isAnonymous}, topicNames, referenceLinks, attachments: {attachments,
     * delAttachments}}: a new question, or (id) a change of the caller's own. Topics are named; a
     * new name makes a new topic.
     */
    private void saveQuestion(Call call, String id) throws IOException {
        Question q = id == null ? new Question() : mQuestions.get(id);
        if (q == null) {
            call.error(404, "NotFound", "There is no such question.");
            return;
        }
        if (id != null && !q.creatorId.equals(call.user.id)) {
            call.error(403, "Forbidden", "Only the asker can change a question.");
            return;
        }
        JsonObject body = call.json();
        JsonObject item = body == null || !body.has("item") || !body.get("item").isJsonObject() ? null : body.getAsJsonObject("item");
        String title = Call.str(item, "title");
        if (title == null || title.trim().isEmpty()) {
            call.invalid("Title", "The Title field is required.");
            return;
        }
        JsonArray names = body.has("topicNames") && body.get("topicNames").isJsonArray() ? body.getAsJsonArray("topicNames") : new JsonArray();
        if (names.size() > MAX_TOPICS) {
            call.invalid("TopicNames", "A question can have at most " + MAX_TOPICS + " topics.");
            return;
        }
        q.item.addProperty("title", title.trim());
        q.item.addProperty("content", Call.str(item, "content"));
        q.item.addProperty("isAnonymous", item.has("isAnonymous") && item.get("isAnonymous").getAsBoolean());
        q.topicIds.clear();
        for (JsonElement name : names) {
            String topicId = topicNamed(name.getAsString());
            if (topicId != null && !q.topicIds.contains(topicId)) {
                q.topicIds.add(topicId);
            }
        }
        if (body.has("referenceLinks") && body.get("referenceLinks").isJsonArray()) {
            q.references = body.getAsJsonArray("referenceLinks").deepCopy();
        }
        q.attachmentIds = attachments(body, q.attachmentIds);
        String now = Call.now();
        q.lastModificationTime = now;
        q.lastModifierId = call.user.id;
        if (id == null) {
            q.creatorId = call.user.id;
            q.creationTime = now;
            mQuestions.put(q.id, q);
            tellAskedFrom(q, call.user);
        }
        call.json(200, quesDto(q, call));
    }

    /** A question asked from an answer tells the answer's owner. */
    private void tellAskedFrom(Question q, Store.Account asker) {
        for (JsonElement e : q.references) {
            Answer a = mAnswers.get(Call.str(e.getAsJsonObject(), "id"));
            if (a != null && mStore.notifyApi != null) {
                mStore.notifyApi.notice(a.creatorId, asker, "Owner_QAndA_Answer_BeAQuestion", a.id, q.id, Call.str(q.item, "title"), 0);
            }
        }
    }

    private void deleteQuestion(Call call) throws IOException {
        Question q = mQuestions.get(call.param("id"));
        if (q == null) {
            call.error(404, "NotFound", "There is no such question.");
            return;
        }
        if (!q.creatorId.equals(call.user.id)) {
            call.error(403, "Forbidden", "Only the asker can delete a question.");
            return;
        }
        mQuestions.remove(q.id);
        mStore.behaviourApi.forget(q.id);
        for (Answer a : new ArrayList<>(mAnswers.values())) {
            if (a.questionId.equals(q.id)) {
                mAnswers.remove(a.id);
                mStore.behaviourApi.forget(a.id);
            }
        }
        mInvitations.removeIf(i -> q.id.equals(Call.str(i, "questionId")));
        call.noContent();
    }

    /**
     * ?Title&ExcludeIds: the questions whose title is like the given one (the same words, or most
     * of them), at most five, for the check before posting.
     */
    private void match(Call call) throws IOException {
        Set<String> words = words(call.query.get("Title"));
        List<String> exclude = Arrays.asList(String.valueOf(call.query.get("ExcludeIds")).split(","));
        JsonArray items = new JsonArray();
        for (Question q : mQuestions.values()) {
            if (items.size() < 5 && !exclude.contains(q.id) && similar(words, words(Call.str(q.item, "title")))) {
                items.add(quesDto(q, call));
            }
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("totalCount", items.size());
        call.json(200, page);
    }

    /** Two titles are alike when at least two thirds of the words of the longer one are shared. */
    static boolean similar(Set<String> a, Set<String> b) {
        if (a.isEmpty() || b.isEmpty()) {
            return false;
        }
        Set<String> shared = new HashSet<>(a);
        shared.retainAll(b);
        return shared.size() * 3 >= Math.max(a.size(), b.size()) * 2;
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>();
        for (String w : String.valueOf(text == null ? "" : text).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }

    /**
     * Others' questions, those sharing most topics with what the caller asked, answered or follows
     * first, then the newest.
     */
    private void forYou(Call call) throws IOException {
        Set<String> interests = new HashSet<>();
        for (Question q : mQuestions.values()) {
            boolean answered = mAnswers.values().stream().anyMatch(a -> a.questionId.equals(q.id) && a.creatorId.equals(call.user.id));
            if (q.creatorId.equals(call.user.id) || answered || mStore.behaviourApi.has(call.user.id, q.id, BehaviourApiHandler.TYPE_FOLLOW)) {
                interests.addAll(q.topicIds);
            }
        }
        List<Question> list = new ArrayList<>();
        for (Question q : mQuestions.values()) {
            if (!q.creatorId.equals(call.user.id)) {
                list.add(q);
            }
        }
        order(list, "1");
        list.sort(Comparator.comparingInt((Question q) -> -(int) q.topicIds.stream().filter(interests::contains).count()));
        call.json(200, boxPage(list, call));
    }

    /**
     * The answered questions: ?SelectedType 3 (top picks) the most upvoted and answered first,
     * otherwise the newest first.
     */
    private void selected(Call call) throws IOException {
        List<Question> list = new ArrayList<>();
        for (Question q : mQuestions.values()) {
            if (answerCount(q.id) > 0) {
                list.add(q);
            }
        }
        order(list, "3".equals(call.query.get("SelectedType")) ? "0" : "1");
        call.json(200, boxPage(list, call));
    }

    /** ?Type: the questions the caller did that behaviour on (2 followed, 1 favourited), latest first. */
    private void myActQuestions(Call call) throws IOException {
        List<Question> list = new ArrayList<>();
        for (String id : mStore.behaviourApi.ids(call.user.id, call.number("Type", BehaviourApiHandler.TYPE_FOLLOW), BehaviourApiHandler.ASSOCIATE_QUESTION)) {
            if (mQuestions.containsKey(id)) {
                list.add(mQuestions.get(id));
            }
        }
        call.json(200, boxPage(list, call));
    }

    private void summary(Call call) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("questionCount", mQuestions.size());
        o.addProperty("answerCount", mAnswers.size());
        call.json(200, o);
    }

    /** ?ReferenceId: the questions asked from that item, as traces. */
    private void traces(Call call) throws IOException {
        String referenceId = call.query.get("ReferenceId");
        JsonArray items = new JsonArray();
        for (Question q : mQuestions.values()) {
            if (referenceId != null && referenceIds(q).contains(referenceId)) {
                JsonObject t = new JsonObject();
                t.addProperty("title", Call.str(q.item, "title"));
                t.addProperty("targetType", 0);
                t.addProperty("targetId", q.id);
                t.add("externalUrl", JsonNull.INSTANCE);
                items.add(t);
            }
        }
        JsonObject o = new JsonObject();
        o.add("items", items);
        call.json(200, o);
    }

    // ---- answers ----

    /** ?QuestionId, UserId (the author), OrderType (1 newest first, else most upvoted), IncludeQuestion, paging. */
    private void answers(Call call) throws IOException {
        String questionId = call.query.get("QuestionId");
        String userId = call.query.get("UserId");
        List<Answer> list = new ArrayList<>();
        for (Answer a : mAnswers.values()) {
            if ((questionId == null || questionId.equals(a.questionId)) && (userId == null || userId.equals(a.creatorId))) {
                list.add(a);
            }
        }
        Collections.reverse(list);
        if (!"1".equals(call.query.get("OrderType"))) {
            list.sort(Comparator.comparingInt((Answer a) -> -mStore.behaviourApi.count(a.id, BehaviourApiHandler.TYPE_UPVOTE)));
        }
        call.json(200, answerPage(list, call));
    }

    /** ?Type: the answers the caller did that behaviour on, latest first. */
    private void myActAnswers(Call call) throws IOException {
        List<Answer> list = new ArrayList<>();
        for (String id : mStore.behaviourApi.ids(call.user.id, call.number("Type", BehaviourApiHandler.TYPE_FOLLOW), BehaviourApiHandler.ASSOCIATE_ANSWER)) {
            if (mAnswers.containsKey(id)) {
                list.add(mAnswers.get(id));
            }
        }
        call.json(200, answerPage(list, call));
    }

    private void answer(Call call) throws IOException {
        Answer a = mAnswers.get(call.param("id"));
        if (a == null) {
            call.error(404, "NotFound", "There is no such answer.");
            return;
        }
        a.viewCount++;
        call.json(200, answerDto(a, call, true));
    }

    /**
     * {item: {content, isAnonymous}, questionId, attachments: {attachments, delAttachments}}: a new
     * answer to the question, or (id) a change of the caller's own; answers CreateAnswerResultDto.
     */
    private void saveAnswer(Call call, String id) throws IOException {
        Answer a = id == null ? new Answer() : mAnswers.get(id);
        if (a == null) {
            call.error(404, "NotFound", "There is no such answer.");
            return;
        }
        if (id != null && !a.creatorId.equals(call.user.id)) {
            call.error(403, "Forbidden", "Only the author can change an answer.");
            return;
        }
        JsonObject body = call.json();
        JsonObject item = body == null || !body.has("item") || !body.get("item").isJsonObject() ? null : body.getAsJsonObject("item");
        String content = Call.str(item, "content");
        if (content == null || content.trim().isEmpty()) {
            call.invalid("Content", "The Content field is required.");
            return;
        }
        Question q = mQuestions.get(id == null ? Call.str(body, "questionId") : a.questionId);
        if (q == null) {
            call.error(404, "NotFound", "There is no such question.");
            return;
        }
        a.item.addProperty("content", content);
        a.item.addProperty("isAnonymous", item.has("isAnonymous") && item.get("isAnonymous").getAsBoolean());
        a.attachmentIds = attachments(body, a.attachmentIds);
        a.lastModificationTime = Call.now();
        if (id == null) {
            a.questionId = q.id;
            a.creatorId = call.user.id;
            a.creationTime = a.lastModificationTime;
            mAnswers.put(a.id, a);
            if (mStore.notifyApi != null) {
                mStore.notifyApi.notice(q.creatorId, call.user, "Owner_QAndA_Question_NewAnswer", q.id, a.id, Call.str(q.item, "title"), 0);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", a.id);
        result.addProperty("answerCount", answerCount(q.id));
        result.add("item", answerDto(a, call, true));
        call.json(200, result);
    }

    private void deleteAnswer(Call call) throws IOException {
        Answer a = mAnswers.get(call.param("id"));
        if (a == null) {
            call.error(404, "NotFound", "There is no such answer.");
            return;
        }
        if (!a.creatorId.equals(call.user.id)) {
            call.error(403, "Forbidden", "Only the author can delete an answer.");
            return;
        }
        mAnswers.remove(a.id);
        mStore.behaviourApi.forget(a.id);
        call.noContent();
    }

    // ---- topics ----

    /** ?Filter (part of the name, any case), paging. */
    private void topics(Call call) throws IOException {
        String filter = String.valueOf(call.query.getOrDefault("Filter", "")).trim().toLowerCase(Locale.ROOT);
        JsonArray items = new JsonArray();
        for (Map.Entry<String, String> t : mTopics.entrySet()) {
            if (t.getValue().toLowerCase(Locale.ROOT).contains(filter)) {
                items.add(topicDto(t.getKey()));
            }
        }
        call.json(200, call.pack(items));
    }

    /** The topics that questions carry, the most used first. */
    private void hotTopics(Call call) throws IOException {
        List<String> ids = new ArrayList<>();
        for (String id : mTopics.keySet()) {
            if (questionsWithTopic(id) > 0) {
                ids.add(id);
            }
        }
        ids.sort(Comparator.comparingInt(id -> -questionsWithTopic(id)));
        JsonArray items = new JsonArray();
        for (String id : ids) {
            items.add(topicDto(id));
        }
        call.json(200, call.pack(items));
    }

    private int questionsWithTopic(String topicId) {
        return (int) mQuestions.values().stream().filter(q -> q.topicIds.contains(topicId)).count();
    }

    private String topicNamed(String name) {
        String clean = name == null ? "" : name.trim();
        if (clean.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, String> t : mTopics.entrySet()) {
            if (t.getValue().equalsIgnoreCase(clean)) {
                return t.getKey();
            }
        }
        String id = UUID.randomUUID().toString();
        mTopics.put(id, clean);
        return id;
    }

    private JsonObject topicDto(String id) {
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("name", mTopics.get(id));
        return t;
    }

    // ---- invitations and candidates ----

    /**
     * {item: {questionId, inviteeId, inviteeName, information}}: invites a user (inviteeId) or, paid,
     * someone by name; the invitee gets a notice. Answers the invitee as InviteUserDto, no longer
     * invitable.
     */
    private void invite(Call call) throws IOException {
        JsonObject body = call.json();
        JsonObject item = body == null || !body.has("item") || !body.get("item").isJsonObject() ? new JsonObject() : body.getAsJsonObject("item");
        Question q = mQuestions.get(Call.str(item, "questionId"));
        if (q == null) {
            call.error(404, "NotFound", "There is no such question.");
            return;
        }
        String inviteeId = Call.str(item, "inviteeId");
        String name = Call.str(item, "inviteeName");
        Store.Account invitee = inviteeId == null ? null : mStore.accounts.get(inviteeId);
        if (inviteeId != null && invitee == null) {
            call.error(404, "NotFound", "There is no such user.");
            return;
        }
        if (invitee == null && (name == null || name.trim().isEmpty())) {
            call.invalid("InviteeName", "Name the person to invite.");
            return;
        }
        if (invitee != null && invited(q.id, invitee.id)) {
            call.error(400, "AlreadyInvited", "This user has been invited to answer already.");
            return;
        }
        JsonObject dto = invitee == null ? new JsonObject() : candidate(invitee, call);
        if (invitee == null) {
            dto.addProperty("name", name.trim());
            dto.addProperty("displayName", name.trim());
            dto.addProperty("description", Call.str(item, "information"));
        }
        dto.addProperty("enable", false);
        JsonObject record = dto.deepCopy();
        record.addProperty("questionId", q.id);
        record.addProperty("inviterId", call.user.id);
        mInvitations.add(record);
        if (invitee != null && mStore.notifyApi != null) {
            mStore.notifyApi.notice(invitee.id, call.user, "QAndA_BeInvited", q.id, null, Call.str(q.item, "title"), 0);
        }
        call.json(200, dto);
    }

    private boolean invited(String questionId, String userId) {
        for (JsonObject i : mInvitations) {
            if (questionId.equals(Call.str(i, "questionId")) && userId.equals(Call.str(i, "id"))) {
                return true;
            }
        }
        return false;
    }

    /** ?Keyword (part of the name, any case), Ids, IncludeUnCertified, paging: other users. */
    private void candidates(Call call) throws IOException {
        String keyword = String.valueOf(call.query.getOrDefault("Keyword", "")).trim().toLowerCase(Locale.ROOT);
        String ids = call.query.containsKey("Ids") ? String.join(",", BasicApiHandler.values(call, "Ids")) : null;
        boolean uncertified = !"false".equalsIgnoreCase(call.query.get("IncludeUnCertified"));
        JsonArray items = new JsonArray();
        for (Store.Account a : mStore.accounts.values()) {
            JsonObject dto = candidate(a, call);
            boolean wanted = ids != null ? Arrays.asList(ids.split(",")).contains(a.id)
                    : a != call.user && UserApiHandler.displayName(a).toLowerCase(Locale.ROOT).contains(keyword)
                    && (uncertified || dto.get("isCertified").getAsBoolean());
            if (wanted) {
                items.add(dto);
            }
        }
        call.json(200, call.pack(items));
    }

    private JsonObject candidate(Store.Account a, Call call) {
        JsonObject u = mUsers.userDto(a, call.user, call);
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.add("name", u.get("displayName"));
        o.addProperty("userName", a.userName());
        o.add("displayName", u.get("displayName"));
        o.add("avatarUrl", u.get("avatarUrl"));
        o.add("title", u.get("title"));
        o.add("organization", u.get("organizationName"));
        o.add("memberType", u.get("memberType"));
        o.add("isCertified", u.get("isCertified"));
        o.addProperty("isFollowing", mStore.isFollowing(call.user.id, a.id));
        o.addProperty("enable", true);
        return o;
    }

    // ---- the DTOs ----

    private JsonObject quesDto(Question q, Call call) {
        JsonObject o = q.item.deepCopy();
        boolean mine = q.creatorId.equals(call.user.id);
        boolean anonymous = o.get("isAnonymous").getAsBoolean();
        o.addProperty("id", q.id);
        o.addProperty("creationTime", q.creationTime);
        o.addProperty("lastModificationTime", q.lastModificationTime);
        o.addProperty("lastModifierId", anonymous && !mine ? null : q.lastModifierId);
        o.addProperty("creatorId", anonymous && !mine ? null : q.creatorId);
        o.add("owner", anonymous && !mine ? JsonNull.INSTANCE : owner(q.creatorId, call));
        o.addProperty("part", part(Call.str(q.item, "content")));
        JsonArray topics = new JsonArray();
        for (String id : q.topicIds) {
            if (mTopics.containsKey(id)) {
                topics.add(topicDto(id));
            }
        }
        o.add("topics", topics);
        JsonArray files = files(q.attachmentIds);
        o.add("attachments", files);
        o.add("firstAttachment", files.size() == 0 ? JsonNull.INSTANCE : files.get(0));
        o.addProperty("viewCount", q.viewCount);
        o.addProperty("answerCount", answerCount(q.id));
        counts(o, q.id, call.user.id);
        o.addProperty("isMy", mine);
        o.addProperty("creatorIsFollowing", mStore.isFollowing(call.user.id, q.creatorId));
        Store.Account creator = mStore.accounts.get(q.creatorId);
        o.addProperty("creationLocation", creator == null ? null : creator.latestLoginLocation);
        return o;
    }

    /** QuesBoxDto: the question, its reference links as traces, and the item it was asked from. */
    private JsonObject boxDto(Question q, Call call) {
        JsonObject box = new JsonObject();
        box.add("question", quesDto(q, call));
        JsonArray links = new JsonArray();
        JsonElement parent = JsonNull.INSTANCE;
        for (JsonElement e : q.references) {
            JsonObject ref = e.getAsJsonObject();
            JsonObject t = new JsonObject();
            t.add("title", UserApiHandler.orNull(ref.get("title")));
            t.add("targetType", UserApiHandler.orNull(ref.get("targetType")));
            t.add("targetId", UserApiHandler.orNull(ref.get("id")));
            t.add("externalUrl", UserApiHandler.orNull(ref.get("externalUrl")));
            links.add(t);
            if (parent.isJsonNull() && Call.str(ref, "id") != null) {
                JsonObject p = new JsonObject();
                p.addProperty("id", Call.str(ref, "id"));
                p.add("type", UserApiHandler.orNull(ref.get("targetType")));
                p.add("title", UserApiHandler.orNull(ref.get("title")));
                p.add("attachments", new JsonArray());
                parent = p;
            }
        }
        box.add("links", links);
        box.add("eventLink", JsonNull.INSTANCE);
        box.add("parentLink", parent);
        return box;
    }

    private JsonObject answerDto(Answer a, Call call, boolean withQuestion) {
        JsonObject o = a.item.deepCopy();
        boolean mine = a.creatorId.equals(call.user.id);
        boolean anonymous = o.get("isAnonymous").getAsBoolean();
        Question q = mQuestions.get(a.questionId);
        o.addProperty("id", a.id);
        o.addProperty("creatorId", anonymous && !mine ? null : a.creatorId);
        o.add("owner", anonymous && !mine ? JsonNull.INSTANCE : owner(a.creatorId, call));
        o.addProperty("part", part(Call.str(a.item, "content")));
        o.addProperty("creationTime", a.creationTime);
        o.addProperty("lastModificationTime", a.lastModificationTime);
        o.addProperty("lastModifierId", anonymous && !mine ? null : a.creatorId);
        o.add("attachments", files(a.attachmentIds));
        o.addProperty("viewCount", a.viewCount);
        o.addProperty("answerCount", answerCount(a.questionId));
        o.addProperty("questionCount", (int) mQuestions.values().stream().filter(x -> referenceIds(x).contains(a.id)).count());
        counts(o, a.id, call.user.id);
        o.addProperty("title", q == null ? null : Call.str(q.item, "title"));
        o.addProperty("questionId", a.questionId);
        o.addProperty("isMy", mine);
        o.addProperty("creatorIsFollowing", mStore.isFollowing(call.user.id, a.creatorId));
        o.add("question", withQuestion && q != null ? quesDto(q, call) : JsonNull.INSTANCE);
        Store.Account creator = mStore.accounts.get(a.creatorId);
        o.addProperty("creationLocation", creator == null ? null : creator.latestLoginLocation);
        return o;
    }

    /** The behaviour counts of an item and whether the viewer did each. */
    private void counts(JsonObject o, String id, String viewerId) {
        BehaviourApiHandler b = mStore.behaviourApi;
        o.addProperty("upvoteCount", b.count(id, BehaviourApiHandler.TYPE_UPVOTE));
        o.addProperty("favoriteCount", b.count(id, BehaviourApiHandler.TYPE_FAVORITE));
        o.addProperty("followCount", b.count(id, BehaviourApiHandler.TYPE_FOLLOW));
        o.addProperty("shareCount", b.count(id, BehaviourApiHandler.TYPE_SHARE));
        o.addProperty("isUpvoted", b.has(viewerId, id, BehaviourApiHandler.TYPE_UPVOTE));
        o.addProperty("isFavorited", b.has(viewerId, id, BehaviourApiHandler.TYPE_FAVORITE));
        o.addProperty("isFollowed", b.has(viewerId, id, BehaviourApiHandler.TYPE_FOLLOW));
        o.addProperty("isShared", b.has(viewerId, id, BehaviourApiHandler.TYPE_SHARE));
    }

    /** OwnerDto of a user. */
    private JsonElement owner(String userId, Call call) {
        Store.Account a = mStore.accounts.get(userId);
        if (a == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject u = mUsers.userDto(a, call.user, call);
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        for (String key : new String[]{"displayName", "isCertified", "title", "memberType", "avatarUrl"}) {
            o.add(key, u.get(key));
        }
        o.add("organization", u.get("organizationName"));
        return o;
    }

    /** The content as plain text, at most 120 characters. */
    static String part(String html) {
        String text = html == null ? "" : html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
        return text.length() <= 120 ? text : text.substring(0, 120);
    }

    /** The attachment ids after the change: the kept and new ones, less the deleted ones. */
    private static JsonArray attachments(JsonObject body, JsonArray before) {
        JsonObject a = body.has("attachments") && body.get("attachments").isJsonObject() ? body.getAsJsonObject("attachments") : null;
        if (a == null) {
            return before;
        }
        JsonArray ids = new JsonArray();
        JsonArray add = a.has("attachments") && a.get("attachments").isJsonArray() ? a.getAsJsonArray("attachments") : new JsonArray();
        JsonArray del = a.has("delAttachments") && a.get("delAttachments").isJsonArray() ? a.getAsJsonArray("delAttachments") : new JsonArray();
        for (JsonElement id : add) {
            if (!del.contains(id) && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    private JsonArray files(JsonArray ids) {
        JsonArray files = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject file = mStore.files.get(id.getAsString());
            if (file != null) {
                files.add(file.deepCopy());
            }
        }
        return files;
    }

    private static Set<String> referenceIds(Question q) {
        Set<String> ids = new HashSet<>();
        for (JsonElement e : q.references) {
            String id = Call.str(e.getAsJsonObject(), "id");
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    private int answerCount(String questionId) {
        return (int) mAnswers.values().stream().filter(a -> a.questionId.equals(questionId)).count();
    }

    /**
     * The list comes in the order of asking. OrderType 1: newest first; otherwise the most upvoted
     * and answered first, then the newest.
     */
    private void order(List<Question> list, String orderType) {
        Collections.reverse(list);
        if (!"1".equals(orderType)) {
            list.sort(Comparator.comparingInt((Question q) -> -(mStore.behaviourApi.count(q.id, BehaviourApiHandler.TYPE_UPVOTE) + answerCount(q.id))));
        }
    }

    private JsonObject boxPage(List<Question> list, Call call) {
        JsonArray items = new JsonArray();
        for (Question q : list) {
            items.add(boxDto(q, call));
        }
        JsonObject page = call.pack(items);
        page.add("eventItems", new JsonArray());
        return page;
    }

    private JsonObject answerPage(List<Answer> list, Call call) {
        boolean withQuestion = "true".equalsIgnoreCase(call.query.get("IncludeQuestion"));
        JsonArray items = new JsonArray();
        for (Answer a : list) {
            items.add(answerDto(a, call, withQuestion));
        }
        return call.pack(items);
    }




    /**
     * The questions (answers: false) or the answers, oldest first, for the search: their item
     * (title, content, isAnonymous) with id, creatorId and creationTime; an answer's title is its
     * question's. Read by SearchApiHandler.
     */
    List<JsonObject> documents(boolean answers) {
        List<JsonObject> list = new ArrayList<>();
        for (Question q : answers ? new ArrayList<Question>() : mQuestions.values()) {
            list.add(document(q.item, q.id, q.creatorId, q.creationTime, Call.str(q.item, "title")));
        }
        for (Answer a : answers ? mAnswers.values() : new ArrayList<Answer>()) {
            Question q = mQuestions.get(a.questionId);
            list.add(document(a.item, a.id, a.creatorId, a.creationTime, q == null ? null : Call.str(q.item, "title")));
        }
        return list;
    }

    private static JsonObject document(JsonObject item, String id, String creatorId, String creationTime, String title) {
        JsonObject o = item.deepCopy();
        o.addProperty("id", id);
        o.addProperty("creatorId", creatorId);
        o.addProperty("creationTime", creationTime);
        o.addProperty("title", title);
        return o;
    }
}
