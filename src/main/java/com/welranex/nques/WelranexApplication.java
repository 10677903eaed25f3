/*
 * Runs the process-wide setup once in onCreate and offers account and update helpers on the single
 * application instance. onCreate stores the instance for get() and sets up ProxyApplication and
 * logging. It then fills Constants.Variant from the settings.xml strings, and after that the
 * caches, timer, HTTP clients, upload, router, crash reporting, analytics, location and ads.
 * Constants.Variant.init must run before the later calls that read Constants.API_SERVER_URL and
 * IS_DEBUG. logout clears the token and user caches, and relogin does that on the main thread and
 * then opens the login page.
 */
package com.welranex.nques;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.language.MultiLanguages;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.header.ClassicsHeader;
import com.welranex.burypoint.BuryPoint;
import com.welranex.burypoint.DataAnalyticsApi;
import com.welranex.core.Constants;
import com.welranex.core.ProxyApplication;
import com.welranex.core.WelranexActivityManager;
import com.welranex.core.http.retrofit.HttpRetrofitFactory;
import com.welranex.core.http.retrofit.interceptor.HttpLogger;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.log.SLog;
import com.welranex.core.timer.AppTimer;
import com.welranex.core.upload.NQuesFileUploadKits;
import com.welranex.core.utils.AppUtils;
import com.welranex.locate.BDLocationHelper;
import com.welranex.nques.appupdate.AppUpgrade;
import com.welranex.nques.appupdate.UpdateInfoL3Cache;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.crashreport.CrashReportManager;
import com.welranex.nques.common.http.client.RxHttpRequest;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.web.WelranexAdHelper;

import org.json.JSONObject;

/**
 * 应用入口：进程启动时的一次性初始化，以及 ProxyApplication 通过反射调用的 logout / relogin / checkVersion / hasNewVersion
 */
public class WelranexApplication extends Application {

    /**
     * Set in onCreate; get() returns null before that.
     */
    private static WelranexApplication INSTANCE;

    static {
        // 列表的下拉刷新头部与上拉加载更多底部
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        // Set in the static block, so both creators are registered when the class loads, before
        // any list layout is built.
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }

