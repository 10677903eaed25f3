// Part of the stand-in for the app's servers (REST API, sign-in server, H5 web server): the in-memory state all handlers share.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Accounts, tokens, verification codes (with their outbox), pending registrations, certifications,
 * uploaded-file records and follow relations. The router calls handlers while holding this
 * object's lock, so handlers need no locking of their own.
 */
public class Store {

    public static final String PURPOSE_REGISTER = "register";
    public static final String PURPOSE_LOGIN = "login";
    public static final String PURPOSE_PASSWORD_RESET = "password-reset";

    static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    static final int ACCESS_TOKEN_SECONDS = 3600;
    static final long REFRESH_TOKEN_MS = 30L * 24 * 3600 * 1000;

    /** One sent verification code, as a user would find it in an SMS or an e-mail. */
    public static class OutboxEntry {
        public final String to;
        public final String purpose;
        public final String code;

        OutboxEntry(String to, String purpose, String code) {
            this.to = to;
            this.purpose = purpose;
            this.code = code;
        }
    }

    static class Account {
        final String id = UUID.randomUUID().toString();
        String phoneNumber;         // "+8613800138000", or null
        String email;               // lower case, or null
        String regionCode;          // alpha-2 of the country chosen on the phone page, "" for e-mail
        String password;
        String invitationCode;      // this user's own code, to invite others
        String invitedWith;
        int memberType;             // 0 not chosen yet, 1 person, 2 organisation
        String pictureId;
        String latestLoginLocation;
        String latestCertificationId;
        String cancellationNonce;
        long cancellationNonceExpiry;
        final JsonObject personal = new JsonObject();
        final JsonObject organization = new JsonObject();
        final JsonObject notify = new JsonObject();

        String userName() {
            return phoneNumber != null ? phoneNumber : email;
        }
    }

    static class Token {
        final String userId;
        final long expiresAt;

