package com.welranex.nques.main.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.welranex.burypoint.BuryPoint;
import com.welranex.core.http.retrofit.exception.ServerException;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.basic.user.PersonBasicParamsDto;
import com.welranex.nques.common.datamodel.http.dto.basic.user.UserDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.main.MainViewModel;
import com.welranex.nques.main.R;
import com.welranex.nques.main.calendar.CalendarActivity;
import com.welranex.nques.main.notify.WrapNoticeActivity;

public class MeFragment extends BaseSSFragment {

    private LinearLayout mLlContainer;
    private TextView mFollowingCount;
    private TextView mFollowerCount;
    private TextView mFavoriteCount;
    private LinearLayout mLlUser;
    private TextView mTvUserName;
    private TextView mTvUserInfo;
    private ImageView mCircleImageView;
    private RelativeLayout mCertificationLayout;
    private SmartRefreshLayout mRefreshLayout;
    private MainViewModel mMainViewModel;

    @Override
    public int getLayoutId() {
        return R.layout.main_fragment_me;
    }

    @Override
    public void initView() {
        mLlContainer = getView().findViewById(R.id.ll_container);
        mCertificationLayout = getView().findViewById(R.id.rl_certification);
        mLlUser = getView().findViewById(R.id.ll_user_info);
        mTvUserName = getView().findViewById(R.id.tv_user_name);
        mTvUserInfo = getView().findViewById(R.id.tv_certified);
        mCircleImageView = getView().findViewById(R.id.iv_user_head);
        mFollowingCount = getView().findViewById(R.id.tv_following_count);
        mFollowerCount = getView().findViewById(R.id.tv_follower_count);
        mFavoriteCount = getView().findViewById(R.id.tv_favorite_count);
        mRefreshLayout = getView().findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getUserInformation();
                loadFollowCount();
            }
        });
    }

    @Override
    public void initListener() {
        getView().findViewById(R.id.tv_go_certification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                certification();
            }
        });

        getView().findViewById(R.id.iv_certification_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCertificationLayout.setVisibility(View.GONE);
            }
        });

        mTvUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TokenL3Cache.isLogin()) {
                    Router.UserRouter.goSeeProfile(requireActivity());
                } else {
                    Router.UserRouter.goLogin(requireActivity());
                }
            }
        });

        mLlUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TokenL3Cache.isLogin()) {
                    Router.UserRouter.goSeeProfile(requireActivity());
                } else {
                    Router.UserRouter.goLogin(requireActivity());
                }
            }
        });

        getView().findViewById(R.id.ll_following).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.UserRouter.goFollowing(requireActivity());
            }
        });

        getView().findViewById(R.id.ll_followers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.UserRouter.goFollower(requireActivity());
            }
        });

        getView().findViewById(R.id.ll_favorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.UserRouter.goFavorite(requireActivity());
            }
        });
        getView().findViewById(R.id.tv_points).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.UserRouter.goPoint(requireActivity());
            }
        });
        getView().findViewById(R.id.tv_questions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.QuestionRouter.goContentList(requireActivity(), Router.QuestionRouter.TYPE_QUESTION);
            }
        });

        getView().findViewById(R.id.tv_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.QuestionRouter.goContentList(requireActivity(), Router.QuestionRouter.TYPE_ANSWER);
            }
        });

        getView().findViewById(R.id.tv_forum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.QuestionRouter.goContentList(requireActivity(), Router.QuestionRouter.TYPE_FORUM);
            }
        });

        getView().findViewById(R.id.tv_webinar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.QuestionRouter.goContentList(requireActivity(), Router.QuestionRouter.TYPE_WEBINAR);
            }
        });

        getView().findViewById(R.id.tv_feed_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.UserRouter.goFeedback(requireActivity());
            }
        });

        getView().findViewById(R.id.tv_set_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.UserRouter.goSetting(requireActivity());

            }
        });

        getView().findViewById(R.id.view_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.SearchRouter.goToSearchHome(requireActivity());
            }
        });

        getView().findViewById(R.id.view_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(requireActivity(), CalendarActivity.class));
            }
        });

        getView().findViewById(R.id.view_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(requireActivity(), WrapNoticeActivity.class));
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMainViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(MainViewModel.class);
        mMainViewModel.unreadMsgCount.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                TextView textView = getView().findViewById(R.id.tv_tab_unread_num);
                if (integer <= 0) {
                    ViewUtils.hideParent(textView);
                    textView.setText("");
                } else {
                    ViewUtils.showParent(textView);
                    if (integer >= 1 && integer < 100) {
                        textView.setText("" + integer);
                    } else {
                        textView.setText(getString(R.string.suspension_points));
                    }
                }
            }
        });
    }

    @Override
    public void onChangeStatusBar() {
        Utils.setImmersionBar(getActivity());
        int flags = getActivity().getWindow().getDecorView().getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
        getView().setPadding(0, ImmersionBar.getStatusBarHeight(requireActivity()), 0, 0);
        getView().findViewById(R.id.home_bg).setTranslationY(ImmersionBar.getStatusBarHeight(requireActivity()) * -1);
    }

    private void certification() {
        Router.UserRouter.goCertification(requireActivity(), Router.UserRouter.INTENT_VALUE_CERTIFICATION_FROM_OTHER_CODE);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (TokenL3Cache.isLogin()) {
            loginUi();
            getUserInformation();
            loadFollowCount();
        } else {
            logoutUi();
        }
        BuryPoint.trackEnterPage(MeFragment.class.getName());
    }

    @Override
    public void onHidden() {
        super.onHidden();
        BuryPoint.trackExitPage(MeFragment.class.getName());
    }

    public void loginUi() {
        showContainer();
        UserL3Cache.User user = UserL3Cache.getInstance().getCache();
        if (user != null) {
            mTvUserName.setText(user.getDisplayName());
            GlideSDK.showUserHeadPortrait(requireContext(), mCircleImageView, user.getPicture(), user.getDisplayName());
            if (user.isCertified()) {
                mCertificationLayout.setVisibility(View.GONE);
            } else {
                mCertificationLayout.setVisibility(View.VISIBLE);
            }
            mTvUserInfo.setText(getString(R.string.view_or_edit_profile));
        }
    }

    public void logoutUi() {
        hideContainer();
        mCertificationLayout.setVisibility(View.GONE);
        mTvUserName.setText(getString(R.string.login));
        mTvUserInfo.setText(getString(R.string.no_login_tip));
        setUserInfoStyle(getString(R.string.no_login_tip), 0);
        GlideSDK.show(requireContext(), mCircleImageView, R.drawable.icon_default_head_portrait);
    }

    public void setUserInfoStyle(String text, int drawableId) {
        mTvUserInfo.setText(text);
        if (drawableId == 0) {
            mTvUserInfo.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            mTvUserInfo.setCompoundDrawablePadding(0);
        } else {
            mTvUserInfo.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(drawableId, null), null, null, null);
            mTvUserInfo.setCompoundDrawablePadding(ViewUtils.dp2px(requireContext(), 5.0F));
        }
    }

    private void hideContainer() {
        mLlContainer.setVisibility(View.GONE);
    }

    private void showContainer() {
        mLlContainer.setVisibility(View.VISIBLE);
    }

    public void getUserInformation() {
        mModel.get_user(new ModelProxy.Response<UserDto>() {
            @Override
            public void onSuccessful(UserDto userDto) {
                UserL3Cache.saveUser(userDto);
                loginUi();
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable instanceof ServerException && ((ServerException) throwable).getHttpStatusCode() == 401) {
                    logoutUi();
                }
            }
        });
    }

    public void loadFollowCount() {
        mModel.get_personal_basic(new ModelProxy.Response<PersonBasicParamsDto>() {
            @Override
            public void onSuccessful(PersonBasicParamsDto personBasicParamsDto) {
                mRefreshLayout.finishRefresh();
                if (personBasicParamsDto != null) {
                    mFollowingCount.setText(String.valueOf(personBasicParamsDto.getFollowingCount()));
                    mFollowerCount.setText(String.valueOf(personBasicParamsDto.getFollowerCount()));
                    mFavoriteCount.setText(String.valueOf(personBasicParamsDto.getFavoriteCount()));
                }
            }

            @Override
            public void onError(Throwable error) {
                mRefreshLayout.finishRefresh();
            }
        });
    }
}
