/*
 * Turns the app's analytics events into flat upload records and posts them as JSON to a single
 * server on a background thread. Page visits go through trackEnterPage and trackExitPage, and
 * clicks through track; these build JSON events and hand them to DataAnalyticsApi. send takes an
 * event JSON object and passes it to transformData, which resolves it through two dictionaries:
 * page names registered with register map to base codes, and codes map to EventItem entries built
 * in initEventDictionaries. enqueue then hands the resulting map to a HandlerThread whose handler
 * calls httpPost. init must run once before send, register or enqueue, because it creates the
 * handler, the dictionaries and the OkHttp client.
 */
package com.welranex.burypoint;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welranex.burypoint.util.JSONUtils;
import com.welranex.core.Constants;
import com.welranex.core.ProxyApplication;
import com.welranex.core.device.Device;
import com.welranex.core.http.retrofit.interceptor.HttpLoggingInterceptor;
import com.welranex.core.log.SLog;
import com.welranex.core.utils.DateUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.cache.UserL3Cache;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点
 */
public class BuryPoint {
    /**
     * Every payload is posted as JSON to this one endpoint, the analytics server of the app's
     * settings, given to init.
     */
    private static String SERVER_URL;
    /**
     * Name of the HandlerThread that runs every upload, so the blocking HTTP call in httpPost
     * never runs on the thread that called send.
     */
    private static final String THREAD_NAME = "BuryPoint_To_Send";

    /**
     * Each screen has three codes: a base code, enter = base + 1 and exit = base + 2. A page
     * lookup adds these offsets to the registered base code, so any new screen must keep that
     * spacing. Base codes sit 0x100 apart, so the offsets never reach the next screen; for example
     * CODE_SEARCH is 0xF00, its enter code is 0xF01 and its exit code is 0xF02. This
     * phone-register group uses 0, 1 and 2 in the same pattern.
     */
    public static final int CODE_PHONE_REGISTER_ENTER = 1;//手机注册
    public static final int CODE_PHONE_REGISTER_EXIT = 2;//手机注册
    public static final int CODE_PHONE_REGISTER = 0;//手机注册
    /**
     * The SNAME_ strings become EventItem.screenName, which is uploaded as "Name". When the
     * referrer is a registered page, it is also uploaded as "originPage", and for base codes it
     * doubles as the event name.
     */
    public static final String SNAME_PHONE_REGISTER = "注册-手机";

    public static final int CODE_SELECT_REGION_ENTER = 0x101;//区域选择
    public static final int CODE_SELECT_REGION_EXIT = 0x102;//区域选择
    public static final int CODE_SELECT_REGION = 0x100;//区域选择
    public static final String SNAME_SELECT_REGION = "区域选择";

    public static final int CODE_EMAIL_REGISTER_ENTER = 0x201;//邮箱注册
    public static final int CODE_EMAIL_REGISTER_EXIT = 0x202;//邮箱注册
    public static final int CODE_EMAIL_REGISTER = 0x200;//邮箱注册
    public static final String SNAME_EMAIL_REGISTER = "注册-邮箱";

    public static final int CODE_FIND_PASSWORD_ENTER = 0x301;//找回密码
    public static final int CODE_FIND_PASSWORD_EXIT = 0x302;//找回密码
    public static final int CODE_FIND_PASSWORD = 0x300;//找回密码
    public static final String SNAME_FIND_PASSWORD = "找回密码";

    public static final int CODE_CREATE_NEW_PROFILE = 0x400;//资料完善
    public static final String SNAME_CREATE_NEW_PROFILE = "资料完善";
    public static final int CODE_CREATE_NEW_PROFILE_ENTER = 0x401;//资料完善
    public static final int CODE_CREATE_NEW_PROFILE_EXIT = 0x402;//资料完善

    public static final int CODE_CERTIFICATION = 0x500;//认证
    public static final String SNAME_CERTIFICATION = "认证";
    public static final int CODE_CERTIFICATION_ENTER = 0x501;//认证
    public static final int CODE_CERTIFICATION_EXIT = 0x502;//认证

    public static final int CODE_EVENT_FORUM_TAB = 0xC00;
    public static final String SNAME_EVENT_FORUM_TAB = "Forum-Tab";
    public static final int CODE_EVENT_FORUM_TAB_ENTER = 0xC01;
    public static final int CODE_EVENT_FORUM_TAB_EXIT = 0xC02;

    public static final int CODE_EVENT_WEBINAR_TAB = 0xD00;//Webinar-Tab
    public static final String SNAME_EVENT_WEBINAR_TAB = "Webinar-Tab";
    public static final int CODE_EVENT_WEBINAR_TAB_ENTER = 0xD01;//Webinar-Tab
    public static final int CODE_EVENT_WEBINAR_TAB_EXIT = 0xD02;//Webinar-Tab

    public static final int CODE_EVENT_ALL_TAB = 0xB00;
    public static final String SNAME_EVENT_ALL_TAB = "Event-All-Tab";
    public static final int CODE_EVENT_ALL_TAB_ENTER = 0xB01;
    public static final int CODE_EVENT_ALL_TAB_EXIT = 0xB02;

    public static final int CODE_NOTIFICATION = 0xE00;
    public static final String SNAME_NOTIFICATION = "消息通知";
    public static final int CODE_NOTIFICATION_ENTER = 0xE01;
    public static final int CODE_NOTIFICATION_EXIT = 0xE02;

    public static final int CODE_SEARCH_ENTER = 0xF01;//搜索首页
    public static final int CODE_SEARCH_EXIT = 0xF02;
    public static final int CODE_SEARCH = 0xF00;
    public static final String SNAME_SEARCH = "搜索首页";

    public static final int CODE_SEARCH_QUESTION_ENTER = 0x1001;//搜索 --> 问题
    public static final int CODE_SEARCH_QUESTION_EXIT = 0x1002;
    public static final int CODE_SEARCH_QUESTION = 0x1000;
    public static final String SNAME_SEARCH_QUESTION = "搜索-问题";

    public static final int CODE_SEARCH_ANSWER_ENTER = 0x1101;//   搜索 --> 回答
    public static final int CODE_SEARCH_ANSWER_EXIT = 0x1102;
    public static final int CODE_SEARCH_ANSWER = 0x1100;
    public static final String SNAME_SEARCH_ANSWER = "搜索-回答";

    public static final int CODE_SEARCH_EVENT_ENTER = 0x1201;//搜索 --> event
    public static final int CODE_SEARCH_EVENT_EXIT = 0x1202;
    public static final int CODE_SEARCH_EVENT = 0x1200;
    public static final String SNAME_SEARCH_EVENT = "搜索-Events";

