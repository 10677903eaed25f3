/*
 * Shows a splash screen, picks where to send the user, then hands off after a delay. onCreate
 * picks login, identity selection or main from the token and the cached user. When privacy consent
 * exists it passes the launch link to the link SDK. It starts AutoDelayHandler for two seconds
 * only when this is the sole tracked page; otherwise it just finishes. When the message arrives,
 * enter routes to the target, or refuses while the app is in the background, in which case the
 * handler sets retry and onResume fires the message again at once.
 */
package com.welranex.nques;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import cn.jiguang.jmlinksdk.api.JMLinkAPI;
import cn.jiguang.sdk.JMLinkUtils;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.welranex.core.WelranexActivityManager;
import com.welranex.core.agreeprivacy.AgreePrivacy;
import com.welranex.core.context.CoreActivity;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.route.Router;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SplashActivity extends CoreActivity {

    /**
     * Link type codes read from the "type" parameter. route and enter compare against them;
     * MAIN_TYPE is matched only in route, because enter already sends unknown types to main.
     */
    private final static int MAIN_TYPE = 1;
    private final static int CONFERENCE_TYPE = 2;
    private final static int WEBINAR_TYPE = 3;
    private final static int QUES_TYPE = 4;
    private final static int ANSWER_TYPE = 5;
    private final static int ARTICLE_TYPE = 6;

    private AutoDelayHandler handler;

    /**
     * Opens a screen from link parameters. An empty id, type 1, an unknown type, or a missing or
     * non-numeric type all open main. Example: {"id":"42","type":"4"} opens the question screen
     * for 42. A null map opens nothing.
     */
    public static void route(Activity activity, Map<String, String> params) {
        if (params != null) {
            try {
                String id = params.get("id");
                // The type is parsed before the id check, so a missing or non-numeric type throws
                // here and lands in the catch, which also opens main.
                int type = Integer.parseInt(params.get("type"));
                if (StringUtils.isEmpty(id)) {
                    Router.MainRouter.goMain(activity);
                } else {
                    if (type == MAIN_TYPE) {
                        Router.MainRouter.goMain(activity);
                    } else if (type == CONFERENCE_TYPE) {
                        Router.MeetRouter.goForum(activity, id);
                    } else if (type == WEBINAR_TYPE) {
                        Router.OnlineMeetingRouter.goOnlineMeeting(activity, id);
                    } else if (type == QUES_TYPE) {
                        Router.QuestionRouter.goQuestion(activity, id);
                    } else if (type == ANSWER_TYPE) {
                        Router.QuestionRouter.goAnswer(activity, id);
                    } else if (type == ARTICLE_TYPE) {
                        Router.MainRouter.goArticleDiscover(activity, id);
                    } else {
                        Router.MainRouter.goMain(activity);
                    }
                }
            } catch (Exception exception) {
                Router.MainRouter.goMain(activity);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(false).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
        setContentView(R.layout.activity_splash);
        int target = AutoDelayHandler.TARGET_LOGIN_ACTIVITY;
        boolean isLogin = TokenL3Cache.isLogin();
        UserL3Cache.User user = UserL3Cache.getInstance().getCache();
        if (isLogin && user != null) {
            // The login target is the default when the user is not logged in or has no cached
            // user. A completed profile gives the main target; otherwise choose identity.
            target = user.isCompleted() ? AutoDelayHandler.TARGET_MAIN_ACTIVITY : AutoDelayHandler.TARGET_CHOOSE_IDENTITY_ACTIVITY;
        }
        Uri uri = getIntent().getData();
        // Only with privacy consent is the link handed to the SDK; enter later reads link
        // parameters back from JMLinkUtils.
        if (AgreePrivacy.isAgreePrivacy(WelranexApplication.get())) {
            JMLinkAPI.getInstance().routerV2(uri);
        }
        // The jump is scheduled only when the splash is the single tracked page; if other pages
        // are open, the splash closes without routing.
        if (WelranexActivityManager.getInstance().getPageCount() == 1) {
            handler = new AutoDelayHandler(this, target);
            handler.start(2000);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A jump that was refused while the app was in the background is retried as soon as the
        // activity resumes; start(-1) sends the message with no delay.
        if (handler.retry) {
            handler.start(-1);
        }
    }

    /**
     * Performs the hand-off, or returns false so it can be retried later: while finishing or
     * destroyed, or while the app is not in the foreground. The login and identity targets carry
     * the splash class name under the login-from key. The main target reads the link parameters
     * and calls goMainWithNoTransition with 1, a code and the id, mapping type 2 to 5, 3 to 6, 4
     * to 7, 5 to 8 and 6 to 9. For example, type 3 with id "7" gives (this, 1, 6, "7").
     */
    private boolean enter(int target) {
        if (isFinishing() || isDestroyed()) {
            return false;
        }
        if (!WelranexActivityManager.getInstance().isForeground()) {
            return false;
        }
        if (target == AutoDelayHandler.TARGET_LOGIN_ACTIVITY) {
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_KEY_LOGIN_FROM_KEY", SplashActivity.class.getSimpleName());
            Router.UserRouter.goLoginWithNoTransition(this, bundle);
        } else if (target == AutoDelayHandler.TARGET_CHOOSE_IDENTITY_ACTIVITY) {
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_KEY_LOGIN_FROM_KEY", SplashActivity.class.getSimpleName());
            Router.UserRouter.goChooseIdentityWithNoTransition(this, bundle);
        } else {
            Map<String, String> params = JMLinkUtils.getInstance().getParams();
            if (params != null) {
                try {
                    String id = params.get("id");
                    int type = Integer.parseInt(params.get("type"));
                    if (StringUtils.isEmpty(id)) {
                        Router.MainRouter.goMainWithNoTransition(this);
                        return true;
                    } else {
                        if (type == CONFERENCE_TYPE) {
                            Router.MainRouter.goMainWithNoTransition(this, 1, 5, id);
                        } else if (type == WEBINAR_TYPE) {
                            Router.MainRouter.goMainWithNoTransition(this, 1, 6, id);
                        } else if (type == QUES_TYPE) {
                            Router.MainRouter.goMainWithNoTransition(this, 1, 7, id);
                        } else if (type == ANSWER_TYPE) {
                            Router.MainRouter.goMainWithNoTransition(this, 1, 8, id);
                        } else if (type == ARTICLE_TYPE) {
                            Router.MainRouter.goMainWithNoTransition(this, 1, 9, id);
                        } else {
                            Router.MainRouter.goMainWithNoTransition(this);
                        }
                    }
                } catch (Exception exception) {
                    Router.MainRouter.goMainWithNoTransition(this);
                }
            } else {
                Router.MainRouter.goMainWithNoTransition(this);
            }
        }
        // Closing the splash after routing keeps it out of the back stack.
        finish();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is skipped for the back key, so back does not close the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Delivers the WHAT_FINISH_ACTIVITY message, which calls enter on the splash. It holds the
     * activity weakly so that a pending delayed message does not keep a closed activity alive.
     */
    public static class AutoDelayHandler extends Handler {

        public final static int WHAT_FINISH_ACTIVITY = 65535;

        public final static int TARGET_LOGIN_ACTIVITY = 0;
        public final static int TARGET_MAIN_ACTIVITY = 1;
        public final static int TARGET_CHOOSE_IDENTITY_ACTIVITY = 2;

        /**
         * Set when enter refuses a delivery. It is never reset here, so every later onResume sends
         * the message again.
         */
        public boolean retry = false;

        private WeakReference<Activity> mWeakReference;
        private int mTarget;

        public AutoDelayHandler(Activity activity, int target) {
            mWeakReference = new WeakReference<>(activity);
            mTarget = target;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_FINISH_ACTIVITY:
                    Activity activity = mWeakReference.get();
                    // The activity may already have been collected, and only SplashActivity has
                    // enter.
                    if (activity != null && activity instanceof SplashActivity) {
                        if (!((SplashActivity) activity).enter(mTarget)) {
                            retry = true;
                        }
                    }
                    break;
            }
        }

        /**
         * A zero or negative delay posts the message for immediate handling. Any other value
         * delays it by that many milliseconds, as with the 2000 that onCreate uses.
         */
        public void start(int milliseconds) {
            if (milliseconds <= 0) {
                sendEmptyMessage(WHAT_FINISH_ACTIVITY);
            } else {
                sendEmptyMessageDelayed(WHAT_FINISH_ACTIVITY, milliseconds);
            }
        }
    }

}
