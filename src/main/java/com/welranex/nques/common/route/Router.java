/*
 * Central navigation table for the app, built on ARouter. Top-level string constants are route
 * paths, and each nested router class groups the calls for one module: main tabs, user, search,
 * meetings, questions and online meetings. Each method builds a request for a path, attaches
 * extras under key constants from the same nested class, and navigates. The receiving pages read
 * those keys back, and some routers expose getters that do so from the current intent. Methods
 * given a request code start the target for a result. MainRouter and goMakeProfile also consult
 * the shared UserL3Cache before choosing where to go.
 */
package com.welranex.nques.common.route;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.welranex.nques.common.cache.UserL3Cache;

import java.util.ArrayList;

/**
 * 路由（activity和Fragment路由跳转）
 * */

public class Router {

    /**
     * main module router
     * deal with main fragments switch
     * deal with discover fragment url route
     * 主页面路由
     */

    //deal with main fragment switch
    public static final String MAIN_PATH = "/nques/main";

    /**
     * Route of the article discovery page. Only goArticleDiscover opens it, passing the article id
     * under the literal key "id". A path string must equal the one registered on the target page,
     * or ARouter cannot find a destination.
     */
    public static final String ARTICLE_DISCOVER = "/nques/article_discover";

    /**
     * Opened by goDefinedTopicDiscover, which sends no extras.
     */
    public static final String DEFINED_TOPIC_DISCOVER = "/nques/defined_topic";

    /**
     * Opened by goTopicSearchDiscover, which sends the caller's url under the literal key "url".
     */
    public static final String TOPIC_SEARCH_DISCOVER = "/nques/topic_search_discover";

    /**
     * Opened by goMessageNotice, which sends no extras.
     */
    public static final String MESSAGE_NOTICE_PATH = "/nques/message_notice";

    public static final int MAIN_REQUEST_CODE = 10000;

    /**
     * Every route in this class that carries extras goes to MAIN_PATH and sends three values: a
     * "where" code from the INTENT_VALUE_MAIN_WHERE_* constants, an "action" code from the
     * INTENT_VALUE_MAIN_ACTION_* constants, and an optional string value.
     */
    public static class MainRouter {

        /**
         * The main page receives plain ints, the INTENT_VALUE_MAIN_WHERE_* and
         * INTENT_VALUE_MAIN_ACTION_* constants below.
         */
        public static void goHome(Activity activity, boolean reset) {

            // Passing reset false does not guarantee that no reset is sent. goMain replaces both
            // codes when the cache reports a user switch. In that case a call with reset false
            // still arrives as where 1, action 4.
            if (reset){
                // A reset sends the reset action; otherwise none. Home is the target in both cases.
                goMain(activity, INTENT_VALUE_MAIN_WHERE_HOME_CODE, INTENT_VALUE_MAIN_ACTION_RESET_CODE);
            }else {
                goMain(activity, INTENT_VALUE_MAIN_WHERE_HOME_CODE, INTENT_VALUE_MAIN_ACTION_NONE_CODE);
            }
        }

        /**
         * Opens the question tab: where 2, action 0.
         */
        public static void goQuestion(Activity activity) {

            goMain(activity, INTENT_VALUE_MAIN_WHERE_QUESTION_CODE, INTENT_VALUE_MAIN_ACTION_NONE_CODE);
        }

        /**
         * The action must be one of the INTENT_VALUE_MAIN_ACTION_* codes; for example, 3 asks the
         * main page to open notifications. No string value is sent, and the switch-user override
         * in goMain still applies.
         */
        public static void goQuestion(Activity activity, int action) {

            goMain(activity, INTENT_VALUE_MAIN_WHERE_QUESTION_CODE, action);
        }

        /**
         * Opens the discover tab: where 3, action 0.
         */
        public static void goDiscover(Activity activity) {

            goMain(activity, INTENT_VALUE_MAIN_WHERE_DISCOVER_CODE, INTENT_VALUE_MAIN_ACTION_NONE_CODE);
        }

        /**
         * Same as goDiscover, but the caller chooses the action code.
         */
        public static void goDiscover(Activity activity, int action) {

            goMain(activity, INTENT_VALUE_MAIN_WHERE_DISCOVER_CODE, action);
        }

        /**
         * Opens the Me tab: where 4, action 0. To combine the Me tab with an action such as
         * make-profile (1), call goMain(activity, 4, 1) directly.
         */
        public static void goMe(Activity activity) {

            goMain(activity, INTENT_VALUE_MAIN_WHERE_ME_CODE, INTENT_VALUE_MAIN_ACTION_NONE_CODE);
        }



        /**
         * 跳转到Main页面，to browse home or question list
         */
        public static void goMain(Activity activity) {
            // Unlike the overloads below, this sends no where, action or value extras and skips
            // the switch-user check. What the main page shows therefore depends on how it treats
            // missing keys.
            ARouter.getInstance().build(MAIN_PATH)
                    .navigation(activity);
        }

        /**
         * withTransition(0, 0) makes ARouter apply overridePendingTransition(0, 0) after starting
         * the page, so it appears without animation. As with goMain(Activity), no extras are sent
         * and the cache is not consulted.
         */
        public static void goMainWithNoTransition(Activity activity) {
            ARouter.getInstance().build(MAIN_PATH)
                    .withTransition(0,0)
                    .navigation(activity);
        }

        /**
         * 跳转到Main页面, to browse home or question list or topic classify list
         *
         * @param where  1.跳转到首页 2.跳转到问题界面 3.跳转到发现界面 4.跳转到Me tab界面
         * @param action 1.注册后完善信息 2.去认证 3.打开通知页面 4.reset
         */
        public static void goMain(Activity activity, int where, int action) {
            // Delegates with a null value, so every three-argument call also passes through the
            // switch-user check.
            goMain(activity, where, action, null);
        }

