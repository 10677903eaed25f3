/*
 * Shows a meeting's chat messages in a reversed list and lets the user send plain messages, or
 * follow-ups and answers that quote an earlier message. Incoming messages arrive through the
 * activity-scoped ChatRoomViewModel's onAddOne LiveData and are inserted into the adapter. The
 * list jumps to the newest item only when the user was already at it and not scrolling. Tapping a
 * message opens a quote popup whose follow-up and answer actions store the quoted message and type
 * in mReferenceMessage and mChooseType, which the send click reads and then resets. While the page
 * is visible, a global layout listener on the window's decor view infers whether the keyboard is
 * open from the visible display frame, and shows or hides the send view to match.
 */
package com.welranex.onlinemeeting.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.welranex.core.utils.AppUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.onlinemeeting.R;
import com.welranex.onlinemeeting.adapter.ChatRecordAdapter;
import com.welranex.onlinemeeting.live.AbsChatRoomActivity;
import com.welranex.onlinemeeting.live.OnlineMeetingActivity;
import com.welranex.onlinemeeting.live.rtm.Protocol;
import com.welranex.onlinemeeting.live.vm.ChatRoomViewModel;
import com.welranex.onlinemeeting.popup.QuotePopupWindow;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.titlebar.TitleBar;

/**
 * 会议室消息页面
 */
public class ChatRoomFragment extends BaseSSFragment implements View.OnClickListener{

    /**
     * Message types passed to send_message; TYPE_GENERAL is also the value mChooseType returns to
     * after a quoted send.
     */
    public static final int TYPE_GENERAL = 0;
    public static final int TYPE_QUESTION = 1;
    public static final int TYPE_ANSWER = 2;

    protected String mId;
    private EditText mEtComment;
    private QuotePopupWindow mQuotePopupWindow;
    private View mViewSendMsg;
    /**
     * Message quoted by the next send; cleared after each send click, and whenever the field is
     * empty and either loses focus or sees the keyboard close.
     */
    private Protocol.TalkMessage mReferenceMessage;
    /**
     * Last scroll state reported by the list, read by onReceiveMessage to decide whether to follow
     * new messages.
     */
    private int mState;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    private RecyclerView mRvComment;
    private LinearLayoutManager mLinearLayoutManager;
    private ViewController mViewController;
    /**
     * TYPE_QUESTION or TYPE_ANSWER while a quoted reply is being composed; any other value makes
     * the send click use the single-argument overload.
     */
    private int mChooseType;
    private int index = 0;
    public ChatRoomViewModel mChatRoomViewModel;
    private ChatRecordAdapter mChatRecordAdapter;

    /**
     * The meeting id is stored under "id" so onAttach can read it back into mId, which every send
     * passes to mModel.send_message.
     */
    public static ChatRoomFragment newInstance(String meetingId) {
        ChatRoomFragment fragment = new ChatRoomFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", meetingId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mId = getArguments().getString("id");
    }

    @Override
    public int getLayoutId() {
        return R.layout.online_meeting_fragment_chat_room;
    }

