/*
 * Edits one agenda item and writes the result back into the cached agenda held by an
 * activity-scoped MemberEditorViewModel. onActivityCreated fills the title, time range,
 * description, files, speakers and posters from that cached value, and it relies on initView
 * having already looked up the views. Tapping a member list or the description copies the current
 * data into the view model and asks AgendaMemberEditor2Activity to show the matching sub-editor.
 * Changes made there come back through the view model's LiveData. On confirm, the screen state is
 * copied into the cached value and onSubmit is posted.
 */
package com.welranex.nques.question.meet.create.childeditor.agenda;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.hjq.toast.ToastUtils;
import com.welranex.core.upload.RemoteFile;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.FileUploadBaseFragment;
import com.welranex.nques.question.meet.create.childeditor.ChooseTimeHelper;
import com.welranex.nques.question.meet.create.childeditor.TwoLevelBaseEditorActivity;
import com.welranex.nques.question.meet.create.childeditor.member.MemberEditorViewModel;
import com.welranex.nques.question.meet.create.childeditor.simple.TimeRangeEditorActivity;
import com.welranex.nques.question.meet.create.component.FileContainerView;
import com.welranex.nques.question.meet.create.component.MemberView;
import com.welranex.nques.question.meet.create.dto.CreateAttendeeDto;

import java.util.ArrayList;
import java.util.List;

public class AgendaMemberEditorInitFragment extends FileUploadBaseFragment {
    private MemberView mSpeakerMemberView;
    private MemberView mPosterMemberView;
    private EditText mEtTitle;
    private TextView mTvDescription;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private FileContainerView mFileContainerView;
    /**
     * Created in onActivityCreated. It owns the start and end time shown in the two time views,
     * and the time click handlers and the confirm handler read from it.
     */
    private ChooseTimeHelper mChooseTimeHelper;
    /**
     * Built lazily on the first attachment tap and reused after that.
     */
    private ChooseFilePopupWindow mChooseFilePopupWindow;

    /**
     * Obtained from the activity's scope, so the sub-editor fragments of the same activity share
     * this instance, including its member lists and the cached agenda value.
     */
    private MemberEditorViewModel mViewModel;
    @Override
    public int getLayoutId() {
        return R.layout.nq_fragment_agenda_member_editor_init;
    }

    @Override
    public void initView() {
        // Every lookup goes through getView(), so this must run after the fragment's layout has
        // been inflated.
        mSpeakerMemberView = getView().findViewById(R.id.speaker_member);
        mPosterMemberView = getView().findViewById(R.id.poster_member);
        mSpeakerMemberView.setText(getString(R.string.add_agenda_speakers));
        mSpeakerMemberView.setIcon(R.drawable.nq_create_agenda_member_icon);
        mPosterMemberView.setText(getString(R.string.add_agenda_posters));
        mPosterMemberView.setIcon(R.drawable.nq_create_agenda_member_icon);

        mTvDescription = getView().findViewById(R.id.tv_description);
        mTvStartTime = getView().findViewById(R.id.tv_start_time);
        mTvEndTime = getView().findViewById(R.id.tv_end_time);
        mFileContainerView = getView().findViewById(R.id.file_container_view);
        mEtTitle = getView().findViewById(R.id.et_title);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The default range is set first, then replaced below by the times stored in the cached
        // agenda.
        mChooseTimeHelper = new ChooseTimeHelper(mTvStartTime, mTvEndTime);
        mChooseTimeHelper.setDefaultTimeRange();

        // NewInstanceFactory creates the view model through its no-argument constructor the first
        // time it is requested for this activity. Later requests return the same object.
        mViewModel = new ViewModelProvider(requireActivity(),new ViewModelProvider.NewInstanceFactory()).get(MemberEditorViewModel.class);
        // The observers are bound to the activity's lifecycle. Whatever the sub-editors emit
        // replaces the whole member list or description shown here.
        mViewModel.speakerUsers.observe(requireActivity(), new Observer<List<CreateAttendeeDto>>() {
            @Override
            public void onChanged(List<CreateAttendeeDto> createAttendeeDtos) {
                mSpeakerMemberView.setMembers(createAttendeeDtos);
            }
        });
        mViewModel.posterUsers.observe(requireActivity(), new Observer<List<CreateAttendeeDto>>() {
            @Override
            public void onChanged(List<CreateAttendeeDto> createAttendeeDtos) {
                mPosterMemberView.setMembers(createAttendeeDtos);
            }
        });
        mViewModel.description.observe(requireActivity(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                mTvDescription.setText(s);
            }
        });
        // Only the start and end of the cached agenda are applied here, so they replace the
        // default range set above.
        mEtTitle.setText(mViewModel.getAgendaValue().getTopic());
        mChooseTimeHelper.setServerTime(mViewModel.getAgendaValue().getStartTime(), mViewModel.getAgendaValue().getEndTime());
        mTvDescription.setText(mViewModel.getAgendaValue().getIntroduction());
        mFileContainerView.setFiles(mViewModel.getAgendaValue().getFiles(), null);

