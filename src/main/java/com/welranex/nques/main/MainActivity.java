/*
 * Hosts four tab fragments in one container, showing one and hiding the rest, under a bottom bar
 * whose tab views call select() and whose create button opens a create menu. onCreate takes back
 * the tab fragments the system restored, then either follows the starting intent or shows the
 * restored tab again; onNewIntent follows later intents the same way. handleIntent may first drop
 * all tabs through reset(), then picks a tab and may open a screen on top. It also fetches a quote
 * for the create menu, home ads shown on a transparent page, and the unread count on each resume.
 */
package com.welranex.nques.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.welranex.core.Constants;
import com.welranex.core.ProxyApplication;
import com.welranex.core.jsbridge.BridgeWebViewClient;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.datamodel.http.dto.basic.user.AdsDto;
import com.welranex.nques.common.datamodel.http.dto.universal.FamousQuoteDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.web.WelranexAdHelper;
import com.welranex.nques.common.web.WelranexH5TransparentWebActivity;
import com.welranex.nques.main.discover.DiscoverFragment;
import com.welranex.nques.main.home.HomeFragment;
import com.welranex.nques.main.me.MeFragment;
import com.welranex.nques.main.notify.WrapNoticeActivity;
import com.welranex.nques.main.ques.QuesFragment;
import com.welranex.widget.dialog.CreateNqDialog;

/**
 * 主页面: the home, question, discover and me tabs above the bottom bar, whose middle button opens
 * the create menu. Router.MainRouter's where (1..4) picks the tab, 0 keeps the current one; its
 * action (with the value, an id for the deep-link actions 5..9) says what to open on top.
 */
@Route(path = Router.MAIN_PATH)
public class MainActivity extends BaseSSActivity {

    /**
     * Indexed as in newTab and indexOf: 0 home, 1 questions, 2 discover, 3 me; null until that tab
     * is first shown.
     */
    private final Fragment[] mFragments = new Fragment[TabStyleController.Options_Count];
    private TabStyleController mTabStyleController;
    private HomeCreateFuncView mCreateFuncView;
    private MainViewModel mMainViewModel;
    /**
     * Fetched ahead of time and null until a fetch succeeds; the create menu shows whatever is
     * held when it opens.
     */
    private FamousQuoteDto mFamousQuote;
    /**
     * -1 until a tab is shown and again after reset(); handleIntent then picks the first tab when
     * the intent names none.
     */
    private int mCurrentIndex = -1;

    @Override
    public int getLayoutId() {
        return R.layout.main_activity_main;
    }