    public static final int CODE_SEARCH_USER_ENTER = 0x1301;//搜索 --> User
    public static final int CODE_SEARCH_USER_EXIT = 0x1302;
    public static final int CODE_SEARCH_USER = 0x1300;
    public static final String SNAME_SEARCH_USER = "搜索-User";


    public static final int CODE_ME_ENTER = 0x1401;//我的
    public static final int CODE_ME_EXIT = 0x1402;
    public static final int CODE_ME = 0x1400;
    public static final String SNAME_ME = "我的";

    public static final int CODE_SCORE_ENTER = 0x1501;//积分
    public static final int CODE_SCORE_EXIT = 0x1502;
    public static final int CODE_SCORE = 0x1500;
    public static final String SNAME_SCORE = "积分";

    public static final int CODE_SETTING_ENTER = 0x1601;//设置
    public static final int CODE_SETTING_EXIT = 0x1602;
    public static final int CODE_SETTING = 0x1600;
    public static final String SNAME_SETTING = "设置";

    public static final int CODE_EDIT_PROFILE_ENTER = 0x1701;//编辑资料
    public static final int CODE_EDIT_PROFILE_EXIT = 0x1702;
    public static final int CODE_EDIT_PROFILE = 0x1700;
    public static final String SNAME_EDIT_PROFILE = "编辑资料";

    public static final int CODE_CHANGE_PASSWORD_ENTER = 0x1801;//修改密码
    public static final int CODE_CHANGE_PASSWORD_EXIT = 0x1802;
    public static final int CODE_CHANGE_PASSWORD = 0x1800;
    public static final String SNAME_CHANGE_PASSWORD = "设置-修改密码";

    public static final int CODE_MAG_EVENT_ENTER = 0x1901;//event
    public static final int CODE_MAG_EVENT_EXIT = 0x1902;
    public static final int CODE_MAG_EVENT = 0x1900;
    public static final String SNAME_MAG_EVENT = "Events管理";

    public static final int CODE_MAG_QUESTION_ENTER = 0x1A01;//问题管理
    public static final int CODE_MAG_QUESTION_EXIT = 0x1A02;
    public static final int CODE_MAG_QUESTION = 0x1A00;
    public static final String SNAME_MAG_QUESTION = "问题管理";

    public static final int CODE_MAG_ANSWER_ENTER = 0x1B01;//回答管理
    public static final int CODE_MAG_ANSWER_EXIT = 0x1B02;
    public static final int CODE_MAG_ANSWER = 0x1B00;
    public static final String SNAME_MAG_ANSWER = "回答管理";

    public static final int CODE_MAG_DRAFT_ENTER = 0x1C01;//草稿箱
    public static final int CODE_MAG_DRAFT_EXIT = 0x1C02;
    public static final int CODE_MAG_DRAFT = 0x1C00;
    public static final String SNAME_MAG_DRAFT = "草稿箱";

    public static final int CODE_MY_PROFILE_ENTER = 0x1D01;//个人页面
    public static final int CODE_MY_PROFILE_EXIT = 0x1D02;
    public static final int CODE_MY_PROFILE = 0x1D00;
    public static final String SNAME_MY_PROFILE = "个人页面";

    public static final int CODE_MY_QUESTION_TAB_ENTER = 0x1E01;//  问题Tab
    public static final int CODE_MY_QUESTION_TAB_EXIT = 0x1E02;
    public static final int CODE_MY_QUESTION_TAB = 0x1E00;
    public static final String SNAME_MY_QUESTION_TAB = "问题-Tab";

    public static final int CODE_MY_ANSWER_TAB_ENTER = 0x1F01;//    回答Tab
    public static final int CODE_MY_ANSWER_TAB_EXIT = 0x1F02;
    public static final int CODE_MY_ANSWER_TAB = 0x1F00;
    public static final String SNAME_MY_ANSWER_TAB = "回答-Tab";

    public static final int CODE_MY_EVENT_TAB_ENTER = 0x2001;//    Events Tab
    public static final int CODE_MY_EVENT_TAB_EXIT = 0x2002;
    public static final int CODE_MY_EVENT_TAB = 0x2000;
    public static final String SNAME_MY_EVENT_TAB = "Events-Tab";

    public static final int CODE_CREATE_FORUM_ENTER = 0x2101;//创建会议
    public static final int CODE_CREATE_FORUM_EXIT = 0x2102;
    public static final int CODE_CREATE_FORUM = 0x2100;
    public static final String SNAME_CREATE_FORUM = "创建会议";

    public static final int CODE_CREATE_ANSWER_ENTER = 0x2201;//回答问题
    public static final int CODE_CREATE_ANSWER_EXIT = 0x2202;
    public static final int CODE_CREATE_ANSWER = 0x2200;
    public static final String SNAME_CREATE_ANSWER = "回答问题";

    public static final int CODE_CREATE_WEBINAR_ENTER = 0x2301;//创建Webinar
    public static final int CODE_CREATE_WEBINAR_EXIT = 0x2302;
    public static final int CODE_CREATE_WEBINAR = 0x2300;
    public static final String SNAME_CREATE_WEBINAR = "创建Webinar";

    public static final int CODE_CREATE_QUESTION_ENTER = 0x2401;//创建问题
    public static final int CODE_CREATE_QUESTION_EXIT = 0x2402;
    public static final int CODE_CREATE_QUESTION = 0x2400;
    public static final String SNAME_CREATE_QUESTION = "创建问题";

    public static final int CODE_TOPIC_ENTER = 0x2501;//话题
    public static final int CODE_TOPIC_EXIT = 0x2502;
    public static final int CODE_TOPIC = 0x2500;
    public static final String SNAME_TOPIC = "Topic";

    public static final int CODE_INVITE_ANSWER_ENTER = 0x2601;//邀请回答
    public static final int CODE_INVITE_ANSWER_EXIT = 0x2602;
    public static final int CODE_INVITE_ANSWER = 0x2600;
    public static final String SNAME_INVITE_ANSWER = "邀请回答";

    public static final int CODE_LOGIN_INDEX_ENTER = 0x3001;//登录首页
    public static final int CODE_LOGIN_INDEX_EXIT = 0x3002;
    public static final int CODE_LOGIN_INDEX = 0x3000;
    /**
     * These login, register, home and webinar-detail names use a p_ prefixed form rather than
     * display text, and they are uploaded exactly as written.
     */
    public static final String SNAME_LOGIN_INDEX = "p_login_index";

    public static final int CODE_LOGIN_MOBILE_ENTER = 0x3101;
    public static final int CODE_LOGIN_MOBILE_EXIT = 0x3102;
    public static final int CODE_LOGIN_MOBILE = 0x3100;
    public static final String SNAME_LOGIN_MOBILE = "p_login_mobile";