        List<SingleAgendaValue.Member> members = mViewModel.getAgendaValue().getMember();
        List<CreateAttendeeDto> speakers = new ArrayList<>();
        List<CreateAttendeeDto> posters = new ArrayList<>();

        // Members are split by type. A member whose type matches neither the Speaker nor the
        // Poster constant is shown in neither list.
        for (SingleAgendaValue.Member member : members) {
            CreateAttendeeDto createAttendeeDto = new CreateAttendeeDto(member);
            // Keeps the original Member on the DTO so that addMembers can update that object on
            // save rather than build a new one, which preserves fields such as its title.
            createAttendeeDto.member = member;

            if (member.getType().equals(SingleAgendaValue.Member.Speaker)) {
                speakers.add(createAttendeeDto);
            } else if (member.getType().equals(SingleAgendaValue.Member.Poster)) {
                posters.add(createAttendeeDto);
            }
        }
        mSpeakerMemberView.setMembers(speakers);
        mPosterMemberView.setMembers(posters);
    }

    @Override
    public void initListener() {
        mSpeakerMemberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null || !(getActivity() instanceof AgendaMemberEditor2Activity)) {
                    return;
                }
                // Both view model lists are cleared first so they hold only this list's members.
                // Entries with a null or empty user id become invite users and the rest become
                // selected users. For example, two entries with ids and one without end up as 2
                // selected and 1 invited.
                mViewModel.clearInviteUsers();
                mViewModel.clearSelectedUsers();

                List<CreateAttendeeDto> values = mSpeakerMemberView.getValue();
                for (CreateAttendeeDto value: values) {
                    if (value.getUserId() == null || value.getUserId().length() == 0) {
                        mViewModel.addInviteUser(value);
                    } else {
                        mViewModel.addSelectedUser(value);
                    }
                }
                ((AgendaMemberEditor2Activity) getActivity()).showSpeakerFragment(); // 打开编辑成员列表界面
            }
        });

        mPosterMemberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null || !(getActivity() instanceof AgendaMemberEditor2Activity)) {
                    return;
                }

                mViewModel.clearInviteUsers();
                mViewModel.clearSelectedUsers();

                List<CreateAttendeeDto> values = mPosterMemberView.getValue();
                for (CreateAttendeeDto value: values) {
                    if (value.getUserId() == null || value.getUserId().length() == 0) {
                        mViewModel.addInviteUser(value);
                    } else {
                        mViewModel.addSelectedUser(value);
                    }
                }
                ((AgendaMemberEditor2Activity) getActivity()).showPosterFragment(); // 打开编辑成员列表界面
            }
        });

        // The editor is opened with the text currently shown. The edited text returns through the
        // description observer registered in onActivityCreated.
        getView().findViewById(R.id.view_description).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null || !(getActivity() instanceof AgendaMemberEditor2Activity)) {
                    return;
                }
                ((AgendaMemberEditor2Activity) getActivity()).showDescriptionFragment(mTvDescription.getText().toString()); // 打开编辑描述窗口
            }
        });


        /**
         * 添加日程附件窗口
         */
        getView().findViewById(R.id.view_attachment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChooseFilePopupWindow == null) {
                    initChooseFilePopupWindow();
                }
                mChooseFilePopupWindow.show(getView());
            }
        });

        mTvStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is 0 for the start time and 1 for the end time. Both current
                // bounds are always passed, and the chosen range comes back in onActivityResult.
                TimeRangeEditorActivity.go(AgendaMemberEditorInitFragment.this, 0, mChooseTimeHelper.getStartTime(), mChooseTimeHelper.getEndTime());
            }
        });

        mTvEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeRangeEditorActivity.go(AgendaMemberEditorInitFragment.this, 1, mChooseTimeHelper.getStartTime(), mChooseTimeHelper.getEndTime());
            }
        });

        mFileContainerView.setOnRemoveFileListener(new FileContainerView.OnRemoveFileListener() {
            @Override
            public void onRemove(int position, RemoteFile removeFile) {
                // Removed files are collected here so that confirm can hand them to the cached
                // value through setDelFileInfos.
                delFileInfos.add(removeFile);
            }
        });
    }

    /**
     * Converts attendee DTOs into Members of the given type and appends them to members. A DTO
     * that came from the cached agenda reuses its Member, and a null title on it becomes "". A new
     * Member starts with an empty title. In both cases the id, name, type, description, email and
     * avatar are overwritten from the DTO.
     */
    private void addMembers(List<SingleAgendaValue.Member> members, List<CreateAttendeeDto> createAttendeeDtos, int type) {
        for (CreateAttendeeDto attendeeDto: createAttendeeDtos) {
            SingleAgendaValue.Member member;
            if (attendeeDto.member == null) {
                member = new SingleAgendaValue.Member();
                member.setTitle("");
            } else {
                member = attendeeDto.member;
                if (member.getTitle() == null) {
                    member.setTitle("");
                }
            }
            member.setUserId(attendeeDto.getUserId());
            member.setName(attendeeDto.getName());
            member.setType(type);
            member.setDescription(attendeeDto.getIntroduction());
            member.setEmail(attendeeDto.getEmail());
            member.setAvatarUrl(attendeeDto.getAvatarUrl());

            members.add(member);
        }
    }

    /**
     * Accumulates for the lifetime of this fragment. The list object itself, not a copy, is given
     * to the cached value on confirm.
     */
    private List<RemoteFile> delFileInfos = new ArrayList<>();

    @Override
    public void onUploadSuccess(int position, List<RemoteFile> data) {
        if (position == DOCUMENT) {
            mFileContainerView.addDocuments(data);
        } else if (position == MEDIA_FILE) {
            mFileContainerView.addMediaFiles(data);
        }
    }

    private void initChooseFilePopupWindow() {
        mChooseFilePopupWindow = new ChooseFilePopupWindow(requireContext());
        mChooseFilePopupWindow.setOnItemClickListener(new ChooseFilePopupWindow.OnItemClickListener() {
            @Override
            public void chooseDocumentFile() {
                openDocumentDir();
            }

            @Override
            public void chooseMediaFile() {
                openMediaDir();
            }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        getActivity().findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title that is empty or only whitespace is rejected with a toast. Otherwise the
                // untrimmed text is stored.
                if (mEtTitle.getText().toString().trim().length() == 0) {
                    ToastUtils.show(R.string.input_empty_title);
                    return;
                }
                SingleAgendaValue valueCache = mViewModel.getAgendaValue();
                valueCache.setTopic(mEtTitle.getText().toString());
                valueCache.setFiles(mFileContainerView.getValue());
                // Element 0 is the start and element 1 is the end, and they are stored in that
                // order.
                String[] serverTime = mChooseTimeHelper.getUtcTimeRange();
                valueCache.setStartTime(serverTime[0]);
                valueCache.setEndTime(serverTime[1]);
                valueCache.setIntroduction(mTvDescription.getText().toString());

                List<CreateAttendeeDto> speakers = mSpeakerMemberView.getValue();
                List<CreateAttendeeDto> posters = mPosterMemberView.getValue();

                // The member list is rebuilt from the two views on every confirm, speakers first
                // and then posters, so members removed in the views disappear from the cached
                // value.
                List<SingleAgendaValue.Member> members = new ArrayList<>();
                addMembers(members, speakers, SingleAgendaValue.Member.Speaker_Type);
                addMembers(members, posters, SingleAgendaValue.Member.Poster_TYpe);

                valueCache.setMember(members);
                valueCache.setFiles(mFileContainerView.getValue());
                valueCache.setDelFileInfos(delFileInfos);

                // The handler is cleared before the submit is posted, so later taps do nothing
                // until onVisible installs a handler again. postValue delivers true to observers
                // on the main thread later, not immediately.
                getActivity().findViewById(R.id.tv_confirm).setOnClickListener(null);
                mViewModel.onSubmit.postValue(true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the time editor that carry data are applied. A missing extra is read
        // as 0L.
        if (TwoLevelBaseEditorActivity.MEET_TIME_EDITOR_REQUEST_CODE == requestCode && data != null) {
            long[] startAndEndTime = new long[]{data.getLongExtra("EXTRA_KEY_MEET_START_TIME", 0L), data.getLongExtra("EXTRA_KEY_MEET_END_TIME", 0L)};
            mChooseTimeHelper.setTimeRange(startAndEndTime[0], startAndEndTime[1]);
        }
    }
}