    @Override
    public void bindView() {
        // Tab views in the same order as the fragment indices, so select(index) styles the
        // matching one.
        mTabStyleController = new TabStyleController(new View[]{
                findView(R.id.view_tab_home), findView(R.id.view_tab_event), findView(R.id.view_tab_msg), findView(R.id.view_tab_me)});
        mTabStyleController.init();
        mCreateFuncView = findView(R.id.create_func_view);
        mCreateFuncView.setListener(new CreateNqDialog.OnCreateProjectListener() {
            @Override
            public void forum() {
                // Each create choice checks login and profile first; the meet screen gets 0 for a
                // forum and 1 for a webinar.
                if (canCreate()) {
                    Router.MeetRouter.goCreateMeet(MainActivity.this, 0);
                }
            }

            @Override
            public void ques() {
                if (canCreate()) {
                    Router.QuestionRouter.goCreateQuestion(MainActivity.this);
                }
            }

            @Override
            public void webinar() {
                if (canCreate()) {
                    Router.MeetRouter.goCreateMeet(MainActivity.this, 1);
                }
            }
        });
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.view_tab_home);
        setOnClickEvent(R.id.view_tab_event);
        setOnClickEvent(R.id.view_tab_msg);
        setOnClickEvent(R.id.view_tab_me);
        setOnClickEvent(R.id.fl_create);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this activity's store, which reset() clears.
        mMainViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MainViewModel.class);
        // Tabs the system restored keep their fragments.
        int shown = -1;
        // After the system recreates the screen the fragment manager already holds the old tab
        // fragments; they are put back into the array so select() does not add a second copy.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            int index = indexOf(fragment);
            if (index >= 0) {
                mFragments[index] = fragment;
                if (!fragment.isHidden()) {
                    // The one not hidden is the tab to show again.
                    shown = index;
                }
            }
        }
        if (savedInstanceState == null) {
            // A fresh start follows the intent; a recreated one keeps the restored tab and does
            // not repeat the intent's action.
            handleIntent(getIntent());
        } else {
            // With no visible tab among the restored ones, the first tab is shown.
            select(Math.max(shown, 0));
        }
        loadFamousQuote();
        loadAdModal();
        // A logged-in start lands here without a login page, so the periodic update check starts here.
        ProxyApplication.checkVersion(0, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent() calls see the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed each time the screen comes back to the front.
        mMainViewModel.getUnreadMsgCount();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_tab_home) {
            select(0);
        } else if (id == R.id.view_tab_event) {
            select(1);
        } else if (id == R.id.view_tab_msg) {
            select(2);
        } else if (id == R.id.view_tab_me) {
            select(3);
        } else if (id == R.id.fl_create) {
            showCreateMenu();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the create menu first instead of leaving the screen.
        if (mCreateFuncView.getVisibility() == View.VISIBLE) {
            mCreateFuncView.hide();
        } else {
            super.onBackPressed();
        }
    }

    private void handleIntent(Intent intent) {
        // Missing extras mean keep the current tab and open nothing.
        int where = intent.getIntExtra(Router.MainRouter.INTENT_KEY_MAIN_WHERE, Router.MainRouter.INTENT_VALUE_MAIN_WHERE_KEEP_CODE);
        int action = intent.getIntExtra(Router.MainRouter.INTENT_KEY_MAIN_ACTION, Router.MainRouter.INTENT_VALUE_MAIN_ACTION_NONE_CODE);
        String value = intent.getStringExtra(Router.MainRouter.INTENT_KEY_MAIN_VALUE);
        // Reset runs before the tab choice, so the tab chosen next is built fresh.
        if (action == Router.MainRouter.INTENT_VALUE_MAIN_ACTION_RESET_CODE) {
            reset();
        }
        // where 1..4 maps to index 0..3; e.g. where 2 shows index 1, the question tab.
        if (where >= Router.MainRouter.INTENT_VALUE_MAIN_WHERE_HOME_CODE && where <= Router.MainRouter.INTENT_VALUE_MAIN_WHERE_ME_CODE) {
            select(where - 1);
        } else if (mCurrentIndex < 0) {
            select(0);
        }
        // The deep-link actions pass the intent's value on as the id of the item to open.
        switch (action) {
            case Router.MainRouter.INTENT_VALUE_MAIN_ACTION_ME_MAKE_PROFILE_CODE:
                Router.UserRouter.goMakeProfile(this);
                break;
            case Router.MainRouter.INTENT_VALUE_MAIN_ACTION_ME_CERTIFICATION_CODE:
                Router.UserRouter.goCertification(this, Router.UserRouter.INTENT_VALUE_CERTIFICATION_FROM_OTHER_CODE);
                break;
            case Router.MainRouter.INTENT_VALUE_MAIN_ACTION_OPEN_NOTIFICATION_CODE:
                startActivity(new Intent(this, WrapNoticeActivity.class));
                break;
            case Router.MainRouter.INTENT_VALUE_MAIN_ACTION_GO_MEETING:
                Router.MeetRouter.goForum(this, value);
                break;
            case Router.MainRouter.INTENT_VALUE_MAIN_ACTION_GO_WEBINAR:
                Router.OnlineMeetingRouter.goOnlineMeeting(this, value);
                break;
            case Router.MainRouter.INTENT_VALUE_MAIN_ACTION_GO_QUESTION:
                Router.QuestionRouter.goQuestion(this, value);
                break;
            case Router.MainRouter.INTENT_VALUE_MAIN_ACTION_GO_ANSWER:
                Router.QuestionRouter.goAnswer(this, value);
                break;
            case Router.MainRouter.INTENT_VALUE_MAIN_ACTION_GO_ARTICLE:
                Router.MainRouter.goArticleDiscover(this, value);
                break;
            default:
                break;
        }
    }

    /**
     * Shows tab index (0..3), adding its fragment the first time, and hides the others.
     */
    private void select(int index) {
        FragmentManager manager = getSupportFragmentManager();
        // A tab's fragment is made and added only the first time it is selected.
        if (mFragments[index] == null) {
            mFragments[index] = newTab(index);
            ActivityUtils.addFragmentToActivity(manager, mFragments[index], R.id.fl_main_container);
        }
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : mFragments) {
            if (fragment != null && fragment != mFragments[index]) {
                transaction.hide(fragment);
            }
        }
        // A single transaction hides every other tab and shows this one.
        transaction.show(mFragments[index]).commit();
        mTabStyleController.select(index);
        mCurrentIndex = index;
    }

    /**
     * Drops the tabs and the data they share (after a language or user switch), so they are built
     * and loaded again.
     */
    private void reset() {
        // Every tab fragment is removed and its slot set to null.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (mFragments[i] != null) {
                transaction.remove(mFragments[i]);
                mFragments[i] = null;
            }
        }
        // commitNow finishes the removals before a following select() adds new fragments to the
        // container.
        transaction.commitNow();
        // Clears every view model held by this activity, the main one included, so a new main view
        // model is fetched right after.
        getViewModelStore().clear();
        mMainViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MainViewModel.class);
        mCurrentIndex = -1;
    }

    private static Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new QuesFragment();
            case 2:
                return new DiscoverFragment();
            default:
                // Any index other than 0, 1 or 2 gives the me tab.
                return new MeFragment();
        }
    }

    private static int indexOf(Fragment fragment) {
        if (fragment instanceof HomeFragment) {
            return 0;
        } else if (fragment instanceof QuesFragment) {
            return 1;
        } else if (fragment instanceof DiscoverFragment) {
            return 2;
        } else if (fragment instanceof MeFragment) {
            return 3;
        }
        // -1 for fragments that are not tabs, which onCreate skips.
        return -1;
    }

    /**
     * Opens the create menu with the quote fetched before, then fetches the next one.
     */
    private void showCreateMenu() {
        // Shows the quote held now, which may be null, then fetches the next one for the following
        // open.
        mCreateFuncView.show(this, mFamousQuote);
        loadFamousQuote();
    }

    private void loadFamousQuote() {
        // Errors are ignored and the previous quote is kept.
        mModel.get_famous_quote(new ModelProxy.Response<FamousQuoteDto>() {
            @Override
            public void onSuccessful(FamousQuoteDto quote) {
                mFamousQuote = quote;
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * 首页弹窗广告：有正在投放的广告时预加载广告页，加载完成后在透明页上展示第一个
     */
    private void loadAdModal() {
        // Registered before the ad request is sent; runs with the home ads the helper passes on,
        // and an empty list shows nothing.
        WelranexAdHelper.getInstance().registerOnAcceptAdListener(WelranexAdHelper.KEY_HOME, ads -> {
            if (ads.isEmpty()) {
                return;
            }
            // The ad page is loaded ahead; only once it loads is the first ad passed as JSON to
            // the transparent page and the show time recorded.
            WelranexAdHelper.getInstance().preload(Constants.M_WEB_SERVER_URL + "/admodal", new BridgeWebViewClient.OnLoadResultListener() {
                @Override
                public void onLoadSuccess() {
                    WelranexH5TransparentWebActivity.go(MainActivity.this, new Gson().toJson(ads.get(0)));
                    WelranexAdHelper.getInstance().updateAdLastTimeToShow(MainActivity.this, WelranexAdHelper.KEY_HOME);
                }

                // A failed load shows no ad.
                @Override
                public void onLoadError() {
                }
            });
        });
        mModel.get_ad(new ModelProxy.Response<AdsDto>() {
            @Override
            public void onSuccessful(AdsDto ads) {
                // The fetched ads go to the helper; a failed request is ignored and no ad is
                // shown.
                WelranexAdHelper.getInstance().updateAdData(MainActivity.this, ads);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Creating needs a login first, then a completed profile.
     */
    private boolean canCreate() {
        // Not logged in opens login, logged in with an incomplete profile opens the profile page,
        // and only then may the user create.
        if (!Utils.isLogin()) {
            Router.UserRouter.goLogin(this);
        } else if (!Utils.isCompleted()) {
            Router.UserRouter.goMakeProfile(this);
        } else {
            return true;
        }
        return false;
    }
}
