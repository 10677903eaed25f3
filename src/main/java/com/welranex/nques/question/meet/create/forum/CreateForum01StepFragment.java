/*
 * Runs the first step of creating a forum meeting, collecting its title, time range, guests, cover
 * image, video-meeting switch and visibility switch, and mirroring them into a CreateMeetViewModel
 * shared through the host activity. Each user change calls refreshDataModel, which snapshots every
 * field into the view model with saveBaseInfoParams. The two-argument form also queues an
 * auto-save draft task on CreateForumActivity, carrying a request code and a Bundle of the changed
 * values. Saved values arriving through getPageValuesSuccess refill the form. Results from the
 * time and member editors come back through onActivityResult, and cover uploads come back through
 * onUploadSuccess. The observers and listeners read the view fields, so those fields must be bound
 * in initView before any of them fires.
 */
package com.welranex.nques.question.meet.create.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.FormatUtils;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.AbsCreateMeetActivity;
import com.welranex.nques.question.meet.create.CreateMeetViewModel;
import com.welranex.nques.question.meet.create.FileUploadBaseFragment;
import com.welranex.nques.question.meet.create.childeditor.ChooseTimeHelper;
import com.welranex.nques.question.meet.create.childeditor.TwoLevelBaseEditorActivity;
import com.welranex.nques.question.meet.create.childeditor.member.MemberEditor2Activity;
import com.welranex.nques.question.meet.create.childeditor.simple.TimeRangeEditorActivity;
import com.welranex.nques.question.meet.create.component.MemberView;
import com.welranex.nques.question.meet.create.dto.CreateAttendeeDto;
import com.welranex.nques.question.meet.create.dto.CreateItemDto;
import com.welranex.nques.question.meet.create.dto.CreateReferenceLink;
import com.welranex.widget.checkbox.ICheckBox;
import com.welranex.widget.checkbox.WelranexSwitcher2;

import java.util.ArrayList;
import java.util.List;

public class CreateForum01StepFragment extends FileUploadBaseFragment implements View.OnClickListener {
    private EditText mEtTitle;
    private ChooseTimeHelper mChooseTimeHelper;
    private MemberView mGuestMemberView;
    private ImageView mIvCover;
    private WelranexSwitcher2 mVideoSwitcher;
    private WelranexSwitcher2 mVisibleSwitcher;

    /**
     * Current cover. An upload replaces it, and the previous cover is then reported in the delete
     * list.
     */
    private RemoteFile mCoverImage;
    private CreateMeetViewModel mMeetViewModel;
    /**
     * Set only when the router supplies a reference question id. Otherwise it stays null and is
     * passed to saveBaseInfoParams as null.
     */
    private CreateReferenceLink mReferenceLink;

