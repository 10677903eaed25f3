/*
 * Shows a user's profile page, with a collapsing header (avatar, name, certification title, login
 * location, follow counts) above a five-tab pager. bindView sets two flags. One says whether this
 * is the signed-in user's own page: no id in the intent, or an id equal to the cached user's. The
 * other says whether the user is registered. Together they choose between the edit and follow
 * actions, show or hide the more menu, and pick the user id passed to the tabs. On every resume
 * the profile is requested from ProfileViewModel, and LiveData observers feed the reply into
 * setUserInfo and the follow buttons. The pager adapter is built once the main thread goes idle
 * after layout. Scrolling the app bar fades in a white toolbar and swaps the status bar font and
 * the compact header.
 */
package com.welranex.nques.user.profile.see;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.welranex.burypoint.BuryPoint;
import com.welranex.core.ProxyApplication;
import com.welranex.core.device.ScreenInfo;
import com.welranex.core.utils.StringUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.basic.user.UserDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.widget.MenuPopupWindow;
import com.welranex.nques.user.R;
import com.welranex.nques.user.profile.see.fragment.answer.AnswerListFragment;
import com.welranex.nques.user.profile.see.fragment.forum.ForumListFragment;
import com.welranex.nques.user.profile.see.fragment.profile.ProfileFragment;
import com.welranex.nques.user.profile.see.fragment.profile.UnRegisterProfileFragment;
import com.welranex.nques.user.profile.see.fragment.question.QuestionListFragment;
import com.welranex.nques.user.profile.see.fragment.webinar.WebinarListFragment;
import com.welranex.nques.user.profile.see.other.SeeOtherProfileActivity;
import com.welranex.widget.titlebar.TitleBar;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@Route(path = Router.SEE_PROFILE_PATH)
public class SeeProfileActivity extends BaseSSActivity {

    /**
     * Menu item codes in display order. The popup reports a position, and initMenuPopupWindow maps
     * it back through this array.
     */
    private static final int[] MENU = new int[]{MenuPopupWindow.COMPLAIN, MenuPopupWindow.BLOCK};

    /**
     * Placeholders only: onCreate rebuilds both with the localized label once resources can be
     * read. "%1s" prints the count as a string, so 12 gives a white "12", a space, then the label.
     */
    private String FOLLOWING_RICH_TEXT = "<font color=\"#ffffff\">%1s</font> ";
    private String FOLLOWER_RICH_TEXT = "<font color=\"#ffffff\">%1s</font> ";

    //顶栏抬头
    private ImageView mHeadBackBtn;
    private ImageView mHeadUserImg;
    private TextView mHeadUserName;
    //顶栏关注
    private LinearLayout mHeadFollowBtn;
    private TextView mHeadFollowText;
    private ImageView mHeadFollowBtnIcon;
    private ImageView mHeadMoreIcon;

    //基本信息
    private ImageView mInfoUserImg;
    private TextView mInfoUserName;
    private TextView mInfoUserTitle;
    private TextView mTvIpLocation;
    //下面的关注
    private TextView mInfoFollowText;
    private ImageView mInfoFollowBtnIcon;
    private TextView mInfoFollowing;
    private TextView mInfoFollower;

    private AppBarLayout mAppBarLayout;
    private ConstraintLayout mUserInfoLayout;

    private Toolbar mHeadToolbar;
    private ViewPager mViewPager;
    private SlidingTabLayout mTabLayout;

    private ProfileViewModel mProfileViewModel;

    private UserDto mUserInfo;
    private UserL3Cache.User mUser;
    private boolean isLoginUser;//是否是登录用户
    private String mIntentUserId;

    /**
     * When false, no view model is created, follow clicks are ignored, no profile is requested,
     * and the pager is invisible with placeholder tabs.
     */
    protected boolean isRegisterUser = true;

    private MenuPopupWindow menuPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //透明状态栏
        Utils.setImmersionBar(this);
        // OR-ing keeps the flags already set by the immersion setup and only adds the light
        // navigation bar.
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        getWindow().getDecorView().setSystemUiVisibility(flags);

        FOLLOWING_RICH_TEXT = "<font color=\"#ffffff\">%1s</font> " + getString(R.string.user_following);
        FOLLOWER_RICH_TEXT = "<font color=\"#ffffff\">%1s</font> " + getString(R.string.user_follower);

