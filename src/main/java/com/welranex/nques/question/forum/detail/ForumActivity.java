/*
 * Shows the detail page of one forum event, which is either a conference (type 0) or a webinar
 * (any other type, with exactly 1 driving the live controls). onCreate reads the id and type from
 * the route, builds a composite list from title, main and common-question fake adapters, and
 * fetches the forum from the model; for webinars it also fetches the channel after the forum.
 * onGetForumSuccess then feeds the adapters, the menu check states, the blurred cover frames, the
 * attender strip and the registration state. Conference status is kept current by delayed
 * InnerHandler messages, and webinar status by a five-second Timer poll of the channel; onStop
 * stops both and onResume restarts them. Menu, donate and register actions post to the model and
 * then patch the cached ForumDto in place instead of refetching it.
 */
package com.welranex.nques.question.forum.detail;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.welranex.burypoint.BuryPoint;
import com.welranex.core.Constants;
import com.welranex.core.blurry.Blurry;
import com.welranex.core.http.retrofit.exception.ServerException;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.DateUtils;
import com.welranex.core.utils.MediaFile;
import com.welranex.core.utils.ShareUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.map.MapUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.behaviour.DonorsDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.AttendDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumBoxDto;
import com.welranex.nques.common.datamodel.http.dto.event.forum.ForumDto;
import com.welranex.nques.common.datamodel.http.dto.rt.Channel;
import com.welranex.nques.common.datamodel.http.dto.rt.ChannelBoxDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.ui.AbsEventActivity;
import com.welranex.nques.common.ui.donate.PointDonatePopupWindow;
import com.welranex.nques.common.webniar.WebinarHelp;
import com.welranex.nques.common.widget.MenuPopupWindow;
import com.welranex.nques.question.R;
import com.welranex.nques.question.forum.detail.adapter.ForumAdapter;
import com.welranex.nques.question.forum.detail.adapter.fake.ForumMainFakeAdapter;
import com.welranex.nques.question.forum.detail.adapter.fake.ForumTitleFakeAdapter;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.titlebar.TitleBar;
import com.welranex.widget.toast.WelranexSuccess2Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered with the router under Router.FORUM_PATH, so it is opened by path; the forum id and
 * type arrive as route data that Router.MeetRouter reads back in onCreate.
 */
@Route(path = Router.FORUM_PATH)
public class ForumActivity extends AbsEventActivity {

    /**
     * Request code for the edit screen opened from the menu; a RESULT_OK for it restarts the whole
     * activity through Utils.resetActivity. The owner's title-bar edit action uses 403 instead,
     * and that one only refetches.
     */
    private static final int REQ_CODE_EDIT = 30000;
    /**
     * Request code for the micro card screen opened during registration; a RESULT_OK for it marks
     * the user as registered without a second attend call.
     */
    private final static int REQ_CODE_MAKE_MICROCARD = 30001;

    // 关注、收藏、分享、举报
    private final static int[] MENU = {MenuPopupWindow.FOLLOW, MenuPopupWindow.COLLECTION, MenuPopupWindow.SHARE, MenuPopupWindow.COMPLAIN};

    // 编辑、删除、关注、分享、收藏
    private final static int[] MENU_SELF = {MenuPopupWindow.EDIT, MenuPopupWindow.DELETE, MenuPopupWindow.FOLLOW, MenuPopupWindow.SHARE, MenuPopupWindow.COLLECTION};

    /**
     * Webinar channel, null for conferences and until the first get_channel succeeds; every poll
     * in startSeekLivingStatus replaces it, and each status method checks it for null before
     * reading it.
     */
    private Channel mChannel;

    /**
     * Set once in onCreate from the route and never changed afterwards; refetches and retries
     * reuse it.
     */
    private String mForumId;
    /**
     * 0 selects the conference path everywhere; any other value takes the webinar fetch path,
     * while the live-status branches test for exactly 1.
     */
    private int mForumType;

    /**
     * Forum from the last successful fetch, null before that. The more menu only appears after a
     * successful fetch, so its handlers can read this field, while registerMeeting and
     * onGetMeetStatus check it themselves.
     */
    private ForumDto mForum;

    /**
     * Composite adapter for the body list; it is also handed to the base class through getAdapter.
     */
    private ForumAdapter mForumAdapter;

    /**
     * Title section of the list, created with an empty title that showForumDetail replaces.
     */
    private ForumTitleFakeAdapter mTitleFakeAdapter;
    /**
     * Main section of the list; besides the forum data it owns mAttenders, which the avatar strip,
     * its counter and the member screen all read.
     */
    private ForumMainFakeAdapter mMainFakeAdapter;

    /**
     * Title bar view bound in bindView; its title view fades with scrolling and shows the forum
     * title.
     */
    private TitleBar mTitleBar;
    /**
     * Body list; getRecyclerView hands it to the base class, and onCreate shifts it down once it
     * has been laid out.
     */
    private RecyclerView mRvBody;

    /**
     * Label of the register button; setAttended switches its text between registered and register.
     */
    private TextView mTvAttend;
    /**
     * Horizontal strip of attender avatars, hidden by notifyAttenderRecyclerView when the forum
     * has no attenders.
     */
    private RecyclerView mRvAttender;
    private RecyclerViewHelper.WelranexAdapter mAttenderAdapter;

    /**
     * Result of TitleBar.init in onCreate; everything else in the class goes through mTitleBar.
     */
    private TitleBar titleBar;

    /**
     * Point balance of the user, where -1 means not fetched yet. The first donate tap loads it,
     * and each successful donation then subtracts its amount locally.
     */
    private int availablePoint = -1;
    private TextView mTvDonate;
    /**
     * Shared more menu; its follow and favorite check states are set from the forum on each fetch
     * and after each action.
     */
    private MenuPopupWindow menuPopupWindow;

    /**
     * Created on the first map request and reused after that.
     */
    private ChooseMapPopupWindow mChooseMapPopupWindow;

    /**
     * The array last passed to menuPopupWindow.show. onItemClick indexes it with the tapped
     * position, so it is always assigned in onAssist right when the popup opens.
     */
    private int[] menu;

    /**
     * Looked up lazily the first time there are attenders to count.
     */
    private TextView mTvAttenderCount;
    /**
     * Donors recorded locally after the user's own donations; the user's id is added at most once.
     */
    private List<DonorsDto.Donor> mDonors = new ArrayList<>();

    /**
     * Status label above the cover; the onMeet* methods set its text and its leading icon.
     */
    private TextView mTvMeetStatus;
    /**
     * Non-null only while the channel poll is running; startSeekLivingStatus uses it to avoid
     * starting a second timer.
     */
    private Timer mTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Turns off the window's dim-behind flag before the base class's onCreate runs.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        super.onCreate(savedInstanceState);
        // Resets any immersion-bar settings left by earlier setup and selects light status bar
        // icons.
        ImmersionBar.with(this).reset()
                .statusBarDarkFont(false)
                .init();