        /**
         * Most MainRouter navigations end here. The switch-user check runs before the extras are
         * built, so the replaced codes, not the caller's, are what the main page receives.
         */
        public static void goMain(Activity activity, int where, int action, String value) {

            // While a user switch is in progress, any requested tab and action is dropped in
            // favour of home plus reset. For example, goQuestion(activity, 3) arrives as where 1,
            // action 4, value null.
            if (UserL3Cache.getInstance().isSwitchUser()) {
                where = INTENT_VALUE_MAIN_WHERE_HOME_CODE;
                action = INTENT_VALUE_MAIN_ACTION_RESET_CODE;
                value = null;
            }

            // The value is attached even when it is null. The receiving page must therefore handle
            // a null string under INTENT_KEY_MAIN_VALUE.
            ARouter.getInstance().build(MAIN_PATH)
                    .withInt(INTENT_KEY_MAIN_WHERE, where)
                    .withInt(INTENT_KEY_MAIN_ACTION, action)
                    .withString(INTENT_KEY_MAIN_VALUE, value)
                    .navigation(activity);
        }


        /**
         * Repeats the four-argument goMain but without a transition animation. The switch-user
         * override is written out again here, so any change to that rule must be made in both
         * methods to keep them consistent.
         */
        public static void goMainWithNoTransition(Activity activity, int where, int action, String value)
        {
            if (UserL3Cache.getInstance().isSwitchUser()) {
                where = INTENT_VALUE_MAIN_WHERE_HOME_CODE;
                action = INTENT_VALUE_MAIN_ACTION_RESET_CODE;
                value = null;
            }

            ARouter.getInstance().build(MAIN_PATH)
                    .withInt(INTENT_KEY_MAIN_WHERE, where)
                    .withInt(INTENT_KEY_MAIN_ACTION, action)
                    .withString(INTENT_KEY_MAIN_VALUE, value)
                    .withTransition(0, 0)
                    .navigation(activity);
        }

        /**
         * The id travels under the literal key "id", not a constant, so the article discovery page
         * has to read exactly that key.
         */
        public static void goArticleDiscover(Context context, String id) {
            ARouter.getInstance().build(ARTICLE_DISCOVER)
                    .withString("id", id)
                    .navigation(context);
        }

        /**
         * The url is sent as given. A null url is attached as a null extra.
         */
        public static void goTopicSearchDiscover(Context context,String url)
        {
            ARouter.getInstance().build(TOPIC_SEARCH_DISCOVER).withString("url",url).navigation(context);
        }

        /**
         * Plain navigation with no extras.
         */
        public static void goDefinedTopicDiscover(Context context)
        {
            ARouter.getInstance().build(DEFINED_TOPIC_DISCOVER).navigation(context);
        }

        /**
         * Plain navigation to the message notice route with no extras.
         */
        public static void goMessageNotice(Context context){
            ARouter.getInstance().build(MESSAGE_NOTICE_PATH).navigation(context);
        }

        /**
         * 重置首页
         */
        public static final int INTENT_VALUE_MAIN_ACTION_RESET_CODE = 4;
        /**
         * 去认证
         */
        public static final int INTENT_VALUE_MAIN_ACTION_ME_CERTIFICATION_CODE = 2;
        /**
         * 完善信息
         */
        public static final int INTENT_VALUE_MAIN_ACTION_ME_MAKE_PROFILE_CODE = 1;
        /**
         * 打开通知页面
         */
        public static final int INTENT_VALUE_MAIN_ACTION_OPEN_NOTIFICATION_CODE = 3;
        /**
         * 没有什么
         */
        public static final int INTENT_VALUE_MAIN_ACTION_NONE_CODE = 0;
        /**
         * deal with meetings
         */
        public static final int INTENT_VALUE_MAIN_ACTION_GO_MEETING = 5;
        /**
         * deal with online meetings
         */
        public static final int INTENT_VALUE_MAIN_ACTION_GO_WEBINAR = 6;
        /**
         * deal with questions
         */
        public static final int INTENT_VALUE_MAIN_ACTION_GO_QUESTION = 7;
        /**
         * deal with answers
         */
        public static final int INTENT_VALUE_MAIN_ACTION_GO_ANSWER = 8;

        /**
         * deal with articles
         * 文章
         */
        public static final int INTENT_VALUE_MAIN_ACTION_GO_ARTICLE = 9;

        /**
         * intent action key
         * 动作请求码
         */
        public static final String INTENT_KEY_MAIN_ACTION = "INTENT_KEY_MAIN_ACTION";


        /**
         * Keep at HomeFragment
         * 首页
         */
        public static final int INTENT_VALUE_MAIN_WHERE_HOME_CODE = 1;
        /**
         * QuesFragment
         * 问题
         */
        public static final int INTENT_VALUE_MAIN_WHERE_QUESTION_CODE = 2;
        /**
         * DiscoverFragment
         * 发现
         */
        public static final int INTENT_VALUE_MAIN_WHERE_DISCOVER_CODE = 3;
        /**
         * MeFragment
         * 我的
         */
        public static final int INTENT_VALUE_MAIN_WHERE_ME_CODE = 4;

        /**
         * Keep at current Fragment
         * 保留当前页面
         */
        public static final int INTENT_VALUE_MAIN_WHERE_KEEP_CODE = 0;

        /**
         * intent where key
         * 跳转的目标Fragment请求码
         */
        public static final String INTENT_KEY_MAIN_WHERE = "INTENT_KEY_MAIN_WHERE";

        /**
         * intent action value key
         * 动作请求码的值key
         */
        public static final String INTENT_KEY_MAIN_VALUE = "INTENT_KEY_MAIN_VALUE";
    }

    /**
     * user module router
     * deal with login register forget password certificate etc
     * 用户模块路由
     */

    //deal with login and register
    public static final String LOGIN_PATH = "/user/login";

    /**
     * Route of the identity choice page. It is opened by goChooseIdentity and
     * goChooseIdentityWithNoTransition.
     */
    public static final String CHOOSE_IDENTITY = "/user/identity";

    //deal with user certification
    public static final String CERTIFICATION_PATH = "/user/certification";

    //deal with feed back
    public static final String FEEDBACK_PATH = "/user/feedback";

    //deal with complain
    public static final String COMPLAIN_PATH = "/user/complain";

    //deal with setting
    public static final String SETTING_PATH = "/user/setting";

    //deal with user profile
    public static final String SEE_PROFILE_PATH = "/user/see_profile";

