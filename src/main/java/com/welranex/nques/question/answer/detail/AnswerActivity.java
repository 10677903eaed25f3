/*
 * Shows a single answer, fetched by the id passed in the launch intent, as a vertical list whose
 * header, web-rendered body and related items come from fake adapters combined in AnswerAdapter.
 * onCreate builds the web view, the list, the bottom action bar and the popup menu in that order,
 * then starts the answer request and the question request; the answer response fills the header
 * and title bar, seeds the menu's follow and favorite states and hands the content to the web
 * view. Menu actions post or cancel follow and favorite actions, share, report, edit or delete the
 * answer, and update the local AnswerDto counts on success. On finish the possibly changed answer
 * and a deletion flag go back to the caller as the result.
 */
package com.welranex.nques.question.answer.detail;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.welranex.core.Constants;
import com.welranex.core.http.retrofit.exception.ServerException;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.ShareUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.datamodel.http.dto.ques.answer.AnswerDto;
import com.welranex.nques.common.fakeadapter.CommonWebFakeAdapter;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.ui.AbsEventActivity;
import com.welranex.nques.common.ui.BottomActionBar2;
import com.welranex.nques.common.web.NQuesV2WebView;
import com.welranex.nques.common.widget.MenuPopupWindow;
import com.welranex.nques.question.R;
import com.welranex.nques.question.answer.detail.adapter.AnswerAdapter;
import com.welranex.nques.question.answer.detail.adapter.fake.AnswerTitleFakeAdapter;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.titlebar.TitleBar;
import com.welranex.widget.toast.WelranexSuccess2Toast;

import java.util.HashMap;
import java.util.Map;

@Route(path = Router.ANSWER_PATH)
public class AnswerActivity extends AbsEventActivity {
    /**
     * Null until getAnswerFromServer succeeds; it is then the object whose flags and counts the
     * menu actions change and which finish returns to the caller.
     */
    private AnswerDto mAnswer;
    private BottomActionBar2 mActionBar;
    private CommonWebFakeAdapter mCommonWebFakeAdapter;
    private AnswerAdapter mAnswerAdapter;
    private AnswerTitleFakeAdapter mAnswerTitleFakeAdapter;
    private RecyclerView mRvBody;
    private NQuesV2WebView mNQuesWebView;
    /**
     * Set false at the start of each answer request and true once its success handler has filled
     * the header and action bar.
     */
    private boolean flagNqWebView;
    private boolean flagLoadAnswerData;
    private ViewController mViewController;
    /**
     * Replaced in onCreate by the "id" extra; it is the key for every request, action and share
     * link on this screen.
     */
    private String mAnswerId = "";
    private View mLlTitleExtraInfo;
    private CircleImageView mCivTitleAvatar;
    private TextView mTvTitleUserName;
    private TextView mTvTitleCertInfo;
    /**
     * Set only after a successful delete, and read by finish to tell the caller the answer is
     * gone.
     */
    private boolean isDelete = false;
    private static final String INTENT_KEY_ID = "id";
    /**
     * Request code for the edit screen; onActivityResult matches it against the returned code.
     */
    private static final int REQ_CODE_EDIT = 0x7530;
    /**
     * Menu for answers written by someone else; the array position of each entry is the position
     * the popup reports on click.
     */
    private static final int[] MENU = new int[]{
            MenuPopupWindow.FOLLOW,
            MenuPopupWindow.COLLECTION,
            MenuPopupWindow.SHARE,
            MenuPopupWindow.COMPLAIN
    };
    /**
     * Menu for the signed-in user's own answers, which adds edit and delete and leaves out
     * complain.
     */
    private static final int[] MENU_SELF = new int[]{
            MenuPopupWindow.EDIT,
            MenuPopupWindow.DELETE,
            MenuPopupWindow.FOLLOW,
            MenuPopupWindow.SHARE,
            MenuPopupWindow.COLLECTION
    };

    /**
     * Holds whichever array was last shown, so a clicked position maps back to a menu code;
     * position 1 means DELETE in MENU_SELF but COLLECTION in MENU.
     */
    private int[] menu;
    private MenuPopupWindow menuPopupWindow;