        titleBar = TitleBar.init(this, getTitleBarId());
        // Both route values are read before anything else uses them: the type picks the fetch path
        // below and the id goes into every request.
        mForumId = Router.MeetRouter.getForumId(this);
        mForumType = Router.MeetRouter.getForumType(this);
        // The adapters and the menu popup must exist before the fetches start, because the success
        // callbacks write into both.
        initRecyclerView();
        initMenuPopupWindow();
        // Shows the loading view until onGetForumSuccess calls viewController.show, or until an
        // error path replaces it with the empty view or the retry view.
        viewController.load();
        viewController.setLoadViewBackgroundColor(R.color.ui_component_color_white);
        // Type 0 fetches only the forum, while other types chain the channel fetch after it. The
        // question list is requested at the same time on both paths.
        if (mForumType == 0) {
            getForumFromServer();
        } else {
            getForumAndChannelFromServer();
        }
        getQuesFromServer(false);


        Utils.setImmersionBar(this);
        // ORs the light navigation-bar flag into the flags that Utils.setImmersionBar just
        // applied, so the earlier flags are kept rather than replaced.
        int vis = getWindow().getDecorView().getSystemUiVisibility();
        getWindow().getDecorView().setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);


        View titlebar = findViewById(R.id.title_bar);
        // Sets the title bar's top margin to the status bar height, so the bar sits below the
        // status bar instead of under it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titlebar.getLayoutParams();
        params.topMargin = ImmersionBar.getStatusBarHeight(this);
        titlebar.setLayoutParams(params);


        // Themed back icon while loading; the fetch success paths switch it to white and the error
        // paths set this tint again.
        findView(R.id.iv_back).setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.ui_component_color_theme)));
        //标题靠左显示
        TextView tvTitle = findView(R.id.tv_title);
        // Left-aligns the title, whose alpha the scroll listener drives.
        tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);


        // Posted so it runs once the list has been attached and laid out, starting the list 110dp
        // lower than its laid-out position.
        mRvBody.post(new Runnable() {
            @Override
            public void run() {
                mRvBody.setTranslationY(ViewUtils.dp2px(ForumActivity.this, 110));
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_forum;
    }

    @Override
    public void bindView() {
        // Binds the views that initRecyclerView, the scroll listener and the status methods use
        // later on.
        mRvBody = findView(R.id.rv_body);
        mCoverImage = findViewById(R.id.cover);
        mTitleBar = findView(R.id.title_bar);
        mTvMeetStatus = findView(R.id.tv_meet_status);

        // Container whose translation changes are reported to the listener set in setListener.
        mNestedScrollParent = findView(R.id.nested_scroll_parent);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return mForumAdapter;
    }

    @Override
    public Object getTarget() {
        // Null until the forum has loaded.
        return mForum;
    }

    @Override
    public String getTargetId() {
        return mForumId;
    }

    @Override
    public String getTargetTitle() {
        // Reads mForum directly, so it needs the forum to be loaded before it is called.
        return mForum.getTitle();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRvBody;
    }

    @Override
    public void setListener() {
        // Couples the container's translation to the cover: each change recomputes the blur
        // percent and reapplies the zoom, lift and blur frame.
        mNestedScrollParent.setOnTranslationYListener(new NestedScrollParent.OnTranslationYListener() {
            @Override
            public void onTranslation(int translationY, int maxTranslationY) {
                //[0 ~ maxTranslationY]
                mCurrentBlurPercent = 1.0f - translationY * 1.0f / maxTranslationY;
                // The percent is kept in mCurrentBlurPercent so that generateBlurImages can
                // reapply it once the frames are ready. Example: a translation of 30 with a
                // maximum of 120 gives 1 - 0.25 = 0.75.
                setCoverImage(mCurrentBlurPercent);
            }
        });
    }

    /**
     * Builds the composite adapter and wires every click on the page. It runs once, before any
     * data arrives, so each handler reads the forum state only when it is tapped.
     */
    private void initRecyclerView() {
        mForumAdapter = ForumAdapter.create(this, mRvBody);
        mTitleFakeAdapter = new ForumTitleFakeAdapter(this, "");
        mMainFakeAdapter = new ForumMainFakeAdapter(this);

        // The common-question adapters are fields inherited from AbsEventActivity; they join the
        // forum sections in the same adapter.
        mForumAdapter.setForumTitleFakeAdapter(mTitleFakeAdapter)
                .setForumMainFakeAdapter(mMainFakeAdapter)
                .setCommonQuesTitleFakeAdapter(mCommonQuesTitleFakeAdapter)
                .setCommonQuesListFakeAdapter(mCommonQuesListFakeAdapter)
                .complete();


        // With no item animator, the frequent notifyDataSetChanged calls redraw the list without
        // change animations.
        mRvBody.setItemAnimator(null);
        mRvBody.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //找到当前页面下,第一个完全显示项目的位置
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int alphaPosition=layoutManager.findFirstVisibleItemPosition();
                int firstItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                // The title alpha follows how far item 0 has scrolled away: fully visible gives 0,
                // partly visible gives its hidden share, and a later first item gives 1. Example:
                // a 300px item 0 at y = -120 gives 120 / 300 = 0.4.
                if(firstItemPosition==0){
                    mTitleBar.getTitle().setAlpha(0);
                }else if(alphaPosition==0){
                    View view = layoutManager.findViewByPosition(alphaPosition);
                    int top = (int) Math.abs(view.getY());
                    int measure=view.getHeight();
                    mTitleBar.getTitle().setAlpha((float) top / measure);
                }else {
                    mTitleBar.getTitle().setAlpha(1);
                }


                View childAt = layoutManager.getChildAt(0);
                if (childAt.getY()>0){
                   float y=childAt.getY();
                    int paddingTop=recyclerView.getPaddingTop();
                }
            }
        });


        // 打赏
        mTvDonate = findView(R.id.tv_donate);
        // The listener goes on the label's parent, so the whole donate button area responds to
        // taps.
        View parent = (View) mTvDonate.getParent();
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a known balance the popup opens at once; otherwise the balance is fetched
                // first under a progress dialog and kept for later taps.
                if (availablePoint != -1) {
                    new PointDonatePopupWindow(ForumActivity.this, availablePoint, new PointDonatePopupWindow.OnDonateListener() {
                        @Override
                        public void donate(int amount) {
                            donatePoint(amount);
                        }
                    }).show(getWindow().getDecorView());
                } else {
                    showProgressLoading();
                    mModel.get_mine_point(new ModelProxy.Response<Map<String, Object>>() {
                        @Override
                        public void onSuccessful(Map<String, Object> data) {
                            dismissProgressLoading();
                            // The balance is cached here, so later taps skip the request and open
                            // the popup directly.
                            availablePoint = (int) data.get("available");
                            new PointDonatePopupWindow(ForumActivity.this, availablePoint, new PointDonatePopupWindow.OnDonateListener() {
                                @Override
                                public void donate(int amount) {
                                    donatePoint(amount);
                                }
                            }).show(getWindow().getDecorView());
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            dismissProgressLoading();
                            ToastUtils.show(throwable.getMessage());
                        }
                    });
                }
            }
        });

        // 参会
        mTvAttend = findView(R.id.tv_attend);
        parent = (View) mTvAttend.getParent();
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mIsAttended turns the same button into either cancel or register; setAttended
                // keeps it in step with the label.
                if (mIsAttended) {
                    cancelAttendMeeting();
                } else {
                    registerMeeting();
                }
            }
        });

        mRvAttender = findView(R.id.rv_attender);
        // Horizontal avatar strip whose item count comes from the counter below: 0 before the main
        // adapter exists, otherwise the attender count capped at three.
        mAttenderAdapter = RecyclerViewHelper.quickInitRecyclerView(
                mRvAttender,
                LinearLayoutManager.HORIZONTAL,
                R.layout.nq_item_create_meet_member,
                new RecyclerViewHelper.Counter() {
                    @Override
                    public int size() {
                        if (mMainFakeAdapter == null) {
                            return 0;
                        }
                        //最多显示3个头像
                        return Math.min(mMainFakeAdapter.mAttenders.size(), 3);
                    }
                }, 0, 0,
                new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, @NonNull RecyclerViewHelper.WelranexViewHolder holder) {
                        ImageView headPortrait = holder.findView(R.id.iv_avatar);
                        TextView count = holder.findView(R.id.tv_count);
                        // 超过4人时第四个位置显示剩余人数
                        if (position == 3 && mMainFakeAdapter.mAttenders.size() > 4) {
                            ViewUtils.showParent(count);
                            headPortrait.setVisibility(View.GONE);
                            count.setText("+" + (mMainFakeAdapter.mAttenders.size() - 3));
                        } else {
                            ViewUtils.hideParent(count);
                            headPortrait.setVisibility(View.VISIBLE);
                            // Positions map directly onto mAttenders; the counter keeps them below
                            // both three and the list size.
                            AttendDto item = mMainFakeAdapter.mAttenders.get(position);
                            GlideSDK.showUserHeadPortrait(
                                    ForumActivity.this,
                                    headPortrait,
                                    item.getAvatarUrl(),
                                    item.getName());
                        }


                    }
                });
        ((View) mRvAttender.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the member screen with members built from the attender list as it was last
                // assigned in onGetForumSuccess.
                MemberActivity.go(ForumActivity.this, MemberActivity.generateMembersByAttenders(mMainFakeAdapter.mAttenders));
            }
        });

        mMainFakeAdapter.setOnShowChooseMapViewListener(new ForumMainFakeAdapter.OnShowChooseMapViewListener() {
            @Override
            public void showChooseMapView() {
                // 未安装地图应用
                if (!ChooseMapPopupWindow.hasInstallAnyMapApp(ForumActivity.this)) {
                    // When no map app is installed nothing happens: neither a popup nor a message
                    // is shown.
                    return;
                }

                // The popup is built once; its three handlers pass mForum's location name,
                // latitudes and longitudes as read at tap time, so they follow the latest fetch.
                if (mChooseMapPopupWindow == null) {
                    mChooseMapPopupWindow = new ChooseMapPopupWindow(ForumActivity.this);
                    mChooseMapPopupWindow.setOnItemClickListener(new ChooseMapPopupWindow.OnItemClickListener() {
                        @Override
                        public void goBaiduMap() {
                            MapUtils.navBaiduMap(
                                    ForumActivity.this,
                                    mForum.getLocation(),
                                    mForum.getLocationLatitudes(),
                                    mForum.getLocationLongitudes()
                            );
                        }

                        @Override
                        public void goGaoDeMap() {
                            MapUtils.navGaodeMap(
                                    ForumActivity.this,
                                    mForum.getLocation(),
                                    mForum.getLocationLatitudes(),
                                    mForum.getLocationLongitudes()
                            );
                        }

                        @Override
                        public void goGoogleMap() {
                            MapUtils.navGoogleMap(
                                    ForumActivity.this,
                                    mForum.getLocation(),
                                    mForum.getLocationLatitudes(),
                                    mForum.getLocationLongitudes()
                            );
                        }
                    });

                }
                mChooseMapPopupWindow.show(getWindow().getDecorView());
            }
        });

    }


    /**
     * Adds the more button for logged-in users only, and only from the fetch success paths, so the
     * menu cannot open before mForum is set. Each tap checks ownership again and shows MENU_SELF
     * to the owner and MENU to anyone else.
     */
    private void showMoreAssistButton() {
        // 游客 没有 更多按扭
        if (TokenL3Cache.isLogin()) {
            mTitleBar.setAssistImageView(R.drawable.nq_meet_detail_more_menu_icon, new TitleBar.OnAssistClickListener() {
                @Override
                public void onAssist() {
                    if (mForum != null && mForum.getOwner()!=null && mForum.getOwner().getId()!=null && mForum.getOwner().getId().equals(UserL3Cache.getInstance().getUserId())) {
                        menuPopupWindow.show(getWindow().getDecorView(), MENU_SELF);
                        menu = MENU_SELF;
                    } else {
                        menuPopupWindow.show(getWindow().getDecorView(), MENU);
                        menu = MENU;
                    }
                }
            });
        }
    }

    /**
     * One listener serves both menu layouts; each branch matches the action code stored in the
     * slot that was tapped.
     */
    private void initMenuPopupWindow() {
        menuPopupWindow = new MenuPopupWindow(this);
        menuPopupWindow.setOnItemClickListener(new MenuPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the array passed to show(); it is not an action code. menu
                // holds that array and is set in onAssist whenever the popup opens.
                if (menu[position] == MenuPopupWindow.EDIT) {
                    // Returns through onActivityResult with REQ_CODE_EDIT, where a success
                    // restarts the activity with fresh data.
                    Router.MeetRouter.goEditMeet(ForumActivity.this, REQ_CODE_EDIT, mForumId, 0);
                } else if (menu[position] == MenuPopupWindow.DELETE) {
                    // Asks for confirmation first; the message names the conference string for
                    // type 0 and the webinar string otherwise, and only ok() goes on to delete.
                    WelranexDialog.Builder builder = new WelranexDialog.Builder(ForumActivity.this);
                    builder.setMessage(getString(R.string.dialog_sure_delete_msg, mForumType == 0 ? getString(R.string.conference) : getString(R.string.webinar)));
                    builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                        @Override
                        public void ok() {
                            deleteForum();
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                    builder.build().show();
                } else if (menu[position] == MenuPopupWindow.COLLECTION) {
                    // The current flag on mForum picks between undo and do; the callbacks flip
                    // that flag, so a second tap reverses the first.
                    if (mForum.isFavorited()) {
                        // The first argument is the menu code, used for local state.
                        // The second is the action type sent to the server.
                        postCancelAction(MenuPopupWindow.COLLECTION, Constants.ACTION_FAVORITE_TYPE);
                    } else {
                        postAction(MenuPopupWindow.COLLECTION, Constants.ACTION_FAVORITE_TYPE);
                    }
                } else if (menu[position] == MenuPopupWindow.FOLLOW) {
                    if (mForum.isFollowed()) {
                        postCancelAction(MenuPopupWindow.FOLLOW, Constants.ACTION_FOLLOW_TYPE);
                    } else {
                        postAction(MenuPopupWindow.FOLLOW, Constants.ACTION_FOLLOW_TYPE);
                    }
                } else if (menu[position] == MenuPopupWindow.COMPLAIN) {
                    // The report target type follows the same split: conference for type 0 and
                    // webinar for any other type.
                    if (mForumType == 0) {
                        Router.UserRouter.goComplain(ForumActivity.this, Router.UserRouter.REPORT_TARGET_CONFERENCE_TYPE, mForumId);
                    } else {
                        Router.UserRouter.goComplain(ForumActivity.this, Router.UserRouter.REPORT_TARGET_WEBINAR_TYPE, mForumId);
                    }
                } else if (menu[position] == MenuPopupWindow.SHARE) {
                    share();
                }
            }
        });
    }

    /**
     * Fetches a share link for the forum and opens the text share sheet with Share_Req_Code. Any
     * return with that code then records a share through callShareApi, whatever its result code.
     */
    private void share() {
        mModel.get_share_link(Utils.getShareUrl(mForumType == 0 ? Constants.SHARE_MEETING_TYPE : Constants.SHARE_WEBINAR_TYPE, mForumId), new ModelProxy.Response<Map<String, String>>() {
            @Override
            public void onSuccessful(Map<String, String> data) {
                String shareUrl = data.get("url");
                ShareUtils.shareText(ForumActivity.this, shareUrl, "Share", MenuPopupWindow.Share_Req_Code);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.show(throwable.getMessage());
            }
        });

    }

    /**
     * Posts a donate action with the chosen amount. On success the cached balance drops by that
     * amount, so donating 20 from 100 leaves 80 for the next popup without another request.
     */
    private void donatePoint(int amount) {
        showProgressLoading();
        mModel.post_action(
                new HashMap<String, Object>() {
                    {
                        put("associateId", mForumId);
                        put("type", Constants.ACTION_DONATE_TYPE);
                        // associateType is the conference one for a conference (type 0) and the
                        // webinar one for any other forum type. The share and action calls use the
                        // same split.
                        put("associateType", mForumType == 0 ? Constants.ASSOCIATE_CONFERENCE_TYPE : Constants.ASSOCIATE_WEBINAR_TYPE);
                        put("donatePoints", amount);
                    }
                },
                new ModelProxy.Response<Void>() {
                    @Override
                    public void onSuccessful(Void data) {
                        availablePoint -= amount;
                        WelranexSuccess2Toast.show(ForumActivity.this);
                        dismissProgressLoading();
                        AttendDto attendDto = new AttendDto();
                        UserL3Cache.User cache = UserL3Cache.getInstance().getCache();
                        attendDto.setUserId(cache.getUserId());
                        attendDto.setName(cache.getDisplayName());
                        attendDto.setAvatarUrl(cache.getPicture());

                        // Returns early when the current user is already among the donors, so
                        // repeat donations add no duplicate entry.
                        for (DonorsDto.Donor donor : mDonors) {
                            if (donor.getUserId().equals(UserL3Cache.getInstance().getUserId())) {
                                return;
                            }
                        }
                        mDonors.add(new DonorsDto.Donor(UserL3Cache.getInstance().getUserId(), UserL3Cache.getInstance().getName(), UserL3Cache.getInstance().getPicture()));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgressLoading();
                        ToastUtils.show(throwable.getMessage());
                    }
                }
        );
    }

    /**
     * Posts a follow or favorite action, then patches mForum in place instead of refetching it;
     * for example, a favorite count of 4 becomes 5. The list is redrawn and the menu check state
     * is updated for the next open.
     */
    private void postAction(int menuType, int type) {
        showProgressLoading();
        mModel.post_action(
                new HashMap<String, Object>() {
                    {
                        put("associateId", mForumId);
                        put("type", type);
                        put("associateType", mForumType == 0 ? Constants.ASSOCIATE_CONFERENCE_TYPE : Constants.ASSOCIATE_WEBINAR_TYPE);
                    }
                },
                new ModelProxy.Response<Void>() {
                    @Override
                    public void onSuccessful(Void data) {
                        if (menuType == MenuPopupWindow.COLLECTION) {
                            mForum.setFavorited(true);
                            mForum.setFavoriteCount(mForum.getFavoriteCount() + 1);
                        } else if (menuType == MenuPopupWindow.FOLLOW) {
                            mForum.setFollowed(true);
                            mForum.setFollowCount(mForum.getFollowCount() + 1);
                        }
                        mForumAdapter.notifyDataSetChanged();

                        WelranexSuccess2Toast.show(ForumActivity.this);
                        dismissProgressLoading();
                        // Keeps the popup's checked state in step with mForum, which the next tap
                        // reads.
                        menuPopupWindow.put(menuType, true);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgressLoading();
                        ToastUtils.show(throwable.getMessage());
                    }
                }
        );
    }

    /**
     * Undoes a follow or favorite through delete_action with the forum id and the action type.
     * Success clears the flag and decrements the counter, so a follow count of 3 becomes 2.
     */
    private void postCancelAction(int menuType, int type) {
        showProgressLoading();
        mModel.delete_action(mForumId, type, new ModelProxy.Response<Void>() {
            @Override
            public void onSuccessful(Void data) {
                if (menuType == MenuPopupWindow.COLLECTION) {
                    mForum.setFavorited(false);
                    mForum.setFavoriteCount(mForum.getFavoriteCount() - 1);
                } else if (menuType == MenuPopupWindow.FOLLOW) {
                    mForum.setFollowed(false);
                    mForum.setFollowCount(mForum.getFollowCount() - 1);
                }
                mForumAdapter.notifyDataSetChanged();

                WelranexSuccess2Toast.show(ForumActivity.this);
                dismissProgressLoading();
                menuPopupWindow.put(menuType, false);
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressLoading();
                ToastUtils.show(throwable.getMessage());
            }
        });

    }

    /**
     * Deletes by forum id and closes the screen on success; on failure the screen stays open and
     * the error message is shown as a toast.
     */
    private void deleteForum() {
        showProgressLoading();
        mModel.delete_activity_by_id(mForumId, new ModelProxy.Response() {
            @Override
            public void onSuccessful(Object data) {
                WelranexSuccess2Toast.show(ForumActivity.this);
                dismissProgressLoading();
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressLoading();
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

    /**
     * Conference fetch that asks for attendees and sponsors along with the forum. A 404 shows the
     * deleted-content empty view; other errors show a retry view whose refresh reloads both the
     * forum and the questions.
     */
    private void getForumFromServer() {
        Map<String, Object> params = new HashMap<>();
        params.put("includeAttendess", true);
        params.put("includeActivitySponsors", true);

        mModel.get_activity_by_id(mForumId, params, new ModelProxy.Response<ForumBoxDto>() {
            @Override
            public void onSuccessful(ForumBoxDto data) {

                showMoreAssistButton();
                findView(R.id.iv_back).setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                onGetForumSuccess(data);

                // 定时获取会议状态
                long nowTime = System.currentTimeMillis();
                // Starts the chain of one-shot handler messages that moves the status from
                // upcoming to running to ended.
                onGetMeetStatus(nowTime);

            }

            @Override
            public void onError(Throwable throwable) {
                findView(R.id.iv_back).setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.ui_component_color_theme)));
                // Only a ServerException with HTTP 404 counts as deleted content; every other
                // failure leads to the retry view.
                if (throwable instanceof ServerException && ((ServerException) throwable).getHttpStatusCode() == 404) {
                    viewController.showEmpty(getString(R.string.content_has_deleted));
                    return;
                }
                viewController.serverError(new ViewController.OnRefreshListener() {
                    @Override
                    public void refresh() {
                        viewController.load();
                        getForumFromServer();
                        getQuesFromServer(false);
                    }
                });
            }
        });
    }

    /**
     * Webinar fetch: the forum first, then the channel, so both are applied together. result
     * carries the forum response into the nested callbacks. It runs from onCreate and again on
     * each resume after the first.
     */
    private void getForumAndChannelFromServer() {
        Map<String, Object> paramsForum = new HashMap<>();
        paramsForum.put("includeAttendess", true);
        paramsForum.put("includeActivitySponsors", true);

        // 获取视频会议
        Object[] result = new Object[2];

        // The response is typed as Object here and cast back to ForumBoxDto once the channel call
        // has finished.
        mModel.get_activity_by_id(mForumId, paramsForum, new ModelProxy.Response<Object>() {
            @Override
            public void onSuccessful(Object forumBoxDto) {
                result[0] = forumBoxDto;
                mModel.get_channel(mForumId, new ModelProxy.Response<ChannelBoxDto>() {
                    @Override
                    public void onSuccessful(ChannelBoxDto channelBoxDto) {
                        result[1] = channelBoxDto;
                        showMoreAssistButton();
                        findView(R.id.iv_back).setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                        ForumBoxDto forumBox = (ForumBoxDto) result[0];
                        ChannelBoxDto channelBox = (ChannelBoxDto) result[1];

                        // The forum is applied before the channel because onGetChannelSuccess
                        // reaches onGetLivingStatus, which reads mForum's end time.
                        onGetForumSuccess(forumBox);
                        onGetChannelSuccess(channelBox);
                        mMainFakeAdapter.setOnlineMeetingError(false);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showMoreAssistButton();
                        findView(R.id.iv_back).setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                        ForumBoxDto forumBox = (ForumBoxDto) result[0];
                        onGetForumSuccess(forumBox);
                        // A failed channel call still shows the forum, but the main adapter is
                        // told the online meeting failed; a later successful fetch sets the flag
                        // back to false.
                        mMainFakeAdapter.setOnlineMeetingError(true);

                        ToastUtils.show(throwable.getMessage());
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                findView(R.id.iv_back).setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.ui_component_color_theme)));
                if (throwable instanceof ServerException && ((ServerException) throwable).getHttpStatusCode() == 404) {
                    viewController.showEmpty(getString(R.string.content_has_deleted));
                    // Also sets the default window background, which the success path sets in
                    // onGetForumSuccess.
                    findView(android.R.id.content).setBackgroundResource(R.color.common_default_window_bg_color);
                    return;
                }


                viewController.serverError(new ViewController.OnRefreshListener() {
                    @Override
                    public void refresh() {
                        viewController.load();
                        getForumAndChannelFromServer();
                        getQuesFromServer(false);
                    }
                });

            }
        });
    }

    /**
     * Applies a fetched forum to every part of the page: the adapters, the menu states, the cover,
     * the attender strip, the registration state and the member lists. The list is notified before
     * mForum is replaced, and the adapters receive the new data later on.
     */
    private void onGetForumSuccess(ForumBoxDto forumBoxDto) {
        mForumAdapter.notifyDataSetChanged();
        mForum = forumBoxDto.getItem();
        showForumDetail(mForum);
        menuPopupWindow.put(MenuPopupWindow.FOLLOW, forumBoxDto.getItem().isFollowed());
        menuPopupWindow.put(MenuPopupWindow.COLLECTION, forumBoxDto.getItem().isFavorited());

        viewController.show();
        findView(android.R.id.content).setBackgroundResource(R.color.common_default_window_bg_color);

        mCoverImage.setVisibility(View.VISIBLE);
        // With no covers, a bundled drawable resource id is used; otherwise the first cover's URL
        // is used. mCoverUrl is typed Object so it can hold either kind.
        if (DataUtils.isEmpty(mForum.getCovers())) {
            mCoverUrl = R.drawable.cover2;
        } else {
            mCoverUrl = mForum.getCovers().get(0).getUrl();
        }
        // The same list object is read by the strip counter, the avatar binder and the member
        // screen click.
        mMainFakeAdapter.mAttenders = mForum.getAttendees();
        notifyAttenderRecyclerView();
        generateBlurImages(null, 0);

        // hasAttended becomes true if any attendee's user id equals the logged-in user's id;
        // attendees with a null id are skipped.
        boolean hasAttended = false;
        if (mForum.getAttendees() != null) {
            for (AttendDto item : mForum.getAttendees()) {
                if (item.getUserId() != null && item.getUserId().equals(UserL3Cache.getInstance().getUserId())) {
                    hasAttended = true;
                }
            }
        }
        setAttended(hasAttended);

        //成员
        //owner
        MemberActivity.Member generateMemberByOwner = MemberActivity.generateMemberByOwner(mForum.getOwner());
        //sponsors
        List<MemberActivity.Member> generateSponsors = MemberActivity.generateMembers(mForum.getOrganizers());
        //guests
        List<MemberActivity.Member> generateGuests = MemberActivity.generateMembers(mForum.getGuests());
        //attenders
        List<MemberActivity.Member> generateAttenders = MemberActivity.generateMembersByAttenders(mForum.getAttendees());

        // Bundles the owner, sponsors, guests, attenders and the user's registration state for the
        // main adapter's member views.
        MemberActivity.AllMember allMember = new MemberActivity.AllMember(
                generateMemberByOwner,
                generateSponsors,
                generateGuests,
                generateAttenders,
                hasAttended);

        mMainFakeAdapter.setAllMembers(allMember);
    }

    /**
     * Cover view behind the list; setCoverImage scales, lifts and swaps its bitmap.
     */
    private ImageView mCoverImage;
    /**
     * Either a drawable resource id or a URL string, as chosen in onGetForumSuccess.
     */
    private Object mCoverUrl;
    /**
     * 0 until the first translation event, so a freshly loaded cover starts sharp and unzoomed.
     */
    private float mCurrentBlurPercent = 0.0f;
    private NestedScrollParent mNestedScrollParent;

    /**
     * Zooms, lifts and blurs the cover by a percent from 0 to 1. The scale is 1 + percent / 5, so
     * 1 gives 1.2 and 0.5 gives 1.1, and the lift reaches 50dp at 1. The frame index rounds
     * percent * 3: for example, 0.4 gives (int) 1.7 = 1 and 0.9 gives 3.
     */
    private void setCoverImage(float percent) {
        final float anim = 5;
        mCoverImage.setScaleX(1 + percent / anim);
        mCoverImage.setScaleY(1 + percent / anim);

        mCoverImage.setTranslationY(-percent * ViewUtils.dp2px(ForumActivity.this, 50));

        int blurIndex = (int) (percent * 3 + 0.5f);
        // Falls back to a less blurred frame while the chosen one is still being generated; before
        // frame 0 exists, the image is left unchanged.
        for (int i = blurIndex; i >= 0; i--) {
            if (mBlurCovers[i] != null) {
                Bitmap bitmap = mBlurCovers[i];
                mCoverImage.setImageBitmap(bitmap);
                break;
            }
        }
    }

    /**
     * One sharp frame and three blurred ones, indexed 0 to 3 to match the rounding in
     * setCoverImage.
     */
    private final int Blur_Cover_Size = 4;
    private Bitmap[] mBlurCovers = new Bitmap[Blur_Cover_Size];

    /**
     * Builds the frames one at a time. Index 0 loads the cover at 600x300 with center crop; each
     * later index blurs that base bitmap with radius 2 * index and then recurses. After index 3 it
     * shows the frame for the current percent.
     */
    private void generateBlurImages(Bitmap parentBitmap, int blurIndex) {
        if (blurIndex >= Blur_Cover_Size) {
            setCoverImage(mCurrentBlurPercent);
            return;
        }

        if (blurIndex == 0) {
            // Passes the same cover source to WebinarHelp before the load starts.
            WebinarHelp.getInstance().setCover(this,mCoverUrl);
            Glide.with(this)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_RGB_565) // 图片解码方式
                    .override(600, 300)
                    .centerCrop()
                    .load(GlideSDK.imageRealUrl(null, mCoverUrl))
                    .placeholder(R.drawable.cover2)
                    .into(new CustomTarget<Bitmap>() {
                        // Set once the real cover arrives, so a later clear cannot overwrite frame
                        // 0 with the placeholder.
                        private boolean mDelivered = false;

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            mDelivered = true;
                            setCoverImages(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // The cast only holds while the placeholder resource is a bitmap
                            // drawable. Skipped once the real cover arrived.
                            if (mDelivered) {
                                return;
                            }
                            BitmapDrawable bitmapDrawable= (BitmapDrawable) placeholder;
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            setCoverImages(bitmap);
                        }

                        // Stores the base frame and starts the blur chain at index 1 with this
                        // bitmap as the source.
                        private void setCoverImages(Bitmap resource) {
                            mBlurCovers[0] = resource;
                            generateBlurImages(resource, 1);
                        }
                    });

        } else {
            // Every level blurs the unblurred base rather than the previous level, so radii 2, 4
            // and 6 are applied independently; the callback stores each result and moves on to the
            // next index.
            Blurry.with(this).radius(blurIndex * 2).async().from(parentBitmap).getAsync(blurredBitmap -> {
                mBlurCovers[blurIndex] = blurredBitmap;
                generateBlurImages(parentBitmap, blurIndex + 1);
            });
        }
    }

    /**
     * Applies a fetched channel: it collects mp4 URLs, probes one video for its cover and
     * duration, refreshes the live status, starts the five-second poll and redraws the list.
     */
    private void onGetChannelSuccess(ChannelBoxDto channelBoxDto) {
        mChannel = channelBoxDto.getChannel();

        List<String> recordSource = new ArrayList<>();
        if (!DataUtils.isEmpty(mChannel.getFileUrls())) {

            for (String item : mChannel.getFileUrls()) {
                String fileType = MediaFile.getFileTypeName(item);
                // A file counts as a record source only if its type name is mp4, compared without
                // regard to case.
                if (!StringUtils.isEmpty(fileType) && fileType.equalsIgnoreCase("mp4")) {
                    recordSource.add(item);
                }
            }
        }

        // 获取网络视频第一帧 与 录播视频总时长  mChannel.getRecordings() 数据源为准获取封面和播放时长
        String firstRecordVideoUrl = "";
        // Channel recordings take precedence, and the mp4 file list is used only when there are no
        // recordings. If neither exists, the probe receives an empty URL.
        if (!DataUtils.isEmpty(mChannel.getRecordings())) {
            firstRecordVideoUrl = mChannel.getRecordings().get(0).getFileUrl();
            mMainFakeAdapter.setAllRecordVideoUrlsNew(mChannel.getRecordings());
        } else if (recordSource.size() > 0) {
            Map<String, Object> HEADERS_Referer = new HashMap<>();
            HEADERS_Referer.put("url", recordSource.get(0));
            mMainFakeAdapter.setAllRecordVideoUrls(recordSource);
            firstRecordVideoUrl = recordSource.get(0);
        }
        getNetRecordVideoInfo(firstRecordVideoUrl);

        onGetLivingStatus();
        startSeekLivingStatus();
        mForumAdapter.notifyDataSetChanged();
    }

    // get video cover audio duration infos
    private void getNetRecordVideoInfo(String url) {
        // Decodes the first frame and the duration of the given video, then posts the result
        // through mHandler so the adapter update runs on the handler's thread.
        VideoDecodeHelper mDecoder = new VideoDecodeHelper(this);

        mDecoder.decode(url, new VideoDecodeHelper.Callback() {
            @Override
            public void call(VideoDecodeHelper.DecodeResult result) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMainFakeAdapter.setRecordVideoCoverAndDuration(result);
                    }
                });

            }
        });
    }


    /**
     * Created along with the activity on the main thread, so its messages and posted runnables run
     * there. Posted runnables run their own code; handleMessage only receives the status messages.
     */
    private final InnerHandler mHandler = new InnerHandler(this);

    /**
     * Compares the given time with the start and end times, shows upcoming, running or ended, and
     * for the first two schedules a re-check at the next boundary. Example: 15 minutes before
     * start gives upcoming and a re-check in 15 minutes; at start of a 60-minute event it gives
     * running and a re-check in 60 minutes.
     */
    private void onGetMeetStatus(long nowTime) {
        if (mForum == null) {
            return;
        }

        Date stimeDate = DateUtils.PARSE_SERVER_FORMAT_TIME(mForum.getActivityStartTime());
        Date etimeDate = DateUtils.PARSE_SERVER_FORMAT_TIME(mForum.getActivityEndTime());

        // A start or end time that parses to null stops here and leaves the display as it was.
        if (stimeDate == null) {
            return;
        }

        if (etimeDate == null) {
            return;
        }

        // 会议未开始
        if (nowTime < stimeDate.getTime()) {
            // Conferences never count as overtime here; only the webinar path passes true.
            onMeetReadying(false);
            // 刷新会议状态(会议开始)
            long time = stimeDate.getTime() - nowTime;
            mHandler.refreshMeetStatus(time);
            return;
        }

        // 会议开始
        if (nowTime >= stimeDate.getTime() && nowTime < etimeDate.getTime()) {
            onMeetRunning();
            // 刷新会议状态(会议结束)
            long time = etimeDate.getTime() - nowTime;
            mHandler.refreshMeetStatus(time);
            return;
        }

        // 会议结束
        onMeetEnding();

    }

    /**
     * Maps the channel state to the same three displays. Active means running, status 2 or 3 means
     * ended, and anything else means upcoming, flagged as overtime once the forum's end time has
     * passed.
     */
    private void onGetLivingStatus() {
        if (mChannel == null) {
            return;
        }

        if (mChannel.isActive()) {
            onMeetRunning();
        } else if (mChannel.getStatus() == 2 || mChannel.getStatus() == 3) {
            onMeetEnding();
        } else {
            //视频会议已超出结束时间,但是未开始直播
            Date etimeDate = DateUtils.PARSE_SERVER_FORMAT_TIME(mForum.getActivityEndTime());
            // Without a parsable end time the event is treated as not overtime.
            if (etimeDate != null) {
                long now = System.currentTimeMillis();
                if (now > etimeDate.getTime()) {
                    // 超出结束时间
                    onMeetReadying(true);
                    return;
                }
            }

            // 还未到结束时间
            onMeetReadying(false);
        }
    }


    /**
     * Holds the activity weakly, so pending delayed messages do not keep a closed screen in
     * memory; it does no work once the activity is finishing or destroyed.
     */
    private static class InnerHandler extends Handler {

        private final WeakReference<ForumActivity> weakReference;

        public InnerHandler(ForumActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            if (weakReference.get() == null) {
                return;
            }

            ForumActivity activity = weakReference.get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            activity.onGetMeetStatus(System.currentTimeMillis());
        }

        /**
         * Sends an empty message after the given number of milliseconds; onStop removes every
         * pending one.
         */
        public void refreshMeetStatus(long mills) {
            sendEmptyMessageDelayed(0, mills);
        }
    }

    /**
     * Polls the channel every five seconds, starting at once. The timer thread only hands off to
     * the UI thread, where the request runs and the result is applied. The null check keeps a
     * single timer across repeated calls from the channel success path and from onResume.
     */
    private void startSeekLivingStatus() {
        if (mTimer != null) {
            return;
        }

        mTimer = new Timer("Seek-Meet-Status");
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mModel.get_channel(mForumId, new ModelProxy.Response<ChannelBoxDto>() {
                            @Override
                            public void onSuccessful(ChannelBoxDto data) {
                                // Each successful poll replaces mChannel; failures are dropped and
                                // the next tick tries again.
                                mChannel = data.getChannel();
                                onGetLivingStatus();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                //do nothing
                            }
                        });
                    }
                });
            }
        }, 0, 5 * 1000);
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is cleared to let
     * startSeekLivingStatus create a new one.
     */
    private void stopSeekLivingStatus() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    /**
     * Upcoming state. For type 1 the creator gets both join and start enabled and everyone else
     * gets both disabled; an actual start time or overtime clears the first-meeting flag. Other
     * types only mark the conference as upcoming. The label then reads upcoming, with no icon.
     */
    private void onMeetReadying(boolean isOverTime) {
        if (mForumType == 1) {
            //创建者
            if (mForum.getCreatorId() != null && mForum.getCreatorId().equals(UserL3Cache.getInstance().getUserId())) {
                //创建者
                // a.进入直播间显示 【选择内容】
                // b.创建者显示 【开始直播】按钮
                mMainFakeAdapter.enableJoinOnlineMeeting(true);
                mMainFakeAdapter.enableStartOnlineMeeting(true);
            } else {
                //非创建者
                // a.进入直播间显示 【观看倒计时】
                // b.【开始直播】按钮隐藏
                mMainFakeAdapter.enableJoinOnlineMeeting(false);
                mMainFakeAdapter.enableStartOnlineMeeting(false);
            }

            //判断是否存在 actualStartDT
            if (mChannel != null) {
                if (!StringUtils.isEmpty(mChannel.getActualStartDT())) {
                    //显示 观看按钮
                    mMainFakeAdapter.setFirstOnlineMeeting(false);
                }
            }

            // Once the end time has passed, the first-meeting flag is cleared even when the stream
            // never started.
            if (isOverTime) {
                mMainFakeAdapter.setFirstOnlineMeeting(false);
            }
            mMainFakeAdapter.notifySelfDataSetChanged();
        } else {
            //大会状态 - “未开始”
            mMainFakeAdapter.setConferenceStatus(ForumMainFakeAdapter.CONFERENCE_UPCOMING_STATUS);
            mMainFakeAdapter.notifySelfDataSetChanged();
        }

        ViewUtils.showParent(mTvMeetStatus);
        mTvMeetStatus.setText(getString(R.string.meeting_upcoming_status));


        mTvMeetStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Running state: for type 1, joining is enabled and starting is disabled for everyone, and the
     * label shows the live text with the live icon. Other types mark the conference as in progress
     * and show the ongoing text without an icon.
     */
    private void onMeetRunning() {
        if (mForumType == 1) {
            mMainFakeAdapter.enableJoinOnlineMeeting(true);
            mMainFakeAdapter.enableStartOnlineMeeting(false);
            //判断是否存在 actualStartDT
            if (mChannel != null) {
                if (!StringUtils.isEmpty(mChannel.getActualStartDT())) {
                    //显示 观看按钮
                    mMainFakeAdapter.setFirstOnlineMeeting(false);
                }
            }
            mMainFakeAdapter.notifySelfDataSetChanged();
        } else {
            //大会状态 - “进行中”
            mMainFakeAdapter.setConferenceStatus(ForumMainFakeAdapter.CONFERENCE_IN_PROGRESS_STATUS);
            mMainFakeAdapter.notifySelfDataSetChanged();
        }


        ViewUtils.showParent(mTvMeetStatus);
        if (mForumType == 1) {
            mTvMeetStatus.setText(getString(R.string.meeting_live_status));
            mTvMeetStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.nq_meet_live_icon, 0, 0, 0);
        } else {
            mTvMeetStatus.setText(getString(R.string.meeting_ongoing_status));
            mTvMeetStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }

    }

    /**
     * Ended state. For type 1 the join and start controls follow the same creator split as the
     * upcoming state, and the label gets a recording icon when the channel has file URLs. The
     * final block sets the ended text for every type and clears the icon only for types other than
     * 1.
     */
    private void onMeetEnding() {
        if (mForumType == 1) {
            if (mForum.getCreatorId() != null && mForum.getCreatorId().equals(UserL3Cache.getInstance().getUserId())) {
                //创建者
                // a.进入直播间显示 【选择内容】
                // b.创建者显示 【开始直播】按钮
                mMainFakeAdapter.enableStartOnlineMeeting(true);
                mMainFakeAdapter.enableJoinOnlineMeeting(true);
            } else {
                //非创建者
                // a.进入直播间显示 【观看倒计时】
                // b.【开始直播】按钮隐藏
                mMainFakeAdapter.enableStartOnlineMeeting(false);
                mMainFakeAdapter.enableJoinOnlineMeeting(false);
            }

            if (mChannel != null) {
                if (!StringUtils.isEmpty(mChannel.getActualStartDT())) {
                    //显示 观看按钮
                    mMainFakeAdapter.setFirstOnlineMeeting(false);
                }
            }
            mMainFakeAdapter.notifySelfDataSetChanged();

            mTvMeetStatus.setText(getString(R.string.meeting_end_status));
            if (mChannel != null && mChannel.getFileUrls() != null && mChannel.getFileUrls().size() > 0) {
                mTvMeetStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.nq_meet_has_record_video_icon, 0, 0, 0);
            } else {
                mTvMeetStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            //大会状态 - “已结束”
            mMainFakeAdapter.setConferenceStatus(ForumMainFakeAdapter.CONFERENCE_ENDED_STATUS);
            mMainFakeAdapter.notifySelfDataSetChanged();
        }

        ViewUtils.showParent(mTvMeetStatus);
        mTvMeetStatus.setText(getString(R.string.meeting_end_status));
        if (mForumType != 1) {
            mTvMeetStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Hides the strip when there are no attenders; otherwise it shows the strip, sets the count
     * followed by the word attended, and redraws the avatars.
     */
    private void notifyAttenderRecyclerView() {
        if (mMainFakeAdapter == null || DataUtils.isEmpty(mMainFakeAdapter.mAttenders)) {
            ViewUtils.hideParent(mRvAttender);
        } else {
            ViewUtils.showParent(mRvAttender);
            if (mTvAttenderCount == null) {
                mTvAttenderCount = findView(R.id.tv_attender_count);
            }
            mTvAttenderCount.setText(mMainFakeAdapter.mAttenders.size() + "attended");
            mAttenderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the printable title to the title adapter, the raw title to the title bar, and the
     * whole forum to the main adapter. For the owner it also adds an edit action with request code
     * 403, whose RESULT_OK refetches through getForumFromServer.
     */
    private void showForumDetail(ForumDto data) {
        String content = StringUtils.standardPrint(data.getTitle());
        mTitleFakeAdapter.setTitle(content);
        mMainFakeAdapter.setData(data);
        mTitleBar.getTitle().setText(data.getTitle());
        mTitleBar.getTitle().setVisibility(View.VISIBLE);

        UserL3Cache.User user = UserL3Cache.getInstance().getCache();
        // 拥有者
        if (user != null && data.getOwner().getId() != null && data.getOwner().getId().equals(user.getUserId())) {
            TitleBar.init(this, getTitleBarId(), "", getString(R.string.edit), new TitleBar.OnAssistClickListener() {
                @Override
                public void onAssist() {
                    Router.MeetRouter.goEditMeet(ForumActivity.this, 403, mForumId, 0);
                }
            });
        }
    }

    /**
     * When the forum requires a micro card, it checks whether the user already has one and attends
     * directly if so; otherwise it opens the card maker, and onActivityResult completes the
     * registration.
     */
    private void registerMeeting() {
        if (mForum == null) {
            return;
        }
        // 是否需要名片
        if (mForum.isRequireMicroCard()) {
            mModel.get_microcard_exist(UserL3Cache.getInstance().getUserId(), new ModelProxy.Response<Boolean>() {
                @Override
                public void onSuccessful(Boolean data) {
                    // 是否存在名片
                    if (data) {
                        attendMeeting(mForumId);
                    } else {
                        Router.OnlineMeetingRouter.goMakeMicroCard(ForumActivity.this, mForumId, REQ_CODE_MAKE_MICROCARD);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    ToastUtils.show(throwable.getMessage());
                }
            });
        } else {
            attendMeeting(mForumId);
        }

    }

    /**
     * Registers the user for the forum; success shows a toast, refreshes the strip from the
     * current attender list and marks the user as registered.
     */
    private void attendMeeting(String mForumId) {
        mModel.attend_meeting(mForumId, new ModelProxy.Response() {
            @Override
            public void onSuccessful(Object data) {
                ToastUtils.show(getString(R.string.register_meet_success));
                notifyAttenderRecyclerView();
                setAttended(true);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

    /**
     * Shows a loading view while cancelling; both outcomes bring the content view back.
     */
    private void cancelAttendMeeting() {
        viewController.load(true);
        mModel.cancel_attend_meeting(mForumId, new ModelProxy.Response() {
            @Override
            public void onSuccessful(Object data) {
                ToastUtils.show(getString(R.string.cancel_register_meet));
                viewController.show();
                notifyAttenderRecyclerView();
                setAttended(false);
            }

            @Override
            public void onError(Throwable throwable) {
                viewController.show();
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

    /**
     * Registration state of the user; the register button reads it to choose between cancel and
     * register.
     */
    private boolean mIsAttended = false;

    /**
     * Keeps the button label, the click toggle and the main adapter's registration state in step.
     */
    private void setAttended(boolean attended) {
        mIsAttended = attended;
        if (attended) {
            mTvAttend.setText(getString(R.string.registered));
        } else {
            mTvAttend.setText(getString(R.string.register));
        }
        mMainFakeAdapter.setAttended(attended);
        mMainFakeAdapter.notifySelfDataSetChanged();
    }

    /**
     * True only until the first onResume, so the webinar refetch skips the resume that directly
     * follows onCreate's own fetch.
     */
    private boolean mIsFirst = true;

    /**
     * Restarts the status work that onStop ended: conferences recompute their status and
     * reschedule the handler, webinars with a loaded channel restart the poll, and later resumes
     * refetch the forum and channel of a webinar.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mForumType == 1) {
            BuryPoint.trackEnterPage(ForumActivity.class.getName() + "/webinar");
        }

        mMainFakeAdapter.onResume();
        if (mForumType == 0 && mForum != null) {
            onGetMeetStatus(System.currentTimeMillis());
        }
        if (mForumType == 1 && mChannel != null) {
            startSeekLivingStatus();
        }

        if (mForumType != 0 && !mIsFirst) {
            getForumAndChannelFromServer();
        }

        mIsFirst = false;
    }

    /**
     * Mirrors onResume: it ends the page tracking for type 1 and forwards the pause to the main
     * adapter.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mForumType == 1) {
            BuryPoint.trackExitPage(ForumActivity.class.getName() + "/webinar");
        }
        mMainFakeAdapter.onPause();
    }

    /**
     * Stops both status mechanisms: the poll timer and every pending handler message or posted
     * runnable.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopSeekLivingStatus();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Drops the cover bitmap from the view and from the frame array, then tears down WebinarHelp.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMainFakeAdapter.onDestroy();
        mCoverImage.setImageBitmap(null);
        for (int index = 0; index < mBlurCovers.length; index++) {
            if (mBlurCovers[index] != null){
                mBlurCovers[index]=null;
            }
        }
        WebinarHelp.getInstance().destroy();
    }

    /**
     * Records a share action for the forum with the same conference or webinar type split; it
     * passes no response callback.
     */
    private void callShareApi() {
        mModel.post_action(
                new HashMap<String, Object>() {
                    {
                        put("associateId", mForumId);
                        put("type", Constants.ACTION_SHARE_TYPE);
                        put("associateType", mForumType == 0 ? Constants.ASSOCIATE_CONFERENCE_TYPE : Constants.ASSOCIATE_WEBINAR_TYPE);
                    }
                },
                null
        );
    }

    @Override
    public int getTargetType() {
        // Fixed at 2 for both forum types.
        return 2;
    }

    /**
     * Handles four returns: the owner's edit (403) refetches the conference data, the menu edit
     * restarts the activity, a share records the action whatever its result code, and a made micro
     * card marks the user as registered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 403 && resultCode == RESULT_OK)) {
            getForumFromServer();
        } else if ((requestCode == REQ_CODE_EDIT && resultCode == RESULT_OK)) {
            Utils.resetActivity(this);
        } else if (requestCode == MenuPopupWindow.Share_Req_Code) {
            callShareApi();
        } else if ((requestCode == REQ_CODE_MAKE_MICROCARD && resultCode == RESULT_OK)) {
            ToastUtils.show(getString(R.string.register_meet_success));
            notifyAttenderRecyclerView();
            setAttended(true);
        }
    }
}