    @Override
    public void initView() {

        mEtComment = getView().findViewById(R.id.et_comment);
        mViewSendMsg = getView().findViewById(R.id.view_send_msg);
        mViewController = getView().findViewById(R.id.view_controller);

        // Losing focus with an empty field drops any pending quote and restores the default hint,
        // so a later send does not carry the old reference.
        mEtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && mEtComment.length() == 0) {
                    mReferenceMessage = null;
                    mEtComment.setHint(getString(R.string.ask_a_question));
                }
            }
        });
        initTitleBar();

    }

    @Override
    public void initListener() {

        getView().findViewById(R.id.view_send_msg).setOnClickListener(this);

        // The IME send action goes through the same click handler as the send view; returning
        // false leaves the event unconsumed.
        mEtComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    mViewSendMsg.performClick();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.view_send_msg) {

            // Empty input sends nothing, but the reference and text are still cleared below, and a
            // quoted type is still reset.
            if (mEtComment.length() > 0) {

                // Only a quoted follow-up or answer carries the referenced message id, user id and
                // name.
                if (mReferenceMessage != null && (mChooseType == TYPE_QUESTION || mChooseType == TYPE_ANSWER)) {
                    sendMessage(mChooseType,mEtComment.getText().toString(), mReferenceMessage.getMessageId(), mReferenceMessage.getUserId(), mReferenceMessage.getReferenceUserName());

                } else if (mReferenceMessage != null) {
                    sendMessage(mEtComment.getText().toString());
                } else {
                    sendMessage(mEtComment.getText().toString());
                }

            }
            mReferenceMessage = null;

            mEtComment.setText("");

            // After a quoted send the type returns to general and the keyboard is hidden; after a
            // plain send the keyboard stays open.
            if (mChooseType == TYPE_QUESTION || mChooseType == TYPE_ANSWER){
                mChooseType = TYPE_GENERAL;
                this.hideSoftInput();
            }
        }
    }

    private void initTitleBar() {
        // Top padding equal to the status bar height keeps the title bar below it; back closes the
        // chat room only when the host is an OnlineMeetingActivity.
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        getView().setPadding(0, statusBarHeight, 0, 0);
        TitleBar.init(getView().findViewById(R.id.title_bar), getString(R.string.chat_room_title), null, -1, new TitleBar.OnBackClickListener() {
            @Override
            public void onBack() {
                if(getActivity() != null && getActivity() instanceof OnlineMeetingActivity) {
                    ((OnlineMeetingActivity) getActivity()).closeChatRoom();
                }
            }
        },null);
    }

    private void initChatRecyclerView() {
        mRvComment = getView().findViewById(R.id.rv_chat);
        // With reverseLayout true, adapter position 0 sits at the bottom, and this class treats
        // position 0 as the newest message when it scrolls to follow; stackFromEnd keeps short
        // lists anchored there.
        mRvComment.setLayoutManager(mLinearLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, true));
        mRvComment.setAdapter(mChatRecordAdapter = new ChatRecordAdapter(mChatRoomViewModel.getChatContent()));
        mLinearLayoutManager.setStackFromEnd(true);
        mRvComment.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mState = newState;
            }
        });
        // Hides the keyboard when a touch gesture ends or is cancelled, and returns false so the
        // list still scrolls.
        mRvComment.setOnTouchListener(new View.OnTouchListener() {
            float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    hideSoftInput();
                }
                return false;
            }
        });
        // The quote popup is built on the first tap and reused afterwards.
        mChatRecordAdapter.setOnMessageClickListener(new ChatRecordAdapter.OnMessageClickListener() {
            @Override
            public void onClick(View v, Protocol.TalkMessage message) {
                if (mQuotePopupWindow == null) {
                    initQuotePopupWindow();
                }
                mQuotePopupWindow.show(v, message);

            }
        });

    }

    /**
     * The ViewModel must exist before initChatRecyclerView, which builds the adapter from its chat
     * content.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mChatRoomViewModel == null) {
            initChatViewModel();
        }
        initChatRecyclerView();
    }

    private void initChatViewModel() {
        // Both the ViewModel and the observer use the activity, not this fragment, as owner, so
        // callbacks follow the activity's lifecycle and are skipped once the fragment is detached.
        mChatRoomViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(ChatRoomViewModel.class);
        mChatRoomViewModel.onAddOne.observe(requireActivity(), new Observer<Protocol.TalkMessage>() {
            @Override
            public void onChanged(Protocol.TalkMessage talkMessage) {
                if (isDetached()) {
                    return;
                }
                onReceiveMessage(talkMessage);
            }
        });
    }

    /**
     * Follow-up and answer open the keyboard with the quoted message and matching type; copy puts
     * the message text on the clipboard.
     */
    private void initQuotePopupWindow() {
        mQuotePopupWindow = new QuotePopupWindow(requireContext());
        mQuotePopupWindow.setOnItemClickListener(new QuotePopupWindow.OnItemClickListener() {

            @Override
            public void followUp(Protocol.TalkMessage message) {
                openSoftInput(TYPE_QUESTION,message);
            }

            @Override
            public void answer(Protocol.TalkMessage message) {
                openSoftInput(TYPE_ANSWER,message);
            }

            @Override
            public void copy(Protocol.TalkMessage message) {
                AppUtils.copyToClipboard(requireContext(), message.getContent());
                ToastUtils.show(R.string.copy_to_clipboard);
            }

        });
    }

    protected void onReceiveMessage(Protocol.TalkMessage talkMessage) {

        if (mChatRecordAdapter == null) {
            return;
        }
        mChatRecordAdapter.insertOne(talkMessage);
        // Read before the next layout pass, so it reflects the position seen before this insert.
        // Example: the user has scrolled up and item 5 is first visible, so no jump; the list is
        // at item 0 and idle, so the posted runnable scrolls to 0.
        final boolean followNewest = mLinearLayoutManager.findFirstVisibleItemPosition() == 0 && ((mState == RecyclerView.SCROLL_STATE_IDLE));
        // Posting defers the scroll until the list has laid out the inserted item.
        mRvComment.post(new Runnable() {
            @Override
            public void run() {
                if (followNewest && mLinearLayoutManager.getItemCount() > 0) {
                    mLinearLayoutManager.scrollToPositionWithOffset(0, 0);
                }
            }
        });
    }

    private void sendMessage(String message) {
        // Plain messages go out as TYPE_QUESTION with no reference fields.
        sendMessage(TYPE_QUESTION, message,null,null,null);
    }

    /**
     * Errors show the throwable's message as a toast; success does nothing here.
     */
    private void sendMessage(int type, String message, String messageId, String userId, String referenceUserName) {
        mModel.send_message(mId, type, message, messageId, userId, referenceUserName, new ModelProxy.Response() {
            @Override
            public void onError(Throwable t) {
                ToastUtils.show(t.getMessage());
            }

            @Override
            public void onSuccessful(Object data) {}
        });
    }


    /**
     * Sets a hint naming the current user and the quoted author, records the quote and type, then
     * shows the send view and focuses the field. mIsReqOpenSoftKeyboard stops the layout listener
     * from hiding the input during the 200 ms before the keyboard opens. A second 200 ms delay
     * then scrolls to the newest message if it was not fully visible.
     */
    private void openSoftInput(int type ,Protocol.TalkMessage message) {


        if (message == null) {

            mEtComment.setHint(getString(R.string.ask_a_question));
        } else {
            if (type == TYPE_QUESTION) {

                mEtComment.setHint(UserL3Cache.getInstance().getName() + " " + getString(R.string.user_asked) + " " + StringUtils.standardPrint(message.getUserName()) + "：");
            } else if (type == TYPE_ANSWER) {

                mEtComment.setHint(UserL3Cache.getInstance().getName() + " " + getString(R.string.user_answered) + " " + StringUtils.standardPrint(message.getUserName()) + "：");
            } else {
                mEtComment.setHint(getString(R.string.ask_a_question));
            }
        }

        mReferenceMessage = message;
        mChooseType = type;
        ((ViewGroup) mEtComment.getParent()).setTranslationY(0);
        mIsReqOpenSoftKeyboard = true;
        showInputComponent();
        mEtComment.requestFocus();
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.openSoftKeyboard(requireContext(), mEtComment);
                final boolean newestHidden = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition() != 0;
                mRvComment.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (newestHidden && mLinearLayoutManager.getItemCount() > 0) {
                            mLinearLayoutManager.scrollToPositionWithOffset(0, 0);
                        }
                    }
                }, 200);
            }
        }, 200);

    }


    public void showInputComponent() {
        mViewSendMsg.setVisibility(View.VISIBLE);
    }

    private void hideInputComponent() {
        mViewSendMsg.setVisibility(View.GONE);
    }

    /**
     * True from openSoftInput until the layout listener first sees the keyboard open; while set, a
     * closed-keyboard layout is ignored.
     */
    private boolean mIsReqOpenSoftKeyboard = false;

    @Override
    public void onVisible() {
        super.onVisible();

        Window window = getActivity().getWindow();

        window.getDecorView().requestLayout();
        // Added each time the page becomes visible and removed in onHidden. mScreenHeight is read
        // once from the default display.
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            int mScreenHeight = 0;

            @Override
            public void onGlobalLayout() {

                Rect rect = new Rect();
                getView().getWindowVisibleDisplayFrame(rect);
                if (mScreenHeight <= 0) {
                    mScreenHeight = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                            .getHeight();
                }
                // Gap between the display height and the bottom of the visible frame, taken as the
                // keyboard height. Example: screen 2000 px and frame bottom 1200 gives 800, above
                // 2000/5 = 400, so the keyboard is open; frame bottom 1900 gives 100, so it is
                // closed.
                int keyboardH = Math.abs(mScreenHeight - rect.bottom);
                /**
                 * 虚拟键盘显示与否的判断
                 * */
                if (keyboardH > mScreenHeight / 5) {

                    // With the keyboard open, the pending-open flag is cleared and the field
                    // regains focus if it lost it.
                    showInputComponent();
                    mIsReqOpenSoftKeyboard = false;
                    if (!mEtComment.hasFocus()) mEtComment.requestFocus();
                    //key board opened,when requires switch to open, this will be recovery.
                    if (mRvComment.canScrollVertically(1)) {
                        mLinearLayoutManager.scrollToPositionWithOffset(0, 0);
                    }

                } else {
                    // Without this early return, the send view would be hidden before the
                    // requested keyboard appears.
                    if (mIsReqOpenSoftKeyboard) {
                        return;
                    }
                    hideInputComponent();
                    if (mEtComment.hasFocus()) mEtComment.clearFocus();
                    if (mEtComment.length() == 0) {
                        mEtComment.setHint(getString(R.string.ask_a_question));
                        mReferenceMessage = null;
                    }
                }
                // Bottom padding equals the distance between the visible frame bottom and this
                // view's bottom, lifting the content above the keyboard.
                getView().setPadding(getView().getPaddingLeft(), getView().getPaddingTop(), getView().getPaddingRight(), Math.abs(rect.bottom - getView().getBottom()));
            }
        });
    }

    @Override
    public void onHidden() {
        super.onHidden();

        Window window = getActivity().getWindow();
        // Pairs with onVisible; the input and keyboard are hidden only when a listener had been
        // registered.
        if (mOnGlobalLayoutListener != null) {
            window.getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            hideInputComponent();
            hideSoftInput();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Leaving the chat view clears the host activity's unread counter.
        if (getActivity() != null){
            ((AbsChatRoomActivity) getActivity()).setUnreadCount(0);
        }
    }
}