    //deal with other's profile
    public static final String SEE_OTHER_PROFILE_PATH = "/user/see_other_profile";

    /**
     * make profile
     */
    public static final String MAKE_PER_PROFILE_PATH = "/user/make_per_profile";

    /**
     * Organization counterpart of MAKE_PER_PROFILE_PATH. goMakeProfile chooses between the two
     * using the cached user type.
     */
    public static final String MAKE_ORG_PROFILE_PATH = "/user/make_org_profile";

    //deal with user following
    public static final String USER_FOLLOWING_PATH = "/user/following";

    //deal with user follower
    public static final String USER_FOLLOWER_PATH = "/user/follower";

    //deal with user favorite
    public static final String USER_FAVORITE_PATH = "/user/favorite";

    //deal with user point
    public static final String USER_POINT_PATH = "/user/point";

    /**
     * Routes for login, certification, feedback, complaints, settings, profiles and the user's
     * lists. It also holds the report-target codes and the intent keys that those pages read.
     */
    public static class UserRouter {

        /**
         * Default request code for the login overloads that take no code. A caller's
         * onActivityResult compares against this value to recognise a returning login.
         */
        public static final int LOGIN_REQUEST_CODE = 20000;

        /**
         * 跳转到登陆页面
         */
        public static void goLogin(Activity activity) {

            // Sends no login bundle, so the login page gets null under INTENT_KEY_LOGIN_BUNDLE and
            // the request code 20000.
            goLogin(activity, null, LOGIN_REQUEST_CODE);
        }

        public static void goLogin(Activity activity, Bundle bundle) {
            // Forwards the caller's bundle, which may describe where to go after login, with the
            // default request code.
            goLogin(activity, bundle, LOGIN_REQUEST_CODE);
        }

        /**
         * 跳转到登陆页面
         */
        public static void goLogin(Activity activity, Bundle bundle, int code) {
            // FLAG_ACTIVITY_CLEAR_TOP means that if the login page is already in the task, the
            // activities above it are finished and that instance is reused rather than a second
            // one being stacked. Because navigation receives the code, the caller gets a result
            // back when login finishes.
            ARouter
                    .getInstance()
                    .build(LOGIN_PATH)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .withBundle(INTENT_KEY_LOGIN_BUNDLE, bundle)
                    .navigation(activity, code);
        }

        /**
         * Same target and bundle as goLogin(Activity, Bundle), but it adds FLAG_ACTIVITY_NEW_TASK
         * to CLEAR_TOP and suppresses the transition animation. The request code is fixed at
         * LOGIN_REQUEST_CODE.
         */
        public static void goLoginWithNoTransition(Activity activity, Bundle bundle) {
            ARouter
                    .getInstance()
                    .build(LOGIN_PATH)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .withBundle(INTENT_KEY_LOGIN_BUNDLE, bundle)
                    .withTransition(0,0)
                    .navigation(activity, LOGIN_REQUEST_CODE);
        }

        /**
         * Takes a plain Context and passes no request code, so no result comes back to the caller.
         * No login bundle is attached either.
         */
        public static void goLogin(Context context) {
            ARouter.getInstance()
                    .build(LOGIN_PATH)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .withTransition(0,0)
                    .navigation(context);
        }

        /**
         * go to user certification page
         */
        public static void goCertification(Activity activity, int from) {
            // The from value should be INTENT_VALUE_CERTIFICATION_FROM_REGISTER_CODE (0) or
            // INTENT_VALUE_CERTIFICATION_FROM_OTHER_CODE (1). It tells the page whether
            // certification follows registration or was reached from elsewhere.
            ARouter.getInstance()
                    .build(CERTIFICATION_PATH)
                    .withInt(INTENT_KEY_CERTIFICATION_FROM, from)
                    .navigation(activity);
        }

        /**
         * Plain navigation to the feedback page with no extras.
         */
        public static void goFeedback(Activity activity) {
            ARouter.getInstance()
                    .build(FEEDBACK_PATH)
                    .navigation(activity);
        }

        /**
         * The type should be one of the REPORT_TARGET_* codes, for example 1 for an answer. The id
         * is the reported item, and both use literal keys ("type", "id").
         */
        public static void goComplain(Context context, int type, String id) {
            ARouter.getInstance()
                    .build(COMPLAIN_PATH)
                    .withInt("type", type)
                    .withString("id", id)
                    .navigation(context);
        }

        /**
         * Plain navigation to the settings page with no extras.
         */
        public static void goSetting(Activity activity) {
            ARouter.getInstance()
                    .build(SETTING_PATH)
                    .navigation(activity);
        }

        /**
         * Sends no user id, so the profile page gets no INTENT_KEY_USER_ID extra.
         */
        public static void goSeeProfile(Activity activity) {
            ARouter.getInstance()
                    .build(SEE_PROFILE_PATH)
                    .navigation(activity);
        }

        /**
         * Same route as the no-id overload, but it passes a user id under INTENT_KEY_USER_ID.
         */
        public static void goSeeProfile(Context context, String user_id) {
            ARouter.getInstance()
                    .build(SEE_PROFILE_PATH)
                    .withString(INTENT_KEY_USER_ID, user_id)
                    .navigation(context);
        }

        /**
         * The overloads for another user's profile add progressively more keys. This one sends
         * only the id.
         */
        public static void goSeeOtherProfile(Context context, String userId) {
            ARouter.getInstance()
                    .build(SEE_OTHER_PROFILE_PATH)
                    .withString(INTENT_KEY_USER_ID, userId)
                    .navigation(context);
        }

        /**
         * Adds the display name under INTENT_KEY_USER_NAME.
         */
        public static void goSeeOtherProfile(Context context, String userId, String userName) {
            ARouter.getInstance()
                    .build(SEE_OTHER_PROFILE_PATH)
                    .withString(INTENT_KEY_USER_ID, userId)
                    .withString(INTENT_KEY_USER_NAME, userName)
                    .navigation(context);
        }

