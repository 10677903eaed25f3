/*
 * Holds the current login token in a layered cache and derives the "type access" token string from
 * it. The singleton must receive init(Context) before any other instance call, because init builds
 * the WelranexIOL3Cache with an in-memory layer and a SharedPreferences layer. The static helpers
 * getToken, getRefreshToken and isLogin read through that cache, and TokenClient writes new tokens
 * into it via saveCache. Token is the value type shared by the layers: the memory layer keeps a
 * copy of it, while the preference layer stores its fields under fixed keys.
 */
package com.welranex.core.http.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.welranex.core.cache.kernel.Cache;
import com.welranex.core.cache.kernel.WelranexIOL3Cache;
import com.welranex.core.utils.StringUtils;

/**
 * 用户获取当前的token
 */
public class TokenL3Cache {

    private static volatile TokenL3Cache INSTANCE;
    /**
     * Built in init; every instance method dereferences it, so a call before init throws
     * NullPointerException.
     */
    private Cache<Token> mCache;

    private Context mContext;

    private TokenL3Cache() {
    }

    public void init(Context context) {
        this.mContext = context;
        // Only the first two layers are customised; the third keeps the superclass default.
        mCache = new WelranexIOL3Cache<Token>() {

            @Override
            public Cache<Token> initL1Cache() {
                return new TokenInnerMemoryCache();
            }

            @Override
            public Cache<Token> initL2Cache() {
                return new TokenPersistenceCache(TokenL3Cache.this.mContext);
            }

            @Override
            public Cache initL3Cache() {
                return super.initL3Cache();
            }
        };


        //如果存在一份老的数据，重置一下刷新时间
        Token token = getCache();
        // If a token already exists, its last refresh timestamp is forced to -1 and it is saved
        // back through the cache. If none exists, the cache is cleared.
        if (token == null) {
            //如果当前没有任何缓存，直接清空缓存
            clear();
        } else {
            token.setLastRefreshTimestamp(-1);
            saveCache(token);
            Log.d("Token", token.toString());
        }
    }

    public static TokenL3Cache getInstance() {
        if (INSTANCE == null) {
            synchronized (TokenL3Cache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TokenL3Cache();
                }
            }
        }

