/*
 * Base screen for creating, editing or resuming a draft of a meeting, with subclasses supplying
 * the pager and title. onCreate builds the shared CreateMeetViewModel, lets the subclass build its
 * pages, registers observers on the view model's results, and only then reads the intent to pick
 * the editor mode and load data. Each accepted result from a child editor is saved at once: a
 * silent draft save in create or draft mode, or a silent edit of only the changed field in edit
 * mode. meetId is the state these steps share, set from the intent and replaced by each draft-save
 * response.
 */
package com.welranex.nques.question.meet.create;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.welranex.burypoint.BuryPoint;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.childeditor.TwoLevelBaseEditorActivity;
import com.welranex.nques.question.meet.create.dto.CreateAttendeeDto;
import com.welranex.nques.question.meet.list.DraftContainerActivity;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.titlebar.TitleBar;
import com.welranex.widget.toast.WelranexSuccess2Toast;

import java.util.List;
import java.util.Map;

public abstract class AbsCreateMeetActivity extends BaseSSActivity {

    /**
     * Created in onCreate; every observer and load below goes through it.
     */
    protected CreateMeetViewModel mCreateMeetViewModel;
    /**
     * Null for a new meeting until the first draft save returns an id; later silent saves reuse it
     * so they update the same draft.
     */
    protected String meetId;

    /**
     * One of Router.MeetRouter's CREATE_MODE, EDIT_MODE or DRAFT_MODE, read from the intent; it
     * decides how child-editor results are persisted.
     */
    protected int mEditorMode;