    /**
     * The order matters: the list needs the web view from initNQuesWebView, setActionBar needs the
     * web adapter made in initRecyclerView, and the menu must exist before the answer response
     * calls put on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnswerId = getIntent().getStringExtra(INTENT_KEY_ID);
        initNQuesWebView();
        initRecyclerView();
        setActionBar();
        initMenuPopupWindow();
        mViewController.load();
        getAnswerFromServer();
        getQuesFromServer(false);

    }

    /**
     * When the web view reports a finished render, the screen's view controller is switched to its
     * content state, so answers with HTML become visible only after rendering.
     */
    private void initNQuesWebView() {
        mNQuesWebView = new NQuesV2WebView(this);
        mNQuesWebView.start();
        mNQuesWebView.setOnRenderListener(new NQuesV2WebView.OnRenderListener() {
            @Override
            public void render() {
                viewController.show();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_answer;
    }

    @Override
    public void bindView() {
        mRvBody = findView(R.id.rv_body);
        mViewController = findView(R.id.view_controller);
        mLlTitleExtraInfo = findView(R.id.ll_title_extra_info);
        mActionBar = new BottomActionBar2(findView(R.id.action_bar));
        mCivTitleAvatar = findView(R.id.civ_title_avatar);
        mTvTitleUserName = findView(R.id.tv_title_user_name);
        mTvTitleCertInfo = findView(R.id.tv_title_cert_info);
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.tv_ask_ques);
    }

    /**
     * Uses mRvBody, so bindView must have run first; the web fake adapter wraps the view returned
     * by mNQuesWebView.get(), so that view must already exist.
     */
    public void initRecyclerView() {
        mAnswerAdapter = new AnswerAdapter(this);
        mAnswerTitleFakeAdapter = new AnswerTitleFakeAdapter(this, "");
        mCommonWebFakeAdapter = new CommonWebFakeAdapter(this, mNQuesWebView.get());

        mAnswerAdapter
                .setAnswerTitleFakeAdapter(mAnswerTitleFakeAdapter)
                .setCommonWebFakeAdapter(mCommonWebFakeAdapter)
                .setCommonQuesTitleFakeAdapter(mCommonQuesTitleFakeAdapter)
                .setCommonQuesListFakeAdapter(mCommonQuesListFakeAdapter)
                .complete();

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvBody.setLayoutManager(manager);
        mRvBody.setAdapter(mAnswerAdapter);
        // Item animations are off, so the frequent notifyDataSetChanged calls redraw rows without
        // animation.
        mRvBody.setItemAnimator(null);

        mAnswerTitleFakeAdapter.setOnItemClickListener(new AnswerTitleFakeAdapter.OnItemClickListener() {
            @Override
            public void followUser(String authorId) {
                // Following the author uses the user associateType with the author's id. The
                // answer's own actions use the answer associateType.
                mModel.post_action(new HashMap<String, Object>() {{
                    put("associateId", authorId);
                    put("type", Constants.ACTION_FOLLOW_TYPE);
                    put("associateType", Constants.ASSOCIATE_USER_TYPE);
                }}, new ModelProxy.Response<Void>() {
                    @Override
                    public void onSuccessful(Void aVoid) {
                        // Success and failure both end the follow-in-progress state and redraw, so
                        // the header never stays stuck waiting.
                        mAnswerTitleFakeAdapter.stopPostFollowUser();
                        mAnswerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mAnswerTitleFakeAdapter.stopPostFollowUser();
                        mAnswerAdapter.notifyDataSetChanged();
                    }
                });

            }
        });

        // Fades the title-bar author info in as the first row scrolls away, keeping it hidden
        // while that row is fully visible.
        mRvBody.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Case one: the first row is fully on screen, so the title info is hidden.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    mLlTitleExtraInfo.setAlpha(0);
                } else if (firstVisiblePosition == 0) {
                    View view = layoutManager.findViewByPosition(firstVisiblePosition);
                    float top = Math.abs(view.getY());
                    float height = view.getHeight();
                    float alpha = top / height;
                    mLlTitleExtraInfo.setAlpha(alpha);
                } else {
                    mLlTitleExtraInfo.setAlpha(1);
                }
            }
        });
    }

    private void setActionBar() {
        mActionBar.setAssociateId(mAnswerId);
        // Upvote changes made in the bar are copied into mAnswer so the count returned by finish
        // matches the bar.
        mActionBar.setOnCallback(new BottomActionBar2.Callback() {
            @Override
            public void call(int code, Object value) {
                if (code == BottomActionBar2.CALLBACK_CODE_UPVOTE_STATE_CHANGE) {
                    mAnswer.setUpvoteCount((int) value);
                }
            }
        });

        mCommonWebFakeAdapter.setOnEventListener(new CommonWebFakeAdapter.OnEventListener() {
            @Override
            public void expand(boolean expand) {
                // After the body expands or collapses the list jumps back to its top row, so the
                // reader lands at the answer header.
                mCommonWebFakeAdapter.setExpand(expand);
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRvBody.getLayoutManager();
                layoutManager.scrollToPosition(0);
            }
        });
        mCommonWebFakeAdapter.needExpandView(false);
    }

    /**
     * Only a signed-in user gets the more button; it is installed from the answer response, and
     * the click checks mAnswer again before choosing a menu.
     */
    private void showMoreAssistButton() {
        if (TokenL3Cache.isLogin()) {
            mTitleBar.setAssistImageView(R.drawable.ui_component_search_bar_more_icon, new TitleBar.OnAssistClickListener() {
                @Override
                public void onAssist() {
                    if (mAnswer != null && mAnswer.isMy()) {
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

    private void initMenuPopupWindow() {
        menuPopupWindow = new MenuPopupWindow(this);
        // Each branch compares the code at the clicked position, looked up in the array last
        // shown.
        menuPopupWindow.setOnItemClickListener(new MenuPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (menu[position] == MenuPopupWindow.EDIT) {
                    Router.QuestionRouter.goEditAnswer(AnswerActivity.this, REQ_CODE_EDIT, mAnswerId, mAnswer.getTitle());
                } else if (menu[position] == MenuPopupWindow.DELETE) {
                    // Delete needs a confirmation dialog; only its ok button calls deleteAnswer,
                    // and cancel does nothing.
                    WelranexDialog.Builder builder = new WelranexDialog.Builder(AnswerActivity.this);
                    builder.setMessage(getString(R.string.dialog_sure_delete_msg, getString(R.string.answer)));
                    builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                        @Override
                        public void ok() {
                            deleteAnswer();
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                    builder.build().show();
                } else if (menu[position] == MenuPopupWindow.COLLECTION) {
                    // The favorite and follow entries act as toggles, choosing post or cancel from
                    // the current state held in mAnswer.
                    if (mAnswer.isFavorited()) {
                        // The first argument is the menu code and the second is the server action
                        // type.
                        postCancelAction(MenuPopupWindow.COLLECTION, Constants.ACTION_FAVORITE_TYPE);
                    } else {
                        postAction(MenuPopupWindow.COLLECTION, Constants.ACTION_FAVORITE_TYPE);
                    }

                } else if (menu[position] == MenuPopupWindow.FOLLOW) {
                    if (mAnswer.isFollowed()) {
                        postCancelAction(MenuPopupWindow.FOLLOW, Constants.ACTION_FOLLOW_TYPE);
                    } else {
                        postAction(MenuPopupWindow.FOLLOW, Constants.ACTION_FOLLOW_TYPE);
                    }
                } else if (menu[position] == MenuPopupWindow.COMPLAIN) {
                    Router.UserRouter.goComplain(AnswerActivity.this, Router.UserRouter.REPORT_TARGET_ANSWER_TYPE, mAnswerId);
                } else if (menu[position] == MenuPopupWindow.SHARE) {
                    share();
                }
            }
        });
    }

    /**
     * First asks the server for a share link built from the answer id, then opens the system share
     * sheet with that link; the share itself is recorded later in onActivityResult when the sheet
     * returns with Share_Req_Code.
     */
    private void share() {
        mModel.get_share_link(Utils.getShareUrl(Constants.SHARE_ANSWER_TYPE, mAnswerId), new ModelProxy.Response<Map<String, String>>() {
            @Override
            public void onSuccessful(Map<String, String> map) {
                String url = map.get("url");
                ShareUtils.shareText(AnswerActivity.this, url, "Share", MenuPopupWindow.Share_Req_Code);
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

    /**
     * Posts a follow or favorite action against this answer; action is the menu code used for the
     * local update and type is the server action type.
     */
    private void postAction(int action, int type) {
        showProgressLoading();
        mModel.post_action(new HashMap<String, Object>() {{
            put("associateId", mAnswerId);
            put("type", type);
            put("associateType", Constants.ASSOCIATE_ANSWER_TYPE);
        }}, new ModelProxy.Response<Void>() {
            @Override
            public void onSuccessful(Void aVoid) {
                // On success the local flag and count are changed without another fetch, e.g. a
                // favorite count of 7 becomes 8, and the popup state is set so the entry's next
                // use cancels.
                if (action == MenuPopupWindow.COLLECTION) {
                    mAnswer.setFavorited(true);
                    mAnswer.setFavoriteCount(mAnswer.getFavoriteCount() + 1);
                } else if (action == MenuPopupWindow.FOLLOW) {
                    mAnswer.setFollowed(true);
                    mAnswer.setFollowCount(mAnswer.getFollowCount() + 1);
                }
                mAnswerTitleFakeAdapter.notifySelfDataSetChanged();
                WelranexSuccess2Toast.show(AnswerActivity.this);
                dismissProgressLoading();
                menuPopupWindow.put(action, true);
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressLoading();
                ToastUtils.show(throwable.getMessage());
            }
        });
    }


    /**
     * Reverses a follow or favorite with delete_action, which receives only the answer id and the
     * action type, and on success lowers the local count by one and clears the popup state.
     */
    private void postCancelAction(int action, int type) {
        showProgressLoading();
        mModel.delete_action(mAnswerId, type, new ModelProxy.Response<Void>() {
            @Override
            public void onSuccessful(Void aVoid) {
                if (action == MenuPopupWindow.COLLECTION) {
                    mAnswer.setFavorited(false);
                    mAnswer.setFavoriteCount(mAnswer.getFavoriteCount() - 1);
                } else if (action == MenuPopupWindow.FOLLOW) {
                    mAnswer.setFollowed(false);
                    mAnswer.setFollowCount(mAnswer.getFollowCount() - 1);
                }
                mAnswerTitleFakeAdapter.notifySelfDataSetChanged();
                WelranexSuccess2Toast.show(AnswerActivity.this);
                dismissProgressLoading();
                menuPopupWindow.put(action, false);
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressLoading();
                ToastUtils.show(throwable.getMessage());
            }
        });
    }

    /**
     * Loads the answer and fills every part of the screen that depends on it; it also runs again
     * from the error view's retry.
     */
    private void getAnswerFromServer() {
        flagLoadAnswerData = false;
        mModel.get_answer_by_id(mAnswerId, new ModelProxy.Response<AnswerDto>() {
            @Override
            public void onSuccessful(AnswerDto answerDto) {
                // The more button is installed here, after a successful load, so the menu can
                // choose between own and others' entries.
                showMoreAssistButton();
                mAnswer = answerDto;
                mAnswerTitleFakeAdapter.setTitle(answerDto.getTitle());
                mAnswerTitleFakeAdapter.setOwner(mAnswer.getOwner());
                mAnswerTitleFakeAdapter.setIsAnonymous(answerDto.isAnonymous());
                mAnswerTitleFakeAdapter.setData(mAnswer);
                mAnswerAdapter.notifyDataSetChanged();

                // Seeds the bottom bar with the server's upvote state and count so later toggles
                // start from the right values.
                mActionBar.onEvent(Constants.ACTION_UPVOTE_TYPE, answerDto.isUpvoted(), answerDto.getUpvoteCount(), true);

                flagLoadAnswerData = true;

                Utils.setOtherHeadPortrait_Name_Certification(AnswerActivity.this,
                        mCivTitleAvatar,
                        mTvTitleUserName,
                        mTvTitleCertInfo, mAnswer.getOwner(), mAnswer.isAnonymous());


                // Keyed by the follow and favorite menu codes, so each menu entry opens in the
                // correct state.
                menuPopupWindow.put(MenuPopupWindow.FOLLOW, answerDto.isFollowed());
                menuPopupWindow.put(MenuPopupWindow.COLLECTION, answerDto.isFavorited());

                // An answer with no text, or only whitespace, skips the web view; since no render
                // will follow, the view controller is shown straight away.
                if(answerDto.getContent() == null || answerDto.getContent().trim().length() == 0) {
                    mCommonWebFakeAdapter.hide();
                    viewController.show();
                }else {
                    // Otherwise the HTML goes to the web view and the content appears only when
                    // its render listener fires.
                    mCommonWebFakeAdapter.show();
                    mNQuesWebView.setHtml(answerDto);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A ServerException with HTTP 404 means the answer no longer exists, so the screen
                // shows the deleted message with no retry.
                if (throwable instanceof ServerException) {
                    if (((ServerException) throwable).getHttpStatusCode() == 404) {
                        mViewController.showEmpty(getString(R.string.content_has_deleted));
                        return;
                    }
                }
                // Any other error shows a retry view whose refresh repeats the same load sequence
                // as onCreate.
                mViewController.serverError(new ViewController.OnRefreshListener() {
                    @Override
                    public void refresh() {
                        mViewController.load();
                        getAnswerFromServer();
                        getQuesFromServer(false);
                    }
                });
            }
        });
    }

    /**
     * On success isDelete is set before finish, because finish reads it to build the caller's
     * result.
     */
    private void deleteAnswer() {
        showProgressLoading();
        mModel.delete_answer_by_id(mAnswerId, new ModelProxy.Response() {
            @Override
            public void onSuccessful(Object o) {
                WelranexSuccess2Toast.show(AnswerActivity.this);
                dismissProgressLoading();
                isDelete = true;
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
     * Starts the screen for an answer id without waiting for a result; only the id is put into the
     * intent.
     */
    public static void go(Context ctx, String id, String title) {
        Intent intent = new Intent(ctx, AnswerActivity.class);
        intent.putExtra(INTENT_KEY_ID, id);
        ctx.startActivity(intent);
    }

    /**
     * Starts the screen for a result, so the caller receives the answer and the isDelete flag that
     * finish sets.
     */
    public static void go(Activity ctx, int reqCode, String id) {
        Intent intent = new Intent(ctx, AnswerActivity.class);
        intent.putExtra(INTENT_KEY_ID, id);
        ctx.startActivityForResult(intent, reqCode);
    }


    @Override
    public RecyclerView.Adapter getAdapter() {
        return mAnswerAdapter;
    }

    /**
     * Returns null until the answer has loaded.
     */
    @Override
    public Object getTarget() {
        return mAnswer;
    }

    @Override
    public String getTargetId() {
        return mAnswerId;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRvBody;
    }

    /**
     * The decor view is shown again and the web view resumed whenever the screen returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setVisibility(View.VISIBLE);
        mNQuesWebView.resume();
    }

    /**
     * The web view is paused and the whole window hidden while the screen is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mNQuesWebView.pause();
        getWindow().getDecorView().setVisibility(View.INVISIBLE);
    }

    /**
     * Records a share action for this answer; the null callback means the result is not handled.
     */
    private void callShareApi() {
        mModel.post_action(new HashMap<String, Object>() {{
            put("associateId", mAnswerId);
            put("type", Constants.ACTION_SHARE_TYPE);
            put("associateType", Constants.ASSOCIATE_ANSWER_TYPE);
        }}, null);
    }


    /**
     * A successful edit resets the screen through Utils.resetActivity; returning from the share
     * sheet records the share whatever the result code is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE_EDIT && resultCode == RESULT_OK) {
            Utils.resetActivity(this);
        } else if (requestCode == MenuPopupWindow.Share_Req_Code) {
            callShareApi();
        }
    }

    /**
     * A result is set only if the answer loaded; its content is cleared first so the returned
     * answer carries flags and counts but no body text.
     */
    @Override
    public void finish() {
        if (mAnswer != null) {
            Intent intent = new Intent();
            mAnswer.setContent("");
            intent.putExtra("data", mAnswer);
            intent.putExtra("isDelete", isDelete);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Releases the web view and the action bar, which were created in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mNQuesWebView.destroy();
        mActionBar.release();
    }

    @Override
    public String getTargetTitle() {
        return "";
    }

    @Override
    public int getTargetType() {
        return 1;
    }
}