        /**
         * Sends everything the other-profile page can show up front. certificateInfo goes under
         * INTENT_KEY_USER_INTRO and the avatar url under INTENT_KEY_USER_URL. With the shorter
         * overloads these keys are absent, and the page uses its own defaults.
         */
        public static void goSeeOtherProfile(Context context, String userId, String userName,
                                             boolean isCertificated, String certificateInfo,
                                             String userUrl) {
            ARouter.getInstance()
                    .build(SEE_OTHER_PROFILE_PATH)
                    .withString(INTENT_KEY_USER_ID, userId)
                    .withString(INTENT_KEY_USER_NAME, userName)
                    .withBoolean(INTENT_KEY_USER_CER, isCertificated)
                    .withString(INTENT_KEY_USER_INTRO, certificateInfo)
                    .withString(INTENT_KEY_USER_URL, userUrl)
                    .navigation(context);
        }

        /**
         * Reuses INTENT_KEY_LOGIN_BUNDLE, so a bundle received by the login page can be handed on
         * unchanged to the identity step. The transition animation is suppressed.
         */
        public static void goChooseIdentityWithNoTransition(Activity activity, Bundle bundle) {
            ARouter.getInstance()
                    .build(CHOOSE_IDENTITY)
                    .withTransition(0,0)
                    .withBundle(INTENT_KEY_LOGIN_BUNDLE,bundle)
                    .navigation(activity);
        }

        /**
         * Opens identity choice without a bundle or animation override.
         */
        public static void goChooseIdentity(Activity activity) {
            ARouter.getInstance()
                    .build(CHOOSE_IDENTITY)
                    .navigation(activity);
        }

        /**
         * go to make profile
         */
        public static void goMakeProfile(Activity activity) {

            // The cached user decides the target. A null cache is taken to mean that no one is
            // logged in.
            UserL3Cache.User user = UserL3Cache.getInstance().getCache();

            // With no cached user, this resolves to goLogin(Activity), so login opens with request
            // code 20000 and CLEAR_TOP instead of any profile page.
            if (user == null) {
                goLogin(activity);
            } else {
                // PER_TYPE is a person, otherwise an organization
                if (user.getUserType() == UserL3Cache.User.PER_TYPE) {
                    // Only a user whose type equals PER_TYPE gets the personal form.
                    goMakePersonProfile(activity);
                } else {
                    // Every other user type, not just one organization value, lands on the
                    // organization form.
                    goMakeOrgProfile(activity);
                }
            }
        }

        /**
         * Opens the personal profile form directly, without checking the cache.
         */
        public static void goMakePersonProfile(Activity activity) {
            ARouter.getInstance()
                    .build(MAKE_PER_PROFILE_PATH)
                    .navigation(activity);
        }

        /**
         * Opens the organization profile form directly, without checking the cache.
         */
        public static void goMakeOrgProfile(Activity activity) {
            ARouter.getInstance()
                    .build(MAKE_ORG_PROFILE_PATH)
                    .navigation(activity);
        }

        /**
         * The user-list routes that follow send no extras. The page identifies the user in its own
         * way.
         */
        public static void goFollowing(Activity activity) {
            ARouter.getInstance()
                    .build(USER_FOLLOWING_PATH)
                    .navigation(activity);
        }

        /**
         * Plain navigation to the follower list.
         */
        public static void goFollower(Activity activity) {
            ARouter.getInstance()
                    .build(USER_FOLLOWER_PATH)
                    .navigation(activity);
        }

        /**
         * Plain navigation to the favorites list.
         */
        public static void goFavorite(Activity activity) {
            ARouter.getInstance()
                    .build(USER_FAVORITE_PATH)
                    .navigation(activity);
        }

        /**
         * Plain navigation to the points page.
         */
        public static void goPoint(Activity activity) {
            ARouter.getInstance()
                    .build(USER_POINT_PATH)
                    .navigation(activity);

        }

        /**
         * 报告的目标是，问题
         */
        public static final int REPORT_TARGET_QUES_TYPE = 0;
        /**
         * 报告的目标是，答案
         */
        public static final int REPORT_TARGET_ANSWER_TYPE = 1;
        /**
         * 报告的目标是，会议
         */
        public static final int REPORT_TARGET_CONFERENCE_TYPE = 2;
        /**
         * 报告的目标是，用户
         */
        public static final int REPORT_TARGET_USER_TYPE = 3;
        /**
         * 报告的目标是，网络研讨会
         */
        public static final int REPORT_TARGET_WEBINAR_TYPE = 4;

        /**
         * Report target code for articles, passed as the type argument of goComplain.
         */
        public static final int REPORT_TARGET_ARTICLE_TYPE = 5;

        /**
         * Certification origin code passed as from to goCertification, meaning "right after
         * registration".
         */
        public static final int INTENT_VALUE_CERTIFICATION_FROM_REGISTER_CODE = 0;
        /**
         * Certification origin code for every other entry point.
         */
        public static final int INTENT_VALUE_CERTIFICATION_FROM_OTHER_CODE = 1;


        /**
         * IntentKey 跳转路径，判断是注册后去认证，还是从别的地方跳往注册
         */
        public static final String INTENT_KEY_CERTIFICATION_FROM = "INTENT_KEY_CERTIFICATION_FROM";
        /**
         * Bundler key 存储登陆后接下来跳转的目标，可以为空
         */
        public static final String BUNDLE_KEY_LOGIN_FROM_KEY = "BUNDLE_KEY_LOGIN_FROM_KEY";

        /**
         * IntentKey 用户姓名
         */
        public static final String INTENT_KEY_USER_NAME = "INTENT_KEY_USER_NAME";
        /**
         * IntentKey 用户id key
         */
        public static final String INTENT_KEY_USER_ID = "INTENT_KEY_USER_ID";
        /**
         * IntentKey 是否认证
         */
        public static final String INTENT_KEY_USER_CER = "INTENT_KEY_USER_CER";
        /**
         * IntentKey 认证
         */
        public static final String INTENT_KEY_USER_INTRO = "INTENT_KEY_USER_INTRO";
        /**
         * IntentKey 头像url
         */
        public static final String INTENT_KEY_USER_URL = "INTENT_KEY_USER_URL";
        /**
         * IntentKey 登陆的跳转目标
         */
        public static final String INTENT_KEY_LOGIN_BUNDLE = "INTENT_KEY_LOGIN_BUNDLE";
        /**
         * IntentKey 是否可以跳过介绍页面
         */
        public static final String INTENT_KEY_CAN_SKIP = "INTENT_KEY_CAN_SKIP_INTRO";
    }