    public static CreateForum01StepFragment newInstance() {
        CreateForum01StepFragment fragment = new CreateForum01StepFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_fragment_create_forum_01_step;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获取引用问答信息
        Bundle args = Router.QuestionRouter.getReferenceInfo(requireActivity());
        // Only the id key is checked. Missing title, type or url fall back to "" or 0.
        if (args != null && args.containsKey("BUNDLE_KEY_CREATE_QUES_REFERENCE_ID")) {
            String questionId = args.getString("BUNDLE_KEY_CREATE_QUES_REFERENCE_ID", "");
            String title = args.getString("BUNDLE_KEY_CREATE_QUES_REFERENCE_TITLE", "");
            int type = args.getInt("BUNDLE_KEY_CREATE_QUES_REFERENCE_TYPE", 0);
            String cover = args.getString("BUNDLE_KEY_CREATE_QUES_REFERENCE_URL", "");
            mReferenceLink = new CreateReferenceLink(questionId, title, type, cover);

        }
        // The ViewModel is scoped to the activity, so every fragment of the same create flow
        // shares this instance. NewInstanceFactory builds it with its no-argument constructor.
        mMeetViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory())
                .get(CreateMeetViewModel.class);
        // Refills the form from saved values. The map must hold a CreateItemDto under "item" and a
        // guest list under "guests", or the casts and calls below throw.
        mMeetViewModel.getPageValuesSuccess.observe(getViewLifecycleOwner(), pairs -> {
            CreateItemDto resp = (CreateItemDto) pairs.get("item");
            mEtTitle.setText(resp.getTitle());
            mChooseTimeHelper.setServerTime(resp.getActivityStartTime(), resp.getActivityEndTime(), resp.isAllday());
            List<CreateAttendeeDto> guests = (List<CreateAttendeeDto>) pairs.get("guests");
            mGuestMemberView.setMembers(guests);
            // The visibility switch is checked when the meeting is hidden.
            mVisibleSwitcher.setChecked(resp.isHidden());
            // A null or empty cover URL falls back to the default drawable. Both branches round
            // the corners with radius 6.
            String imageUrl = resp.getCoverImage() != null
                    ? resp.getCoverImage().getUrl() : "";
            mCoverImage = resp.getCoverImage();
            if (imageUrl == null || imageUrl.length() == 0) {
                GlideSDK.showCornerByUrl(getContext(), mIvCover, R.drawable.common_meet_default_cover_bg, 6);
            } else {
                GlideSDK.showCornerByUrl(getContext(), mIvCover, imageUrl, 6);
            }

            //回填视频会议
            if (resp.getType() == 0) { //普通会议0，视频会议1
                mVideoSwitcher.setChecked(false);
                ViewUtils.hideParent(mVisibleSwitcher);
                mMeetViewModel.isOnlineMeeting.postValue(false);
            } else {
                mVideoSwitcher.setChecked(true);
                ViewUtils.showParent(mVisibleSwitcher);
                mMeetViewModel.isOnlineMeeting.postValue(true);
            }
        });
        // Fires on every posted value. It first snapshots the form, including the current switch
        // states, then shows the visibility switch only for online meetings.
        mMeetViewModel.isOnlineMeeting.observe(getViewLifecycleOwner(), isOnline -> {
            refreshDataModel();

            //是否隐藏这个开关。
            if (isOnline) {
                ViewUtils.showParent(mVisibleSwitcher);
            } else {
                ViewUtils.hideParent(mVisibleSwitcher);
            }
        });
        View lineAboveVideoMeeting = getView().findViewById(R.id.line_above_video_meeting);
        lineAboveVideoMeeting.setVisibility(View.VISIBLE);
        // In edit mode the meeting type cannot be switched, and the programmatic click posts
        // showMoreOptions so the extra options open at once.
        if (((AbsCreateMeetActivity) getActivity()).getEditorMode() == Router.MeetRouter.EDIT_MODE) {
            ViewUtils.hideParent(mVideoSwitcher);
            getView().findViewById(R.id.tv_more_options).performClick();
        } else {
            ViewUtils.showParent(mVideoSwitcher);
        }