        if (isRegisterUser) {
            // NewInstanceFactory builds the view model through its no-argument constructor. mModel
            // is handed over before the observers are registered and before onResume requests
            // data.
            mProfileViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(ProfileViewModel.class);
            mProfileViewModel.setModel(mModel);

            initDataObserve();
        }

        // Built on every page, including one's own, where the more icon that opens it is hidden.
        initMenuPopupWindow();

        TitleBar.init(this, R.id.title_bar);

    }

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_see_profile;
    }

    @Override
    public void bindView() {

        mUser = UserL3Cache.getInstance().getCache();
        mIntentUserId = getIntent().getStringExtra(Router.UserRouter.INTENT_KEY_USER_ID);

        // Own page when no user id was passed, or when the passed id equals the cached signed-in
        // user's id. An unregistered profile is never treated as one's own.
        if (mIntentUserId == null)
            isLoginUser = true;
        else if (mUser != null && TextUtils.equals(mUser.getUserId(), mIntentUserId))
            isLoginUser = true;
        else
            isLoginUser = false;
        if (!isRegisterUser)
            isLoginUser = false;

        //顶栏抬头部分
        mHeadBackBtn = findViewById(R.id.iv_head_back);
        mHeadUserImg = findViewById(R.id.iv_head_user_img);
        mHeadUserName = findViewById(R.id.tv_head_user_name);
        //顶栏关注部分
        mHeadFollowBtn = findViewById(R.id.ll_head_follow_btn);
        mHeadFollowText = findViewById(R.id.tv_head_follow);
        mHeadMoreIcon = findViewById(R.id.iv_head_more);
        mHeadFollowBtnIcon = findViewById(R.id.iv_head_follow_btn_icon);
        //基本信息部分
        mInfoUserImg = findViewById(R.id.iv_user_head);
        mInfoUserName = findViewById(R.id.tv_user_name);
        mInfoUserTitle = findViewById(R.id.tv_user_title);
        mTvIpLocation = findViewById(R.id.tv_ip_location);
        //下面的关注部分
        mInfoFollowText = findViewById(R.id.tv_info_follow);
        mInfoFollowBtnIcon = findViewById(R.id.iv_info_follow_btn_icon);
        mInfoFollowing = findViewById(R.id.tv_following);
        mInfoFollower = findViewById(R.id.tv_followers);

        mAppBarLayout = findViewById(R.id.appbar_layout);
        mUserInfoLayout = findViewById(R.id.cl_info_layout);
        //顶栏
        mHeadToolbar = findViewById(R.id.toolbar_head_group);
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        // Toolbar content starts below the status bar, and the info block is pushed down by the
        // status bar plus 44dp. For example, a 72px status bar with 44dp at density 3 gives a
        // 204px top margin.
        mHeadToolbar.setPadding(0, statusBarHeight, 0, 0);
        CollapsingToolbarLayout.LayoutParams infoLayoutParam = (CollapsingToolbarLayout.LayoutParams) mUserInfoLayout.getLayoutParams();
        infoLayoutParam.topMargin = statusBarHeight + ViewUtils.dp2px(getApplicationContext(),44);
        mUserInfoLayout.setLayoutParams(infoLayoutParam);

        mTabLayout = findView(R.id.tab_layout);
        mViewPager = findView(R.id.view_pager);

        mTabLayout.setSnapOnTabClick(true);

        // Runs when the main queue first goes idle, after the first layout pass, so the tab strip
        // has its final screen position. Returning false removes the handler, so the adapter is
        // built only once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                int[] location = new int[2];
                mTabLayout.getLocationOnScreen(location);
                // Space from the tab strip's top to the screen bottom. For example, a 2000px
                // screen with tabs at y=800 passes 1200.
                int tabHeight = ScreenInfo.getScreenHeight(getApplicationContext()) - location[1];
                setHeadValue(tabHeight);
                return false;
            }
        });
        //不是注册用户
        if (!isRegisterUser) {
            // Unregistered users get no profile request, so the name comes from the intent and
            // both avatars use the default image.
            ViewUtils.hideParent(mInfoFollowText);
            String userName = StringUtils.standardPrint(getIntent().getStringExtra(Router.UserRouter.INTENT_KEY_USER_NAME));
            mHeadUserName.setText(userName);
            mInfoUserName.setText(userName);

            GlideSDK.show(this, mHeadUserImg, R.drawable.icon_default_head_portrait);
            GlideSDK.show(this, mInfoUserImg, R.drawable.icon_default_head_portrait);

            mViewPager.setVisibility(View.INVISIBLE);
        }

        // The complaint and block menu is offered only on other people's pages.
        if (isLoginUser)
            mHeadMoreIcon.setVisibility(View.GONE);
        else
            mHeadMoreIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setListener() {

        // Relies on the views found in bindView, so it must run after it. All three clicks are
        // handled in onClick.
        mHeadBackBtn.setOnClickListener(this);
        mHeadFollowBtn.setOnClickListener(this);
        findView(R.id.ll_info_follow_btn).setOnClickListener(this);

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Opacity grows with the collapse. With a total scroll range of 200, an offset of
                // -100 gives 127.5, which is cast to 127.
                float alpha = (float) (-verticalOffset) * 1.0f / mAppBarLayout.getTotalScrollRange() * 255;
                int value = alpha >= 255 ? 255 : (int) alpha;
                mHeadToolbar.setBackgroundColor(Color.argb(value, 255, 255, 255));

                // Dark font and the compact header appear from 70% opacity, that is value 179 or
                // more. With range 200, offset -140 gives 178 (still light) and -141 gives 179.
                boolean isDarkFont = value >= 255 * 0.7f;
                //修改状态栏字体颜色
                ImmersionBar.with(SeeProfileActivity.this).reset().statusBarDarkFont(isDarkFont).navigationBarColor(R.color.ui_component_color_white).init();

                // The light navigation bar flag is OR-ed in again after the ImmersionBar init
                // call.
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);

                mHeadBackBtn.setImageResource(isDarkFont ? R.drawable.ui_component_search_bar_back_icon : R.drawable.ui_component_search_bar_back_icon_white);

                int visibility = isDarkFont ? View.VISIBLE : View.INVISIBLE;

                mHeadUserImg.setVisibility(visibility);
                mHeadUserName.setVisibility(visibility);

                // The compact follow button appears only when collapsed, and only on a registered
                // other user's page.
                mHeadFollowBtn.setVisibility((isDarkFont && !isLoginUser && isRegisterUser) ? View.VISIBLE : View.INVISIBLE);

            }
        });

        mHeadMoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopupWindow.show(getWindow().getDecorView(), MENU);
            }
        });
    }

    private void initDataObserve() {
        // Both loads fill the header the same way. Which one fires depends on whether onResume
        // asked for one's own or another user's profile.
        mProfileViewModel.loadMineProfile.observe(this, new Observer<UserDto>() {
            @Override
            public void onChanged(UserDto userDto) {
                setUserInfo(userDto);
            }
        });

        mProfileViewModel.loadOtherProfile.observe(this, new Observer<UserDto>() {
            @Override
            public void onChanged(UserDto userDto) {
                setUserInfo(userDto);
            }
        });

        // Follow and unfollow replies end the progress shown in onClick. They also set the local
        // followed flag, which the next click reads to choose its action.
        mProfileViewModel.followUserResult.observe(this, new Observer<Map<String, Object>>() {
            @Override
            public void onChanged(Map<String, Object> followMap) {
                dismissProgressLoading();
                if (mUserInfo != null)
                    mUserInfo.setFollowed(true);

                changeFollowStatus(true);
            }
        });

        mProfileViewModel.unFollowUserResult.observe(this, new Observer<Map<String, Object>>() {
            @Override
            public void onChanged(Map<String, Object> followMap) {
                dismissProgressLoading();
                if (mUserInfo != null)
                    mUserInfo.setFollowed(false);

                changeFollowStatus(false);
            }
        });

        // Reply to the getFollowStatus request made in setUserInfo on other users' pages.
        mProfileViewModel.followStateResult.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isFollow) {
                mUserInfo.setFollowed(isFollow);
                changeFollowStatus(isFollow);
            }
        });

        // Replaces the page with an empty view carrying the account-cancelled message, with dark
        // status bar font.
        mProfileViewModel.cancellationAccount.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void unused) {
                ImmersionBar.with(SeeProfileActivity.this).reset().statusBarDarkFont(true).navigationBarColor(R.color.ui_component_color_white).init();
                viewController.showEmpty(getString(R.string.account_cancelled));
            }
        });
    }

    /**
     * Called once, from the idle handler. The user id is the cached id for one's own page, the
     * intent id for others, and null for unregistered users, which gives placeholder tabs.
     */
    public void setHeadValue(int height) {
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
                isRegisterUser ? (isLoginUser ? mUser.getUserId() : mIntentUserId) : null);
        // Set before setAdapter so every list fragment created in getItem receives the measured
        // height.
        adapter.setContentBeforeTabHeight(height);
        mViewPager.setAdapter(adapter);
        mTabLayout.setViewPager(mViewPager);

        // On one's own page both follow buttons become edit buttons, and onClick sends them to the
        // profile editor.
        if (isLoginUser) {
            mHeadFollowText.setText(getString(R.string.edit));
            mInfoFollowText.setText(getString(R.string.edit));
            mInfoFollowBtnIcon.setImageResource(R.drawable.ui_component_edit_icon);
        }
    }

    public void setUserInfo(UserDto userDto) {
        if (userDto == null)
            return;

        // Kept for onClick, which reads its followed flag and refuses to toggle until a profile
        // has arrived.
        mUserInfo = userDto;

        String nickName = userDto.getDisplayName();
        GlideSDK.showUserHeadPortrait(this, mHeadUserImg, userDto.getAvatarUrl(), nickName);

        mHeadUserName.setText(nickName);
        mInfoUserName.setText(nickName);

        ImageView certifyIcon = findView(R.id.iv_cert_flag);
        // Hidden first so that a reload without certification does not keep an icon from an
        // earlier load. The title shows the organization name only when certified with a non-empty
        // name, and the not-verified text otherwise.
        certifyIcon.setVisibility(View.GONE);
        //title visible
        if (userDto.isIsCertified() && !TextUtils.isEmpty(userDto.getOrganizationName())) {
            mInfoUserTitle.setText(userDto.getOrganizationName());

            //注册用户的其他用户页，显示认证标识
            if (!isLoginUser && isRegisterUser) {
                // member type 2 is an organization
                boolean isOrg = userDto.getMemberType() == 2;
                certifyIcon.setImageResource(isOrg ?
                        R.drawable.icon_org_certification :
                        R.drawable.icon_person_certification);
                certifyIcon.setVisibility(View.VISIBLE);
            }
        } else {
            mInfoUserTitle.setText(getString(R.string.not_verified));
        }

        GlideSDK.showUserHeadPortrait(this, mInfoUserImg, userDto.getAvatarUrl(), nickName);

        // The location text changes only when a value is present; otherwise the earlier text
        // stays.
        if (!StringUtils.isEmpty(userDto.getLatestLoginLocation()))
            mTvIpLocation.setText(getString(R.string.ip_loc, userDto.getLatestLoginLocation()));

        mInfoFollowing.setText(Html.fromHtml(String.format(FOLLOWING_RICH_TEXT, userDto.getFollowingCount())));
        mInfoFollower.setText(Html.fromHtml(String.format(FOLLOWER_RICH_TEXT, userDto.getFollowerCount())));

        // Follow state is re-read on every profile load, and a load happens on each resume.
        if (!isLoginUser && isRegisterUser) {
            mProfileViewModel.getFollowStatus(mIntentUserId);
        }

        //仅本人页面点击头衔进入认证页面
        if (!(this instanceof SeeOtherProfileActivity)) {
            mInfoUserTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.UserRouter.goCertification(SeeProfileActivity.this, Router.UserRouter.INTENT_VALUE_CERTIFICATION_FROM_OTHER_CODE);
                }
            });
        }

    }

    private void initMenuPopupWindow() {
        menuPopupWindow = new MenuPopupWindow(this);
        menuPopupWindow.setOnItemClickListener(new MenuPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int item) {
                // item is the popup position, mapped through MENU. A complaint reports the user id
                // from the intent.
                if (MENU[item] == MenuPopupWindow.COMPLAIN) {
                    Router.UserRouter.goComplain(SeeProfileActivity.this, Router.UserRouter.REPORT_TARGET_USER_TYPE, mIntentUserId);
                } else if (MENU[item] == MenuPopupWindow.BLOCK) {
                    ToastUtils.show("Block success");
                    finish();
                }
            }
        });
    }

    private String getUserTitleStr(String postName, String organizationName) {
        // Null parts become empty, and " · " is added only when both parts are non-empty.
        // ("Editor", null) gives "Editor"; ("Editor", "Lab") gives "Editor · Lab".
        StringBuilder builder = new StringBuilder();
        builder.append(postName == null ? "" : postName);
        if (!TextUtils.isEmpty(postName) && !TextUtils.isEmpty(organizationName)) {
            builder.append(" · ");
        }
        builder.append(organizationName == null ? "" : organizationName);
        return builder.toString();
    }

    /***
     * 修改关注按钮
     */

    private void changeFollowStatus(boolean is_follow) {
        // The header icon is tinted orange when followed and its tint is cleared otherwise. The
        // info icon only swaps its image.
        mHeadFollowText.setText(is_follow ? getString(R.string.action_unfollow) : getString(R.string.action_follow));
        mHeadFollowBtnIcon.setImageResource(is_follow ? R.drawable.ui_component_check_icon : R.drawable.icon_add_red);
        mHeadFollowBtnIcon.setImageTintList(is_follow ? ColorStateList.valueOf(0xFFFF4612) : null);

        mInfoFollowText.setText(is_follow ? getString(R.string.action_unfollow) : getString(R.string.action_follow));
        mInfoFollowBtnIcon.setImageResource(is_follow ? R.drawable.ui_component_check_icon : R.drawable.icon_add_white);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_head_back) {
            finish();
        } else if (v.getId() == R.id.ll_head_follow_btn || v.getId() == R.id.ll_info_follow_btn) {

            // Unregistered profiles have no view model, so follow clicks stop here.
            if (!isRegisterUser)
                return;

            // On one's own page the button edits instead. User type 1 opens the personal profile
            // editor; any other type opens the organization editor.
            if (isLoginUser && mUser != null) {
                if (mUser.getUserType() == 1)
                    Router.UserRouter.goMakeProfile(this);
                else
                    Router.UserRouter.goMakeOrgProfile(this);
                return;
            }

            if (mUserInfo == null)
                return;

            showProgressLoading();
            // Sends the negation of the current flag: a followed user gets an unfollow request,
            // anyone else a follow request.
            mProfileViewModel.followUser(mUserInfo == null || !mUserInfo.isFollowed(),
                    isLoginUser ? mUser.getUserId() : mIntentUserId);


        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The profile is reloaded on every resume, so changes made elsewhere, such as after
        // editing, show on return.
        if (isRegisterUser) {
            if (isLoginUser)
                mProfileViewModel.getMineProfile();
            else
                mProfileViewModel.getOtherProfile(mIntentUserId);
        }

        // Uses this class's name even when a subclass is running, so all profile pages report
        // under one name. onPause sends the matching exit event.
        BuryPoint.trackEnterPage(SeeProfileActivity.class.getName());
    }

    @Override
    protected void onPause() {
        super.onPause();

        BuryPoint.trackExitPage(SeeProfileActivity.class.getName());
    }

    private static class TabFragmentAdapter extends FragmentPagerAdapter {

        /**
         * Fragments cached by position, so repeated getItem calls for a position return the same
         * instance.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();
        List<String> titles;
        String mUserId;
        int contentBeforeTabHeight;

        public void setContentBeforeTabHeight(int contentBeforeTabHeight) {
            this.contentBeforeTabHeight = contentBeforeTabHeight;
        }

        public TabFragmentAdapter(FragmentManager fm, int behavior, String userId) {
            super(fm, behavior);
            // getPageTitle indexes this array by position, so it needs at least as many entries as
            // getCount returns.
            this.titles = Arrays.asList(ProxyApplication.get().getResources().getStringArray(R.array.my_profile_items_array));
            mUserId = userId;
        }

        @Override
        public Fragment getItem(int position) {
            // With no user id every position maps to type -1, so each tab gets its own cached
            // UnRegisterProfileFragment.
            int type = position;
            if (mUserId == null || mUserId.length() == 0)
                type = -1;

            Fragment fragment = fragments.get(position, null);
            if (fragment == null) {
                switch (type) {
                    case 0:
                        fragment = ProfileFragment.newInstance(mUserId);
                        break;
                    case 1:
                        fragment = QuestionListFragment.newInstance(mUserId, contentBeforeTabHeight);
                        break;
                    case 2:
                        fragment = AnswerListFragment.newInstance(mUserId, contentBeforeTabHeight);
                        break;
                    case 3:
                        fragment = ForumListFragment.newInstance(mUserId, contentBeforeTabHeight);
                        break;
                    case 4:
                        fragment = WebinarListFragment.newInstance(mUserId, contentBeforeTabHeight);
                        break;
                    default:
                        fragment = UnRegisterProfileFragment.newInstance();
                        break;
                }
                fragments.append(position, fragment);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            // Fixed tab count. With a user id, positions 0 to 4 map to the profile, question,
            // answer, forum and webinar fragments.
            return 5;
        }
    }

}