    public static final int CODE_LOGIN_EMAIL_ENTER = 0x3201;
    public static final int CODE_LOGIN_EMAIL_EXIT = 0x3202;
    public static final int CODE_LOGIN_EMAIL = 0x3200;
    public static final String SNAME_LOGIN_EMAIL = "p_login_email";

    public static final int CODE_LOGIN_PASSWORD_ENTER = 0x3301;
    public static final int CODE_LOGIN_PASSWORD_EXIT = 0x3302;
    public static final int CODE_LOGIN_PASSWORD = 0x3300;
    public static final String SNAME_LOGIN_PASSWORD = "p_login_password";

    public static final int CODE_REGISTER_ENTER = 0x3401;
    public static final int CODE_REGISTER_EXIT = 0x3402;
    public static final int CODE_REGISTER = 0x3400;
    public static final String SNAME_REGISTER = "p_register";

    public static final int CODE_HOME_ENTER = 0x3501;
    public static final int CODE_HOME_EXIT = 0x3502;
    public static final int CODE_HOME = 0x3500;
    public static final String SNAME_HOME = "p_home";

    public static final int CODE_WEBINAR_DETAIL_ENTER = 0x3601;
    public static final int CODE_WEBINAR_DETAIL_EXIT = 0x3602;
    public static final int CODE_WEBINAR_DETAIL = 0x3600;
    public static final String SNAME_WEBINAR_DETAIL = "p_webinar_detail";

    /**
     * Page most recently passed to trackEnterPage. The next trackEnterPage call sends an exit
     * event for it first, so page exits are reported even when callers only report entries. It is
     * shared by all callers.
     */
    private static String lastReferenceName;

//Home-All-Tab Following Tab Top picks/For you
    public static final String SNAME_HOME_ALL_TAB = "Home-All-Tab";
    public static final String SNAME_HOME_FOLLOW_TAB = "Following-Tab";
    public static final String SNAME_HOME_NEW_TAB = "New-Tab";
    public static final String SNAME_HOME_RECOMMEND_TAB = "For you-Tab";
    public static final String SNAME_HOME_TOP_TAB = "Top picks-Tab";
    /**
     * Offsets added to a registered base code by findEventItemByName: 0 selects the base entry, 1
     * the LANDING entry and 2 the UNLANDING entry.
     */
    private static final int EVENT_DEFAULT_ENTER_OR_EXIT_SCREEN = 0;
    private static final int EVENT_ENTER_SCREEN = 1;
    private static final int EVENT_EXIT_SCREEN = 2;

    /**
     * Event names given to every enter entry (LANDING) and every exit entry (UNLANDING) in the
     * dictionary. The upload tells entries from exits by "EventName", while "Name" carries the
     * screen.
     */
    private static final String LANDING = "LANDING";
    private static final String UN_LANDING = "UNLANDING";


    public static final String TAG = "BuryPoint";
    /**
     * Built in init with HttpLoggingInterceptor and used only by httpPost on the handler thread.
     */
    private OkHttpClient mOkHttpClient;
    private HandlerThread mHandlerThread;
    /**
     * Bound to mHandlerThread's looper. It stays null until init runs, and enqueue dereferences
     * it.
     */
    private Handler mHandler;
    /**
     * volatile so that the double-checked locking in getInstance never exposes a partly built
     * instance to another thread.
     */
    private static volatile BuryPoint INSTANCE;
    /**
     * Maps each event code to the screen and event name it reports. Page events reach it through a
     * base code plus a state offset, and clicks reach it with the raw event_key.
     */
    private HashMap<Integer, EventItem> mEventDictionary;
    /**
     * Maps a page name, as it arrives in the screen-name property, to its base code. It is filled
     * only through register.
     */
    private HashMap<String, Integer> mScreenCodes;
    /**
     * Event types that transformData recognises. A click carries its code in
     * properties.custom.event_key, and a screen view carries its page name and $life. Events of
     * any other type are dropped.
     */
    private static final String EVENT_APP_CLICK = "$Click";
    private static final String EVENT_APP_SCREEN_VIEW = "$AppViewScreen";



    /**
     * One dictionary entry: the screen it belongs to, the event name to upload and a flag.
     * transformData drops the event when the flag is false. The constructor always sets the flag
     * to true.
     */
    private static class EventItem {
        boolean enable;
        String eventName;
        String screenName;
        public EventItem(String screenName, String eventName) {
            this.eventName = eventName;
            this.screenName = screenName;
            enable = true;
        }
    }