        //普通会议:视频会议为 0:1
        if (mMeetViewModel.getType() == 0) {
            ViewUtils.hideParent(mVisibleSwitcher);
            mVideoSwitcher.setChecked(false);
        } else {
            ViewUtils.showParent(mVisibleSwitcher);
            mVideoSwitcher.setChecked(true);
        }
    }

    @Override
    public void initView() {
        mEtTitle = getView().findViewById(R.id.et_title);
        mEtTitle.getPaint().setFakeBoldText(true);
        mChooseTimeHelper = new ChooseTimeHelper(
                getView().findViewById(R.id.tv_start_time),
                getView().findViewById(R.id.tv_start_date),
                getView().findViewById(R.id.tv_end_time),
                getView().findViewById(R.id.tv_end_date)
        );
        // Gives the form a default time range before any server or editor values arrive.
        mChooseTimeHelper.setDefaultTimeRange();

        mGuestMemberView = getView().findViewById(R.id.view_guests);
        mGuestMemberView.setText(getString(R.string.create_guest_title));
        mGuestMemberView.setIcon(R.drawable.nq_create_meet_guest_icon);

        mIvCover = getView().findViewById(R.id.iv_cover);
        // The default cover shows until an upload or saved values replace it.
        GlideSDK.showCornerByUrl(getContext(), mIvCover, R.drawable.common_meet_default_cover_bg, 6);

        mVideoSwitcher = getView().findViewById(R.id.video_switcher);
        mVisibleSwitcher = getView().findViewById(R.id.visible_switcher);
    }

    @Override
    public void initListener() {
        mEtTitle.setOnClickListener(this);
        // The start fields open the range editor with 0 and the end fields with 1. Each passes the
        // current start, end and all-day flag so the editor starts from what is shown.
        getView().findViewById(R.id.tv_start_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeRangeEditorActivity.go(CreateForum01StepFragment.this, 0,
                        mChooseTimeHelper.getStartTime(), mChooseTimeHelper.getEndTime(), mChooseTimeHelper.isAllDay());
            }
        });
        getView().findViewById(R.id.tv_start_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeRangeEditorActivity.go(CreateForum01StepFragment.this, 0,
                        mChooseTimeHelper.getStartTime(), mChooseTimeHelper.getEndTime(), mChooseTimeHelper.isAllDay());
            }
        });
        getView().findViewById(R.id.tv_end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeRangeEditorActivity.go(CreateForum01StepFragment.this, 1,
                        mChooseTimeHelper.getStartTime(), mChooseTimeHelper.getEndTime(), mChooseTimeHelper.isAllDay());
            }
        });
        getView().findViewById(R.id.tv_end_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeRangeEditorActivity.go(CreateForum01StepFragment.this, 1,
                        mChooseTimeHelper.getStartTime(), mChooseTimeHelper.getEndTime(), mChooseTimeHelper.isAllDay());
            }
        });
        getView().findViewById(R.id.tv_more_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMeetViewModel.showMoreOptions.postValue(true);
            }
        });
        mGuestMemberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberEditor2Activity.go(CreateForum01StepFragment.this, MemberEditor2Activity.GUEST_TYPE,
                        (ArrayList<CreateAttendeeDto>) mGuestMemberView.getValue(), -1);
            }
        });
        mIvCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageDir();
            }
        });
        // Saves immediately with the new switch state and queues a draft task under the title
        // request code carrying the title. Because postValue is asynchronous, the isOnlineMeeting
        // observer later saves the model a second time.
        mVideoSwitcher.setOnSwitchListener(new ICheckBox.OnSwitchListener() {
            @Override
            public void onSwitch(boolean value) {
                mMeetViewModel.isOnlineMeeting.postValue(value);
                // Line breaks become spaces, so "a\nb" is saved as "a b".
                String title = mEtTitle.getText().toString().replace("\n", " ").replace("\r", " ");
                Bundle args = new Bundle();
                args.putString("EXTRA_KEY_TITLE", title);
                refreshDataModel(TwoLevelBaseEditorActivity.TITLE_EDITOR_REQUEST_CODE, args);
            }
        });
        mEtTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus can be lost while the activity is closing, for example through clearFocus
                // in onStop. No save is attempted then.
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }
                // The title is saved only when focus leaves the field, not on every keystroke.
                if (!hasFocus) {
                    String title = mEtTitle.getText().toString().replace("\n", " ").replace("\r", " ");
                    Bundle args = new Bundle();
                    args.putString("EXTRA_KEY_TITLE", title);
                    refreshDataModel(TwoLevelBaseEditorActivity.TITLE_EDITOR_REQUEST_CODE, args);
                }
            }
        });
        mVisibleSwitcher.setOnSwitchListener(new ICheckBox.OnSwitchListener() {
            @Override
            public void onSwitch(boolean value) {
                Bundle args = new Bundle();
                // Stores the switcher's checked state in the draft arguments, where it serves as
                // the hidden flag.
                args.putBoolean("EXTRA_KEY_IS_HIDDEN", mVisibleSwitcher.isChecked());
                refreshDataModel(TwoLevelBaseEditorActivity.IS_HIDDEN_EDITOR_REQUEST_CODE, args);
            }
        });
    }


    /**
     * Title clicks land here and do nothing. Saving is driven by focus changes instead.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onUploadSuccess(int taskType, List<RemoteFile> files) {
        // An upload that DataUtils.isEmpty reports as empty leaves the cover untouched.
        if (DataUtils.isEmpty(files)) {
            return;
        }
        //删除封面图片
        List<RemoteFile> imageList = new ArrayList<>();
        if (mCoverImage != null) {
            imageList.add(mCoverImage);
        }
        //保存封面图片引用
        mCoverImage = files.get(0);
        // Updates the view model before posting, so it already holds the new cover when the child
        // result is handled.
        refreshDataModel();
        Bundle args = new Bundle();
        args.putBoolean("EXTRA_KEY_HAS_COVER", mCoverImage != null);
        // Both lists are passed as ArrayList casts, which putParcelableArrayList requires.
        args.putParcelableArrayList("EXTRA_KEY_COVER_IMAGES", (ArrayList<RemoteFile>) files);
        args.putParcelableArrayList("EXTRA_KEY_DELETE_COVER_IMAGES", (ArrayList<RemoteFile>) imageList);
        // The result is posted as a two-element array of the request code and the argument Bundle.
        mMeetViewModel.childResultSuccess.postValue(new Object[]{TwoLevelBaseEditorActivity.COVER_EDITOR_REQUEST_CODE, args});

        GlideSDK.showCornerByUrl(getContext(), mIvCover, mCoverImage.getUrl(), 6);
    }

    //刷新数据模型
    public void refreshDataModel() {
        // Newlines are flattened as in the listeners. timeRange[0] is the start and timeRange[1]
        // the end, as UTC strings from the helper.
        String title = mEtTitle.getText().toString().replace("\n", " ").replace("\r", " ");
        List<CreateAttendeeDto> guests = mGuestMemberView.getValue();
        String[] timeRange = mChooseTimeHelper.getUtcTimeRange();
        mMeetViewModel.saveBaseInfoParams(
                title,
                timeRange[0],
                timeRange[1],
                mChooseTimeHelper.isAllDay(),
                guests,
                mVideoSwitcher.isChecked(),
                mVisibleSwitcher.isChecked(),
                mCoverImage, mReferenceLink
        );
    }

    //保存参数到viewModel，再发送消息
    public void refreshDataModel(int requestCode, Bundle mExtras) {
        //刷新数据模型
        refreshDataModel();
        // Drafts are queued only when hosted by CreateForumActivity. Under any other host, only
        // the view model is updated.
        if (getActivity() != null && getActivity() instanceof CreateForumActivity) {
            ((CreateForumActivity) getActivity()).enqueueTasks(new Object[]{requestCode, mExtras}, CreateForumActivity.AUTO_SAVE_DRAFT_TASK);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed editor results change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The member editor's whole extras Bundle is forwarded as the draft arguments.
        if (TwoLevelBaseEditorActivity.MEMBER_REQUEST_CODE == requestCode && data != null) {
            ArrayList<CreateAttendeeDto> member = data.getParcelableArrayListExtra("EXTRA_KEY_MEMBER");
            mGuestMemberView.setMembers(member);
            refreshDataModel(requestCode, data.getExtras());
        } else if (TwoLevelBaseEditorActivity.TITLE_EDITOR_REQUEST_CODE == requestCode && data != null) {
            // nothing to do for this request
        } else if (TwoLevelBaseEditorActivity.MEET_TIME_EDITOR_REQUEST_CODE == requestCode && data != null) {
            // A missing start or end extra defaults to 0.
            long[] result = new long[]{
                    data.getLongExtra("EXTRA_KEY_MEET_START_TIME", 0),
                    data.getLongExtra("EXTRA_KEY_MEET_END_TIME", 0)
            };
            boolean isAllDay = data.getBooleanExtra("EXTRA_KEY_IS_ALL_DAY", false);
            //设置时间
            mChooseTimeHelper.setAllDay(isAllDay);
            if (isAllDay) {
                mChooseTimeHelper.setTimeRangeByAllDay(result[0], result[1]);
            } else {
                mChooseTimeHelper.setTimeRange(result[0], result[1]);
            }
            // The draft receives the helper's UTC strings rather than the raw longs the editor
            // returned.
            String[] timeRange = mChooseTimeHelper.getUtcTimeRange();
            Bundle args = new Bundle();
            args.putString("EXTRA_KEY_MEET_START_TIME", timeRange[0]);
            args.putString("EXTRA_KEY_MEET_END_TIME", timeRange[1]);
            args.putBoolean("EXTRA_KEY_IS_ALL_DAY", isAllDay);
            refreshDataModel(TwoLevelBaseEditorActivity.MEET_TIME_EDITOR_REQUEST_CODE, args);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The time-zone label is refreshed on every resume, so a zone change made outside the app
        // shows on return.
        TextView tvTimeZone = getView().findViewById(R.id.tv_time_zone);
        tvTimeZone.setText(getString(R.string.time_zone, FormatUtils.getTimeZone()));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing focus fires the title focus listener, which saves the title when the screen is
        // left.
        mEtTitle.clearFocus();
    }
}
