package com.welranex.onlinemeeting.live;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.welranex.core.inputmethod.InputMethodUtils;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.permission.EasyPermission;
import com.welranex.core.utils.AppUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.FormatUtils;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.basic.user.MicroCardDto;
import com.welranex.onlinemeeting.R;
import com.welranex.onlinemeeting.adapter.CommentAdapter;
import com.welranex.onlinemeeting.live.core.LivingParams;
import com.welranex.onlinemeeting.live.rtm.Protocol;
import com.welranex.onlinemeeting.live.vm.ChatRoomViewModel;
import com.welranex.onlinemeeting.live.vm.LivingViewModel;
import com.welranex.onlinemeeting.live.vm.MicroCardViewModel;
import com.welranex.onlinemeeting.live.vm.OnlineUsersViewModel;
import com.welranex.onlinemeeting.popup.MicroCardPopupWindow;
import com.welranex.onlinemeeting.popup.QuotePopupWindow;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.imageview.CircleImageView;

import java.util.List;
import java.util.Map;

public abstract class AbsChatRoomActivity extends BaseSSActivity {
    protected RecyclerView mRvComment;
    protected String mTitle;
    protected String mId;
    public ChatRoomViewModel mChatRoomViewModel;
    private CommentAdapter mCommentAdapter;

    /**
     * 0:普通（回答、追问、复制）
     * 1:追问
     * 2:回答
     */
    public static final int TYPE_GENERAL = 0;
    public static final int TYPE_QUESTION = 1;
    public static final int TYPE_ANSWER = 2;

    /**
     * 用户身份
     * 0:创建者
     * 1:发播者
     * 2:观众
     */
    public static final int USER_CREATOR_TYPE = 0;
    public static final int USER_BROADCASTER_TYPE = 1;
    public static final int USER_AUDIENCE_TYPE = 2;
    protected LivingViewModel mLivingViewModel;

    private View mViewSendMsg;
    private EditText mEtComment;
    private View mViewCall;

    private int mState;
    private LinearLayoutManager mLinearLayoutManager;
    private Protocol.TalkMessage mReferenceMessage;
    private int index = 0;
    private int mChooseType = -1;
    public int mUserType = -1;
    private boolean mIsReqOpenSoftKeyboard = false;

    private TextView mTvUnreadCount;
    private int mUnreadCount = 0;
    /**
     * 是否处于未读状态。观众滚动到顶部时修改为false，同时清零mUnreadCount；
     * 用户滚动消息列表时修改为true，此时收到新消息mUnreadCount递增
     */
    private boolean isUnreadStatus = false;

    private CircleImageView mCivUnreadTag;

    public boolean isOpenSoftKeyboard = false;

    private ViewGroup mRoot;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    protected MicroCardViewModel mMicroCardViewModel;
    private MicroCardPopupWindow mMicroCardPopupWindow;
    private QuotePopupWindow mQuotePopupWindow;
    private boolean mEnableMicroCard = false;
    private View bottom_mantle;

    /**
     * 是否关闭名片引导框
     */
    private boolean isCloseMicroCardPopupWindow = true;
    private View mIvSendMsg;
    private EasyPermission mStoragePermission;
    private OnlineUsersViewModel mOnlineUsersViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        immerse();
        mTitle = StringUtils.standardPrint(getIntent().getStringExtra("INTENT_KEY_TITLE"));
        mEnableMicroCard = getIntent().getBooleanExtra("INTENT_KEY_IS_ENABLE_MICRO_CARD_ENABLE", false);
        initChatViewModel();
        initMicroCardViewModel();

