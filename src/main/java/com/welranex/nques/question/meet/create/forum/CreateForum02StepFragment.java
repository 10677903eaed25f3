/*
 * Runs the second page of the forum-creation form: description, location, organizers, agenda,
 * online links and attached files. It shares a CreateMeetViewModel scoped to the hosting activity.
 * Stored values arrive through getPageValuesSuccess and are pushed into the views. Edits happen in
 * child editor activities whose results come back through onActivityResult and update the matching
 * view. refreshDataModel then copies every view value back into the view model, and the
 * request-code overload also hands the editor result to CreateForumActivity as an auto-save task.
 * File removals and finished uploads skip that queue and post their bundle straight to
 * childResultSuccess.
 */
package com.welranex.nques.question.meet.create.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.welranex.core.upload.RemoteFile;
import com.welranex.map.MapActivity;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.CreateMeetViewModel;
import com.welranex.nques.question.meet.create.FileUploadBaseFragment;
import com.welranex.nques.question.meet.create.childeditor.TwoLevelBaseEditorActivity;
import com.welranex.nques.question.meet.create.childeditor.agenda.AgendaMemberEditor2Activity;
import com.welranex.nques.question.meet.create.childeditor.agenda.ChooseFilePopupWindow;
import com.welranex.nques.question.meet.create.childeditor.agenda.SingleAgendaValue;
import com.welranex.nques.question.meet.create.childeditor.member.MemberEditor2Activity;
import com.welranex.nques.question.meet.create.childeditor.simple.DescriptionEditorActivity;
import com.welranex.nques.question.meet.create.childeditor.simple.VirtualAddressEditorActivity;
import com.welranex.nques.question.meet.create.component.AgendaContainerView;
import com.welranex.nques.question.meet.create.component.FileContainerView;
import com.welranex.nques.question.meet.create.component.LinkContainerView;
import com.welranex.nques.question.meet.create.component.MemberView;
import com.welranex.nques.question.meet.create.dto.CreateAttendeeDto;
import com.welranex.nques.question.meet.create.dto.CreateDocumentDto;
import com.welranex.nques.question.meet.create.dto.CreateItemDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateForum02StepFragment extends FileUploadBaseFragment implements View.OnClickListener {
    private TextView mTvLocation, mTvDescription;
    private CreateMeetViewModel mMeetViewModel;
    private FileContainerView mFileContainerView;
    private AgendaContainerView mAgendaContainerView;
    private LinkContainerView mLinkContainerView;
    private ChooseFilePopupWindow mChooseFilePopupWindow;
    private MemberView mOrganizerMemberView;

    /**
     * Coordinates that go with the location text. They stay 0 until page values load or the map
     * returns a result, are saved alongside the address in refreshDataModel, and are passed back
     * to MapActivity when an address is already shown.
     */
    private double mLng = 0, mLat = 0;

    /**
     * The argument bundle is attached empty; nothing in this class reads arguments.
     */
    public static CreateForum02StepFragment newInstance() {
        CreateForum02StepFragment fragment = new CreateForum02StepFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_fragment_create_forum_02_step;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping the ViewModel to requireActivity() means any other fragment or code asking this
        // activity's provider for CreateMeetViewModel gets this same instance, which is how both
        // form pages write into one model.
        mMeetViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(CreateMeetViewModel.class);
        // "item" is cast and dereferenced without a null check, so the map must always carry it.
        // "agendas", "meetingStuffs" and "fileInfos" are optional: a missing agenda list leaves
        // the agenda view unchanged, and missing file lists become empty lists.
        mMeetViewModel.getPageValuesSuccess.observe(getViewLifecycleOwner(), map -> {
            CreateItemDto createVenueDto = (CreateItemDto) map.get("item");
            mTvDescription.setText(createVenueDto.getBody());
            List<CreateAttendeeDto> organizerDtoList = (List<CreateAttendeeDto>) map.get("organizers");
            mOrganizerMemberView.setMembers(organizerDtoList);

            mTvLocation.setText(createVenueDto.getLocation());
            mLat = createVenueDto.getLocationLatitudes();
            mLng = createVenueDto.getLocationLongitudes();
            mLinkContainerView.setData(createVenueDto.getZoomUrl(), createVenueDto.getTeamsUrl(), createVenueDto.getOtherUrl());
            if (map.get("agendas") != null) {
                List<SingleAgendaValue> agendas = (List<SingleAgendaValue>) map.get("agendas");
                mAgendaContainerView.setAgendas(agendas);
            }
            // Documents come wrapped in a CreateDocumentDto under "meetingStuffs", while images
            // come as a bare list under "fileInfos". Both default to empty lists, so setFiles
            // never receives null.
            List<RemoteFile> fileInfos = map.get("meetingStuffs") == null ? new ArrayList<>() : ((CreateDocumentDto) map.get("meetingStuffs")).getFileInfos();
            List<RemoteFile> imageFiles = map.get("fileInfos") == null ? new ArrayList<>() : ((List<RemoteFile>) map.get("fileInfos"));
            mFileContainerView.setFiles(fileInfos, imageFiles);
            checkFormValid();
        });
        // The current view values are written to the model before the toggle is applied. Online
        // (true) hides the agenda and link sections, and offline shows them.
        mMeetViewModel.isOnlineMeeting.observe(getViewLifecycleOwner(), b -> {
            refreshDataModel();
            if (b) {
                mAgendaContainerView.setVisibility(View.GONE);
                mLinkContainerView.setVisibility(View.GONE);
            } else {
                mAgendaContainerView.setVisibility(View.VISIBLE);
                mLinkContainerView.setVisibility(View.VISIBLE);
            }
        });

        // Any type other than 0 is treated like online here and hides the agenda and link
        // sections.
        final int type = mMeetViewModel.getType();
        //0 线下 1 线上
        if (type == 0) {
            mAgendaContainerView.setVisibility(View.VISIBLE);
            mLinkContainerView.setVisibility(View.VISIBLE);
        } else {
            mAgendaContainerView.setVisibility(View.GONE);
            mLinkContainerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {
        // Location and description views are looked up in getParentView(), while the rest come
        // from this fragment's own view.
        mTvLocation = getParentView().findViewById(R.id.tv_location);
        mTvDescription = getParentView().findViewById(R.id.tv_description);
        mOrganizerMemberView = getView().findViewById(R.id.view_organizers);
        mOrganizerMemberView.setText(getString(R.string.host));
        mOrganizerMemberView.setIcon(R.drawable.nq_create_meet_organizer_icon);
        mFileContainerView = getView().findViewById(R.id.file_container_view);
        mAgendaContainerView = getView().findViewById(R.id.agenda_container_view);
        mLinkContainerView = getView().findViewById(R.id.link_container_view);
    }

    @Override
    public void initListener() {
        getView().findViewById(R.id.view_description).setOnClickListener(this);
        getView().findViewById(R.id.view_address).setOnClickListener(this);

        mOrganizerMemberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position -1 asks the editor for the whole organizer list. The cast assumes
                // getValue() hands back an ArrayList.
                MemberEditor2Activity.go(CreateForum02StepFragment.this, MemberEditor2Activity.ORGANIZER_TYPE, (ArrayList<CreateAttendeeDto>) mOrganizerMemberView.getValue(), -1);
            }
        });
        getView().findViewById(R.id.view_agendas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 opens the agenda editor for adding a new entry. Item clicks below pass the
                // tapped index instead.
                AgendaMemberEditor2Activity.go(CreateForum02StepFragment.this, mAgendaContainerView.getValue(), -1);
            }
        });
        getView().findViewById(R.id.view_links).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VirtualAddressEditorActivity.go(CreateForum02StepFragment.this, mLinkContainerView.getZoomLink(), mLinkContainerView.getMicrosoftLink(),
                        mLinkContainerView.getOtherLink());
            }
        });
        getView().findViewById(R.id.file_container_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built lazily on the first click and then reused, so its listener is
                // wired only once.
                if (mChooseFilePopupWindow == null) {
                    initChooseFilePopupWindow();
                }
                mChooseFilePopupWindow.show(getView());
            }
        });

        mAgendaContainerView.setOnItemClickListener(new AgendaContainerView.OnItemClickListener() {
            @Override
            public void onClick(int position, List<SingleAgendaValue> values) {
                AgendaMemberEditor2Activity.go(CreateForum02StepFragment.this, values, position);
            }
        });

        // A removal is packed under the same key the agenda editor returns and sent with the
        // agenda request code, so it is auto-saved exactly like an editor result.
        mAgendaContainerView.setOnRemoveListener(new AgendaContainerView.OnRemoveListener() {
            @Override
            public void onRemove(List<SingleAgendaValue> agendaValues) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_KEY_AGENDAS", (Serializable) agendaValues);
                refreshDataModel(TwoLevelBaseEditorActivity.AGENDA_EDITOR_REQUEST_CODE, bundle);
            }
        });

        mFileContainerView.setOnRemoveFileListener(new FileContainerView.OnRemoveFileListener() {
            @Override
            public void onRemove(int fileType, RemoteFile file) {
                // The model is refreshed first so it already holds the lists without the removed
                // file. fileType 0 means documents, sent with the view's document list; fileType 1
                // means images, sent with the image list held by the view model. The removed file
                // travels in a one-element delete list.
                refreshDataModel();
                List<RemoteFile> deleteFiles = new ArrayList<>();
                deleteFiles.add(file);
                if (fileType == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("EXTRA_KEY_FILE", mFileContainerView.getDocumentFiles());
                    bundle.putParcelableArrayList("EXTRA_KEY_DELETE_FILES", (ArrayList<? extends Parcelable>) deleteFiles);
                    mMeetViewModel.childResultSuccess.postValue(new Object[]{TwoLevelBaseEditorActivity.FILES_EDITOR_REQUEST_CODE, bundle});
                } else if (fileType == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("EXTRA_KEY_IMAGE", (ArrayList<RemoteFile>) mMeetViewModel.getImageFiles());
                    bundle.putParcelableArrayList("EXTRA_KEY_DELETE_IMAGES", (ArrayList<? extends Parcelable>) deleteFiles);
                    mMeetViewModel.childResultSuccess.postValue(new Object[]{TwoLevelBaseEditorActivity.IMAGES_EDITOR_REQUEST_CODE, bundle});
                }
            }
        });
        // A link removal is auto-saved the same way as a virtual-address editor result, carrying
        // the three remaining links.
        mLinkContainerView.setOnRemoveListener(new LinkContainerView.OnRemoveListener() {
            @Override
            public void onRemove(String zoomLink, String microLink, String otherLink) {
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_KEY_ZOOM_LINK", zoomLink);
                bundle.putString("EXTRA_KEY_MICRO_LINK", microLink);
                bundle.putString("EXTRA_KEY_OTHER_LINK", otherLink);
                refreshDataModel(TwoLevelBaseEditorActivity.VIRTUAL_ADDRESS_EDITOR_REQUEST_CODE, bundle);
            }
        });
        mLinkContainerView.setOnItemClickListener(new LinkContainerView.OnItemClickListener() {
            @Override
            public void onClick(String zoomLink, String microLink, String otherLink) {
                VirtualAddressEditorActivity.go(CreateForum02StepFragment.this, zoomLink, microLink,
                        otherLink);
            }
        });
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

    /**
     * New uploads are appended to the container and written to the model. The posted bundle then
     * carries the full list with a null delete list, so it only adds files.
     */
    @Override
    public void onUploadSuccess(int fileType, List<RemoteFile> fileInfoList) {
        if (fileType == DOCUMENT) {
            mFileContainerView.addDocuments(fileInfoList);
            refreshDataModel();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("EXTRA_KEY_FILE", mFileContainerView.getDocumentFiles());
            bundle.putParcelableArrayList("EXTRA_KEY_DELETE_FILES", null);
            mMeetViewModel.childResultSuccess.postValue(new Object[]{TwoLevelBaseEditorActivity.FILES_EDITOR_REQUEST_CODE, bundle});
        } else if (fileType == MEDIA_FILE) {
            mFileContainerView.addMediaFiles(fileInfoList);
            refreshDataModel();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("EXTRA_KEY_IMAGE", (ArrayList<? extends Parcelable>) mMeetViewModel.getImageFiles());
            bundle.putParcelableArrayList("EXTRA_KEY_DELETE_IMAGES", null);
            mMeetViewModel.childResultSuccess.postValue(new Object[]{TwoLevelBaseEditorActivity.IMAGES_EDITOR_REQUEST_CODE, bundle});
        }
    }

    @Override
    public void onClick(View v) {
        // An empty location opens the map with no starting point; otherwise the current address
        // and coordinates are passed in as the initial pin.
        if (R.id.view_address == v.getId()) {
            if (mTvLocation.getText().toString().isEmpty()) {
                MapActivity.go(CreateForum02StepFragment.this, TwoLevelBaseEditorActivity.LOCATION_EDITOR_REQUEST_CODE);
            } else {
                MapActivity.go(CreateForum02StepFragment.this, TwoLevelBaseEditorActivity.LOCATION_EDITOR_REQUEST_CODE, mTvLocation.getText().toString(), mLat, mLng);
            }
        } else if (R.id.view_description == v.getId()) {
            DescriptionEditorActivity.go(CreateForum02StepFragment.this, mTvDescription.getText().toString());
        }
    }

    /**
     * Hides the keyboard, then saves the page. Because checkFormValid returns true for every
     * input, the exception branch is never taken.
     */
    private void next() {
        hideSoftInput();
        if (!checkFormValid()) {
            throw new RuntimeException("params is invalid");
        }
        refreshDataModel();
    }

    /**
     * The agenda is saved through its own call. Everything else goes in one saveInfoParams call,
     * with coordinates taken from the fields rather than from any view.
     */
    public void refreshDataModel() {
        mMeetViewModel.saveAgenda(mAgendaContainerView.getValue());

        String address = mTvLocation.getText().toString();
        String description = mTvDescription.getText().toString();
        List<CreateAttendeeDto> attendeeDtoList = mOrganizerMemberView.getValue();
        mMeetViewModel.saveInfoParams(description, attendeeDtoList,
                mLinkContainerView.getZoomLink(), mLinkContainerView.getMicrosoftLink(), mLinkContainerView.getOtherLink(),
                address, mLat, mLng, mFileContainerView.getMediaFiles(), mFileContainerView.getDocumentFiles());
    }

    /**
     * After saving the page, the request code and extras are handed to the activity as an
     * AUTO_SAVE_DRAFT_TASK. Outside edit mode that task waits while a save request is in flight;
     * in edit mode it is posted straight to childResultSuccess.
     */
    public void refreshDataModel(int requestCode, Bundle extraData) {
        refreshDataModel();
        if (getActivity() != null && getActivity() instanceof CreateForumActivity) {
            ((CreateForumActivity) getActivity()).enqueueTasks(new Object[]{requestCode, extraData},
                    CreateForumActivity.AUTO_SAVE_DRAFT_TASK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed editor results change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (TwoLevelBaseEditorActivity.MEMBER_REQUEST_CODE == requestCode && data != null) {
            final ArrayList<CreateAttendeeDto> members = data.getParcelableArrayListExtra("EXTRA_KEY_MEMBER");
            // The view is updated before refreshDataModel so the saved organizer list includes the
            // returned members.
            mOrganizerMemberView.setMembers(members);
            refreshDataModel(requestCode, data.getExtras());
        } else if (TwoLevelBaseEditorActivity.TITLE_EDITOR_REQUEST_CODE == requestCode && data != null) {
            // nothing to update for this request
        } else if (TwoLevelBaseEditorActivity.DESCRIPTION_EDITOR_REQUEST_CODE == requestCode && data != null) {
            String description = data.getStringExtra("EXTRA_KEY_DESCRIPTION");
            refreshDataModel(requestCode, data.getExtras());
            mTvDescription.setText(description);
        } else if (TwoLevelBaseEditorActivity.VIRTUAL_ADDRESS_EDITOR_REQUEST_CODE == requestCode && data != null) {
            final String zoomLink = data.getStringExtra("EXTRA_KEY_ZOOM_LINK");
            final String microLink = data.getStringExtra("EXTRA_KEY_MICRO_LINK");
            final String otherLink = data.getStringExtra("EXTRA_KEY_OTHER_LINK");
            mLinkContainerView.setData(zoomLink, microLink, otherLink);
            refreshDataModel(requestCode, data.getExtras());
        } else if (TwoLevelBaseEditorActivity.LOCATION_EDITOR_REQUEST_CODE == requestCode && data != null) {
            refreshDataModel(requestCode, data.getExtras());
            // The map editor returns the place name and coordinates under its own
            // RESULT_INTENT_KEY_* keys. A missing coordinate falls back to 0.
            String address = data.getStringExtra("RESULT_INTENT_KEY_NAME");
            mTvLocation.setText(address);
            mLat = data.getDoubleExtra("RESULT_INTENT_KEY_LAT", 0d);
            mLng = data.getDoubleExtra("RESULT_INTENT_KEY_LNG", 0d);
        } else if (requestCode == TwoLevelBaseEditorActivity.AGENDA_EDITOR_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ArrayList<SingleAgendaValue> agendas = data.getParcelableArrayListExtra("EXTRA_KEY_AGENDAS");
            // The returned list replaces the whole agenda, covering added, edited and reordered
            // entries alike.
            mAgendaContainerView.setAgendas(agendas);
            refreshDataModel(requestCode, data.getExtras());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Validity is re-checked each time the page resumes, for example after returning from a
        // child editor.
        checkFormValid();
    }

    /**
     * Returns true for every state of the form.
     */
    public boolean checkFormValid() {
        return true;
    }
}