    /**
     * meeting or forum module router
     * deal with meeting details and comment list
     * search meetings etc
     * 会议论坛模块路由
     */

    //deal with meeting details
    public static final String FORUM_PATH = "/forum/detail";

    //deal with meeting's record file's dialog
    public static final String MEET_RECORD_FILE_DIALOG_PATH = "/forum/record_dialog";

    //deal with create forum
    public static final String CREATE_FORUM_PATH = "/question/forum/create";

    //deal with create meet and webinar
    public static final String CREATE_MEET_PATH = "/question/meet/create";
    /**
     * Webinar creation route. No method in this class builds it; goCreateMeet, goEditMeet and
     * goMeetDraft all build CREATE_FORUM_PATH.
     */
    public static final String CREATE_WEBINAR_PATH = "/question/webinar/create";

    //deal with edit meet's guest
    public static final String EDIT_MEET_GUEST_PATH = "/question/meet/member";

    //deal with meeting's draft
    public static final String FORUM_DRAFT_PATH = "/forum/draft";

    //deal with search
    public static final String SEARCH_HOME_PATH = "/search/searchHome";

    /**
     * deal topic detail
     */
    public static final String TOPIC_PATH = "/topic/detail";

    /**
     * Opens the search home page, optionally with a preset keyword.
     */
    public static class SearchRouter {

        /**
         * Opens search home without a keyword, so INTENT_KEY_HOT_KEYWORDS is absent.
         */
        public static void goToSearchHome(Activity activity) {

                ARouter.getInstance()
                        .build(SEARCH_HOME_PATH)
                        .navigation(activity);

        }

        /**
         * Pre-fills the search with the given keyword under INTENT_KEY_HOT_KEYWORDS.
         */
        public static void goToSearchHome(Activity activity, String search) {
            ARouter.getInstance()
                    .build(SEARCH_HOME_PATH)
                    .withString(INTENT_KEY_HOT_KEYWORDS, search).navigation(activity);
        }

        /**
         * Key that the search home page reads for the preset keyword.
         */
        public static final String INTENT_KEY_HOT_KEYWORDS = "INTENT_KEY_HOT_KEYWORDS";

    }

    /**
     * Routes for meeting detail, recordings, the meeting editor, topics and guests. It also
     * provides getters that read meeting and topic ids back from the current intent.
     */
    public static class MeetRouter {
        /**
         * A forum is the meeting detail page with type 0. OnlineMeetingRouter.goOnlineMeeting
         * opens the same page with type 1.
         */
        public static void goForum(Activity context, String forum_id) {
            goMeet(context, forum_id, 0);
        }

        /**
         * The type sent here is what getForumType later reads. The id travels under
         * INTENT_KEY_MEET_ID.
         */
        public static void goMeet(Activity context, String forum_id, int type) {
            ARouter.getInstance()
                    .build(FORUM_PATH)
                    .withString(INTENT_KEY_MEET_ID, forum_id)
                    .withInt(INTENT_KEY_MEET_TYPE, type)
                    .navigation(context);
        }

        /**
         * The record dialog reads literal keys "id", "title" and "video_urls". The urls are sent
         * as a string ArrayList extra.
         */
        public static void goMeetRecordDialog(Activity context, String meetId, String title,
                                              ArrayList<String> video_urls) {
            ARouter.getInstance()
                    .build(MEET_RECORD_FILE_DIALOG_PATH)
                    .withString("id", meetId)
                    .withString("title", title)
                    .withStringArrayList("video_urls", video_urls)
                    .navigation(context);
        }

        /**
         * New meeting: the editor gets CREATE_MODE and the meeting type, but no meeting id. It is
         * not started for a result.
         */
        public static void goCreateMeet(Activity activity, int type) {
            ARouter.getInstance()
                    .build(CREATE_FORUM_PATH)
                    .withInt(INTENT_KEY_EDITOR_MODE, CREATE_MODE)
                    .withInt(INTENT_KEY_CREATE_MEET_TYPE, type)
                    .navigation(activity);
        }

        /**
         * Editing: EDIT_MODE plus the meeting id and type. The page is started for a result with
         * the caller's code, so the caller can refresh afterwards.
         */
        public static void goEditMeet(Activity activity, int code, String id, int type) {
            ARouter.getInstance()
                    .build(CREATE_FORUM_PATH)
                    .withInt(INTENT_KEY_EDITOR_MODE, EDIT_MODE)
                    .withString(INTENT_KEY_MEET_ID, id)
                    .withInt(INTENT_KEY_CREATE_MEET_TYPE, type)
                    .navigation(activity, code);
        }

        /**
         * Draft editing: DRAFT_MODE with the draft id. It adds NEW_TASK and CLEAR_TOP and is
         * started for a result with the caller's code.
         */
        public static void goMeetDraft(Activity activity, int code, String id, int type) {
            ARouter.getInstance()
                    .build(CREATE_FORUM_PATH)
                    .withInt(INTENT_KEY_EDITOR_MODE, DRAFT_MODE)
                    .withString(INTENT_KEY_MEET_ID, id)
                    .withInt(INTENT_KEY_CREATE_MEET_TYPE, type)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation(activity, code);
        }

        /**
         * The topic id goes under INTENT_KEY_TOPIC_ID, which getTopicId reads back.
         */
        public static void goTopic(Context context, String id) {
            ARouter.getInstance()
                    .build(TOPIC_PATH)
                    .withString(INTENT_KEY_TOPIC_ID, id)
                    .navigation(context);

        }

        /**
         * Reads the id that goMeet and goEditMeet stored. The result is null when the activity was
         * started without it.
         */
        public static String getForumId(Activity activity) {
            return activity.getIntent().getStringExtra(INTENT_KEY_MEET_ID);
        }

        /**
         * Reads the id stored by goTopic, or null if that extra is missing.
         */
        public static String getTopicId(Activity activity) {
            return activity.getIntent().getStringExtra(INTENT_KEY_TOPIC_ID);
        }

