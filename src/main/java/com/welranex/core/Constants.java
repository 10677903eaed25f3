/*
 * Holds app-wide codes as compile-time constants, next to mutable static fields that stay null,
 * false or zero until Variant.init fills them. Those fields cover the running environment, server
 * addresses, keys, the channel and several flags. init writes them in one pass and derives the
 * legal and info page addresses from the mobile web address. It also builds the file provider
 * authority from the package name of the application that ProxyApplication holds, and sets the
 * store flag from the channel name. print reads the environment and several of these fields back
 * into a text report. Because init calls ProxyApplication.get(), ProxyApplication.init must run
 * first.
 */
package com.welranex.core;

/**
 * Only static members; the private constructor keeps this class from being instantiated.
 */
public final class Constants {
    private Constants() {}

    /**
     * Values that RUNNING_ENVIRONMENT is compared with in print; codes outside 0 to 3 match no
     * case there.
     */
    public static final int DEV_ENV = 0;
    public static final int TEST_ENV = 1; //测试环境
    public static final int UAT_ENV = 2;//验收环境
    public static final int PROD_ENV = 3;//生产环境

    public static final int CN_CHANNEL = 0;
    public static final int HUAWEI_CHANNEL = 1;
    public static final int XIAOMI_CHANNEL = 2;
    public static final int VIVO_CHANNEL = 2;
    /**
     * 0xff is 255.
     */
    public static final int GOOGLE_CHANNEL = 0xff;
    /**
     * Null until Variant.init sets it to the package name followed by ".fileprovider".
     */
    public static String FILE_PROVIDER_AUTHORITY;
    public static final String CLIENT_ID = "Android_App";

    //sharedPreferences
    public static final String APP_SHARE_PREFERENCES = "app_share_preferences";

    /**
     * Assigned only by Variant.init.
     */
    public static String ANALYTICS_API_KEY;//埋点服务器api_key


    /**
     * Preference key name, not the stored value itself.
     */
    public static final String APP_SP_AGREE_PRIVACY = "app_sp_privacy";

    /**
     * Associate type codes run from 0 to 5, while the share type codes below start at 1, so the
     * two sets do not line up value for value.
     */
    public static final int ASSOCIATE_QUESTION_TYPE = 0;
    public static final int ASSOCIATE_ANSWER_TYPE = 1;
    public static final int ASSOCIATE_CONFERENCE_TYPE = 2;
    public static final int ASSOCIATE_USER_TYPE = 3;
    public static final int ASSOCIATE_WEBINAR_TYPE = 4;
    public static final int ASSOCIATE_ARTICLE_TYPE = 5;

    public static final int SHARE_APP_TYPE = 1;
    public static final int SHARE_MEETING_TYPE = 2;
    public static final int SHARE_WEBINAR_TYPE = 3;
    public static final int SHARE_QUESTION_TYPE = 4;
    public static final int SHARE_ANSWER_TYPE = 5;
    public static final int SHARE_ARTICLE_TYPE = 6;

    /**
     * Plain names, not paths; callers join them to a base directory.
     */
    public static final String TEMP_FILE_NAME = "Temp";
    public static final String CRASH_FILE_NAME = "crash";
    public static final String LOG_FILE_NAME = "log";
    public static final String DOWNLOAD_FILE_NAME = "download";
    public static final String STORAGE_FILE_NAME = "StorageFile";

    //用户操作类型
    public static final int ACTION_UPVOTE_TYPE = 0;//点赞
    public static final int ACTION_FAVORITE_TYPE = 1;//收藏
    public static final int ACTION_FOLLOW_TYPE = 2;//关注
    public static final int ACTION_SHARE_TYPE = 3;//分享
    public static final int ACTION_DONATE_TYPE = 4;//打赏

    public static final int PERSON_TYPE = 0;//个人认证
    //角色
    public static final int ATTENDER = 0;//收听者
    public static final int ORGANIZER = 1;//主持人
    public static final int SPEAKER = 2;//发言者
    public static final int WEBINAR = 1;//网络研讨会

    /**
     * 0x0100 is 256 and 0x0200 is 512, so results for activity requests and permission requests
     * carry different codes.
     */
    public static final int ACTIVITY_REQUEST_CODE = 0x0100;
    public static final int PERMISSION_REQUEST_CODE = 0x0200;
    public static final int NONE = -1;

    /**
     * These fields stay at their defaults (0 or null) until Variant.init runs.
     */
    public static int CHANNEL; //发布渠道
    public static String API_SERVER_URL;   //接口域名
    public static String LOGIN_SERVER_URL;   //登录域名
    public static String AUTH_LOGIN_CALLBACK_URL;   //认证服务端域名
    public static String WEB_SERVER_URL;   //web域名
    public static String M_WEB_SERVER_URL;   //m web域名