        return INSTANCE;
    }

    public Token getCache() {
        return mCache.getCache();
    }

    public boolean saveCache(Token cache) {
        return mCache.saveCache(cache);
    }

    public void clear() {
        mCache.clear();
    }

    /**
     * Joins token type and access token with one space, e.g. "Bearer" and "abc" give "Bearer abc".
     * Returns null when there is no token or either part is empty.
     */
    public static String getToken() {
        Token token = TokenL3Cache.getInstance().getCache();
        if (token == null) return null;
        if (StringUtils.isEmpty(token.getTokenType())) return null;
        if (StringUtils.isEmpty(token.getAccessToken())) return null;
        return makeToken(token.getTokenType(), token.getAccessToken());
    }

    /**
     * Gated on the token type and access token rather than the refresh token itself, so it can
     * still return null when only that field is unset.
     */
    public static String getRefreshToken() {
        Token token = TokenL3Cache.getInstance().getCache();
        if (token == null) return null;
        if (StringUtils.isEmpty(token.getTokenType())) return null;
        if (StringUtils.isEmpty(token.getAccessToken())) return null;
        return token.getRefreshToken();
    }

    /**
     * True only when getToken yields text that contains a non-whitespace character.
     */
    public static boolean isLogin() {
        String token = getToken();
        return token != null && token.trim().length() > 0;
    }

    private static final String makeToken(String token_type, String access_token) {
        return token_type + " " + access_token;
    }

    /**
     * Persists each Token field under its own key in the private TOKEN_CACHE preferences file.
     */
    public static class TokenPersistenceCache implements Cache<Token> {

        public static final String SP_NAME = "TOKEN_CACHE";

        private Context mContext;
        private SharedPreferences mSharedPreferences;


        private static final String SP_KEY_TOKEN_TYPE = "token_type";
        private static final String SP_KEY_ACCESS_TOKEN = "access_token";
        private static final String SP_KEY_REFRESH_TOKEN = "refresh_token";
        private static final String SP_KEY_EXPIRES_IN = "expires_in";
        private static final String SP_KEY_SCOPE = "scope";
        private static final String SP_LAST_REFRESH_TIMESTAMP = "last_refresh_time_stamp";

        public TokenPersistenceCache(Context context) {
            this.mContext = context;
            this.mSharedPreferences = this.mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }

        @Override
        public Token getCache() {
            String sp_token_type = mSharedPreferences.getString(SP_KEY_TOKEN_TYPE, null);
            String sp_access_token = mSharedPreferences.getString(SP_KEY_ACCESS_TOKEN, null);
            String sp_refresh_token = mSharedPreferences.getString(SP_KEY_REFRESH_TOKEN, null);
            // The -1 default marks a missing expiry; a stored expiry of -1 is treated the same
            // way.
            long sp_expires_in = mSharedPreferences.getLong(SP_KEY_EXPIRES_IN, -1);
            String sp_scope = mSharedPreferences.getString(SP_KEY_SCOPE, null);

            // The access token is not checked here, so a Token whose access_token is null can
            // still be returned; the static helpers test it with StringUtils.isEmpty.
            if (sp_expires_in == -1 || sp_token_type == null || sp_refresh_token == null || sp_scope == null) {
                return null;
            } else {
                // The Token constructor stamps the current elapsedRealtime, so the returned object
                // carries the time of this read, not the stored last_refresh_time_stamp.
                return new Token(sp_token_type, sp_access_token, sp_refresh_token, sp_expires_in, sp_scope);
            }
        }

        @Override
        public boolean saveCache(Token obj) {
            // apply() commits asynchronously, so the method reports true without waiting for the
            // disk write.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(SP_KEY_TOKEN_TYPE, obj.getTokenType());
            editor.putString(SP_KEY_ACCESS_TOKEN, obj.getAccessToken());
            editor.putString(SP_KEY_REFRESH_TOKEN, obj.getRefreshToken());
            editor.putLong(SP_KEY_EXPIRES_IN, obj.getExpiresIn());
            editor.putString(SP_KEY_SCOPE, obj.getScope());
            editor.putLong(SP_LAST_REFRESH_TIMESTAMP, obj.getLastRefreshTimestamp());
            editor.apply();
            return true;
        }

        @Override
        public void clear() {
            // Removes every key in TOKEN_CACHE, not only the ones written by saveCache.
            mSharedPreferences.edit().clear()
                    .apply();
        }

        @Override
        public String getName() {
            return NAME;
        }

        private static final String NAME = "TokenPersistenceCache";
    }

    /**
     * Keeps a private copy of the last saved Token in a field.
     */
    public static class TokenInnerMemoryCache implements Cache<Token> {
        private Token mRealCache;

        @Override
        public Token getCache() {
            return mRealCache;
        }

        @Override
        public boolean saveCache(Token obj) {
            // Stores a copy so later setter calls on the caller's object don't change the cached
            // one. The fields are Strings and longs, so a shallow clone is enough. A null argument
            // throws NullPointerException.
            mRealCache = (Token) obj.clone();
            // clone yields null only when its CloneNotSupportedException branch ran.
            if (mRealCache == null) return false;

            Log.d(getName(), "saveCache ==> expires_in=" + mRealCache.getExpiresIn());

            return true;
        }

        @Override
        public void clear() {
            mRealCache = null;
        }

        @Override
        public String getName() {
            return NAME;
        }


        private static final String NAME = "TokenInnerMemoryCache";
    }



    /**
     * Value object for one token reply; last_refresh_timestamp is not a constructor argument but
     * is taken from the clock.
     */
    public static class Token implements Cloneable {

        public Token(String token_type,
                     String access_token,
                     String refresh_token,
                     long expires_in,
                     String scope) {
            this.token_type = token_type;
            this.access_token = access_token;
            this.refresh_token = refresh_token;
            this.scope = scope;
            this.expires_in = expires_in;
            // Milliseconds since boot, including deep sleep, so wall-clock changes do not affect
            // it.
            last_refresh_timestamp = SystemClock.elapsedRealtime();
        }

        private String token_type;
        private String access_token;
        private String refresh_token;
        private long expires_in;
        private String scope;
        private long last_refresh_timestamp;


        public String getTokenType() {
            return token_type;
        }

        public void setTokenType(String token_type) {
            this.token_type = token_type;
        }

        public String getAccessToken() {
            return access_token;
        }

        public void setAccessToken(String access_token) {
            this.access_token = access_token;
        }

        public String getRefreshToken() {
            return refresh_token;
        }

        public void setRefreshToken(String refresh_token) {
            this.refresh_token = refresh_token;
        }

        public long getExpiresIn() {
            return expires_in;
        }

        public void setExpiresIn(long expires_in) {
            this.expires_in = expires_in;
        }

        public String getScope() {
            return scope;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public long getLastRefreshTimestamp() {
            return last_refresh_timestamp;
        }

        public void setLastRefreshTimestamp(long last_refresh_timestamp) {
            this.last_refresh_timestamp = last_refresh_timestamp;
        }

        public String print() {
            return "token_type=" + token_type + "\n" +
                    "access_token=" + access_token + "\n" +
                    "refresh_token=" + refresh_token + "\n" +
                    "scope=" + scope + "\n" +
                    "expires_in=" + expires_in + "\n" +
                    "last_refresh_timestamp=" + last_refresh_timestamp + "\n";
        }

        /**
         * Token implements Cloneable, so super.clone() returns a field-by-field copy; only the
         * catch path leaves null.
         */
        @Override
        protected Object clone() {
            Token token = null;
            try {
                token = (Token) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return token;
        }


    }

}