        Token(String userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    /** A registration begun by check-account for a new account, kept per device. */
    static class Pending {
        final String userName;
        final String regionCode;
        String invitationCode;

        Pending(String userName, String regionCode) {
            this.userName = userName;
            this.regionCode = regionCode;
        }
    }

    private static class Code {
        final String code;
        final long expiresAt;

        Code(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    final SecureRandom random = new SecureRandom();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Token> accessTokens = new HashMap<>();
    final Map<String, Token> refreshTokens = new HashMap<>();
    final Map<String, Pending> pending = new HashMap<>();
    final Map<String, JsonObject> certifications = new HashMap<>();
    /** Uploaded files by id, as RemoteFile JSON; profile pictures and certifications refer to them. */
    final Map<String, JsonObject> files = new HashMap<>();
    /** userId to the ids of the users they follow. */
    final Map<String, Set<String>> follows = new HashMap<>();
    boolean invitationCodeRequired;
    /** The other areas' handlers, with their own state (set by StubServer). */
    FileApiHandler fileApi;
    BehaviourApiHandler behaviourApi;
    QuesApiHandler quesApi;
    EventApiHandler eventApi;
    UniversalApiHandler universalApi;
    PointApiHandler pointApi;
    RtApiHandler rtApi;
    SearchApiHandler searchApi;
    /** notices for other users: notifyApi.notice(...) when a user follows, answers, invites, ... */
    NotifyApiHandler notifyApi;

    private final Map<String, Code> mCodes = new HashMap<>();
    private final List<OutboxEntry> mOutbox = new ArrayList<>();

    /** Whether check-account tells a new account that it needs an invitation code first. */
    public synchronized void setInvitationCodeRequired(boolean required) {
        invitationCodeRequired = required;
    }

    public synchronized List<OutboxEntry> outbox() {
        return new ArrayList<>(mOutbox);
    }

    /** The newest code sent to this phone number or e-mail address, or null. */
    public synchronized String latestCode(String to) {
        for (int i = mOutbox.size() - 1; i >= 0; i--) {
            if (sameRecipient(mOutbox.get(i).to, to)) {
                return mOutbox.get(i).code;
            }
        }
        return null;
    }

    static boolean sameRecipient(String a, String b) {
        return a != null && b != null && recipientKey(a).equals(recipientKey(b));
    }

    // A "+" in a query string arrives as a space, so both are dropped before comparing.
    private static String recipientKey(String s) {
        return s.replace(" ", "").replace("+", "").toLowerCase();
    }

    /** Phone numbers lose spaces and dashes, e-mail addresses are compared in lower case. */
    static String normalizeUserName(String s) {
        if (s == null) {
            return "";
        }
        s = s.trim();
        return s.contains("@") ? s.toLowerCase() : s.replace(" ", "").replace("-", "");
    }

    static boolean isEmail(String userName) {
        return userName.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static boolean isPhone(String userName) {
        return userName.matches("\\+\\d{5,16}");
    }

    Account findAccount(String userName) {
        String name = normalizeUserName(userName);
        for (Account account : accounts.values()) {
            if (name.equals(account.phoneNumber) || name.equals(account.email)) {
                return account;
            }
        }
        return null;
    }

    Account findByInvitationCode(String code) {
        for (Account account : accounts.values()) {
            if (account.invitationCode.equalsIgnoreCase(code.trim())) {
                return account;
            }
        }
        return null;
    }

    Account register(Pending p, String password) {
        Account account = new Account();
        if (p.userName.contains("@")) {
            account.email = p.userName;
        } else {
            account.phoneNumber = p.userName;
        }
        account.regionCode = p.regionCode;
        account.password = password;
        account.invitedWith = p.invitationCode;
        do {
            account.invitationCode = randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        } while (findByInvitationCode(account.invitationCode) != null);
        for (String key : new String[]{"systemMessageEnabled", "userMessageEnabled", "qAndAMessageEnabled", "eventsMessageEnabled"}) {
            account.notify.addProperty(key, true);
        }
        for (String key : new String[]{"experienceItems", "educationItems", "publicationItems", "awardItems"}) {
            account.personal.add(key, new JsonArray());
        }
        account.personal.addProperty("gender", 0);
        accounts.put(account.id, account);
        return account;
    }

    void deleteAccount(Account account) {
        accounts.remove(account.id);
        accessTokens.values().removeIf(t -> t.userId.equals(account.id));
        refreshTokens.values().removeIf(t -> t.userId.equals(account.id));
        follows.remove(account.id);
        for (Set<String> followed : follows.values()) {
            followed.remove(account.id);
        }
    }

    /** Makes a new code of six random digits, sends it to the outbox and prints it. */
    String sendCode(String to, String purpose) {
        String code = randomText("0123456789", 6);
        mCodes.put(purpose + "|" + to, new Code(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        mOutbox.add(new OutboxEntry(to, purpose, code));
        System.out.println("[stub-server] " + purpose + " code for " + to + ": " + code);
        return code;
    }

    /** True when code is the newest unexpired one sent to this recipient for this purpose. */
    boolean checkCode(String to, String purpose, String code) {
        Code sent = mCodes.get(purpose + "|" + to);
        return sent != null && code != null && sent.expiresAt > System.currentTimeMillis()
                && sent.code.equals(code.trim());
    }

    void useCode(String to, String purpose) {
        mCodes.remove(purpose + "|" + to);
    }

    /** The account the access token of an "Authorization: Bearer ..." header belongs to, or null. */
    Account accountForAccessToken(String token) {
        Token t = token == null ? null : accessTokens.get(token);
        if (t == null || t.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return accounts.get(t.userId);
    }

    String newToken() {
        return randomText("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 40);
    }

    String randomText(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    int followingCount(String userId) {
        Set<String> followed = follows.get(userId);
        return followed == null ? 0 : followed.size();
    }

    int followerCount(String userId) {
        int count = 0;
        for (Set<String> followed : follows.values()) {
            if (followed.contains(userId)) {
                count++;
            }
        }
        return count;
    }

    boolean isFollowing(String userId, String otherId) {
        return follows.getOrDefault(userId, new HashSet<>()).contains(otherId);
    }

    /** How many favourites the user keeps, as the behaviours record them. */
    int favoriteCount(String userId) {
        int n = 0;
        for (JsonObject act : behaviourApi.acts(userId).values()) {
            n += act.get("type").getAsInt() == BehaviourApiHandler.TYPE_FAVORITE ? 1 : 0;
        }
        return n;
    }
}