    /**
     * agora appId
     */
    public static String AGORA_APP_ID;   //声网id


    /**
     * Derived in init from the mobile web address; for a channel name containing "vivo" it is
     * replaced by a bundled asset page.
     */
    public static String LAW_PRIVACY_POLICY_URL;//隐私政策

    public static String LAW_SERVICE_AGREEMENT_URL;//服务协议

    public static String ABOUT_US_URL;//关于我们

    public static String COMMUNITY_GUIDE_LINES_URL;//社区规则

    /**
     * 是否google版
     */
    public static boolean IS_GOOGLE_PLAY_CHANNEL = false;
    /**
     * 是否第一次打开app
     */
    public static boolean IS_FIRST_OPEN_APP = false;
    /**
     * 是否debug模式
     */
    public static boolean IS_DEBUG = false;
    /**
     * 是否海外版
     */
    public static boolean IS_ABROAD = false;


    //默认索引
    public static final int DEFAULT_INDEX = 0;
    /**
     * Account identifier kinds: 0 for phone, 1 for email.
     */
    public static final int Phone_Type = 0;
    public static final int Email_Type = 1;

    /**
     * Grant type sent when a new token is requested with a refresh token.
     */
    public static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    /**
     * Link target codes run from 0 to 16 with no gaps.
     */
    public static final int LINK_TARGET_QUESTION_TYPE= 0; //问题
    public static final int LINK_TARGET_ANSWER_TYPE= 1;//答案
    public static final int LINK_TARGET_CONFERENCE_TYPE= 2;//会议
    public static final int LINK_TARGET_EXTERNAL_LINK_TYPE= 3;//外部连接
    public static final int LINK_TARGET_WEBINAR_TYPE= 4;//webinar
    public static final int LINK_TARGET_ARTICLE_TYPE= 5;//文章
    public static final int LINK_TARGET_TOPIC_SEARCH_TYPE= 6;//话题搜索
    public static final int LINK_TARGET_TOPICS= 7;//话题
    public static final int LINK_TARGET_USER_PROFILE= 8;//用户信息
    public static final int LINK_TARGET_EXTERNAL_BROWSER_TYPE= 9;//外部网页
    public static final int LINK_TARGET_HOME_QUESTIONS_TYPE= 10;//主页问题
    public static final int LINK_TARGET_HOME_DISCOVER_READ_TYPE= 11;//discover请求
    public static final int LINK_TARGET_HOME_DISCOVER_TRENDING_TYPE= 12;//discover龙虎榜
    public static final int LINK_TARGET_HOME_ME_TYPE= 13;//主页个人信息
    public static final int LINK_TARGET_EDIT_PROFILES_TYPE= 14;//编辑个人信息
    public static final int LINK_TARGET_MESSAGES_TYPE= 15;//聊天消息
    public static final int LINK_TARGET_SEARCH_TYPE= 16;//搜索



    /**
     * Notification type codes run from 0 to 9 with no gaps.
     */
    public static final int NOTIFY_INVITE_TYPE= 0;//会议邀请
    public static final int NOTIFY_SYSTEM_TYPE= 1;//系统消息
    public static final int NOTIFY_EVENT_TYPE= 2;//展会邀请
    public static final int NOTIFY_AGREE_TYPE= 3;//点赞点踩
    public static final int NOTIFY_FOLLOW_TYPE= 4;//关注
    public static final int NOTIFY_QUES_TYPE= 5;//邀请回答问题
    public static final int NOTIFY_ANSWER_TYPE= 6;//回答问题
    public static final int NOTIFY_RECOMMEND_TYPE= 7;//推荐
    public static final int NOTIFY_INFORMATION_TYPE= 8;//资讯
    public static final int NOTIFY_POINT_TYPE= 9;//积分


    /**
     * get /api/base/profile/picture
     * 路径请求接口
     */
    public static final String GET_PROFILE_PICTURE = "/api/base/profile/picture";

    /**
     * post /file/upload
     * 上传文件接口
     */
    public static final String UPLOAD_FILE_API = "/file/upload";



    public static final int FORUM = 0;


    /**
     * Holds the manifest meta-data name under which the Google Maps key is read, not the key
     * itself.
     */
    public static final String GOOGLE_MAP_API_KEY = "com.google.android.geo.API_KEY";

