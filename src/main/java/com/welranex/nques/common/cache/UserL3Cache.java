/*
 * Keeps the logged-in user's profile in a process-wide singleton whose store is a layered cache: a
 * memory level holding a cloned User and a SharedPreferences level that writes each field under
 * its own key, with the third level left to the base class default. init must run with a Context
 * before any read or write, since most accessors dereference the cache without a null check.
 * saveUser flattens a login DTO into a User, clearing the old entry first and keeping the whole
 * DTO as JSON in raw. mLastUserId, set by setCurrentUserId, lets isSwitchUser report whether the
 * cached user differs from the one recorded earlier.
 */
package com.welranex.nques.common.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.welranex.core.cache.kernel.Cache;
import com.welranex.core.cache.kernel.WelranexIOL3Cache;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.datamodel.http.dto.basic.user.OrgDto;
import com.welranex.nques.common.datamodel.http.dto.basic.user.PersonalDto;
import com.welranex.nques.common.datamodel.http.dto.basic.user.UserDto;

/**
 * 用户缓存
 *
 * 该缓存只有一次缓存写入，无数次的对该缓存进行读取，梳理三级缓存
 * 一级缓存【内存】 -> 二级缓存【持久化SharedPerference】 -> 原生接口
 * 实时写入，实时同步
 */
public class UserL3Cache {

    /**
     * volatile so the double-checked lock in getInstance lets other threads see only a fully
     * constructed instance.
     */
    private static volatile UserL3Cache INSTANCE;
    /**
     * Null until init runs; getCache, saveCache, hasCache, clear, isSwitchUser and
     * setCurrentUserId throw NullPointerException before then, while getUserId, getPicture and
     * getName fall back to null or "".
     */
    private Cache<User> mCache;
    private Context mContext;
    //上一次使用app时的会员id
    private String mLastUserId;

    private UserL3Cache() {

    }

    public void init(Context context){
        this.mContext = context;
        // The anonymous subclass supplies the first two levels; initL3Cache only delegates to the
        // superclass, so the third level is whatever the base class provides.
        mCache = new WelranexIOL3Cache<User>() {
            @Override
            public Cache<User> initL1Cache() {
                return new UserInnerMemoryCache();
            }

            @Override
            public Cache<User> initL2Cache() {
                return new UserPersistenceCache(UserL3Cache.this.mContext);
            }

            @Override
            public Cache initL3Cache() {
                return super.initL3Cache();
            }
        };
    }