        /**
         * Falls back to 0 when the extra is missing. That is the same type goForum sends, so a
         * page opened without a type behaves as a forum.
         */
        public static int getForumType(Activity activity) {
            return activity.getIntent().getIntExtra(INTENT_KEY_MEET_TYPE, 0);
        }

        /**
         * Opens the guest editor for meeting id with fixed values under the literal keys
         * "EXTRA_KEY_MEMBER_INDEX" (-1) and "EXTRA_KEY_MEMBER_TYPE" (1).
         */
        public static void goEditMeetGuest(Context context, String id) {
            ARouter.getInstance()
                    .build(EDIT_MEET_GUEST_PATH)
                    .withString("id", id)
                    .withInt("EXTRA_KEY_MEMBER_INDEX", -1)
                    .withInt("EXTRA_KEY_MEMBER_TYPE", 1)
                    .navigation(context);
        }

        /**
         * Editor modes sent under INTENT_KEY_EDITOR_MODE: 0 create, 1 edit, 2 draft.
         */
        public static final int CREATE_MODE = 0;
        public static final int EDIT_MODE = 1;
        public static final int DRAFT_MODE = 2;
        /**
         * Shared by goMeet, goEditMeet and goMeetDraft, and read back by getForumId.
         */
        public static final String INTENT_KEY_MEET_ID = "INTENT_KEY_MEET_ID";
        public static final String INTENT_KEY_TOPIC_ID = "INTENT_KEY_TOPIC_ID";
        public static final String INTENT_KEY_MEET_TYPE = "INTENT_KEY_MEET_TYPE";
        public static final String INTENT_KEY_EDITOR_MODE = "INTENT_KEY_EDITOR_MODE";
        /**
         * Carries the type argument of the three editor routes.
         */
        public static final String INTENT_KEY_CREATE_MEET_TYPE = "INTENT_KEY_CREATE_MEET_TYPE";

    }

    /**
     * question module router
     * deal with question details create and answer etc
     * 问题模块路由
     */

    public static final String QUESTION_PATH = "/question/detail";

    /**
     * Serves creating a question, editing one (MODE_EDIT with INTENT_KEY_EDIT_ID), and creating
     * one that refers to other content.
     */
    public static final String CREATE_QUESTION_PATH = "/question/create";

    /**
     * Opened by goInvite, which sends the question id under INTENT_KEY_QUES_ID.
     */
    public static final String INVITE_PATH = "/question/invite";

    /**
     * Shared by answer creation and answer editing. Editing adds MODE_EDIT and INTENT_KEY_EDIT_ID.
     */
    public static final String CREATE_ANSWER_PATH = "/question/createAnswer";

    /**
     * Opened by goAnswer, which sends the answer id under the literal key "id".
     */
    public static final String ANSWER_PATH = "/question/answer";

    /**
     * Opened by goTrace, with the literal keys "id", "type" and "title".
     */
    public static final String TRACE_PATH = "/question/trace/detail";

    /**
     * Opened by goContentList, which sends a content type under INTENT_KEY_CONTENT_TYPE.
     */
    public static final String QUESTION_CONTENT_LIST_PATH="/question/content/list";

    //reference info passed when creating a question
    public static final String INTENT_KEY_CREATE_QUES_REFERENCE_INFO = "INTENT_KEY_CREATE_QUES_REFERENCE_INFO";
    /**
     * These keys name the fields inside the reference bundle that goCreateQuestion builds. They
     * are read after getReferenceInfo returns that bundle.
     */
    public static final String BUNDLE_KEY_CREATE_QUES_REFERENCE_ID = "BUNDLE_KEY_CREATE_QUES_REFERENCE_ID";
    public static final String BUNDLE_KEY_CREATE_QUES_REFERENCE_TITLE = "BUNDLE_KEY_CREATE_QUES_REFERENCE_TITLE";
    public static final String BUNDLE_KEY_CREATE_QUES_REFERENCE_TYPE = "BUNDLE_KEY_CREATE_QUES_REFERENCE_TYPE";
    public static final String BUNDLE_KEY_CREATE_QUES_REFERENCE_URL = "BUNDLE_KEY_CREATE_QUES_REFERENCE_URL";

    /**
     * Routes for question detail, creation, editing, invitations, answers, traces and content
     * lists. It also provides getters for the question id and reference bundle.
     */
    public static class QuestionRouter {
        /**
         * Context variant with no request code. It sends the same extra as the Activity overloads.
         */
        public static void goQuestion(Context context, String quesId) {
            ARouter.getInstance()
                    .build(QUESTION_PATH)
                    .withString(INTENT_KEY_QUES_ID, quesId)
                    .navigation(context);
        }

        /**
         * Activity variant with no request code. It sends the question id under
         * INTENT_KEY_QUES_ID.
         */
        public static void goQuestion(Activity activity, String quesId) {
            ARouter.getInstance()
                    .build(QUESTION_PATH)
                    .withString(INTENT_KEY_QUES_ID, quesId)
                    .navigation(activity);
        }

        /**
         * Starts the detail page for a result with the caller's code.
         */
        public static void goQuestion(Activity activity, int code, String quesId) {
            ARouter.getInstance()
                    .build(QUESTION_PATH)
                    .withString(INTENT_KEY_QUES_ID, quesId)
                    .navigation(activity, code);
        }

        /**
         * Reads INTENT_KEY_QUES_ID, exactly like getQuesId. It returns null if the activity was
         * started without the extra.
         */
        public static String getQuestionId(Activity activity) {
            return activity.getIntent().getStringExtra(INTENT_KEY_QUES_ID);
        }

        /**
         * Blank question: the page gets no mode, edit id or reference bundle.
         */
        public static void goCreateQuestion(Activity activity) {
            ARouter.getInstance()
                    .build(CREATE_QUESTION_PATH)
                    .navigation(activity);
        }

        /**
         * Editing sends MODE_EDIT (1) and the question id under INTENT_KEY_EDIT_ID, and starts the
         * page for a result.
         */
        public static void goEditQuestion(Activity activity, int code, String quesId) {
            ARouter.getInstance()
                    .build(CREATE_QUESTION_PATH)
                    .withInt(INTENT_KEY_MODE, MODE_EDIT)
                    .withString(INTENT_KEY_EDIT_ID, quesId)
                    .navigation(activity, code);
        }