    /**
     * Private so that getInstance is the only way to obtain the shared instance.
     */
    private BuryPoint() {

    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from building two instances.
     */
    public static BuryPoint getInstance() {
        if (INSTANCE == null) {
            synchronized (BuryPoint.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BuryPoint();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Each call starts a new HandlerThread and replaces the handler, both dictionaries, the client
     * and the server URL. Calls to register made before it are lost when mScreenCodes is
     * recreated.
     */
    public void init(String serverUrl){
        SERVER_URL = serverUrl;
        mHandlerThread = new HandlerThread(THREAD_NAME);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                // enqueue always sets what to 1, so a message with what -1, or one with no map
                // attached, is ignored rather than posted.
                if (msg.what != -1) {
                    if (msg.obj != null) {
                        // The cast holds because enqueue is the only code that posts to this
                        // private handler, and it always attaches a Map<String, Object>.
                        httpPost((Map<String, Object>) msg.obj);
                    }
                }
            }
        };
        // The dictionaries are built after the handler exists but in the same call. An event sent
        // before init() returns would find mScreenCodes still null.
        mEventDictionary = new HashMap<>();
        mScreenCodes = new HashMap<>();
        initEventDictionaries();
        // The client is built last, yet it is ready before any message is handled, because
        // messages only arrive through send, and send only runs after init.
        mOkHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor())
                .build();
    }

    /**
     * Turns one analytics event into an upload record and queues it. Unknown, disabled or unnamed
     * events come back as null from transformData and are dropped silently. A missing JSON field
     * throws JSONException, which is printed, and nothing is sent.
     */
    public static void send(JSONObject object) {
        try {
            Map<String, Object> eventData = getInstance().transformData(object);
            if (eventData != null) {
                getInstance().enqueue(eventData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reports a click with no extra payload. The code should be one of the CODE_ constants, since
     * transformData looks it up directly in mEventDictionary.
     */
    public static void track(int code) {
        track(code, null);
    }

    /**
     * Wraps the code as custom.event_key, with the optional payload as custom.eventData, and
     * reports it as a "$Click" event. Once that event reaches transformData, the key is looked up
     * unchanged. For example, CODE_SEARCH (0xF00) selects the base search entry, whose event name
     * is the screen name itself.
     */
    public static void track(int eventCode, Object object) {
        try {
            JSONObject event = new JSONObject();
            JSONObject custom = new JSONObject();
            custom.put("event_key", eventCode);
            if (object != null) {
                custom.put("eventData", object);
            }
            event.putOpt("custom", custom);
            DataAnalyticsApi.getInstance().track(EVENT_APP_CLICK, event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports entry into pageName and first reports exit from the previously entered page. The
     * properties carry the screen name and "$life" = "onPageEnter", which transformData later maps
     * to the +1 enter entry.
     */
    public static void trackEnterPage(String pageName) {
        // The previous page is exited before pageName is stored below. Entering A and then B
        // therefore produces exit A, then enter B, in that order.
        if (lastReferenceName != null) {
            _trackExitPage(lastReferenceName);
        }
        try {
            // Stored before the properties are built, so the page is remembered even if building
            // the JSON throws.
            lastReferenceName = pageName;
            JSONObject properties = new JSONObject();
            properties.put(AopConstants.SCREEN_NAME, pageName);
            properties.put("$lib_method", "autoTrack");
            properties.put("$life", "onPageEnter");
            DataAnalyticsApi.getInstance().trackViewScreen(pageName, properties);
        } catch (JSONException e) {
            DALog.printStackTrace( e);
        }
    }
    /**
     * Builds the same properties as trackEnterPage but with "$life" = "onPageExit", which
     * transformData maps to the +2 exit entry. It does not read or change lastReferenceName.
     */
    public static void _trackExitPage(String pageName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put(AopConstants.SCREEN_NAME, pageName);
            properties.put("$lib_method", "autoTrack");
            properties.put("$life", "onPageExit");
            DataAnalyticsApi.getInstance().trackLeaveViewScreen(pageName, properties);
        } catch (JSONException e) {
            DALog.printStackTrace(e);
        }
    }

    /**
     * Public entry point for an explicit exit. It delegates to _trackExitPage and leaves
     * lastReferenceName set to whatever page was entered last.
     */
    public static void trackExitPage(String pageName) {
        _trackExitPage(pageName);
    }

    /**
     * Builds the upload body {"item": {...}} from an analytics event, or returns null when the
     * event type, code or page is unknown, or when the entry is disabled. Every property read with
     * getString or getJSONObject must be present; a missing one throws JSONException, which send
     * catches.
     */
    private Map<String, Object> transformData(JSONObject object) throws JSONException {
        JSONObject properties = object.getJSONObject("properties");
        String event = StringUtils.standardPrint(object.getString("event"));
        // An event with no name cannot match either branch below, so it is dropped at once.
        if(TextUtils.isEmpty(event)){
            return null;
        }
        EventItem item = null;
        // Screen views resolve through the page name. For example, if register("p_home",
        // CODE_HOME) was called, an onPageEnter event for "p_home" looks up 0x3500 + 1 = 0x3501
        // and gets the LANDING entry of SNAME_HOME.
        if(EVENT_APP_SCREEN_VIEW.equals(event)){
            String life = StringUtils.standardPrint(properties.getString("$life"));
            // Any $life value other than onPageEnter or onPageExit keeps offset 0, so the base
            // entry is reported.
            int state = EVENT_DEFAULT_ENTER_OR_EXIT_SCREEN;
            if(life.equals("onPageExit")){
                state = EVENT_EXIT_SCREEN;
            }else if(life.equals("onPageEnter")){
                state = EVENT_ENTER_SCREEN;
            }
            item = findEventItemByName(StringUtils.standardPrint(properties.getString(AopConstants.SCREEN_NAME)), state);
        }else if(EVENT_APP_CLICK.equals(event)){
            JSONObject cusotm = properties.getJSONObject("custom");
            item = findEventItemByKey(cusotm.getInt("event_key"));
        }
        // Covers event types other than the two above, pages never registered, and codes missing
        // from the dictionary.
        if(item ==null){
            return null;
        }

        String screenName = item.screenName;
        String eventName = item.eventName;
        if(!item.enable){
            return null;
        }



        Map<String, Object> uploadItem = new HashMap<>();
        // The screen comes from the dictionary entry, not from the raw event, so every code in one
        // group reports the same "Name".
        uploadItem.put("Name", screenName);

        // 来源页面：已注册的页面取其 screenName，否则原样上报
        String referrerName = StringUtils.standardPrint(properties.getString("$referrer"));
        // Offset 0 means a registered referrer is reported under its base entry's screen name. An
        // unregistered referrer, such as a page name nobody passed to register, is uploaded
        // exactly as it arrived.
        EventItem referrerItem = findEventItemByName(referrerName, EVENT_DEFAULT_ENTER_OR_EXIT_SCREEN);
        if(referrerItem ==null){
            uploadItem.put("originPage", referrerName);
        }else{
            uploadItem.put("originPage", referrerItem.screenName);
        }

        uploadItem.put("EventName", eventName);
        // The user, the device-based session id and the analytics key are read when the event is
        // transformed, so the record reflects the user who is signed in at that moment.
        uploadItem.put("userId", StringUtils.standardPrint(UserL3Cache.getInstance().getUserId()));
        uploadItem.put("sessionId", Device.getDeviceId(ProxyApplication.get()));
        uploadItem.put("analyticsId", Constants.ANALYTICS_API_KEY);
        // Always an empty string for this app client.
        uploadItem.put("browserInfo", "");
        // Manufacturer and model joined by one space. For example, manufacturer "M" and model "X1"
        // give "M X1".
        uploadItem.put("deviceInfo", StringUtils.standardPrint(properties.getString("$manufacturer")) + " " + StringUtils.standardPrint(properties.getString("$model")));
        uploadItem.put("width", StringUtils.standardPrint(properties.getString("$screen_width")));
        uploadItem.put("height", StringUtils.standardPrint(properties.getString("$screen_height")));
        uploadItem.put("appVersion", StringUtils.standardPrint(properties.getString("$app_version")));
        // Extra fields are serialised below into a JSON string stored in one field, rather than
        // nested as an object.
        Map<String, String> extraData = new HashMap<>();
        extraData.put("platform", "android");

        // Added after "platform", so a share-link extra that uses the key "platform" replaces
        // "android".
        extraData.putAll(mShareLinkExtras);

        uploadItem.put("extraData", new Gson().toJson(extraData));

        // By default the event's own "time", in epoch milliseconds, becomes startTime, formatted
        // through DateUtils.UTC_TIME_ZONE_FORMAT with the SDF_YYYY_MM_DD_T_HH_MM_SS_SSS pattern.
        uploadItem.put("startTime", DateUtils.UTC_TIME_ZONE_FORMAT(new Date(object.getLong("time")), DateUtils.SDF_YYYY_MM_DD_T_HH_MM_SS_SSS));
        // Empty placeholder. It is filled only for page exits with an exit_time and is removed
        // again below if it is still empty.
        uploadItem.put("endTime", "");

        // 离开页面时用 exit_time 作为开始时间，事件时间作为结束时间
        if(properties.has("$life") && properties.has("custom")){
            String life = StringUtils.standardPrint(properties.get("$life"));
            JSONObject custom = properties.getJSONObject("custom");
            // Both conditions are needed: a custom block without exit_time, or an enter event,
            // keeps the single startTime. For an exit, startTime becomes exit_time and endTime
            // becomes the event time, so the pair covers the span between them.
            if(custom.has("exit_time") && life.equals("onPageExit")){
                uploadItem.put("startTime", DateUtils.UTC_TIME_ZONE_FORMAT(new Date(custom.getLong("exit_time")), DateUtils.SDF_YYYY_MM_DD_T_HH_MM_SS_SSS));
                uploadItem.put("endTime", DateUtils.UTC_TIME_ZONE_FORMAT(new Date(object.getLong("time")), DateUtils.SDF_YYYY_MM_DD_T_HH_MM_SS_SSS));
            }
        }

        // Records without a span are uploaded with no endTime key at all, rather than with an
        // empty value.
        if(StringUtils.isEmpty(StringUtils.standardPrint(uploadItem.get("endTime"))))
        {
            uploadItem.remove("endTime");
        }

        // The server receives the record wrapped under the single key "item".
        Map<String, Object> data = new HashMap<>();
        data.put("item", uploadItem);
        // Logs only the inner record, pretty-printed, not the wrapper map.
        SLog.d(TAG, "track event:\n" + JSONUtils.formatJson(new Gson().toJson(uploadItem)));
        return data;
    }

    /**
     * Resolves a page name to an entry by adding the state offset to the page's registered base
     * code. For example, "p_login_email" registered with 0x3200 and state 2 gives 0x3202, the
     * UNLANDING entry. It returns null when the name was never registered.
     */
    private EventItem findEventItemByName(String screenName, int state){
        // Checked before get so that an unregistered name never unboxes a null Integer.
        // mScreenCodes must already exist, which means init has run.
        if(mScreenCodes.containsKey(screenName)) {
            int key = mScreenCodes.get(screenName);
            return mEventDictionary.get(key + state);
        }
        return null;
    }

    /**
     * Pass the base code, such as CODE_SEARCH, not an _ENTER or _EXIT code, because the lookup
     * adds the state offset to this value. mScreenCodes is created in init(), so init() must run before
     * any register call. A second call with the same name replaces the earlier code.
     */
    public static void register(String Name, int screenCode) {
        getInstance().mScreenCodes.put(Name, screenCode);
    }

    /**
     * Direct lookup for click codes. It returns null for codes not added by initEventDictionaries.
     */
    private EventItem findEventItemByKey(int key){
        return mEventDictionary.get(key);
    }

    /**
     * Hands the record to the handler thread, which keeps records in the order they are queued.
     * mHandler is null until init has run. what is set to 1 because handleMessage ignores -1.
     */
    private void enqueue(Map<String, Object> data) {
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        msg.obj = data;
        mHandler.sendMessage(msg);
    }

    /**
     * Serialises the whole map, including the "item" wrapper, with Gson and posts it as UTF-8 JSON
     * to SERVER_URL. It runs on the handler thread, so one upload finishes before the next queued
     * one starts.
     */
    private void httpPost(Map<String, Object> data) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), new Gson().toJson(data));
        Request request = new Request.Builder()
                .url(SERVER_URL)
                .post(requestBody)
                .build();
        try {
            // execute blocks until the server replies, and closing the response releases the
            // connection. Any exception is swallowed, so a failed upload is neither retried nor
            // reported, and the next message is still handled.
            mOkHttpClient.newCall(request).execute().close();
        } catch (Exception ex) {
        }
    }

    /**
     * Fills mEventDictionary with one group per screen: the base code maps to the screen with its
     * own name as the event name, the enter code maps to LANDING and the exit code maps to
     * UNLANDING. The map is cleared first, so calling it again rebuilds the same contents.
     */
    private void initEventDictionaries() {
        /**
         * 注册手机号
         */
        mEventDictionary.clear();
        // Enter and exit entries must sit at base + 1 and base + 2, because page lookups in
        // findEventItemByName compute those keys.
        mEventDictionary.put(CODE_PHONE_REGISTER_ENTER, new EventItem(SNAME_PHONE_REGISTER, LANDING));
        // This literal, like the other literal event names in the first groups, has the same text
        // as the group's SNAME_ constant, so the base entry reports the screen name as its event
        // name.
        mEventDictionary.put(CODE_PHONE_REGISTER, new EventItem(SNAME_PHONE_REGISTER, "注册-手机"));
        mEventDictionary.put(CODE_PHONE_REGISTER_EXIT, new EventItem(SNAME_PHONE_REGISTER, UN_LANDING));
        //区域选择
        mEventDictionary.put(CODE_SELECT_REGION, new EventItem(SNAME_SELECT_REGION, "区域选择"));
        mEventDictionary.put(CODE_SELECT_REGION_ENTER, new EventItem(SNAME_SELECT_REGION, LANDING));
        mEventDictionary.put(CODE_SELECT_REGION_EXIT, new EventItem(SNAME_SELECT_REGION, UN_LANDING));
        //邮箱注册
        mEventDictionary.put(CODE_EMAIL_REGISTER, new EventItem(SNAME_EMAIL_REGISTER, "注册-邮箱"));
        mEventDictionary.put(CODE_EMAIL_REGISTER_ENTER, new EventItem(SNAME_EMAIL_REGISTER, LANDING));
        mEventDictionary.put(CODE_EMAIL_REGISTER_EXIT, new EventItem(SNAME_EMAIL_REGISTER, UN_LANDING));
        //找回密码
        mEventDictionary.put(CODE_FIND_PASSWORD, new EventItem(SNAME_FIND_PASSWORD, "找回密码"));
        mEventDictionary.put(CODE_FIND_PASSWORD_ENTER, new EventItem(SNAME_FIND_PASSWORD, LANDING));
        mEventDictionary.put(CODE_FIND_PASSWORD_EXIT, new EventItem(SNAME_FIND_PASSWORD, UN_LANDING));

        //资料完善
        mEventDictionary.put(CODE_CREATE_NEW_PROFILE, new EventItem(SNAME_CREATE_NEW_PROFILE, SNAME_CREATE_NEW_PROFILE));/*资料完善*/
        mEventDictionary.put(CODE_CREATE_NEW_PROFILE_ENTER, new EventItem(SNAME_CREATE_NEW_PROFILE, LANDING));/*资料完善*/
        mEventDictionary.put(CODE_CREATE_NEW_PROFILE_EXIT, new EventItem(SNAME_CREATE_NEW_PROFILE, UN_LANDING));/*资料完善*/

        //认证
        mEventDictionary.put(CODE_CERTIFICATION, new EventItem(SNAME_CERTIFICATION, SNAME_CERTIFICATION));
        mEventDictionary.put(CODE_CERTIFICATION_ENTER, new EventItem(SNAME_CERTIFICATION, LANDING));
        mEventDictionary.put(CODE_CERTIFICATION_EXIT, new EventItem(SNAME_CERTIFICATION, UN_LANDING));

        //Events-- >Forum-Tab
        {

            // The tab groups follow the same base, enter and exit layout, with base codes 0xC00,
            // 0xD00 and 0xB00 for these three Events tabs.
            mEventDictionary.put(CODE_EVENT_FORUM_TAB, new EventItem(SNAME_EVENT_FORUM_TAB, SNAME_EVENT_FORUM_TAB));
            mEventDictionary.put(CODE_EVENT_FORUM_TAB_ENTER, new EventItem(SNAME_EVENT_FORUM_TAB, LANDING));
            mEventDictionary.put(CODE_EVENT_FORUM_TAB_EXIT, new EventItem(SNAME_EVENT_FORUM_TAB, UN_LANDING));
        }

        //Event-- >Webinar-Tab
        {

            mEventDictionary.put(CODE_EVENT_WEBINAR_TAB, new EventItem(SNAME_EVENT_WEBINAR_TAB, SNAME_EVENT_WEBINAR_TAB));
            mEventDictionary.put(CODE_EVENT_WEBINAR_TAB_ENTER, new EventItem(SNAME_EVENT_WEBINAR_TAB, LANDING));
            mEventDictionary.put(CODE_EVENT_WEBINAR_TAB_EXIT, new EventItem(SNAME_EVENT_WEBINAR_TAB, UN_LANDING));
        }

        //Events-All Tab
        {
            mEventDictionary.put(CODE_EVENT_ALL_TAB, new EventItem(SNAME_EVENT_ALL_TAB, SNAME_EVENT_ALL_TAB));
            mEventDictionary.put(CODE_EVENT_ALL_TAB_ENTER, new EventItem(SNAME_EVENT_ALL_TAB, LANDING));
            mEventDictionary.put(CODE_EVENT_ALL_TAB_EXIT, new EventItem(SNAME_EVENT_ALL_TAB, UN_LANDING));

        }

        //消息通知
        {
            mEventDictionary.put(CODE_NOTIFICATION, new EventItem(SNAME_NOTIFICATION, SNAME_NOTIFICATION));/*消息通知*/
            mEventDictionary.put(CODE_NOTIFICATION_ENTER, new EventItem(SNAME_NOTIFICATION, LANDING));/*消息通知*/
            mEventDictionary.put(CODE_NOTIFICATION_EXIT, new EventItem(SNAME_NOTIFICATION, UN_LANDING));/*消息通知*/
        }

        //搜索
        {
            mEventDictionary.put(CODE_SEARCH, new EventItem(SNAME_SEARCH, SNAME_SEARCH));/*搜索首页*/
            mEventDictionary.put(CODE_SEARCH_ENTER, new EventItem(SNAME_SEARCH, LANDING));/*搜索首页*/
            mEventDictionary.put(CODE_SEARCH_EXIT, new EventItem(SNAME_SEARCH, UN_LANDING));/*搜索首页*/
        }
        //搜索 --> 问题
        {
            mEventDictionary.put(CODE_SEARCH_QUESTION, new EventItem(SNAME_SEARCH_QUESTION, SNAME_SEARCH_QUESTION));
            mEventDictionary.put(CODE_SEARCH_QUESTION_ENTER, new EventItem(SNAME_SEARCH_QUESTION, LANDING));/*搜索 --> 问题*/
            mEventDictionary.put(CODE_SEARCH_QUESTION_EXIT, new EventItem(SNAME_SEARCH_QUESTION, UN_LANDING));/*搜索 --> 问题*/
        }

        //搜索   --> 回答
        {
            mEventDictionary.put(CODE_SEARCH_ANSWER, new EventItem(SNAME_SEARCH_ANSWER, SNAME_SEARCH_ANSWER));
            mEventDictionary.put(CODE_SEARCH_ANSWER_ENTER, new EventItem(SNAME_SEARCH_ANSWER, LANDING));/*搜索   --> 回答*/
            mEventDictionary.put(CODE_SEARCH_ANSWER_EXIT, new EventItem(SNAME_SEARCH_ANSWER, UN_LANDING));/*搜索   --> 回答*/
        }

        //搜索 --> event
        {
            mEventDictionary.put(CODE_SEARCH_EVENT, new EventItem(SNAME_SEARCH_EVENT, SNAME_SEARCH_EVENT));
            mEventDictionary.put(CODE_SEARCH_EVENT_ENTER, new EventItem(SNAME_SEARCH_EVENT, LANDING));/*搜索 --> event*/
            mEventDictionary.put(CODE_SEARCH_EVENT_EXIT, new EventItem(SNAME_SEARCH_EVENT, UN_LANDING));/*搜索 --> event*/
        }

        //搜索 --> User
        {
            mEventDictionary.put(CODE_SEARCH_USER, new EventItem(SNAME_SEARCH_USER, SNAME_SEARCH_USER));
            mEventDictionary.put(CODE_SEARCH_USER_ENTER, new EventItem(SNAME_SEARCH_USER, LANDING));/*搜索 --> User*/
            mEventDictionary.put(CODE_SEARCH_USER_EXIT, new EventItem(SNAME_SEARCH_USER, UN_LANDING));/*搜索 --> User*/
        }


        //我的
        {
            mEventDictionary.put(CODE_ME, new EventItem(SNAME_ME, SNAME_ME));
            mEventDictionary.put(CODE_ME_ENTER, new EventItem(SNAME_ME, LANDING));/*我的*/
            mEventDictionary.put(CODE_ME_EXIT, new EventItem(SNAME_ME, UN_LANDING));/*我的*/
        }

        //积分
        {
            mEventDictionary.put(CODE_SCORE, new EventItem(SNAME_SCORE, SNAME_SCORE));
            mEventDictionary.put(CODE_SCORE_ENTER, new EventItem(SNAME_SCORE, LANDING));/*积分*/
            mEventDictionary.put(CODE_SCORE_EXIT, new EventItem(SNAME_SCORE, UN_LANDING));/*积分*/
        }

        //设置
        {
            mEventDictionary.put(CODE_SETTING, new EventItem(SNAME_SETTING, SNAME_SETTING));
            mEventDictionary.put(CODE_SETTING_ENTER, new EventItem(SNAME_SETTING, LANDING));/*设置*/
            mEventDictionary.put(CODE_SETTING_EXIT, new EventItem(SNAME_SETTING, UN_LANDING));/*设置*/
        }

        //编辑资料
        {
            mEventDictionary.put(CODE_EDIT_PROFILE, new EventItem(SNAME_EDIT_PROFILE, SNAME_EDIT_PROFILE));
            mEventDictionary.put(CODE_EDIT_PROFILE_ENTER, new EventItem(SNAME_EDIT_PROFILE, LANDING));/*编辑资料*/
            mEventDictionary.put(CODE_EDIT_PROFILE_EXIT, new EventItem(SNAME_EDIT_PROFILE, UN_LANDING));/*编辑资料*/
        }

        //修改密码
        {
            mEventDictionary.put(CODE_CHANGE_PASSWORD, new EventItem(SNAME_CHANGE_PASSWORD, SNAME_CHANGE_PASSWORD));
            mEventDictionary.put(CODE_CHANGE_PASSWORD_ENTER, new EventItem(SNAME_CHANGE_PASSWORD, LANDING));/*修改密码*/
            mEventDictionary.put(CODE_CHANGE_PASSWORD_EXIT, new EventItem(SNAME_CHANGE_PASSWORD, UN_LANDING));/*修改密码*/
        }

        //Events管理
        {
            mEventDictionary.put(CODE_MAG_EVENT, new EventItem(SNAME_MAG_EVENT, SNAME_MAG_EVENT));
            mEventDictionary.put(CODE_MAG_EVENT_ENTER, new EventItem(SNAME_MAG_EVENT, LANDING));/*event*/
            mEventDictionary.put(CODE_MAG_EVENT_EXIT, new EventItem(SNAME_MAG_EVENT, UN_LANDING));/*event*/
        }

        //问题管理
        {
            mEventDictionary.put(CODE_MAG_QUESTION, new EventItem(SNAME_MAG_QUESTION, SNAME_MAG_QUESTION));
            mEventDictionary.put(CODE_MAG_QUESTION_ENTER, new EventItem(SNAME_MAG_QUESTION, LANDING));/*问题管理*/
            mEventDictionary.put(CODE_MAG_QUESTION_EXIT, new EventItem(SNAME_MAG_QUESTION, UN_LANDING));/*问题管理*/
        }

        //回答管理
        {
            mEventDictionary.put(CODE_MAG_ANSWER, new EventItem(SNAME_MAG_ANSWER, SNAME_MAG_ANSWER));
            mEventDictionary.put(CODE_MAG_ANSWER_ENTER, new EventItem(SNAME_MAG_ANSWER, LANDING));/*回答管理 */
            mEventDictionary.put(CODE_MAG_ANSWER_EXIT, new EventItem(SNAME_MAG_ANSWER, UN_LANDING));/*回答管理 */
        }

        //草稿箱
        {
            mEventDictionary.put(CODE_MAG_DRAFT, new EventItem(SNAME_MAG_DRAFT, SNAME_MAG_DRAFT));
            mEventDictionary.put(CODE_MAG_DRAFT_ENTER, new EventItem(SNAME_MAG_DRAFT, LANDING));/*草稿箱 */
            mEventDictionary.put(CODE_MAG_DRAFT_EXIT, new EventItem(SNAME_MAG_DRAFT, UN_LANDING));/*草稿箱 */
        }

        //个人页面
        {
            mEventDictionary.put(CODE_MY_PROFILE, new EventItem(SNAME_MY_PROFILE, SNAME_MY_PROFILE));
            mEventDictionary.put(CODE_MY_PROFILE_ENTER, new EventItem(SNAME_MY_PROFILE, LANDING));/*个人页面 */
            mEventDictionary.put(CODE_MY_PROFILE_EXIT, new EventItem(SNAME_MY_PROFILE, UN_LANDING));/*个人页面 */
        }

        //问题Tab
        {
            mEventDictionary.put(CODE_MY_QUESTION_TAB, new EventItem(SNAME_MY_QUESTION_TAB, SNAME_MY_QUESTION_TAB));
            mEventDictionary.put(CODE_MY_QUESTION_TAB_ENTER, new EventItem(SNAME_MY_QUESTION_TAB, LANDING));
            mEventDictionary.put(CODE_MY_QUESTION_TAB_EXIT, new EventItem(SNAME_MY_QUESTION_TAB, UN_LANDING));
        }

        //回答Tab
        {
            mEventDictionary.put(CODE_MY_ANSWER_TAB, new EventItem(SNAME_MY_ANSWER_TAB, SNAME_MY_ANSWER_TAB));
            mEventDictionary.put(CODE_MY_ANSWER_TAB_ENTER, new EventItem(SNAME_MY_ANSWER_TAB, LANDING));/*回答Tab*/
            mEventDictionary.put(CODE_MY_ANSWER_TAB_EXIT, new EventItem(SNAME_MY_ANSWER_TAB, UN_LANDING));/*回答Tab*/
        }

        //Events Tab
        {
            mEventDictionary.put(CODE_MY_EVENT_TAB, new EventItem(SNAME_MY_EVENT_TAB, SNAME_MY_EVENT_TAB));
            mEventDictionary.put(CODE_MY_EVENT_TAB_ENTER, new EventItem(SNAME_MY_EVENT_TAB, LANDING));
            mEventDictionary.put(CODE_MY_EVENT_TAB_EXIT, new EventItem(SNAME_MY_EVENT_TAB, UN_LANDING));
        }


        //创建会议
        {
            mEventDictionary.put(CODE_CREATE_FORUM, new EventItem(SNAME_CREATE_FORUM, SNAME_CREATE_FORUM));
            mEventDictionary.put(CODE_CREATE_FORUM_ENTER, new EventItem(SNAME_CREATE_FORUM, LANDING));/*创建会议*/
            mEventDictionary.put(CODE_CREATE_FORUM_EXIT, new EventItem(SNAME_CREATE_FORUM, UN_LANDING));/*创建会议*/
        }

        //回答问题
        {
            mEventDictionary.put(CODE_CREATE_ANSWER, new EventItem(SNAME_CREATE_ANSWER, SNAME_CREATE_ANSWER));
            mEventDictionary.put(CODE_CREATE_ANSWER_ENTER, new EventItem(SNAME_CREATE_ANSWER, LANDING));/*回答问题 */
            mEventDictionary.put(CODE_CREATE_ANSWER_EXIT, new EventItem(SNAME_CREATE_ANSWER, UN_LANDING));/*回答问题 */
        }

        //创建Webinar
        {
            mEventDictionary.put(CODE_CREATE_WEBINAR, new EventItem(SNAME_CREATE_WEBINAR, SNAME_CREATE_WEBINAR));
            mEventDictionary.put(CODE_CREATE_WEBINAR_ENTER, new EventItem(SNAME_CREATE_WEBINAR, LANDING));/*创建Webinar */
            mEventDictionary.put(CODE_CREATE_WEBINAR_EXIT, new EventItem(SNAME_CREATE_WEBINAR, UN_LANDING));/*创建Webinar */
        }

        //创建问题
        {
            mEventDictionary.put(CODE_CREATE_QUESTION, new EventItem(SNAME_CREATE_QUESTION, SNAME_CREATE_QUESTION));
            mEventDictionary.put(CODE_CREATE_QUESTION_ENTER, new EventItem(SNAME_CREATE_QUESTION, LANDING));/*创建问题*/
            mEventDictionary.put(CODE_CREATE_QUESTION_EXIT, new EventItem(SNAME_CREATE_QUESTION, UN_LANDING));/*创建问题*/
        }

        //话题
        {
            mEventDictionary.put(CODE_TOPIC, new EventItem(SNAME_TOPIC, SNAME_TOPIC));
            mEventDictionary.put(CODE_TOPIC_ENTER, new EventItem(SNAME_TOPIC, LANDING));/*话题*/
            mEventDictionary.put(CODE_TOPIC_EXIT, new EventItem(SNAME_TOPIC, UN_LANDING));/*话题*/
        }


        //邀请回答
        {
            mEventDictionary.put(CODE_INVITE_ANSWER, new EventItem(SNAME_INVITE_ANSWER, SNAME_INVITE_ANSWER));
            mEventDictionary.put(CODE_INVITE_ANSWER_ENTER, new EventItem(SNAME_INVITE_ANSWER, LANDING));/*邀请回答*/
            mEventDictionary.put(CODE_INVITE_ANSWER_EXIT, new EventItem(SNAME_INVITE_ANSWER, UN_LANDING));/*邀请回答*/
        }


        //登录页
        {
            // The four login groups each have their own base code, so a page registered with one
            // of them never resolves into another's entries.
            mEventDictionary.put(CODE_LOGIN_INDEX, new EventItem(SNAME_LOGIN_INDEX, SNAME_LOGIN_INDEX));
            mEventDictionary.put(CODE_LOGIN_INDEX_ENTER, new EventItem(SNAME_LOGIN_INDEX, LANDING));/*登录页*/
            mEventDictionary.put(CODE_LOGIN_INDEX_EXIT, new EventItem(SNAME_LOGIN_INDEX, UN_LANDING));/*登录页*/
        }

        //登录页
        {
            mEventDictionary.put(CODE_LOGIN_MOBILE, new EventItem(SNAME_LOGIN_MOBILE, SNAME_LOGIN_MOBILE));
            mEventDictionary.put(CODE_LOGIN_MOBILE_ENTER, new EventItem(SNAME_LOGIN_MOBILE, LANDING));/*登录页*/
            mEventDictionary.put(CODE_LOGIN_MOBILE_EXIT, new EventItem(SNAME_LOGIN_MOBILE, UN_LANDING));/*登录页*/
        }

        //登录页
        {
            mEventDictionary.put(CODE_LOGIN_EMAIL, new EventItem(SNAME_LOGIN_EMAIL, SNAME_LOGIN_EMAIL));
            mEventDictionary.put(CODE_LOGIN_EMAIL_ENTER, new EventItem(SNAME_LOGIN_EMAIL, LANDING));/*登录页*/
            mEventDictionary.put(CODE_LOGIN_EMAIL_EXIT, new EventItem(SNAME_LOGIN_EMAIL, UN_LANDING));/*登录页*/
        }

        //登录页
        {
            mEventDictionary.put(CODE_LOGIN_PASSWORD, new EventItem(SNAME_LOGIN_PASSWORD, SNAME_LOGIN_PASSWORD));
            mEventDictionary.put(CODE_LOGIN_PASSWORD_ENTER, new EventItem(SNAME_LOGIN_PASSWORD, LANDING));/*登录页*/
            mEventDictionary.put(CODE_LOGIN_PASSWORD_EXIT, new EventItem(SNAME_LOGIN_PASSWORD, UN_LANDING));/*登录页*/
        }

        //注册
        {
            mEventDictionary.put(CODE_REGISTER, new EventItem(SNAME_REGISTER, SNAME_REGISTER));
            mEventDictionary.put(CODE_REGISTER_ENTER, new EventItem(SNAME_REGISTER, LANDING));/*注册*/
            mEventDictionary.put(CODE_REGISTER_EXIT, new EventItem(SNAME_REGISTER, UN_LANDING));/*注册*/
        }

        //首页
        {
            mEventDictionary.put(CODE_HOME, new EventItem(SNAME_HOME, SNAME_HOME));
            mEventDictionary.put(CODE_HOME_ENTER, new EventItem(SNAME_HOME, LANDING));/*首页*/
            mEventDictionary.put(CODE_HOME_EXIT, new EventItem(SNAME_HOME, UN_LANDING));/*首页*/
        }

        //详情页
        {
            // The last group. Any new screen needs its three entries added here, as well as a
            // register call for its page name, before page events for it are uploaded.
            mEventDictionary.put(CODE_WEBINAR_DETAIL, new EventItem(SNAME_WEBINAR_DETAIL, SNAME_WEBINAR_DETAIL));
            mEventDictionary.put(CODE_WEBINAR_DETAIL_ENTER, new EventItem(SNAME_WEBINAR_DETAIL, LANDING));
            mEventDictionary.put(CODE_WEBINAR_DETAIL_EXIT, new EventItem(SNAME_WEBINAR_DETAIL, UN_LANDING));
        }
    }


    /**
     * Extra key-value pairs merged into extraData of every record transformed after they are set.
     * They stay in effect until addShareLinkExtras replaces them.
     */
    private HashMap<String, String> mShareLinkExtras = new HashMap<>();

    /**
     * Replaces the share-link extras rather than adding to them. Passing null, or an empty map,
     * removes all extras from later records.
     */
    public void addShareLinkExtras(Map<String, String> shareLinkExtras) {
        // Cleared first, so keys from an earlier call do not survive into the new set.
        mShareLinkExtras.clear();
        if (shareLinkExtras != null) {
            mShareLinkExtras.putAll(shareLinkExtras);
        }
    }
}