    public static UserL3Cache getInstance() {
        if (INSTANCE == null) {
            synchronized (UserL3Cache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UserL3Cache();
                }
            }
        }
        return INSTANCE;
    }

    public User getCache() {
        return mCache.getCache();
    }

    //获取会员id
    public String getUserId() {
        if (mCache != null && mCache.getCache() != null) {
            return mCache.getCache().getUserId();
        }
        return null;
    }

    //获取会员头像url
    public String getPicture() {
        // Unlike getUserId, this returns "" rather than null when nothing is cached; getName does
        // the same.
        if (mCache != null && mCache.getCache() != null) {
            return mCache.getCache().getPicture();
        }
        return "";
    }

    //获取会员展示名称
    public String getName() {
        if (mCache != null && mCache.getCache() != null) {
            return mCache.getCache().getDisplayName();
        }
        return "";
    }

    public boolean saveCache(User t) {
        return mCache.saveCache(t);
    }

    public boolean hasCache() {
        return mCache.getCache() != null;
    }

    public String getLastUserId() {
        return mLastUserId;
    }

    /**
     * mLastUserId lives only in memory and stays null until setCurrentUserId runs, so in a fresh
     * process this is false. Example: recorded "A" and cached "B" gives true; cached "A" gives
     * false.
     */
    public boolean isSwitchUser(){
        if(mLastUserId==null){
            return false;
        }
        if(mCache.getCache()==null){
            return false;
        }
        return !mCache.getCache().getUserId().equals(mLastUserId);
    }

    public void clear() {
        mCache.clear();
    }

    /**
     * If nothing is cached, the previously recorded id is kept rather than reset to null.
     */
    public void setCurrentUserId() {
        if (mCache.getCache() != null) {
            mLastUserId = mCache.getCache().getUserId();
        }
    }

    /**
     * 登录用户并保存登录信息
     */
    public static void loginUser(UserDto login){
        saveUser(login);
    }

    /**
     * 保存用户信息
     * @param login 用户登录信息
     */
    public static void saveUser(UserDto login){
        //保存用户信息
        getInstance().clear();

        // The old entry is already cleared at this point, so an exception while reading the DTO
        // from here on leaves no user cached.
        String pic = StringUtils.standardPrint(login.getAvatarUrl());

        String displayName = "";
        // Only PER_TYPE takes the personal display name; every other member type, ORG_TYPE or
        // unknown, takes the organization name, and a missing sub-object leaves displayName as "".
        int type = login.getMemberType();
        if(type==User.PER_TYPE){
            PersonalDto personal = login.getPersonal();
            if(personal!=null){
                displayName = StringUtils.standardPrint(personal.getDisplayName());
            }
        }else{
            OrgDto organization = login.getOrganization();
            if(organization!=null){
                displayName = StringUtils.standardPrint(organization.getOrganizationName());
            }
        }

        // Picture and display name are normalized, the other fields are copied as given, and the
        // whole DTO is serialized with Gson into raw so fields not kept here can be parsed back
        // later.
        User user = new User(login.getUserId(),
                login.getMemberType(),
                displayName,
                login.getRegion(),
                login.getInvitationCode(),
                login.isIsCompleted(),
                login.isIsCertified(),
                pic,
                login.getTitle(),
                new Gson().toJson(login)
        );

        getInstance().saveCache(user);
    }

    /**
     * Writes each User field under its own key in the private USER_CACHE preferences file, so the
     * user survives process restarts.
     */
    public static class UserPersistenceCache implements Cache<User> {

        private static final String NAME = "UserPersistenceCache";

        private static final String SP_KEY_USER_ID = "user_id";
        private static final String SP_KEY_USER_TYPE = "user_type";
        private static final String SP_KEY_DISPLAY_NAME = "display_name";
        private static final String SP_KEY_REGION = "region";
        private static final String SP_KEY_INVITE_CODE = "invite_code";
        private static final String SP_KEY_IS_COMPLETED = "isCompleted";
        private static final String SP_KEY_IS_CERTIFIED = "isCertified";
        private static final String SP_KEY_PICTURE = "picture";
        private static final String SP_KEY_TITLE = "title";
        private static final String SP_KEY_RAW = "raw";

        public static final String SP_NAME = "USER_CACHE";

        private Context mContext;
        private SharedPreferences mSharedPreferences;

        public UserPersistenceCache(Context context) {
            this.mContext = context;
            mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }

        @Override
        public User getCache() {
            // Every key is read first, but if user_id is absent or empty the whole entry counts as
            // missing and null is returned, whatever the other keys hold.
            String userId = mSharedPreferences.getString(SP_KEY_USER_ID, null);
            int userType = mSharedPreferences.getInt(SP_KEY_USER_TYPE, 0);
            String displayName = mSharedPreferences.getString(SP_KEY_DISPLAY_NAME, null);
            String region = mSharedPreferences.getString(SP_KEY_REGION, null);
            String invoteCode = mSharedPreferences.getString(SP_KEY_INVITE_CODE, null);
            // Defaults for absent keys: type 0, which matches neither PER_TYPE nor ORG_TYPE,
            // completed true, certified false.
            boolean isCompleted = mSharedPreferences.getBoolean(SP_KEY_IS_COMPLETED, true);
            boolean isCertified = mSharedPreferences.getBoolean(SP_KEY_IS_CERTIFIED, false);
            String picture = mSharedPreferences.getString(SP_KEY_PICTURE, null);
            String title = mSharedPreferences.getString(SP_KEY_TITLE, null);
            String raw = mSharedPreferences.getString(SP_KEY_RAW, null);
            if (userId == null || userId.length() == 0) {
                return null;
            }

            return new User(userId, userType, displayName, region, invoteCode, isCompleted, isCertified, picture, title, raw);
        }

        @Override
        public boolean saveCache(User t) {
            // Android treats putString with null as a removal, so saving a User with a null id
            // removes user_id and the next getCache returns null.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            //keys
            editor.putString(SP_KEY_USER_ID, t.getUserId());
            editor.putInt(SP_KEY_USER_TYPE, t.getUserType());
            editor.putString(SP_KEY_DISPLAY_NAME, t.getDisplayName());
            editor.putString(SP_KEY_REGION, t.getRegion());
            editor.putString(SP_KEY_INVITE_CODE, t.getInviteCode());
            editor.putBoolean(SP_KEY_IS_COMPLETED, t.isCompleted());
            editor.putBoolean(SP_KEY_IS_CERTIFIED, t.isCertified());
            editor.putString(SP_KEY_PICTURE, t.getPicture());
            editor.putString(SP_KEY_TITLE, t.getTitle());
            editor.putString(SP_KEY_RAW, t.getRaw());
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so true is returned without waiting for the disk write.
            editor.apply();
            return true;
        }

        @Override
        public void clear() {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Removes every key in the USER_CACHE file, not only those written by saveCache.
            editor.clear().apply();
        }

        @Override
        public String getName() {
            return NAME;
        }

    }

    public static class UserInnerMemoryCache implements Cache<User> {
        private static final String NAME = "UserInnerMemoryCache";
        private User mRealCache;

        @Override
        public User getCache() {
            return mRealCache;
        }

        @Override
        public boolean saveCache(User t) {
            // Stores a shallow copy, so later setter calls on the caller's object leave the cache
            // unchanged; getCache, however, returns the stored object itself, so setters on that
            // object do change it. A null copy yields false.
            mRealCache = (User) t.clone();
            if (mRealCache == null) {
                return false;
            }

            Log.d(this.getName(), "saveCache ==>" + mRealCache.print());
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
    }

    /**
     * Setters exist only for display name, completion, certification, picture, title and raw, so
     * id, type, region and invite code stay fixed once constructed.
     */
    public static class User implements Cloneable {

        public static final int PER_TYPE = 1;
        public static final int ORG_TYPE = 2;

        private String user_id;

        private int user_type;

        private String display_name;

        private String region;

        private String invite_code;

        private boolean isCompleted;

        private boolean isCertified;
        //会员头像
        private String picture;

        private String title;
        //关联实体,使用时需要解析json化
        private String raw;

        public User() {
        }

        public User(String userId, int userType, String displayName, String region, String inviteCode,
                    boolean isCompleted, boolean isCertified, String picture, String title, String raw) {
            this.user_id = userId;
            this.user_type = userType;
            this.display_name = displayName;
            this.region = region;
            this.invite_code = inviteCode;
            this.isCompleted = isCompleted;
            this.isCertified = isCertified;
            this.picture = picture;
            this.title = title;
            this.raw = raw;
        }

        public String getUserId() {
            return user_id;
        }

        public int getUserType() {
            return user_type;
        }

        public String getDisplayName() {
            return display_name;
        }

        public void setDisplayName(String displayName) {
            this.display_name = displayName;
        }

        public String getRegion() {
            return region;
        }

        public String getInviteCode() {
            return invite_code;
        }

        public boolean isCompleted() {
            return isCompleted;
        }

        public void setCompleted(boolean completed) {
            this.isCompleted = completed;
        }

        public boolean isCertified() {
            return isCertified;
        }

        public void setCertified(boolean certified) {
            this.isCertified = certified;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture=picture;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title=title;
        }

        public String getRaw() {
            return raw;
        }

        public void setRaw(String raw) {
            this.raw = raw;
        }

        public String print() {
            StringBuilder builder = new StringBuilder();
            return builder.toString();
        }

        @Override
        protected Object clone() {
            User clone = null;
            try {
                clone = (User) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            return clone;
        }
    }
}
