/*
 * Hosts the two-step forum editor. Step one goes into content01 and is shown; step two goes into
 * content02 hidden, and is revealed once showMoreOptions turns true. Save requests from the
 * buttons and from the step fragments pass through enqueueTasks. Auto-save tasks post the editor
 * result to childResultSuccess. Draft and post tasks first pull values from both fragments, then
 * save a draft or submit. While isSaveRequest is set, tasks pile up, and completeSaveDraft runs
 * only the newest one. Posting chains saveMeetSuccess to publishMeet to publishMeetSuccess, which
 * closes the screen and opens the new meeting. Touches outside the focused EditText close the
 * keyboard.
 */
package com.welranex.nques.question.meet.create.forum;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.hjq.toast.ToastUtils;
import com.welranex.core.ProxyApplication;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.AbsCreateMeetActivity;
import com.welranex.widget.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.List;

@Route(path = Router.CREATE_FORUM_PATH)
public class CreateForumActivity extends AbsCreateMeetActivity {
    /**
     * Request code handed to ForumPreviewActivity when the preview opens.
     */
    public final static int REQ_CODE_PREVIEW = 8960;
    /**
     * Task tags for enqueueTasks: auto-save forwards an editor result, not-auto saves a draft
     * explicitly, and post submits.
     */
    public final static int AUTO_SAVE_DRAFT_TASK = 0, NOT_AUTO_SAVE_DRAFT_TASK = 1, POST_TASK = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is resolved by name and applied before super.onCreate so it is in effect when
        // the layout is inflated.
        setTheme(ProxyApplication.get().getResources().getIdentifier("AppTheme2",
                "style", ProxyApplication.get().getPackageName()));
        super.onCreate(savedInstanceState);
        mCreateMeetViewModel.showMoreOptions.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean show) {
                // Only true reveals step two; a later false does not hide it again.
                if (show && getSupportFragmentManager().findFragmentById(R.id.content02) != null) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content02);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.show(fragment);
                    ft.commit();
                }
            }
        });
        findView(R.id.view_poster).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode the post button just closes the screen without queuing anything.
                if (mEditorMode == Router.MeetRouter.EDIT_MODE) {
                    finish();
                    return;
                }
                enqueueTasks(new Object[0], POST_TASK);
            }
        });
        findView(R.id.view_save_draft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enqueueTasks(new Object[0], NOT_AUTO_SAVE_DRAFT_TASK);
            }
        });
        mCreateMeetViewModel.saveMeetSuccess.observe(this, map -> {
            // A save reply without an "id" counts as failure. Otherwise that id is published, and
            // the loading indicator stays up until the publish reply or a network error.
            if (map == null || !map.containsKey("id")) {
                dismissProgressLoading();
                ToastUtils.show("create fail");
                return;
            }
            mCreateMeetViewModel.publishMeet(map.get("id"));
        });

        mCreateMeetViewModel.publishMeetSuccess.observe(this, map -> {
            dismissProgressLoading();
            setResult(Activity.RESULT_OK);
            finish();
            String id = map.get("id");
            if (id != null) {
                // Type 1 routes to the online meeting page; every other type opens the forum page.
                if (mCreateMeetViewModel.getType() == 1) {
                    Router.OnlineMeetingRouter.goOnlineMeeting(this, id);
                } else {
                    Router.MeetRouter.goForum(this, id);
                }
            }
        });
        mCreateMeetViewModel.networkError.observe(this, businessException -> {
            dismissProgressLoading();
            ToastUtils.show(businessException.getMessage());
        });

        // Any completion, whatever its value, lets the newest waiting task run.
        mCreateMeetViewModel.completeSaveDraft.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dequeueTasks();
            }
        });

        // Preview renders the pages' current values, so both pages write them to the model first.
        ((TitleBar) findView(getTitleBarId())).setAssistButton(getString(R.string.preview), () -> {
            ((CreateForum01StepFragment) getSupportFragmentManager().findFragmentById(R.id.content01)).refreshDataModel();
            ((CreateForum02StepFragment) getSupportFragmentManager().findFragmentById(R.id.content02)).refreshDataModel();
            // The preview data comes back through getPreviewDataSuccess, which initViewPager
            // observes to open the preview screen.
            mCreateMeetViewModel.preview();
        });

        // Drafts are offered only outside edit mode.
        if (getEditorMode() == Router.MeetRouter.EDIT_MODE) {
            findView(R.id.view_save_draft).setVisibility(View.GONE);
        } else {
            findView(R.id.view_save_draft).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindView() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_create_meet;
    }

    @Override
    public void initViewPager() {
        // The preview observer is registered here, together with adding both step fragments.
        mCreateMeetViewModel.getPreviewDataSuccess.observe(this, preview -> ForumPreviewActivity.go(this, REQ_CODE_PREVIEW,
                preview));
        // Step one starts visible and step two starts hidden until showMoreOptions reveals it.
        addFragmentToActivity(getSupportFragmentManager(), CreateForum01StepFragment.newInstance(),
                R.id.content01, true);
        addFragmentToActivity(getSupportFragmentManager(), CreateForum02StepFragment.newInstance(),
                R.id.content02, false);
    }

    /**
     * Create mode and any unknown mode save the forum; edit mode only closes the screen.
     */
    public void submit() {
        if (mEditorMode == Router.MeetRouter.CREATE_MODE) {
            mCreateMeetViewModel.saveForum(meetId);
        } else if (mEditorMode == Router.MeetRouter.EDIT_MODE) {
            finish();
        } else {
            mCreateMeetViewModel.saveForum(meetId);
        }
    }

    /**
     * Adding and showing or hiding happen in one transaction, so the fragment never appears in the
     * wrong visibility.
     */
    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment, int frameId, boolean showContent) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        if (showContent) {
            transaction.show(fragment);
        } else {
            transaction.hide(fragment);
        }
        transaction.commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View
            View v = getCurrentFocus();
            // The InputMethodManager is only checked for null; the keyboard itself is closed
            // through hideSoftInput.
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    hideSoftInput();
                    if (editText != null) {
                        //管理器隐藏软键盘，同时调用editText.clearFocus隐藏光标
                        editText.clearFocus();
                    }
                }
            }
            // ACTION_DOWN still reaches the normal dispatch after the keyboard check. Other
            // actions take the window-first path below.
            return super.dispatchTouchEvent(ev);
        }

        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * The last focused EditText seen by isShouldHideInput. It is recorded even when the touch
     * lands inside, so focus can be cleared later.
     */
    EditText editText = null;

    /**
     * 判定是否需要隐藏
     */
    public boolean isShouldHideInput(View v, MotionEvent ev) {
        // Bounds use window coordinates with strict comparisons, so a touch exactly on an edge
        // counts as outside. For example, a field at left 100, top 200, width 300 and height 50
        // spans x 100–400 and y 200–250; a touch at (150, 260) falls below it and returns true.
        boolean ret = false;
        if (v != null && v instanceof EditText) {
            editText = (EditText) v;
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (!(ev.getX() > left && ev.getX() < right && ev.getY() > top
                    && ev.getY() < bottom)) {
                // Touch outside the EditText: hide the keyboard
                ret = true;
            }
        }
        return ret;
    }

    public void enqueueTasks(Object[] objects, int taskTag) {
        // Edit mode never queues or saves drafts; the result is posted immediately.
        if (mEditorMode == Router.MeetRouter.EDIT_MODE) {
            mCreateMeetViewModel.childResultSuccess.postValue(objects);
            return;
        }
        mSaveTasks.add(new Pair<>(objects, taskTag));
        //false：说明上一次的任务执行完毕
        if (mCreateMeetViewModel.isSaveRequest) {
            return;
        }
        execTask(objects, taskTag);
    }

    /**
     * Pending tasks. Every execTask clears the list, so it only ever holds tasks queued since the
     * last run.
     */
    private List<Pair<Object[], Integer>> mSaveTasks = new ArrayList<>();

    public void dequeueTasks() {
        if (mSaveTasks == null || mSaveTasks.size() == 0) {
            return;
        }
        // Only the newest task runs, and execTask's clear drops the rest. For example, a queue of
        // [auto A, auto B, draft] runs just the draft save.
        execTask(mSaveTasks.get(mSaveTasks.size() - 1).first, mSaveTasks.get(mSaveTasks.size() - 1).second);
    }

    private void execTask(Object[] objects, int taskTag) {
        mSaveTasks.clear();
        if (taskTag == AUTO_SAVE_DRAFT_TASK) {
            mCreateMeetViewModel.childResultSuccess.postValue(objects);
        } else {
            // Both fragments write their current views into the model before a draft save or
            // submit, so the saved meeting reflects what is on screen.
            CreateForum01StepFragment fragment1 = (CreateForum01StepFragment) getSupportFragmentManager().
                    findFragmentById(R.id.content01);
            CreateForum02StepFragment fragment2 = (CreateForum02StepFragment) getSupportFragmentManager().
                    findFragmentById(R.id.content02);
            if (fragment1 != null) {
                fragment1.refreshDataModel();
            }
            if (fragment2 != null) {
                fragment2.refreshDataModel();
            }
            showProgressLoading();
            if (taskTag == NOT_AUTO_SAVE_DRAFT_TASK) {
                mCreateMeetViewModel.saveMeetDraft(meetId);
            } else if (taskTag == POST_TASK) {
                submit();
            }
        }
    }
}