    /**
     * Compares every pair once (j starts after i) and returns false at the first two entries
     * sharing a non-empty user id; entries with empty ids never clash. For ids [a, "", a] the pair
     * (0,2) matches, so the result is false. An empty or one-item list returns true.
     */
    public static boolean checkMembers(List<CreateAttendeeDto> _member) {
        for (int i = 0; i < _member.size(); i++) {
            for (int j = i + 1; j < _member.size(); j++) {
                CreateAttendeeDto identity0 = _member.get(i);
                CreateAttendeeDto identity = _member.get(j);
                if (!StringUtils.isEmpty(identity0.getUserId()) && !StringUtils.isEmpty(identity.getUserId()) && identity0.getUserId().equals(identity.getUserId())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Called in onCreate after the view model exists but before the type is set and observers are
     * registered.
     */
    public abstract void initViewPager();


    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_create_meet;
    }

    @Override
    public void setListener() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化标题
        TitleBar.init(this, getTitleBarId(), getTitleName(), () -> back());

        //初始化模型
        mCreateMeetViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(CreateMeetViewModel.class);
        // Hands the base activity's model to the view model before any load is started.
        mCreateMeetViewModel.setModel(mModel);

        initViewPager();

        // Defaults to -1 when absent; the draft dialog's list branch only acts on types 0 and 1.
        mCreateMeetViewModel.setType(getIntent().getIntExtra(Router.MeetRouter.INTENT_KEY_CREATE_MEET_TYPE, -1));

        // When drafts exist, asks the user whether to open them: with several drafts, OK opens the
        // draft list for the forum or webinar type; with one, OK reopens this screen on that
        // draft.
        mCreateMeetViewModel.getDraftSuccess.observe(this, dto -> {
            WelranexDialog.Builder builder = new WelranexDialog.Builder(this);
            if (dto.isHasMore()) {
                builder.setMessage(getString(R.string.cm_dialog_have_drafts));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                    @Override
                    public void ok() {
                        if (mCreateMeetViewModel.getType() == 0) {
                            DraftContainerActivity.go(AbsCreateMeetActivity.this, Router.QuestionRouter.TYPE_FORUM);
                        } else if (mCreateMeetViewModel.getType() == 1) {
                            DraftContainerActivity.go(AbsCreateMeetActivity.this, Router.QuestionRouter.TYPE_WEBINAR);
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
            } else {
                builder.setMessage(getString(R.string.cm_dialog_have_one_draft));
                builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                    @Override
                    public void ok() {
                        // getClass() relaunches the concrete subclass, so the draft opens in the
                        // same kind of editor, now in DRAFT_MODE.
                        Intent intent = new Intent(AbsCreateMeetActivity.this, AbsCreateMeetActivity.this.getClass());
                        intent.putExtra(Router.MeetRouter.INTENT_KEY_MEET_ID, dto.getDraftId());
                        intent.putExtra(Router.MeetRouter.INTENT_KEY_EDITOR_MODE, Router.MeetRouter.DRAFT_MODE);
                        startActivity(intent);
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }

            builder.build().show();

        });
        mCreateMeetViewModel.saveDraftSuccess.observe(this, data -> {
            // Keeps the id the server returned so the next save targets the same draft instead of
            // creating another.
            meetId = StringUtils.standardPrint(data);
            WelranexSuccess2Toast.show(this);
            // RESULT_OK tells the caller the meeting changed.
            setResult(RESULT_OK);
            dismissProgressLoading();
        });
        // Same id bookkeeping as an explicit save, but without the toast or dismissing a progress
        // dialog.
        mCreateMeetViewModel.saveDraftSilenceSuccess.observe(this, data -> {
            meetId = StringUtils.standardPrint(data);
            setResult(RESULT_OK);
        });
        mCreateMeetViewModel.editMeetSuccess.observe(this, data -> {
            setResult(RESULT_OK);
            finish();
        });
        // data is an array holding the request code at 0 and the result Bundle at 1. The result is
        // marked OK for any child result, but only the listed editor codes with a non-null bundle
        // trigger a save.
        mCreateMeetViewModel.childResultSuccess.observe(this, data ->
        {
            setResult(RESULT_OK);
            int requestCode = (int) data[0];
            Bundle bundle = (Bundle) data[1];

            if (bundle != null &&
                    (requestCode == TwoLevelBaseEditorActivity.TITLE_EDITOR_REQUEST_CODE
                            || requestCode == TwoLevelBaseEditorActivity.DESCRIPTION_EDITOR_REQUEST_CODE
                            || requestCode == TwoLevelBaseEditorActivity.VIRTUAL_ADDRESS_EDITOR_REQUEST_CODE
                            || requestCode == TwoLevelBaseEditorActivity.MEMBER_REQUEST_CODE
                            || requestCode == TwoLevelBaseEditorActivity.AGENDA_EDITOR_REQUEST_CODE
                            || requestCode == TwoLevelBaseEditorActivity.WEBINAR_ABOUT_EDITOR_REQUEST_CODE
                            || requestCode == TwoLevelBaseEditorActivity.LOCATION_EDITOR_REQUEST_CODE
                            || requestCode == TwoLevelBaseEditorActivity.MEET_TIME_EDITOR_REQUEST_CODE
                            || requestCode == TwoLevelBaseEditorActivity.IMAGES_EDITOR_REQUEST_CODE
                            || requestCode == TwoLevelBaseEditorActivity.FILES_EDITOR_REQUEST_CODE
                            || requestCode == TwoLevelBaseEditorActivity.IS_HIDDEN_EDITOR_REQUEST_CODE
                            || requestCode == TwoLevelBaseEditorActivity.COVER_EDITOR_REQUEST_CODE)
            ) {
                // In create mode meetId may still be null here, so the first silent save creates
                // the draft and its response fills meetId.
                if (mEditorMode == Router.MeetRouter.CREATE_MODE) {
                    mCreateMeetViewModel.saveMeetDraftSilence(meetId);
                } else if (mEditorMode == Router.MeetRouter.EDIT_MODE) {
                    // Edit mode sends only the field that editor changed, not the whole meeting.
                    mCreateMeetViewModel.editMeetSilence(meetId, generateChangeMeetParams(requestCode, bundle));
                } else if (mEditorMode == Router.MeetRouter.DRAFT_MODE) {
                    mCreateMeetViewModel.saveMeetDraftSilence(meetId);
                }
            }
        });

        handleIntentData(getIntent());
    }

    /**
     * Maps a child editor's request code to the bundle keys it returned and the matching
     * EditMeetParams builder, all keyed to the current meetId. A code not listed yields null.
     * Missing latitude or longitude read as 0, a missing member type as 0, and missing booleans as
     * false.
     */
    private Map<String, Object> generateChangeMeetParams(int requestCode, Bundle bundle) {
        Map<String, Object> params;
        EditMeetParams changeMeetParams = new EditMeetParams(meetId);

        switch (requestCode) {
            case TwoLevelBaseEditorActivity.TITLE_EDITOR_REQUEST_CODE:
                params = changeMeetParams.getChangeTitleParams(bundle.getString("EXTRA_KEY_TITLE"));
                break;
            case TwoLevelBaseEditorActivity.DESCRIPTION_EDITOR_REQUEST_CODE:
                params = changeMeetParams.getChangeBodyParams(bundle.getString("EXTRA_KEY_DESCRIPTION"));
                break;

            case TwoLevelBaseEditorActivity.LOCATION_EDITOR_REQUEST_CODE:
                params = changeMeetParams.getChangeLocationParams(bundle.getString("RESULT_INTENT_KEY_NAME")
                        , bundle.getDouble("RESULT_INTENT_KEY_LAT", 0)
                        , bundle.getDouble("RESULT_INTENT_KEY_LNG", 0));
                break;
            case TwoLevelBaseEditorActivity.MEMBER_REQUEST_CODE:
                params = changeMeetParams.getChangeMemberParams(bundle.getParcelableArrayList("EXTRA_KEY_MEMBER"), bundle.getInt("EXTRA_KEY_MEMBER_TYPE"));
                break;
            case TwoLevelBaseEditorActivity.AGENDA_EDITOR_REQUEST_CODE:
                params = changeMeetParams.getChangeAgendaParams(bundle.getParcelableArrayList("EXTRA_KEY_AGENDAS"));
                break;
            case TwoLevelBaseEditorActivity.WEBINAR_ABOUT_EDITOR_REQUEST_CODE:
                params = changeMeetParams.getChangeBodyParams(bundle.getString("EXTRA_KEY_ABOUT"));
                break;
            case TwoLevelBaseEditorActivity.VIRTUAL_ADDRESS_EDITOR_REQUEST_CODE:
                params = changeMeetParams.getChangeLinkParams(bundle.getString("EXTRA_KEY_ZOOM_LINK")
                        , bundle.getString("EXTRA_KEY_MICRO_LINK"), bundle.getString("EXTRA_KEY_OTHER_LINK"));
                break;
            case TwoLevelBaseEditorActivity.MEET_TIME_EDITOR_REQUEST_CODE:
                params = changeMeetParams.getChangeMeetTimeParams(bundle.getString("EXTRA_KEY_MEET_START_TIME")
                        , bundle.getString("EXTRA_KEY_MEET_END_TIME"), bundle.getBoolean("EXTRA_KEY_IS_ALL_DAY"));
                break;
            case TwoLevelBaseEditorActivity.IMAGES_EDITOR_REQUEST_CODE:
                params = changeMeetParams.getChangeImagesParams(bundle.getParcelableArrayList("EXTRA_KEY_IMAGE"),
                        bundle.getParcelableArrayList("EXTRA_KEY_DELETE_IMAGES"));
                break;
            case TwoLevelBaseEditorActivity.FILES_EDITOR_REQUEST_CODE:
                params = changeMeetParams.getChangeFilesParams(bundle.getParcelableArrayList("EXTRA_KEY_FILE"), bundle.getParcelableArrayList("EXTRA_KEY_DELETE_FILES"));
                break;
            case TwoLevelBaseEditorActivity.IS_HIDDEN_EDITOR_REQUEST_CODE:
                params = changeMeetParams.getChangeIsHiddenParams(bundle.getBoolean("EXTRA_KEY_IS_HIDDEN"));
                break;
            case TwoLevelBaseEditorActivity.COVER_EDITOR_REQUEST_CODE:
                params = changeMeetParams.getChangeCoverImagesParams(bundle.getParcelableArrayList("EXTRA_KEY_COVER_IMAGES"),
                        bundle.getParcelableArrayList("EXTRA_KEY_DELETE_COVER_IMAGES"),
                        bundle.getBoolean("EXTRA_KEY_HAS_COVER")
                );
                break;
            default:
                params = null;
        }
        return params;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Both the title-bar back and the system back just close the screen; saving has already
     * happened on each editor result.
     */
    private void back() {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets a reused instance switch mode and reload, for example when opened again on a draft.
        handleIntentData(intent);
    }

    private void handleIntentData(Intent intent) {
        // With no mode extra the screen starts as a new meeting.
        mEditorMode = intent.getIntExtra(Router.MeetRouter.INTENT_KEY_EDITOR_MODE, Router.MeetRouter.CREATE_MODE);
        if (mEditorMode == Router.MeetRouter.CREATE_MODE) {
            // Clearing the id makes the next silent save create a new draft rather than overwrite
            // a previous one.
            meetId = null;
            getDraftData(null);
        } else if (mEditorMode == Router.MeetRouter.EDIT_MODE) {
            meetId = intent.getStringExtra(Router.MeetRouter.INTENT_KEY_MEET_ID);
            // Edit mode loads the existing meeting instead of looking for drafts.
            mCreateMeetViewModel.getMeetData(meetId);
        } else if (mEditorMode == Router.MeetRouter.DRAFT_MODE) {
            meetId = intent.getStringExtra(Router.MeetRouter.INTENT_KEY_MEET_ID);
            getDraftData(meetId);
        }
    }


    /**
     * @param draftId null 表示新建
     */
    private void getDraftData(String draftId) {
        mCreateMeetViewModel.getDraftData(draftId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page enter and exit are tracked under the concrete subclass's name.
        BuryPoint.trackEnterPage(getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        BuryPoint.trackExitPage(getClass().getName());
        // Hides the keyboard so it does not stay up once the screen is no longer in front.
        hideSoftInput();
    }

    public int getEditorMode() {
        return mEditorMode;
    }
}
