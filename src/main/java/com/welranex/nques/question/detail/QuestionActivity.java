/*
 * Shows one question: it loads the question by id, renders its body in a web view inside a
 * recycler list built from several fake adapters (title, web body, main actions, answer tab
 * header, answer list), and pages answers in on load-more. mQues is the shared state that the
 * menu, the header follow button, the bottom action bar and the result handling read and update.
 * It stays null until the question load succeeds, and the follow button and menu clicks are
 * ignored until then. Follow and favorite changes go through postAction and postCancelAction,
 * which copy the new state into the popup, the button and the dto's counters. Results from child
 * screens come back through onActivityResult, and finish returns the current question and a delete
 * flag to the caller.
 */
package com.welranex.nques.question.detail;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.welranex.core.Constants;
import com.welranex.core.handler.FlowLimiter;
import com.welranex.core.http.retrofit.exception.ServerException;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.jsbridge.CallBackFunction;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.ShareUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.datamodel.http.dto.event.EventLinksDto;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerDto;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerListDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesBoxListDto;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesDto;
import com.welranex.nques.common.fakeadapter.CommonWebFakeAdapter;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.ui.BottomActionBar;
import com.welranex.nques.common.web.NQuesV2WebView;
import com.welranex.nques.common.widget.MenuPopupWindow;
import com.welranex.nques.question.R;
import com.welranex.nques.question.answer.detail.AnswerActivity;
import com.welranex.nques.question.detail.adapter.QuestionAdapter;
import com.welranex.nques.question.detail.adapter.fake.QuesAnswerListFakeAdapter;
import com.welranex.nques.question.detail.adapter.fake.QuesAnswerTitleFakeAdapter;
import com.welranex.nques.question.detail.adapter.fake.QuesMainFakeAdapter;
import com.welranex.nques.question.detail.adapter.fake.QuesTitleFakeAdapter;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeParentAdapter;
import com.welranex.widget.recyclerview.adapter.fakeadapter.FakeAdapter;
import com.welranex.widget.titlebar.TitleBar;
import com.welranex.widget.toast.WelranexSuccess2Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered under Router.QUESTION_PATH for route-based navigation, and the question id is read
 * back from the launch intent through Router.QuestionRouter.
 */
@Route(path = Router.QUESTION_PATH)
public class QuestionActivity extends BaseSSActivity {