        /**
         * Creates a question that refers to other content. The four values are packed into one
         * Bundle rather than sent as separate extras.
         */
        public static void goCreateQuestion(
                Activity activity, int code, String id, String title, int type, String url) {

            // Each field is stored even if null, so the page sees every key present inside the
            // bundle.
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_KEY_CREATE_QUES_REFERENCE_ID, id);
            bundle.putString(BUNDLE_KEY_CREATE_QUES_REFERENCE_TITLE, title);
            bundle.putInt(BUNDLE_KEY_CREATE_QUES_REFERENCE_TYPE, type);
            bundle.putString(BUNDLE_KEY_CREATE_QUES_REFERENCE_URL, url);

            // The whole bundle travels under INTENT_KEY_CREATE_QUES_REFERENCE_INFO.
            // getReferenceInfo reads it back under that key.
            ARouter.getInstance()
                    .build(CREATE_QUESTION_PATH)
                    .withBundle(INTENT_KEY_CREATE_QUES_REFERENCE_INFO, bundle)
                    .navigation(activity, code);
        }

        /**
         * Returns null when the page was opened through goCreateQuestion(Activity) or
         * goEditQuestion, because those methods send no reference bundle.
         */
        public static Bundle getReferenceInfo(Activity activity) {
            return activity.getIntent().getBundleExtra(INTENT_KEY_CREATE_QUES_REFERENCE_INFO);
        }

        /**
         * Sends the question id under INTENT_KEY_QUES_ID. The invite page can read it back with
         * getQuesId.
         */
        public static void goInvite(Activity activity, String id) {
            ARouter.getInstance()
                    .build(INVITE_PATH)
                    .withString(INTENT_KEY_QUES_ID, id)
                    .navigation(activity);
        }

        /**
         * Same lookup as getQuestionId.
         */
        public static String getQuesId(Activity activity) {
            return activity.getIntent().getStringExtra(INTENT_KEY_QUES_ID);
        }

        /**
         * New answer: the question id and title go under the literal keys "id" and "title", and
         * the page is started for a result.
         */
        public static void goCreateAnswer(Activity activity, int code, String id, String title) {
            ARouter.getInstance()
                    .build(CREATE_ANSWER_PATH)
                    .withString("id", id)
                    .withString("title", title)
                    .navigation(activity, code);
        }

        /**
         * Opens an answer with its id under the literal key "id".
         */
        public static void goAnswer(Activity activity, String id) {
            ARouter.getInstance()
                    .build(ANSWER_PATH)
                    .withString("id", id)
                    .navigation(activity);
        }

        /**
         * Editing sends the answer id under INTENT_KEY_EDIT_ID, not "id", together with MODE_EDIT.
         * No result is requested.
         */
        public static void goEditAnswer(Activity activity, String id, String title) {
            ARouter.getInstance()
                    .build(CREATE_ANSWER_PATH)
                    .withString("title", title)
                    .withInt(INTENT_KEY_MODE, MODE_EDIT)
                    .withString(INTENT_KEY_EDIT_ID, id)
                    .navigation(activity);
        }

        /**
         * Same extras as the previous overload, but the page is started for a result with the
         * caller's code.
         */
        public static void goEditAnswer(Activity activity, int code, String id, String title) {
            ARouter.getInstance()
                    .build(CREATE_ANSWER_PATH)
                    .withString("title", title)
                    .withInt(INTENT_KEY_MODE, MODE_EDIT)
                    .withString(INTENT_KEY_EDIT_ID, id)
                    .navigation(activity, code);
        }

        /**
         * Trace detail reads the literal keys "id", "type" and "title". The type values are set by
         * callers.
         */
        public static void goTrace(Context context, String id, int type, String title) {
            ARouter.getInstance()
                    .build(TRACE_PATH)
                    .withString("id", id)
                    .withInt("type", type)
                    .withString("title", title)
                    .navigation(context);
        }

        /**
         * The type is read under INTENT_KEY_CONTENT_TYPE.
         */
        public static void goContentList(Activity context, int type) {
            ARouter.getInstance()
                    .build(QUESTION_CONTENT_LIST_PATH)
                    .withInt(QuestionRouter.INTENT_KEY_CONTENT_TYPE, type)
                    .navigation(context);
        }

        /**
         * Content type codes 1 to 4 for question, answer, forum and webinar.
         */
        public static final int TYPE_QUESTION = 1;
        public static final int TYPE_ANSWER = 2;
        public static final int TYPE_FORUM = 3;
        public static final int TYPE_WEBINAR = 4;
        /**
         * Values for INTENT_KEY_MODE. Only MODE_EDIT is sent by the routes above.
         */
        public static final int MODE_CREATE = 0;
        public static final int MODE_EDIT = 1;
        /**
         * The id of the question or answer being edited.
         */
        public static final String INTENT_KEY_EDIT_ID = "INTENT_KEY_EDIT_ID";
        /**
         * The string "INTENT_KEY_MODE" is also used by OnlineMeetingRouter.INTENT_KEY_MODE, but
         * the two go to different pages.
         */
        public static final String INTENT_KEY_MODE = "INTENT_KEY_MODE";
        public static final String INTENT_KEY_QUES_ID = "INTENT_KEY_QUES_ID";