    /**
     * Groups the one-time setup entry point; the private constructor keeps it from being
     * instantiated.
     */
    public static class Variant {
        private Variant() {}
        /**
         * 构建项目时的入口参数
         *
         * @param isDebug                 是否debug
         * @param runningEnvironment      运行环境
         * @param apiServiceUrl           服务地址
         * @param loginServerUrl          登录服务地址
         * @param authLoginCallbackUrl    认证服务回调地址
         * @param webServerUrl            web服务地址
         * @param mWebServerUrl           m web服务地址
         * @param channel                 发布渠道
         * @param agoraAppId              声网appid
         * @param analyticsApiKey         埋点服务器api_key
         * @param pf                      渠道名称
         */
        public static void init(boolean isDebug, int runningEnvironment, String apiServiceUrl, String loginServerUrl, String authLoginCallbackUrl, String webServerUrl, String mWebServerUrl, int channel, String agoraAppId, String analyticsApiKey, String pf) {
            // Copies the raw values first, because the derived addresses below read
            // M_WEB_SERVER_URL.
            Constants.IS_DEBUG = isDebug;
            Constants.RUNNING_ENVIRONMENT = runningEnvironment;
            Constants.API_SERVER_URL = apiServiceUrl;
            Constants.LOGIN_SERVER_URL = loginServerUrl;
            Constants.AUTH_LOGIN_CALLBACK_URL = authLoginCallbackUrl;
            Constants.WEB_SERVER_URL = webServerUrl;
            Constants.M_WEB_SERVER_URL = mWebServerUrl;
            Constants.CHANNEL = channel;
            Constants.AGORA_APP_ID = agoraAppId;
            Constants.ANALYTICS_API_KEY = analyticsApiKey;
            // String concatenation appends the path. For example, a mobile web address X gives X +
            // "/policy", and a null address gives "null/policy".
            LAW_PRIVACY_POLICY_URL = Constants.M_WEB_SERVER_URL + "/policy";
            LAW_SERVICE_AGREEMENT_URL = Constants.M_WEB_SERVER_URL + "/service";
            ABOUT_US_URL = Constants.M_WEB_SERVER_URL + "/aboutUs";
            COMMUNITY_GUIDE_LINES_URL = Constants.M_WEB_SERVER_URL + "/community";
            // Needs ProxyApplication.init to have run; a null application here throws
            // NullPointerException.
            FILE_PROVIDER_AUTHORITY = ProxyApplication.get().getPackageName() + ".fileprovider";
            // Case-insensitive substring test. For example, "GooglePlay" becomes "googleplay" and
            // sets the flag. A null pf throws NullPointerException.
            if (pf.toLowerCase().contains("google")) {
                IS_GOOGLE_PLAY_CHANNEL = true;
            } else {
                IS_GOOGLE_PLAY_CHANNEL = false;
            }
            // Runs after the addresses are derived, so for a vivo channel it overwrites the two
            // legal pages with bundled asset files; the about and community addresses keep their
            // web form.
            if (pf.toLowerCase().contains("vivo")) {
                LAW_PRIVACY_POLICY_URL = "file:///android_asset/www/a1.html";
                LAW_SERVICE_AGREEMENT_URL = "file:///android_asset/www/a2.html";
            }
        }
    }

    /**
     * Written by Variant.init and read by print.
     */
    public static int RUNNING_ENVIRONMENT;

    /**
     * An environment code outside 0 to 3 appends no heading, so the report then starts with the
     * API address line. Fields not yet set print as "null".
     */
    public static String print() {
        StringBuilder sb = new StringBuilder();
        switch (RUNNING_ENVIRONMENT) {
            case DEV_ENV:
                sb.append("运行环境: 开发环境");
                break;
            case TEST_ENV:
                sb.append("运行环境: 测试环境");
                break;
            case UAT_ENV:
                sb.append("运行环境: 验收环境");
                break;
            case PROD_ENV:
                sb.append("运行环境: 正式环境");
                break;
        }
        sb.append("\nAPI_SERVER_URL:" + API_SERVER_URL);
        sb.append("\nLAW_PRIVACY_POLICY_URL:" + LAW_PRIVACY_POLICY_URL);
        sb.append("\nLAW_SERVICE_AGREEMENT_URL:" + LAW_SERVICE_AGREEMENT_URL);
        sb.append("\nFILE_PROVIDER_AUTHORITY:" + FILE_PROVIDER_AUTHORITY);
        sb.append("\nIS_GOOGLE_PLAY_CHANNEL:" + IS_GOOGLE_PLAY_CHANNEL);
        sb.append("\nIS_FIRST_OPEN_APP:" + IS_FIRST_OPEN_APP);
        return sb.toString();

    }

}