    /**
     * Request codes for the child screens started here, which onActivityResult branches on.
     * REQUEST_CODE_EDIT_ANSWER is also used when an answer row is opened, so edits and deletes
     * made there come back through the same branch.
     */
    public static final int REQUEST_CODE_CREATE_ANSWER = 10000;
    public static final int REQUEST_CODE_CREATE_QUES = 20000;
    private static final int REQUEST_CODE_CREATE_FORUM = 30000;
    private static final int REQ_CODE_EDIT = 40000;
    private static final int REQUEST_CODE_EDIT_ANSWER = 50000;
    /**
     * Action codes as handled in onItemClick. Only the question's owner gets edit and delete.
     */
    private static final int[] MENU = new int[]{MenuPopupWindow.FOLLOW, MenuPopupWindow.COLLECTION, MenuPopupWindow.SHARE, MenuPopupWindow.COMPLAIN};
    /**
     * Chosen only when mQues.isMy() is true at tap time. The array actually shown is kept in menu
     * so a clicked position can be mapped back to its action code.
     */
    private static final int[] MENU_SELF = new int[]{MenuPopupWindow.EDIT, MenuPopupWindow.DELETE, MenuPopupWindow.FOLLOW, MenuPopupWindow.COLLECTION, MenuPopupWindow.SHARE, MenuPopupWindow.COMPLAIN};
    /**
     * Answers per request, sent as MaxResultCount. The load-more offset is the number of answers
     * already held rather than a page number.
     */
    private static final int PAGE_SIZE = 15;
    private RecyclerView mRvBody;
    private QuestionAdapter mQuestionAdapter;
    private ViewController mViewController;
    private BottomActionBar mActionBar;
    private CommonWebFakeAdapter mCommonWebFakeAdapter;
    private NQuesV2WebView mNQuesWebView;
    private MenuPopupWindow menuPopupWindow;
    private TitleBar mTitleBar;
    /**
     * Filled from the launch intent in onCreate and used as the target id for every request and
     * action sent from this screen.
     */
    private String mNQuesId = "";
    /**
     * Copy of the question title, set each time the question loads.
     */
    private String mTitle = "";
    private QuesTitleFakeAdapter mQuesTitleFakeAdapter;
    private QuesMainFakeAdapter mQuesMainFakeAdapter;
    private QuesAnswerTitleFakeAdapter mQuesAnswerTitleFakeAdapter;
    private QuesAnswerListFakeAdapter mQuesAnswerListFakeAdapter;
    /**
     * The same list instance is handed to QuesAnswerListFakeAdapter, so clearing or appending here
     * changes what that adapter shows. The field must keep this instance rather than be given a
     * new list.
     */
    private ArrayList<AnswerDto> mAnswerList = new ArrayList<>();
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Null until get_question_by_id succeeds, and replaced on each successful load.
     */
    private QuesDto mQues;
    /**
     * Created on the first upvote tap and reused after that, so every later tap goes through the
     * same limiter.
     */
    private FlowLimiter mFavFlowLimiter;
    /**
     * Set only after a successful delete, just before finish, which puts it into the result
     * intent.
     */
    private boolean isDelete = false;
    /**
     * Array last passed to menuPopupWindow.show. It stays null until the popup has been opened
     * once.
     */
    private int menu[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the web view must exist before initRecyclerView, because
        // CommonWebFakeAdapter takes mNQuesWebView.get(). setActionBar needs the fake adapters
        // built there. mRvBody and mActionBar from bindView must already be set by the time these
        // run.
        super.onCreate(savedInstanceState);
        mTitleBar = TitleBar.init(this, getTitleBarId());
        mNQuesId = Router.QuestionRouter.getQuestionId(this);
        initNQuesWebView();
        initRecyclerView();
        setActionBar();
        initMenuPopupWindow();
        // Shows the loading state. It is only replaced when the web view reports rendering, or by
        // an error or empty state from the question request.
        mViewController.load();
        getQuestionFromServer();
        // Left-aligns the title text, which the scroll listener fades in and out.
        mTitleBar.getTitle().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    /**
     * The loading state set in onCreate is cleared only by this render callback, so content
     * appears once the body HTML has rendered rather than as soon as the request returns.
     */
    private void initNQuesWebView() {
        mNQuesWebView = new NQuesV2WebView(this);
        mNQuesWebView.start();
        mNQuesWebView.setOnRenderListener(new NQuesV2WebView.OnRenderListener() {
            @Override
            public void render() {
                mViewController.show();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_question;
    }

    @Override
    public int getTitleBarId() {
        return R.id.title_bar;
    }

    @Override
    public void bindView() {
        mRvBody = findView(R.id.rv_body);
        mViewController = findView(R.id.view_controller);
        mActionBar = new BottomActionBar(findView(R.id.action_bar));
        mRefreshLayout = findView(R.id.refresh_layout);
    }

    @Override
    public void setListener() {
        // Passing true appends the next page, skipping the answers already in mAnswerList, rather
        // than reloading from the start.
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getAnswerFromServer(true);
            }
        });
        // The header follow button toggles on the current mQues.isFollowed() value. Taps before
        // the question has loaded do nothing.
        findView(R.id.tv_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mQues == null) {
                    return;
                }
                if (mQues.isFollowed()) {
                    // The header button and the follow menu entry pass the same menuType and type,
                    // so they stay in step through menuPopupWindow.put and changeFollowButtonState.
                    postCancelAction(MenuPopupWindow.FOLLOW, Constants.ACTION_FOLLOW_TYPE);
                } else {
                    postAction(MenuPopupWindow.FOLLOW, Constants.ACTION_FOLLOW_TYPE);
                }
            }
        });
    }


    /**
     * Builds the list as one QuestionAdapter fed by five fake adapters, handed over in title, web
     * body, main, answer header and answer list order, then finalised with complete().
     */
    public void initRecyclerView() {
        mQuestionAdapter = new QuestionAdapter(this);
        mQuesTitleFakeAdapter = new QuesTitleFakeAdapter(this, "");
        mCommonWebFakeAdapter = new CommonWebFakeAdapter(this, mNQuesWebView.get());
        mQuesMainFakeAdapter = new QuesMainFakeAdapter(QuestionActivity.this);
        mQuesAnswerTitleFakeAdapter = new QuesAnswerTitleFakeAdapter(this);
        mQuesAnswerListFakeAdapter = new QuesAnswerListFakeAdapter(this, mAnswerList);
        mQuestionAdapter.setQuesTitleFakeAdapter(mQuesTitleFakeAdapter)
                .setCommonWebFakeAdapter(mCommonWebFakeAdapter)
                .setQuesMainFakeAdapter(mQuesMainFakeAdapter)
                .setQuesAnswerTitleFakeAdapter(mQuesAnswerTitleFakeAdapter)
                .setQuesAnswerListFakeAdapter(mQuesAnswerListFakeAdapter)
                .complete();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRvBody.setLayoutManager(layoutManager);
        mRvBody.setAdapter(mQuestionAdapter);
        // With no item animator, the many notify calls below redraw rows in place without change
        // animations.
        mRvBody.setItemAnimator(null);
        mQuesAnswerListFakeAdapter.setOnItemClickListener(new AbsFakeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The position is an index into mAnswerList. The answer opens with
                // REQUEST_CODE_EDIT_ANSWER, so an edit or delete made there is applied on return.
                String answerId = mAnswerList.get(position).getId();
                AnswerActivity.go(QuestionActivity.this, REQUEST_CODE_EDIT_ANSWER, answerId);
            }
        });
        // Fades the title bar text as the first row scrolls away, and shows the bottom action bar
        // once the list has scrolled far enough.
        mRvBody.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int curPos = manager.findFirstVisibleItemPosition();
                int completeCurPos = manager.findFirstCompletelyVisibleItemPosition();
                // First row fully visible: the title is hidden and the title bar's bottom line is
                // removed.
                if (completeCurPos == 0) {
                    mTitleBar.getTitle().setAlpha(0);
                    findView(R.id.title_bar_bottom_line).setVisibility(View.GONE);
                } else if (curPos == 0) {
                    View curView = manager.findViewByPosition(curPos);
                    assert curView != null;
                    float translationY = Math.abs(curView.getY());
                    int viewHeight = curView.getHeight();
                    mTitleBar.getTitle().setAlpha(translationY / viewHeight);
                } else {
                    mTitleBar.getTitle().setAlpha(1);
                    findView(R.id.title_bar_bottom_line).setVisibility(View.VISIBLE);
                    findView(R.id.title_bar_bottom_line).bringToFront();
                }
                // The bottom action bar appears once the first visible position is 3 or more, and
                // hides again when the list scrolls back above that.
                if (curPos > 2) {
                    findView(R.id.action_bar).setVisibility(View.VISIBLE);
                } else {
                    findView(R.id.action_bar).setVisibility(View.GONE);
                }
            }
        });
        // Switching the sort tab reloads answers from offset zero with the new OrderType from
        // getTabType(), showing a progress dialog until the response arrives.
        mQuesAnswerTitleFakeAdapter.setOnTabChangedListener(new QuesAnswerTitleFakeAdapter.OnTabChangedListener() {
            @Override
            public void onChanged(int tabType) {
                showProgressLoading(true);
                getAnswerFromServer(false);
            }
        });
        mQuesAnswerListFakeAdapter.setOnAnswerItemClickListener(new QuesAnswerListFakeAdapter.OnAnswerItemClickListener() {
            @Override
            public void onFollowUser(AnswerDto dto) {
                followUser(dto.getCreatorId());
                RecyclerView recyclerView = mRvBody;
                // Only views attached to the RecyclerView are visited, so rows that are off screen
                // are not touched here.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                    if (!(childViewHolder instanceof RecyclerViewHelper.WelranexViewHolder)) {
                        continue;
                    }
                    RecyclerViewHelper.WelranexViewHolder holder = (RecyclerViewHelper.WelranexViewHolder) childViewHolder;
                    int adapterPosition = holder.getAdapterPosition();
                    if (!(mQuestionAdapter instanceof AbsFakeParentAdapter)) {
                        continue;
                    }
                    AbsFakeParentAdapter parentAdapter = (AbsFakeParentAdapter) mQuestionAdapter;
                    FakeAdapter itemFakeAdapterByPosition = parentAdapter.getItemFakeAdapterByPosition(adapterPosition);
                    if (!(itemFakeAdapterByPosition instanceof QuesAnswerListFakeAdapter)) {
                        continue;
                    }
                    QuesAnswerListFakeAdapter quesAnswerListFakeAdapter = (QuesAnswerListFakeAdapter) itemFakeAdapterByPosition;
                    // Turns a whole-list position into an index within the answer adapter. For
                    // example, if the answer range starts at 4, adapter position 6 gives item 2.
                    AnswerDto itemValue = quesAnswerListFakeAdapter.getItemValue(adapterPosition - parentAdapter.getItemFakeAdapterViewTypeRange(quesAnswerListFakeAdapter).getStart());
                    String creatorId = itemValue.getCreatorId();
                    // Rows whose creator id is null are skipped before the string comparison
                    // below.
                    if (itemValue.getCreatorId() == null) {
                        continue;
                    }
                    if (!creatorId.equals(dto.getCreatorId())) {
                        continue;
                    }
                    // The label changes to following and is disabled at once. The hide and rebind
                    // are posted so they run after this loop, using the holder's position at that
                    // moment.
                    TextView tv_follow = holder.findView(R.id.tv_follow);
                    tv_follow.setText(getString(R.string.action_following));
                    tv_follow.setEnabled(false);
                    tv_follow.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.hideView(tv_follow);
                            mQuestionAdapter.notifyItemChanged(holder.getAdapterPosition());
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts a follow action for a user, not for the question. A success needs no further work
     * because the rows were already updated, and an error only shows its message.
     */
    private void followUser(String userId) {
        Map<String, Object> map = new HashMap<>();
        map.put("associateId", userId);
        map.put("associateType", Constants.ASSOCIATE_USER_TYPE);
        map.put("type", Constants.ACTION_FOLLOW_TYPE);
        mModel.post_action(map, new ModelProxy.Response<Map<String, Object>>() {
            @Override
            public void onError(Throwable throwable) {
                ToastUtils.show(throwable.getMessage());
            }

            @Override
            public void onSuccessful(Map<String, Object> stringStringMap) {

            }
        });
    }

    /**
     * Only logged-in users get the more button. The owner check runs on each tap, so it reflects
     * whichever mQues is current.
     */
    private void showMoreAssistButton() {
        if (TokenL3Cache.isLogin()) {
            mTitleBar.setAssistImageView(R.drawable.ui_component_search_bar_more_icon
                    , new TitleBar.OnAssistClickListener() {
                        @Override
                        public void onAssist() {
                            // A question that has not loaded yet gets the non-owner menu.
                            if (mQues == null || !mQues.isMy()) {
                                menuPopupWindow.show(getWindow().getDecorView(), MENU);
                                menu = MENU;
                            } else {
                                menuPopupWindow.show(getWindow().getDecorView(), MENU_SELF);
                                menu = MENU_SELF;
                            }
                        }
                    });
        }
    }

    /**
     * Maps a tapped position through the array last shown, because MENU and MENU_SELF list the
     * same actions at different positions.
     */
    private void initMenuPopupWindow() {
        menuPopupWindow = new MenuPopupWindow(this);
        menuPopupWindow.setOnItemClickListener(new MenuPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // No action runs before the question has loaded, since several branches read mQues
                // flags.
                if (mQues == null) {
                    return;
                }
                if (menu[position] == MenuPopupWindow.EDIT) {
                    Router.QuestionRouter.goEditQuestion(QuestionActivity.this,
                            REQ_CODE_EDIT, mNQuesId);
                } else if (menu[position] == MenuPopupWindow.DELETE) {
                    // Deletion asks for confirmation first, and only ok() sends the request.
                    WelranexDialog.Builder builder = new WelranexDialog.Builder(QuestionActivity.this);
                    builder.setMessage(getString(R.string.dialog_sure_delete_msg, getString(R.string.question)));
                    builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                        @Override
                        public void ok() {
                            deleteQuestion();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    builder.build().show();
                } else if (menu[position] == MenuPopupWindow.COLLECTION) {
                    if (mQues.isFavorited()) {
                        postCancelAction(MenuPopupWindow.COLLECTION, Constants.ACTION_FAVORITE_TYPE);
                    } else {
                        postAction(MenuPopupWindow.COLLECTION, Constants.ACTION_FAVORITE_TYPE);
                    }
                } else if (menu[position] == MenuPopupWindow.FOLLOW) {
                    if (mQues.isFollowed()) {
                        postCancelAction(MenuPopupWindow.FOLLOW, Constants.ACTION_FOLLOW_TYPE);
                    } else {
                        postAction(MenuPopupWindow.FOLLOW, Constants.ACTION_FOLLOW_TYPE);
                    }
                } else if (menu[position] == MenuPopupWindow.COMPLAIN) {
                    // Opens the complaint screen with the question report type and this question's
                    // id.
                    Router.UserRouter.goComplain(QuestionActivity.this, Router.UserRouter.REPORT_TARGET_QUES_TYPE, mNQuesId);
                } else if (menu[position] == MenuPopupWindow.SHARE) {
                    share();
                }
            }
        });
    }

    /**
     * Asks the server for a share link for this question's share URL, then shares the returned
     * "url" entry as text under MenuPopupWindow.Share_Req_Code. That request code is what makes
     * onActivityResult record the share.
     */
    private void share() {
        mModel.get_share_link(Utils.getShareUrl(Constants.SHARE_QUESTION_TYPE, mNQuesId), new ModelProxy.Response<Map<String, String>>() {
            @Override
            public void onSuccessful(Map<String, String> map) {
                // Map.get gives null when the response has no "url" key.
                String shareUrl = map.get("url");
                ShareUtils.shareText(QuestionActivity.this, shareUrl, "Share", MenuPopupWindow.Share_Req_Code);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

    /**
     * Routes the main adapter's answer, ask and invite events to the bottom action bar, handles
     * web-body expand and collapse, and handles the action bar's follow and ask callbacks.
     */
    private void setActionBar() {
        mActionBar.setAssociateId(mNQuesId);
        mQuesMainFakeAdapter.setOnEventListener(new QuesMainFakeAdapter.OnEventListener() {
            @Override
            public void answer() {
                mActionBar.onEvent(BottomActionBar.ANSWER_TYPE);
            }

            @Override
            public void ask() {
                mActionBar.onEvent(BottomActionBar.ASK_TYPE);
            }

            @Override
            public void invite() {
                mActionBar.onEvent(BottomActionBar.INVITE_TYPE);
            }

            @Override
            public void upvote(boolean isValue) {
                // Upvote taps are handed to a FlowLimiter, created on first use, rather than sent
                // directly. Its task sends the vote for each value it receives and skips null
                // values.
                if (mFavFlowLimiter == null) {
                    mFavFlowLimiter = new FlowLimiter<>(QuestionActivity.this, new FlowLimiter.Task<Boolean>() {
                        @Override
                        public void exec(Boolean value) {
                            if (value == null) {
                                return;
                            }
                            postUpVote(Constants.ACTION_UPVOTE_TYPE, value);
                        }
                    });
                }
                mFavFlowLimiter.postMessage(isValue);
            }
        });
        mCommonWebFakeAdapter.setOnEventListener(new CommonWebFakeAdapter.OnEventListener() {
            @Override
            public void expand(boolean isExpand) {
                // After expanding or collapsing the body, the list jumps back to the top row.
                mCommonWebFakeAdapter.setExpand(isExpand);
                LinearLayoutManager manager = (LinearLayoutManager) mRvBody.getLayoutManager();
                manager.scrollToPosition(0);
            }
        });
        mActionBar.setOnCallback(new BottomActionBar.Callback() {
            @Override
            public void call(int btn, Object object) {
                // A follow change made from the action bar is copied into mQues, the popup state,
                // the header button and the main adapter, followed by a full list refresh.
                if (btn == BottomActionBar.CALLBACK_CODE_FOLLOW_STATE_CHANGE) {
                    boolean followed = (Boolean) object;
                    if (mQues != null) {
                        mQues.setFollowed(followed);
                    }
                    menuPopupWindow.put(MenuPopupWindow.FOLLOW, followed);
                    changeFollowButtonState(followed);
                    mQuesMainFakeAdapter.setFollowButtonState(followed);
                    mQuestionAdapter.notifyDataSetChanged();
                } else if (btn == BottomActionBar.CALLBACK_CODE_ASK_STATE_CHANGE) {
                    // Logged-in users go to create a question linked to this question's id and
                    // title. Everyone else is sent to login.
                    if (TokenL3Cache.isLogin()) {
                        Router.QuestionRouter.goCreateQuestion(QuestionActivity.this,
                                REQUEST_CODE_CREATE_QUES,
                                mQues.getId(),
                                mQues.getTitle(), 0, "");
                    } else {
                        Router.UserRouter.goLogin(QuestionActivity.this);
                    }
                }
            }
        });
    }

    /**
     * On success, fills every part of the screen from the dto and starts the answer,
     * related-question and linked-event loads. On failure, shows a deleted or retry state.
     */
    private void getQuestionFromServer() {
        mModel.get_question_by_id(mNQuesId, new ModelProxy.Response<QuesDto>() {
            @Override
            public void onSuccessful(QuesDto quesDto) {
                // The more button is added on each successful load. Its click handler reads mQues
                // when tapped, after the assignment below.
                showMoreAssistButton();
                // Clears answers before the reload below, so a repeat load does not mix old and
                // new pages.
                mAnswerList.clear();
                mQues = quesDto;
                mQuesTitleFakeAdapter.setQues(quesDto);
                mQuesMainFakeAdapter.setData(quesDto);
                mTitle = quesDto.getTitle();
                mActionBar.setTitle(quesDto.getTitle());
                // Sets the action bar's follow state from the loaded question.
                mActionBar.onEvent(Constants.ACTION_FOLLOW_TYPE, mQues.isFollowed(), true);
                mTitleBar.getTitle().setText(quesDto.getTitle());

                mTitleBar.getTitle().setVisibility(View.VISIBLE);
                // Keyed by the follow and favorite action codes, so the popup shows the current
                // state.
                menuPopupWindow.put(MenuPopupWindow.FOLLOW, quesDto.isFollowed());
                // Favorite state is keyed by MenuPopupWindow.COLLECTION, the same key that
                // postAction and postCancelAction update.
                menuPopupWindow.put(MenuPopupWindow.COLLECTION, quesDto.isFavorited());
                // getLinkEventFromServer reads mQues.getId(), so these loads must stay after mQues
                // is assigned above.
                getAnswerFromServer(false);
                getReferenceQuestionListFromServer();
                getLinkEventFromServer();
                changeFollowButtonState(mQues.isFollowed());
                // Hands the question to the web view. The render listener set in initNQuesWebView
                // then replaces the loading state.
                mNQuesWebView.setHtml(mQues);
                mQuestionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                // A 404 means the question no longer exists: an empty state with a deleted message
                // is shown and no retry is offered.
                if (throwable instanceof ServerException && ((ServerException) throwable).getHttpStatusCode() == 404) {
                    mViewController.showEmpty(getString(R.string.content_has_deleted));
                    return;
                }
                // Any other failure shows a server error with a retry action. The retry restarts
                // loading, reruns this request and shows the earlier error's message.
                mViewController.serverError(new ViewController.OnRefreshListener() {
                    @Override
                    public void refresh() {
                        mViewController.load();
                        getQuestionFromServer();
                        ToastUtils.show(throwable.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Serialises the whole question dto to JSON with Gson and passes it to the bridge callback. A
     * null callback or dto does nothing.
     */
    private void tryRenderWebView(CallBackFunction callBackFunction, QuesDto quesDto) {
        if (callBackFunction == null || quesDto == null) {
            return;
        }
        Gson gson = new Gson();
        callBackFunction.onCallBack(gson.toJson(quesDto));
    }

    /**
     * Styles the header follow button. Followed uses the check icon, with text, icon and
     * background tinted one fixed ARGB colour. Not followed uses the add icon in the theme colour.
     */
    private void changeFollowButtonState(boolean isFollowed) {
        TextView textView = findView(R.id.tv_follow);
        if (isFollowed) {
            textView.setText(getString(R.string.action_followed));
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ui_component_gou_icon, 0, 0, 0);
            textView.setCompoundDrawableTintList(ColorStateList.valueOf(0xff7f95a3));
            textView.setTextColor(ColorStateList.valueOf(0xff7f95a3));
            textView.setBackgroundTintList(ColorStateList.valueOf(0xff7f95a3));
        } else {
            textView.setText(getString(R.string.action_follow));
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_add_white, 0, 0, 0);
            textView.setCompoundDrawableTintList(ColorStateList.valueOf(getColor(R.color.ui_component_welranex_theme_color)));
            textView.setTextColor(getColor(R.color.ui_component_welranex_theme_color));
            textView.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.ui_component_welranex_theme_color)));
        }
    }

    /**
     * true appends from the current count and false reloads from zero. For example, with 15
     * answers held, true sends SkipCount 15 and asks for the next 15. The sort order comes from
     * the header tab.
     */
    private void getAnswerFromServer(boolean isRefresh) {
        Map<String, Object> map = new HashMap<>();
        map.put("QuestionId", mNQuesId);
        if (isRefresh) {
            map.put("SkipCount", mAnswerList.size());
        } else {
            map.put("SkipCount", 0);
        }
        map.put("OrderType", mQuesAnswerTitleFakeAdapter.getTabType());
        map.put("MaxResultCount", PAGE_SIZE);
        mModel.get_answer(map, new ModelProxy.Response<AnswerListDto>() {
            @Override
            public void onSuccessful(AnswerListDto answerDtoListDto) {
                dismissProgressLoading();
                // Clearing on reload happens only when the response arrives, so the old answers
                // stay visible while the request is in flight.
                if (!isRefresh) {
                    mAnswerList.clear();
                }

                mAnswerList.addAll(answerDtoListDto.getItems());
                // The changed range starts after the rows that were already loaded. For example, a
                // start index of 3, with 15 answers before and 15 new ones, gives a range of 15
                // rows starting at 18. A reload replaces every row.
                if (!isRefresh) mQuestionAdapter.notifyDataSetChanged();
                else mQuestionAdapter.notifyItemRangeChanged(
                        mQuesAnswerTitleFakeAdapter.getStartIndex()
                                + mAnswerList.size() - answerDtoListDto.getItems().size(), answerDtoListDto.getItems().size());
                // No answers at all: the header shows its empty status, the list is hidden and
                // load-more is switched off.
                if (mAnswerList.size() == 0) {
                    mQuesAnswerTitleFakeAdapter.setStatus(QuesAnswerTitleFakeAdapter.EMPTY);
                    mQuesAnswerListFakeAdapter.hide();
                    mRefreshLayout.setEnableLoadMore(false);
                } else {
                    mQuesAnswerTitleFakeAdapter.setStatus(QuesAnswerTitleFakeAdapter.NONE);
                    mQuesAnswerListFakeAdapter.show();
                    mRefreshLayout.setEnableLoadMore(true);
                    // Stops further paging once everything is held. For example, a total of 20
                    // with 15 then 5 loaded gives 20 >= 20, so there is no more data.
                    if (mAnswerList.size() >= answerDtoListDto.getTotalCount()) {
                        mRefreshLayout.setNoMoreData(true);
                    } else {
                        mRefreshLayout.setNoMoreData(false);
                    }
                    // Only an append started the load-more indicator, so only an append finishes
                    // it.
                    if (isRefresh) {
                        mRefreshLayout.finishLoadMore();
                    }
                }
                mQuesAnswerTitleFakeAdapter.notifySelfDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressLoading();
                // A failure with nothing loaded shows the header's error status. With answers
                // already shown, they stay and only a toast appears.
                if (mAnswerList.size() == 0) {
                    mQuesAnswerTitleFakeAdapter.setStatus(QuesAnswerTitleFakeAdapter.ERROR);
                    mQuesAnswerListFakeAdapter.hide();
                } else {
                    ToastUtils.show(throwable.getMessage());
                }
                if (isRefresh) {
                    mRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Loads up to five questions that reference this one and passes their titles to the main
     * adapter. Errors leave the list as it was.
     */
    private void getReferenceQuestionListFromServer() {
        Map<String, Object> map = new HashMap<>();
        map.put("ReferenceId", mNQuesId);
        map.put("SkipCount", 0);
        map.put("MaxResultCount", 5);
        mModel.get_question(map, new ModelProxy.Response<QuesBoxListDto>() {
            @Override
            public void onSuccessful(QuesBoxListDto quesBoxListDto) {
                List<QuesBoxDto> items = quesBoxListDto.getItems();
                List<String> stringList = new ArrayList<>();
                for (QuesBoxDto item : items) {
                    // Each item's question title is read directly from its nested question.
                    stringList.add(item.getQuestion().getTitle());
                }
                mQuesMainFakeAdapter.setReferenceQuestionList(stringList);
                mQuesMainFakeAdapter.notifySelfDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Only the first linked event's root link is used. An empty result leaves the main adapter
     * unchanged, and errors are ignored.
     */
    private void getLinkEventFromServer() {
        mModel.get_link_event(mQues.getId(), new ModelProxy.Response<EventLinksDto>() {
            @Override
            public void onSuccessful(EventLinksDto eventLinksDto) {
                if (DataUtils.isEmpty(eventLinksDto.getItems())) return;
                EventLinksDto.ItemsBean item = eventLinksDto.getItems().get(0);
                mQuesMainFakeAdapter.setEvent(item.getRootLink());
                mQuesMainFakeAdapter.notifySelfDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * true posts an action of the given type for this question with no response handler. false
     * deletes it and ignores the outcome. No local state changes either way.
     */
    private void postUpVote(int type, boolean isUpVote) {
        if (isUpVote) {
            mModel.post_action(new HashMap<String, Object>() {
                {
                    put("associateId", mNQuesId);
                    put("type", type);
                    put("associateType", Constants.ASSOCIATE_QUESTION_TYPE);
                }
            }, null);
        } else {
            mModel.delete_action(mNQuesId, type, new ModelProxy.Response<Void>() {
                @Override
                public void onSuccessful(Void unused) {

                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
        }


    }

    /**
     * Shows progress and posts the action. On success it shows a toast, marks the popup entry on
     * and raises the matching flag and count on mQues. Errors dismiss the progress and show the
     * message.
     */
    private void postAction(int menuType, int type) {
        showProgressLoading();
        mModel.post_action(new HashMap<String, Object>() {
            {
                put("associateId", mNQuesId);
                put("type", type);
                put("associateType", Constants.ASSOCIATE_QUESTION_TYPE);
            }
        }, new ModelProxy.Response<Void>() {
            @Override
            public void onSuccessful(Void unused) {
                WelranexSuccess2Toast.show(QuestionActivity.this);
                dismissProgressLoading();
                menuPopupWindow.put(menuType, true);
                // Favorites refresh the main adapter at the end. The follow path updates the
                // header button instead and returns before that refresh.
                if (menuType == MenuPopupWindow.COLLECTION) {
                    mQues.setFavorited(true);
                    mQues.setFavoriteCount(mQues.getFavoriteCount() + 1);
                } else if (menuType == MenuPopupWindow.FOLLOW) {
                    mQues.setFollowed(true);
                    mQues.setFollowCount(mQues.getFollowCount() + 1);
                    changeFollowButtonState(true);
                    return;
                }
                mQuesMainFakeAdapter.notifySelfDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressLoading();
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

    /**
     * The reverse of postAction: deletes the action, marks the popup entry off and lowers the
     * matching count by one. The follow path again returns after updating the header button.
     */
    private void postCancelAction(int menuType, int type) {
        showProgressLoading();
        mModel.delete_action(mNQuesId, type, new ModelProxy.Response<Void>() {
            @Override
            public void onSuccessful(Void aVoid) {
                WelranexSuccess2Toast.show(QuestionActivity.this);
                dismissProgressLoading();
                menuPopupWindow.put(menuType, false);
                if (menuType == MenuPopupWindow.COLLECTION) {
                    mQues.setFavorited(false);
                    mQues.setFavoriteCount(mQues.getFavoriteCount() - 1);
                } else if (menuType == MenuPopupWindow.FOLLOW) {
                    mQues.setFollowed(false);
                    mQues.setFollowCount(mQues.getFollowCount() - 1);
                    changeFollowButtonState(false);
                    return;
                }
                mQuesMainFakeAdapter.notifySelfDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressLoading();
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

    /**
     * After a confirmed delete succeeds, isDelete is set before finish so the result intent
     * reports the deletion. A failure keeps the screen open and shows the message.
     */
    private void deleteQuestion() {
        showProgressLoading();
        mModel.delete_question_by_id(mNQuesId, new ModelProxy.Response() {
            @Override
            public void onSuccessful(Object o) {
                WelranexSuccess2Toast.show(QuestionActivity.this);
                dismissProgressLoading();
                isDelete = true;
                QuestionActivity.this.finish();
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressLoading();
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

    /**
     * Records a share action for this question once the share screen returns. No response is
     * handled.
     */
    private void callShareApi() {
        mModel.post_action(new HashMap<String, Object>() {
            {
                put("associateId", mNQuesId);
                put("type", Constants.ACTION_SHARE_TYPE);
                put("associateType", Constants.ASSOCIATE_QUESTION_TYPE);
            }
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A new answer is inserted at the top and the answer list shown. 500 ms later its detail
        // opens under the edit request code.
        if (requestCode == REQUEST_CODE_CREATE_ANSWER && resultCode == RESULT_OK && intent != null) {
            final AnswerDto answer = intent.getParcelableExtra("result_answer");
            mQuesAnswerListFakeAdapter.insert(0, answer);
            mQuestionAdapter.notifyDataSetChanged();
            mQuesAnswerTitleFakeAdapter.setStatus(QuesAnswerTitleFakeAdapter.NONE);
            mQuesAnswerListFakeAdapter.show();
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnswerActivity.go(QuestionActivity.this, REQUEST_CODE_EDIT_ANSWER, answer.getId());
                }
            }, 500);
        } else if (requestCode == REQ_CODE_EDIT && resultCode == RESULT_OK) {
            // After the question is edited, the activity is reset so it reloads with the new
            // content.
            Utils.resetActivity(this);
        } else if (requestCode == REQUEST_CODE_EDIT_ANSWER && resultCode == RESULT_OK && intent != null) {
            AnswerDto editAnswerDto = intent.getParcelableExtra("data");
            boolean isDelete = intent.getBooleanExtra("isDelete", false);
            if (isDelete) {
                mQuesAnswerListFakeAdapter.removeById(editAnswerDto.getId());
                // Removing the last answer switches the header to its empty status.
                if (mQuesAnswerListFakeAdapter.getCount() == 0) {
                    mQuesAnswerTitleFakeAdapter.setStatus(QuesAnswerTitleFakeAdapter.EMPTY);
                    mQuesAnswerTitleFakeAdapter.notifySelfDataSetChanged();
                }
            } else {
                mQuesAnswerListFakeAdapter.editById(editAnswerDto.getId(), editAnswerDto);
            }
            mQuesAnswerListFakeAdapter.notifySelfDataSetChanged();
        } else if (requestCode == REQUEST_CODE_CREATE_QUES && resultCode == RESULT_OK && intent != null) {
            QuesDto ques = intent.getParcelableExtra("result_question");
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Router.QuestionRouter.goQuestion(QuestionActivity.this, ques.getId());
                }
            }, 500);
        } else if (requestCode == REQUEST_CODE_CREATE_QUES && resultCode == RESULT_OK) {
            Utils.resetActivity(this);
        } else if (requestCode == MenuPopupWindow.Share_Req_Code) {
            callShareApi();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The bg view is hidden while the screen is in the foreground and shown again in onPause.
        // The web view is resumed and paused along with it.
        findViewById(R.id.bg).setVisibility(View.INVISIBLE);
        mNQuesWebView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        findViewById(R.id.bg).setVisibility(View.VISIBLE);
        mNQuesWebView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view and the action bar when the activity is destroyed.
        mNQuesWebView.destroy();
        mActionBar.release();
    }

    @Override
    public void finish() {
        if (mQues != null) {
            Intent data = new Intent();
            mQues.setContent("");
            data.putExtra("data", mQues);
            data.putExtra("isDelete", isDelete);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