        mRvComment = findView(getCommentViewId());
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        mRvComment.setLayoutManager(mLinearLayoutManager);
        mCommentAdapter = new CommentAdapter(mTitle, mChatRoomViewModel.getChatContent());
        mRvComment.setAdapter(mCommentAdapter);
        mLinearLayoutManager.setStackFromEnd(true);
        mRvComment.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mState = newState;
                //用户滚动列表，都切换到未读状态
                isUnreadStatus = true;
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mLinearLayoutManager.getItemCount() > 0) {
                    //当前没有列表没有滚动，且至少有一条消息
                    if (mUserType != USER_AUDIENCE_TYPE) {
                        //不是观众，则切换到未读状态
                        isUnreadStatus = true;
                    } else if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0) {
                        //当前处于顶部，且为观众身份，则设置未读数为0
                        isUnreadStatus = false;
                        setUnreadCount(0);
                    } else {
                        //当前不为顶部，则切换到未读状态
                        isUnreadStatus = true;
                    }
                }
            }
        });
        mRvComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                autoHideRvComment();
                return false;
            }

        });
        mCommentAdapter.setOnMessageClickListener(new CommentAdapter.OnMessageClickListener() {
            @Override
            public void onClick(View view, Protocol.TalkMessage message) {
                if (mUserType != USER_AUDIENCE_TYPE) {
                    //只有观众用户给出追问、回答、复制功能
                    return;
                }
                if (mQuotePopupWindow == null) {
                    mQuotePopupWindow = new QuotePopupWindow(AbsChatRoomActivity.this);
                    mQuotePopupWindow.setOnItemClickListener(new QuotePopupWindow.OnItemClickListener() {
                        @Override
                        public void followUp(Protocol.TalkMessage message) {
                            openSoftInput(TYPE_QUESTION, message);
                        }

                        @Override
                        public void answer(Protocol.TalkMessage message) {
                            openSoftInput(TYPE_ANSWER, message);
                        }

                        @Override
                        public void copy(Protocol.TalkMessage message) {
                            AppUtils.copyToClipboard(AbsChatRoomActivity.this, message.getContent());
                            ToastUtils.show(R.string.copy_to_clipboard);
                        }
                    });
                }
                mQuotePopupWindow.show(view, message);
            }
        });

        mTvUnreadCount = findView(R.id.tv_unread_count);
        ((View) mTvUnreadCount.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLinearLayoutManager.getItemCount() > 0) {
                    mLinearLayoutManager.scrollToPositionWithOffset(0, 0);
                }
                //点击未读问按钮，清零未读数
                setUnreadCount(0);
            }
        });
        mCivUnreadTag = findView(R.id.civ_unread_tag);

        mRoot = getWindow().getDecorView().findViewById(android.R.id.content);
        bottom_mantle = findView(R.id.bottom_mantle);

        findView(R.id.group_micro_card_hint).setVisibility(View.GONE);
        findView(R.id.iv_close_micro_card_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findView(R.id.group_micro_card_hint).setVisibility(View.GONE);
                isCloseMicroCardPopupWindow = true;
            }
        });

        findView(R.id.tv_make_micro_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findView(R.id.group_micro_card_hint).setVisibility(View.GONE);
                MakeMicroCardActivity.go(AbsChatRoomActivity.this, false);
            }
        });

        ViewModelProvider.NewInstanceFactory vmFactory = new ViewModelProvider.NewInstanceFactory();
        mOnlineUsersViewModel = new ViewModelProvider(this, vmFactory).get(OnlineUsersViewModel.class);

        mStoragePermission = new EasyPermission(this, 4000, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        }, new EasyPermission.Callback() {
            @Override
            public void onNoProblem() {
                //什么都不做
            }

            @Override
            public void onCheckPermissionFailure(List<String> unPermissionList) {
                //不处理
            }

            /**
             * 未通过授权
             * @param unPermissionList  未通过的权限集合
             * @param message   错误消息
             */
            @Override
            public void onAutoRequestFailure(List<String> unPermissionList, List<String> message) {
                //不处理
            }

            /**
             * 未通过授权
             * @param unPermissionList  未通过的权限集合
             * @param message   错误消息
             */
            @Override
            public void onUserRequestFailure(List<String> unPermissionList, List<String> message) {
                //不处理
            }
        });
        mStoragePermission.setOnOpenCustomDialogListener(new EasyPermission.OnOpenCustomDialogListener() {
            @Override
            public void open(String title, String message, final int code) {
                WelranexDialog.Builder builder = new WelranexDialog.Builder(AbsChatRoomActivity.this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setConfirmText(getString(R.string.go_to_settings_access));
                builder.setCancelText(getString(R.string.go_it));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                    @Override
                    public void ok() {
                        EasyPermission.openSystemSettingPage(AbsChatRoomActivity.this, code);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                builder.build().show();
            }
        });

        mLivingViewModel = new ViewModelProvider(this, vmFactory).get(LivingViewModel.class);
        mLivingViewModel.onCleanModeChanged.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean cleanMode) {
                if (cleanMode) {
                    findView(R.id.group_micro_card_hint).setVisibility(View.GONE);
                } else if (!isCloseMicroCardPopupWindow && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    findView(R.id.group_micro_card_hint).setVisibility(View.VISIBLE);
                } else {
                    findView(R.id.group_micro_card_hint).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 设置未读数，0清空未读按钮，非零显示未读按钮
     */
    public void setUnreadCount(int unreadCount) {
        mUnreadCount = unreadCount;
        if (unreadCount <= 99) {
            mTvUnreadCount.setText(FormatUtils.getStringFormatByCount(this, unreadCount, R.string.new_question_count, Integer.toString(unreadCount)));
        } else {
            mTvUnreadCount.setText(FormatUtils.getStringFormatByCount(this, unreadCount, R.string.new_question_count, "99+"));
        }

        if (unreadCount == 0) {
            ViewUtils.hideParent(mTvUnreadCount);
        } else if (mUserType == USER_AUDIENCE_TYPE) {
            //仅观众，显示未读按钮
            ViewUtils.showParent(mTvUnreadCount);
        }

        onUnreadCountChanged(mUnreadCount);
    }

    /**
     * 获取当前未读数
     */
    public int getUnreadCount() {
        return mUnreadCount;
    }

    private void initChatViewModel() {
        ViewModelProvider.NewInstanceFactory vmFactory = new ViewModelProvider.NewInstanceFactory();
        mChatRoomViewModel = new ViewModelProvider(this, vmFactory).get(ChatRoomViewModel.class);
        mChatRoomViewModel.onAddOne.observe(this, new Observer<Protocol.TalkMessage>() {
            @Override
            public void onChanged(Protocol.TalkMessage talkMessage) {
                onReceiveMessage(talkMessage);
                if (isUnreadStatus) {
                    //递增未读数
                    setUnreadCount(mUnreadCount + 1);
                }
                if (!mLivingViewModel.isCleanMode()) {
                    //在非净屏状态下，展示消息集合，自动在5秒后隐藏
                    autoHideRvComment();
                }
            }
        });
    }

    /**
     * 初始化微名片相关
     */
    private void initMicroCardViewModel() {
        ViewModelProvider.NewInstanceFactory vmFactory = new ViewModelProvider.NewInstanceFactory();
        mMicroCardViewModel = new ViewModelProvider(this, vmFactory).get(MicroCardViewModel.class);
        mMicroCardViewModel.enable(mEnableMicroCard);
        mMicroCardViewModel.onShowMicroCard.observe(this, new Observer<Map<String, Object>>() {
            @Override
            public void onChanged(Map<String, Object> map) {
                String id = (String) map.get("id");
                String userName = (String) map.get("userName");
                String avatarUrl = (String) map.get("avatarUrl");
                boolean isDark = (boolean) map.get("dark");
                if (mMicroCardPopupWindow == null) {
                    mMicroCardPopupWindow = new MicroCardPopupWindow(AbsChatRoomActivity.this);
                    mMicroCardPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });

                    mMicroCardPopupWindow.setOnClickItemListener(new MicroCardPopupWindow.OnClickItemListener() {
                        @Override
                        public void onFollow(String userId, boolean isFollow) {
                            mMicroCardViewModel.followUser(userId, isFollow);
                            onChangeCreatorFollowStatus(isFollow);
                        }

                        @Override
                        public void onEdit(String userId) {
                            MakeMicroCardActivity.go(AbsChatRoomActivity.this, true);
                        }
                    });
                    //设置保存微名片图片权限检查回调
                    mMicroCardPopupWindow.setOnCheckPermissionListener(new MicroCardPopupWindow.OnCheckPermissionListener() {
                        @Override
                        public boolean check() {
                            //当前有权限，直接返回true
                            if (mStoragePermission.hasPermissions()) {
                                return true;
                            }
                            //无权限，去发起申请，然后返回false标识没有权限。
                            mStoragePermission.check();
                            return false;
                        }
                    });
                }
                //展示微名片弹窗
                mMicroCardPopupWindow.show(getWindow().getDecorView(), id, userName, avatarUrl, isDark);
                mOnlineUsersViewModel.openMicroCard();
                mMicroCardPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mOnlineUsersViewModel.closeMicroCard();
                    }
                });
            }
        });
        mMicroCardViewModel.onHasMicroCard.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasMicroCard) {
                if (!hasMicroCard) {
                    isCloseMicroCardPopupWindow = false;
                    findView(R.id.group_micro_card_hint).setVisibility(View.VISIBLE);
                    if (MakeMicroCardActivity.isFirst(AbsChatRoomActivity.this)) {
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //首次，直接跳转微名片
                                MakeMicroCardActivity.go(AbsChatRoomActivity.this, false);
                            }
                        }, 500);
                    }
                }
            }
        });

        mMicroCardViewModel.onGetMicroCard.observe(this, new Observer<MicroCardDto>() {
            @Override
            public void onChanged(MicroCardDto microCardDto) {
                if (mMicroCardPopupWindow != null && mMicroCardPopupWindow.isShowing()) {
                    if (null != microCardDto && microCardDto.getUserId().equals(mMicroCardPopupWindow.getCurrentUserId())) {
                        mMicroCardPopupWindow.setMicroCard(microCardDto);
                    }
                }
            }
        });
        mMicroCardViewModel.onFollowStatus.observe(this, new Observer<Map<String, Object>>() {
            @Override
            public void onChanged(Map<String, Object> stringObjectMap) {
                String id = (String) stringObjectMap.get("id");
                boolean isFollow = (boolean) stringObjectMap.get("follow");
                if (mMicroCardPopupWindow != null && mMicroCardPopupWindow.isShowing() && id.equals(mMicroCardPopupWindow.getCurrentUserId())) {
                    mMicroCardPopupWindow.setFollowStatus(id, isFollow);
                    //当前是创建者微名片信息，自动修改创建者关注状态。
                    if (LivingParams.getInstance().getCreator() != null && id.equals(LivingParams.getInstance().getCreator().getId())) {
                        onChangeCreatorFollowStatus(isFollow);
                    }
                }
            }
        });

    }

    /**
     * 非观众用户，5秒后自动隐藏消息列表
     */
    private void autoHideRvComment() {
        if (mUserType == USER_AUDIENCE_TYPE) {
            //观众用户该方法不生作用
            return;
        }

        mRvComment.setVisibility(View.VISIBLE);
        AlphaAnimation mHideAnimation = new AlphaAnimation(1f, 0f);
        mHideAnimation.setDuration(500);
        mHideAnimation.setStartOffset(5000);
        mHideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mHideAnimation.setFillAfter(true);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRvComment.clearAnimation();
                mRvComment.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mRvComment.setAnimation(mHideAnimation);
        mHideAnimation.start();
    }

    /**
     * 获取评论消息列表id
     */
    public abstract int getCommentViewId();

    /**
     * 获取导航栏id，用于设置状态栏顶部间距
     */
    public abstract int getHeaderId();

    @Override
    public void bindView() {
        mEtComment = findView(R.id.et_comment);
        mViewSendMsg = findView(R.id.view_send_msg);
        mViewCall = findView(R.id.view_call);
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.view_send_msg);

        mEtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && mEtComment.length() == 0) {
                    mReferenceMessage = null;
                    mEtComment.setHint(getString(R.string.ask_a_question));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.view_send_msg) {
            if (mEtComment.length() > 0) {
                if (mReferenceMessage != null && (mChooseType == TYPE_QUESTION || mChooseType == TYPE_ANSWER)) {
                    sendMessage(mChooseType, mEtComment.getText().toString(), mReferenceMessage.getMessageId(), mReferenceMessage.getUserId(), mReferenceMessage.getReferenceUserName());
                } else {
                    sendMessage(mEtComment.getText().toString());
                }
            }

            mReferenceMessage = null;
            mEtComment.setText("");
            mEtComment.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodUtils.closeSoftKeyboard(AbsChatRoomActivity.this);
                }
            });
        }
    }

    public void onCreator() {
        mMicroCardViewModel.hasMicroCard(UserL3Cache.getInstance().getUserId());
        findView(R.id.mask).setVisibility(View.GONE);
        autoHideRvComment();
        isUnreadStatus = true;
    }

    public void onBroadcaster() {
        mMicroCardViewModel.hasMicroCard(UserL3Cache.getInstance().getUserId());
        findView(R.id.mask).setVisibility(View.GONE);
        autoHideRvComment();
        isUnreadStatus = true;
    }

    public void onAudience() {
        mMicroCardViewModel.hasMicroCard(UserL3Cache.getInstance().getUserId());
        findView(R.id.mask).setVisibility(View.GONE);
        //关闭未读方式
        isUnreadStatus = false;
        mCommentAdapter.setAudience(true);
        mCommentAdapter.notifyDataSetChanged();
    }

    /**
     * 开启软键盘
     */
    private void openSoftInput(int type, Protocol.TalkMessage reference) {
        mReferenceMessage = reference;
        this.mChooseType = type;

        ViewGroup group = (ViewGroup) mEtComment.getParent();
        group.setTranslationY(0f);
        group.setVisibility(View.VISIBLE);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.openSoftKeyboard(AbsChatRoomActivity.this, mEtComment);
            }
        }, 200l);
    }


    private void sendMessage(String content) {
        sendMessage(TYPE_QUESTION, content, null, null, null);
    }

    private void sendMessage(int type, String content, String quoteId, String userId, String quoteUser) {
        mModel.send_message(mId, type, content, quoteId, userId, quoteUser, new ModelProxy.Response() {
            @Override
            public void onError(Throwable throwable) {
                ToastUtils.show(throwable.getMessage());
            }

            @Override
            public void onSuccessful(Object mData) {
            }
        });
    }

    /**
     * 接受到消息，且添加到列表
     *
     * @param talkMessage
     */
    protected void onReceiveMessage(Protocol.TalkMessage talkMessage) {
        mCommentAdapter.insertOne(talkMessage);
        boolean isFirst = mLinearLayoutManager.findFirstVisibleItemPosition() == 0;
        boolean isIdle = mState == RecyclerView.SCROLL_STATE_IDLE;
        boolean isAtTop = isFirst && isIdle;
        mRvComment.post(new Runnable() {
            @Override
            public void run() {
                if (isAtTop && mLinearLayoutManager.getItemCount() > 0) {
                    mLinearLayoutManager.scrollToPositionWithOffset(0, 0);
                }
            }
        });
    }

    /**
     * 作者的关注状态改变回调
     */
    public abstract void onChangeCreatorFollowStatus(boolean isFollow);

    /**
     * 未读数发生变化
     *
     * @param count
     */
    public void onUnreadCountChanged(int count) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
        }

        View v = getCurrentFocus();
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
        }
        if (isShouldHideInput(v, ev)) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                hideSoftInput();
                if (editText != null) {
                    editText.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    EditText editText = null;


    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean isShouldHideInput = false;
        if (v != null && (v instanceof EditText)) {
            editText = (EditText) v;
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (!(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom)) {
                // 点击的不是输入框区域，需要隐藏软键盘
                isShouldHideInput = true;
            }
        }

        return isShouldHideInput;

    }

    public void immerse() {
        //透明状态栏，不写默认透明色
        ImmersionBar.with(this)
                .reset()
                .statusBarDarkFont(false)
                .init();

        findViewById(getHeaderId()).setPadding(0, ImmersionBar.getStatusBarHeight(this) + ViewUtils.dp2px(AbsChatRoomActivity.this, 8f), 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMicroCardPopupWindow != null && mMicroCardPopupWindow.isShowing()) {
            mMicroCardViewModel.getMicroCard(mMicroCardPopupWindow.getCurrentUserId());
            if (!mMicroCardPopupWindow.isSelf()) {
                mMicroCardViewModel.getFollowStatus(mMicroCardPopupWindow.getCurrentUserId());
            }
        }
        getWindow().getDecorView().requestLayout();
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            int mScreenHeight = 0;

            @Override
            public void onGlobalLayout() {
                if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
                    return;
                }
                if (mLivingViewModel != null && mLivingViewModel.isCleanMode()) {
                    return;
                }
                Rect rect = new Rect();
                mRoot.getWindowVisibleDisplayFrame(rect);
                // 获得屏幕高度
                mScreenHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                int heightDifference = Math.abs(mScreenHeight - rect.bottom);
                if (heightDifference > mScreenHeight / 5) {
                    if (!isOpenSoftKeyboard) {
                        onOpenSoftKeyboard();
                    }
                    isOpenSoftKeyboard = true;
                } else {
                    if (isOpenSoftKeyboard) {
                        onCloseSoftKeyboard();
                    }
                    isOpenSoftKeyboard = false;
                }

                ViewGroup group = (ViewGroup) mEtComment.getParent();
                findView(R.id.group_comment).setTranslationY(rect.bottom - mRoot.getBottom());
                group.setTranslationY(rect.bottom - mRoot.getBottom());
                bottom_mantle.setTranslationY(rect.bottom - mRoot.getBottom());

            }
        });
    }

    /**
     * 显示发送按钮，输入框铺满宽度
     */
    private void showInputComponent() {
        mViewSendMsg.setVisibility(View.VISIBLE);
        mViewCall.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = mEtComment.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mEtComment.setLayoutParams(lp);
    }

    /**
     * 隐藏发送按钮，输入框恢复为180dp宽度
     */
    private void hideInputComponent() {
        mViewSendMsg.setVisibility(View.GONE);
        mViewCall.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = mEtComment.getLayoutParams();
        lp.width = ViewUtils.dp2px(this, 180f);
        mEtComment.setLayoutParams(lp);
    }

    public void onOpenSoftKeyboard() {
        showInputComponent();

        if (!mEtComment.hasFocus()) {
            mEtComment.requestFocus();
        }
        if (mReferenceMessage == null) {
            //默认主问
            mEtComment.setHint(getString(R.string.ask_a_question));
        } else if (mChooseType == TYPE_QUESTION) {
            mEtComment.setHint(UserL3Cache.getInstance().getName() + " " + getString(R.string.user_asked) + " " + StringUtils.standardPrint(mReferenceMessage.getUserName()) + "：");
        } else if (mChooseType == TYPE_ANSWER) {
            mEtComment.setHint(UserL3Cache.getInstance().getName() + " " + getString(R.string.user_answered) + " " + StringUtils.standardPrint(mReferenceMessage.getUserName()) + "：");
        } else {
            mEtComment.setHint(getString(R.string.ask_a_question));
        }
        mEtComment.setSingleLine(false);
        mEtComment.post(new Runnable() {
            @Override
            public void run() {
                mEtComment.setSelection(mEtComment.length());
            }
        });
    }

    public void onCloseSoftKeyboard() {
        hideInputComponent();
        if (mEtComment.hasFocus()) {
            mEtComment.clearFocus();
        }
        if (mEtComment.length() == 0) {
            mEtComment.setHint(getString(R.string.ask_a_question));
            mReferenceMessage = null;
        }
        mChooseType = -1;
        mEtComment.setSingleLine(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            ViewUtils.setViewWidth(mEtComment, 382);
            ViewUtils.setViewWidth(mRvComment, 440);
            findView(R.id.group_micro_card_hint).setVisibility(View.GONE);
            findView(R.id.group_chat).setVisibility(View.GONE);
        } else {
            //竖屏
            ViewUtils.setViewWidth(mEtComment, 180);
            ViewUtils.setViewWidth(mRvComment, 300);
            if (!isCloseMicroCardPopupWindow) {
                findView(R.id.group_micro_card_hint).setVisibility(View.VISIBLE);
            }
            if (mUserType == USER_AUDIENCE_TYPE) {
                findView(R.id.group_chat).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mOnGlobalLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            hideSoftInput();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mRvComment.getAnimation() != null) {
            mRvComment.getAnimation().cancel();
            mRvComment.setAnimation(null);
        }
    }

    public void setOpenCreatorMicroCardEvent(View[] views, final String id, final String userName, final String avatarUrl) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == mStoragePermission.getCode()) {
            mStoragePermission.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == mStoragePermission.getCode()) {
            mStoragePermission.onUserRequestResult();
        }

    }
}