        /**
         * Key for the type argument of goContentList.
         */
        public static final String INTENT_KEY_CONTENT_TYPE = "INTENT_KEY_CONTENT_TYPE";
    }

    /**
     * online meeting module router
     * deal live webinar
     * 在线会议模块路由
     */

    public static final String ONLINE_MEETING_PATH = "/online_meeting/detail";

    /**
     * Opened by goMakeMicroCard for a result.
     */
    public static final String MAKE_MICROCARD_PATH = "/online_meeting/make_microcard";

    /**
     * Opened by every realGoOnlineMeeting overload.
     */
    public static final String WEBINAR_PATH = "/webinar/detail";

    /**
     * Opened by goPlayOnlineMeetingRecord.
     */
    public static final String WEBINAR_RECORD_PATH = "/webinar/record";

    /**
     * Routes for webinar pages, both live and recorded, the newer online meeting page, and micro
     * card creation.
     */
    public static class OnlineMeetingRouter {
        /**
         * Does not open a webinar page. It opens the meeting detail page through MeetRouter.goMeet
         * with type 1.
         */
        public static void goOnlineMeeting(Activity activity, String meetingId) {
            MeetRouter.goMeet(activity, meetingId, 1);
        }

        /**
         * go to webinar
         */
        public static void realGoOnlineMeeting(Activity activity, String meetingId,
                                               String title, boolean autoStart, boolean isLive) {
            // Maps the flag to the page mode: isLive true gives 0 and false gives 1, sent under
            // INTENT_KEY_MODE.
            int mode = isLive ? 0 : 1;
            ARouter.getInstance()
                    .build(WEBINAR_PATH)
                    .withString(INTENT_KEY_ID, meetingId)
                    .withString(INTENT_KEY_TITLE, title)
                    .withBoolean(INTENT_KEY_AUTO_START_MEETING, autoStart)
                    .withInt(INTENT_KEY_MODE, mode)
                    .navigation(activity);
        }

        /**
         * Sends no mode or auto-start extra. The webinar page falls back to its own defaults for
         * both.
         */
        public static void realGoOnlineMeeting(Activity activity, String meetingId, String title) {
            ARouter.getInstance()
                    .build(WEBINAR_PATH)
                    .withString(INTENT_KEY_ID, meetingId)
                    .withString(INTENT_KEY_TITLE, title)
                    .navigation(activity);
        }

        /**
         * Navigates from the application context. Because that is not an Activity, ARouter starts
         * the page with FLAG_ACTIVITY_NEW_TASK. The same live-to-mode mapping as above applies,
         * but there is no auto-start extra.
         */
        public static void realGoOnlineMeeting(Application application, String meetingId,
                                               String title, boolean isLive) {
            int mode = isLive ? 0 : 1;
            ARouter.getInstance()
                    .build(WEBINAR_PATH)
                    .withString(INTENT_KEY_ID, meetingId)
                    .withString(INTENT_KEY_TITLE, title)
                    .withInt(INTENT_KEY_MODE, mode)
                    .navigation(application.getApplicationContext());
        }

        /**
         * Activity variant of the mode-only overload. Live gives mode 0 and recorded gives 1, with
         * no auto-start extra.
         */
        public static void realGoOnlineMeeting(Activity activity, String meetingId,
                                               String title, boolean isLive) {
            int mode = isLive ? 0 : 1;
            ARouter.getInstance()
                    .build(WEBINAR_PATH)
                    .withString(INTENT_KEY_ID, meetingId)
                    .withString(INTENT_KEY_TITLE, title)
                    .withInt(INTENT_KEY_MODE, mode)
                    .navigation(activity);
        }

        /**
         * The position is sent under INTENT_KEY_POSITION. CLEAR_TOP reuses an existing record
         * player in the task instead of stacking another.
         */
        public static void goPlayOnlineMeetingRecord(Activity activity, String webinarId,
                                                     String title, int position) {
            ARouter.getInstance()
                    .build(WEBINAR_RECORD_PATH)
                    .withString(INTENT_KEY_ID, webinarId)
                    .withString(INTENT_KEY_TITLE, title)
                    .withInt(INTENT_KEY_POSITION, position)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation(activity);
        }


        /**
         * go to v2 webinar
         */
        public static void goV2OnlineMeeting(Activity activity, String meetingId, String title,
                                             boolean enableMicroCard, boolean showHintInRecord) {
            // Sends both flags to the newer online meeting page: whether micro cards can be used,
            // and whether recording shows its hint dialog.
            ARouter.getInstance()
                    .build(ONLINE_MEETING_PATH)
                    .withString(INTENT_KEY_ID, meetingId)
                    .withString(INTENT_KEY_TITLE, title)
                    .withBoolean(INTENT_KEY_IS_ENABLE_MICRO_CARD_ENABLE, enableMicroCard)
                    .withBoolean(INTENT_KEY_IS_SHOW_RECORD_HINT, showHintInRecord)
                    .navigation(activity);
        }

        /**
         * Application variant. It omits the record-hint flag and starts through a non-Activity
         * context.
         */
        public static void goV2OnlineMeeting(Application application, String meetingId,
                                             String title, boolean enableMicroCard) {
            ARouter.getInstance()
                    .build(ONLINE_MEETING_PATH)
                    .withString(INTENT_KEY_ID, meetingId)
                    .withString(INTENT_KEY_TITLE, title)
                    .withBoolean(INTENT_KEY_IS_ENABLE_MICRO_CARD_ENABLE, enableMicroCard)
                    .navigation(application);
        }

        /**
         * Starts micro card creation for a result with the caller's code. The id goes under
         * INTENT_KEY_ID.
         */
        public static void goMakeMicroCard(Activity activity, String id, int code) {
            ARouter.getInstance()
                    .build(MAKE_MICROCARD_PATH)
                    .withString(INTENT_KEY_ID, id)
                    .navigation(activity, code);
        }

        /**
         * Id and title keys shared by every route in this class.
         */
        public static final String INTENT_KEY_ID = "INTENT_KEY_ID";
        public static final String INTENT_KEY_TITLE = "INTENT_KEY_TITLE";
        /**
         * Key for the position passed by goPlayOnlineMeetingRecord.
         */
        public static final String INTENT_KEY_POSITION = "INTENT_KEY_POSITION";

        /**
         * 是否自动点击加入按钮
         */
        public static final String INTENT_KEY_AUTO_START_MEETING = "INTENT_KEY_AUTO_START_MEETING";
        /**
         * 直播页还是录播页
         */
        public static final String INTENT_KEY_MODE = "INTENT_KEY_MODE";

        /**
         * 录制是否需要打开弹框的
         */
        public static final String INTENT_KEY_IS_SHOW_RECORD_HINT = "INTENT_KEY_IS_SHOW_RECORD_HINT";

        /**
         * 微卡是否可用
         */
        public static final String INTENT_KEY_IS_ENABLE_MICRO_CARD_ENABLE = "INTENT_KEY_IS_ENABLE_MICRO_CARD_ENABLE";

    }

}