    public static WelranexApplication get() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so code reached from the init calls below can already use get().
        INSTANCE = this;
        ProxyApplication.init(this);
        SLog.configure(this);
        // Boolean.parseBoolean gives false for any text other than "true", ignoring case.
        // Integer.parseInt throws NumberFormatException on a non-numeric environment or channel
        // setting, which stops startup.
        Constants.Variant.init(Boolean.parseBoolean(setting(R.string.setting_debug)),
                Integer.parseInt(setting(R.string.setting_environment)),
                setting(R.string.setting_api_server_url),
                setting(R.string.setting_login_server_url),
                setting(R.string.setting_auth_login_callback_url),
                setting(R.string.setting_web_server_url),
                setting(R.string.setting_m_web_server_url),
                Integer.parseInt(setting(R.string.setting_channel)),
                setting(R.string.setting_agora_app_id),
                setting(R.string.setting_analytics_api_key),
                setting(R.string.setting_pf));
        // 隐私协议从未应答过，即第一次打开app（AccessActivity 每次创建都会写入应答）
        Constants.IS_FIRST_OPEN_APP = !getSharedPreferences(Constants.APP_SHARE_PREFERENCES, MODE_PRIVATE)
                .contains(Constants.APP_SP_AGREE_PRIVACY);
        MultiLanguages.init(this);
        ToastUtils.init(this);
        WelranexActivityManager.getInstance().init(this);
        TokenL3Cache.getInstance().init(this);
        UserL3Cache.getInstance().init(this);
        UpdateInfoL3Cache.getInstance().init(this);
        // The timer is initialized, then started right away for the whole process.
        AppTimer.getInstance().init();
        AppTimer.getInstance().start();
        HttpLogger.init();
        HttpRetrofitFactory.getInstance().init();
        RxHttpRequest.get().init();
        // Reads Constants.API_SERVER_URL only after Constants.Variant.init has run with the api
        // server url setting.
        NQuesFileUploadKits.getInstance().init(Constants.API_SERVER_URL + Constants.UPLOAD_FILE_API);
        ARouter.init(this);
        // Constants.IS_DEBUG is read after Constants.Variant.init, so it reflects the debug
        // setting.
        CrashReportManager.initCrashReport(Constants.IS_DEBUG);
        // 埋点：页面与点击事件经 DataAnalyticsApi 收集，交给 BuryPoint 上报
        BuryPoint.getInstance().init(setting(R.string.setting_analytics_server_url));
        // The screen table is filled before collection starts with DataAnalyticsApi.start.
        registerScreens();
        DataAnalyticsApi.start(this);
        // Each collected event goes to BuryPoint.send unchanged.
        DataAnalyticsApi.getInstance().setAnalyticsMessageReceiver(new DataAnalyticsApi.AnalyticsMessageReceiver() {
            @Override
            public void onReceiver(JSONObject object) {
                BuryPoint.send(object);
            }
        });
        BDLocationHelper.getInstance().init(this);
        WelranexAdHelper.getInstance().init(this);
    }

    /** 埋点页面：页面名（类名，标签页加 "/标签"）及其埋点编号，未登记的页面不上报 */
    private static void registerScreens() {
        // Each row holds a path under com.welranex.nques and its analytics code. Tab rows add
        // "/Tab" to the class name, as in "search.SearchModuleActivity/Question". Two rows, the
        // personal and org profile editors, share CODE_EDIT_PROFILE.
        Object[][] screens = {
                {"user.entry.AccessActivity", BuryPoint.CODE_LOGIN_INDEX},
                {"user.entry.fragment.phone.PhoneAccessFragment", BuryPoint.CODE_LOGIN_MOBILE},
                {"user.entry.fragment.email.EmailAccessFragment", BuryPoint.CODE_LOGIN_EMAIL},
                {"user.entry.fragment.phone.region.RegionsPopupWindow", BuryPoint.CODE_SELECT_REGION},
                {"user.login.LoginActivity", BuryPoint.CODE_LOGIN_PASSWORD},
                {"user.register.fragment.regist.RegisterFragment", BuryPoint.CODE_REGISTER},
                {"user.password.forget.ForgetPasswordActivity", BuryPoint.CODE_FIND_PASSWORD},
                {"user.identity.ChooseIdentityActivity", BuryPoint.CODE_CREATE_NEW_PROFILE},
                {"user.certificate.CertificationActivity", BuryPoint.CODE_CERTIFICATION},
                {"user.profile.make.personal.MakePersonActivity", BuryPoint.CODE_EDIT_PROFILE},
                {"user.profile.make.org.MakeOrgActivity", BuryPoint.CODE_EDIT_PROFILE},
                {"user.profile.see.SeeProfileActivity", BuryPoint.CODE_MY_PROFILE},
                {"user.profile.see.fragment.question.QuestionListFragment", BuryPoint.CODE_MY_QUESTION_TAB},
                {"user.profile.see.fragment.answer.AnswerListFragment", BuryPoint.CODE_MY_ANSWER_TAB},
                {"user.profile.see.fragment.forum.ForumListFragment", BuryPoint.CODE_EVENT_FORUM_TAB},
                {"user.profile.see.fragment.webinar.WebinarListFragment", BuryPoint.CODE_EVENT_WEBINAR_TAB},
                {"user.setting.SettingActivity", BuryPoint.CODE_SETTING},
                {"user.password.set.SetPasswordActivity", BuryPoint.CODE_CHANGE_PASSWORD},
                {"user.point.PointActivity", BuryPoint.CODE_SCORE},
                {"main.MainActivity", BuryPoint.CODE_HOME},
                {"main.me.MeFragment", BuryPoint.CODE_ME},
                {"main.notify.WrapNoticeActivity", BuryPoint.CODE_NOTIFICATION},
                {"search.SearchHomeActivity", BuryPoint.CODE_SEARCH},
                {"search.SearchModuleActivity/Question", BuryPoint.CODE_SEARCH_QUESTION},
                {"search.SearchModuleActivity/Answer", BuryPoint.CODE_SEARCH_ANSWER},
                {"search.SearchModuleActivity/Event", BuryPoint.CODE_SEARCH_EVENT},
                {"search.SearchModuleActivity/User", BuryPoint.CODE_SEARCH_USER},
                {"question.meet.list.ListContainerActivity/Question", BuryPoint.CODE_MAG_QUESTION},
                {"question.meet.list.ListContainerActivity/Answer", BuryPoint.CODE_MAG_ANSWER},
                {"question.meet.list.ListContainerActivity/Event", BuryPoint.CODE_MAG_EVENT},
                {"question.meet.list.DraftContainerActivity", BuryPoint.CODE_MAG_DRAFT},
                {"question.meet.create.forum.CreateForumActivity", BuryPoint.CODE_CREATE_FORUM},
                {"question.create.CreateQuestionActivity", BuryPoint.CODE_CREATE_QUESTION},
                {"question.create.ChooseTopicPopupWindow", BuryPoint.CODE_TOPIC},
                {"question.answer.create.CreateAnswerActivity", BuryPoint.CODE_CREATE_ANSWER},
                {"question.invite.InviteUserAnswerActivity", BuryPoint.CODE_INVITE_ANSWER},
                {"question.forum.detail.ForumActivity/webinar", BuryPoint.CODE_WEBINAR_DETAIL}};
        for (Object[] screen : screens) {
            // For example, "main.MainActivity" is registered as
            // "com.welranex.nques.main.MainActivity" with CODE_HOME. The second value of a row
            // must be an Integer, or the cast throws ClassCastException.
            BuryPoint.register("com.welranex.nques." + screen[0], (Integer) screen[1]);
        }
    }

    /** 设置项：settings.xml 中的值，可由 JVM 系统属性 nques.&lt;name&gt; 覆盖 */
    private String setting(int resId) {
        // getResourceEntryName turns R.string.setting_debug into "setting_debug", so the system
        // property "nques.setting_debug" wins when set. Otherwise the string resource value is
        // returned.
        return System.getProperty("nques." + getResources().getResourceEntryName(resId), getString(resId));
    }

    /**
     * 清空登录信息
     */
    public void logout() {
        // 记录退出的用户，下一次登录据此判断是否切换了用户
        UserL3Cache.getInstance().setCurrentUserId();
        // setCurrentUserId runs before these clears, while the user cache still holds the user
        // being logged out.
        TokenL3Cache.getInstance().clear();
        UserL3Cache.getInstance().clear();
    }

    /**
     * 登录失效：清空登录信息并打开登录页（可能在网络线程上被调用）
     */
    public void relogin() {
        // Posted to the main looper, so logout and navigation run on the main thread even when
        // relogin is called from a network thread. The work runs later, not inside this call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                logout();
                // Started from the application context.
                Router.UserRouter.goLogin(WelranexApplication.this);
            }
        });
    }

    /**
     * 检查是否有新版本
     */
    public void checkVersion(int pageId, boolean compelCheck) {
        // Without a current activity, or when it is not a ComponentActivity, nothing is checked
        // and no dialog can show.
        Activity activity = WelranexActivityManager.getInstance().getCurrentActivity();
        if (!(activity instanceof ComponentActivity)) {
            return;
        }
        // 强制检查立即请求一次；否则按计时器周期检查
        new AppUpgrade.UpgradeBuilder((ComponentActivity) activity)
                .setMode(compelCheck ? AppUpgrade.CHECK_QUICKLY_MODE : AppUpgrade.CHECK_TIMER_MODE)
                .setAutoShowDialog(true)
                .build()
                .checkVersion();
    }

    /**
     * 是否有新版本：缓存的最新版本号高于当前版本
     */
    public boolean hasNewVersion() {
        UpdateInfoL3Cache.LeastUpdateInfo info = UpdateInfoL3Cache.getInstance().getCache();
        // An empty cache, or a cached version equal to or lower than the installed one, gives
        // false.
        return info != null && info.getVersionCode() > AppUtils.getVersionCode(this);
    }
}
