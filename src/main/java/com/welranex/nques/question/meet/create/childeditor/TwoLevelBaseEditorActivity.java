/*
 * Base screen for second-level editors: it reads the editor mode from the launching Intent, sets
 * the title from getPageTitle, and makes the confirm button hide the keyboard and call complete on
 * mEditorPager. Subclasses supply the form through toUi, fromUi and checkFormInput, and assign one
 * of the three nested EditorPage kinds, which take the Intent as origin data and delegate
 * conversion to the activity. AddEditorPage does nothing on complete, UpdateEditorPage sends a
 * change request and closes only on success, and DraftEditorPage closes at once and passes the
 * values to updateDraft. The constants are shared intent keys, request codes and mode flags.
 */
package com.welranex.nques.question.meet.create.childeditor;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.R;
import com.welranex.nques.common.architecture.base.BaseSSDialogActivity;
import com.welranex.nques.common.editorpage.core.EditorPage;
import com.welranex.nques.common.http.HttpModel;
import com.welranex.widget.toast.WelranexSuccessToast;

import java.util.HashMap;
import java.util.Map;

public abstract class TwoLevelBaseEditorActivity extends BaseSSDialogActivity {
    /**
     * Stays null until a subclass assigns it, and while it is null the confirm button only hides
     * the keyboard.
     */
    protected EditorPage mEditorPager;
    /**
     * Holds one of FLAG_ADD_MODE, FLAG_UPDATE_MODE or FLAG_DRAFT_MODE.
     */
    protected int mEditorMode;

    public static final String EXTRA_KEY_TITLE = "EXTRA_KEY_TITLE";
    public static final String EXTRA_KEY_ID = "EXTRA_KEY_ID";
    public static final String EXTRA_KEY_DESCRIPTION = "EXTRA_KEY_DESCRIPTION";
    public static final String EXTRA_KEY_IS_ALL_DAY = "EXTRA_KEY_IS_ALL_DAY";
    public static final String EXTRA_KEY_IS_HIDDEN = "EXTRA_KEY_IS_HIDDEN";
    public static final String EXTRA_KEY_MICRO_LINK = "EXTRA_KEY_MICRO_LINK";
    public static final String EXTRA_KEY_ZOOM_LINK = "EXTRA_KEY_ZOOM_LINK";
    public static final String EXTRA_KEY_OTHER_LINK = "EXTRA_KEY_OTHER_LINK";
    public static final String EXTRA_KEY_MEET_START_TIME = "EXTRA_KEY_MEET_START_TIME";
    public static final String EXTRA_KEY_MEET_END_TIME = "EXTRA_KEY_MEET_END_TIME";
    public static final String EXTRA_KEY_MEMBER = "EXTRA_KEY_MEMBER";
    public static final String EXTRA_KEY_MEMBER_INDEX = "EXTRA_KEY_MEMBER_INDEX";
    public static final String EXTRA_KEY_MODE = "EXTRA_KEY_MODE";
    public static final String EXTRA_KEY_FILES = "EXTRA_KEY_FILE";
    public static final String EXTRA_KEY_IMAGES = "EXTRA_KEY_IMAGE";
    public static final String EXTRA_KEY_DELETE_FILES = "EXTRA_KEY_DELETE_FILES";
    public static final String EXTRA_KEY_DELETE_IMAGES = "EXTRA_KEY_DELETE_IMAGES";
    public static final String EXTRA_KEY_ABOUT = "EXTRA_KEY_ABOUT";
    public static final String EXTRA_KEY_AGENDAS = "EXTRA_KEY_AGENDAS";
    public static final String EXTRA_KEY_MEMBER_TYPE = "EXTRA_KEY_MEMBER_TYPE";//会议成员的类型（内外部）
    public static final String EXTRA_KEY_COVER_IMAGES = "EXTRA_KEY_COVER_IMAGES";
    public static final String EXTRA_KEY_DELETE_COVER_IMAGES = "EXTRA_KEY_DELETE_COVER_IMAGES";
    public static final String EXTRA_KEY_HAS_COVER = "EXTRA_KEY_HAS_COVER"; // 封面编辑状态任意选中一张为true，否则为false
    public static final String EXTRA_KEY_AGENDA_INDEX = "EXTRA_KEY_AGENDA_INDEX";
    public static final String EXTRA_KEY_AGENDA_MEMBER_INDEX = "EXTRA_KEY_AGENDA_MEMBER_INDEX";
    public static final String EXTRA_KEY_DRAFT = "EXTRA_KEY_DRAFT"; // 草稿内容


    /**
     * Request codes for starting each sub-editor; they must stay distinct so a returning result
     * can be told apart.
     */
    public static final int TITLE_EDITOR_REQUEST_CODE = 10000;
    public static final int DESCRIPTION_EDITOR_REQUEST_CODE = 10001;
    public static final int VIRTUAL_ADDRESS_EDITOR_REQUEST_CODE = 10002;
    public static final int MEMBER_REQUEST_CODE = 10003;
    public static final int AGENDA_EDITOR_REQUEST_CODE = 10004;
    public static final int WEBINAR_ABOUT_EDITOR_REQUEST_CODE = 10006;

    public static final int LOCATION_EDITOR_REQUEST_CODE = 10007;
    public static final int MEET_TIME_EDITOR_REQUEST_CODE = 10008;
    public static final int IMAGES_EDITOR_REQUEST_CODE = 10009;
    public static final int FILES_EDITOR_REQUEST_CODE = 10010;
    public static final int IS_HIDDEN_EDITOR_REQUEST_CODE = 10011;
    public static final int COVER_EDITOR_REQUEST_CODE = 10012;

    /**
     * Values carried under EXTRA_KEY_MODE.
     */
    public static final int FLAG_ADD_MODE = 0;
    public static final int FLAG_UPDATE_MODE = 1;
    public static final int FLAG_DRAFT_MODE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the Intent carries no mode, add mode (0) is used.
        mEditorMode = getIntent().getIntExtra(EXTRA_KEY_MODE, FLAG_ADD_MODE);

        findView(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before complete runs, because complete may finish the
                // screen.
                hideSoftInput();
                if (mEditorPager != null) {
                    mEditorPager.complete();
                }
            }
        });
        ((TextView) findView(R.id.tv_title)).setText(getPageTitle());
    }

    /**
     * Page for add mode: it converts data through the owning activity and leaves complete empty.
     */
    public static class AddEditorPage<T> extends EditorPage<T> {
        protected TwoLevelBaseEditorActivity mActivity;

        public AddEditorPage(TwoLevelBaseEditorActivity activity) {
            mActivity = activity;
        }

        @Override
        public void requestOriginData() {
            // The launching Intent itself is passed as the origin data.
            getOriginDataSuccess(true, mActivity.getIntent());
        }

        @Override
        public T transform(Object origin) {
            // The null case returns null with no cast; otherwise the activity's result is cast
            // unchecked to T.
            if (mActivity.transform(origin) == null) {
                return null;
            } else {
                return (T) mActivity.transform(origin);
            }

        }

        @Override
        public void toUi(T t) {
            mActivity.toUi(t);
        }

        @Override
        public T fromUi() {
            return (T) mActivity.fromUi();
        }

        /**
         * Confirm does nothing here unless a subclass overrides this method.
         */
        @Override
        public void complete() {

        }

    }

    /**
     * Page for update mode: it builds a parameter map and submits it with
     * HttpModel.change_activity for the activity id mId.
     */
    public static class UpdateEditorPage<T> extends EditorPage<T> {
        protected TwoLevelBaseEditorActivity mActivity;
        protected HttpModel mHttpModel;
        protected String mId;

        // CRAP会议修改参数(assistant)
        protected static final int CR_TYPE_TITLE = 0;
        protected static final int CR_TYPE_SPEECH = 1;
        protected static final int CR_TYPE_BODY = 2;
        protected static final int CR_TYPE_ATTACHMENT = 3;
        protected static final int CR_TYPE_ORGANIZER = 4;
        protected static final int CR_TYPE_ACTIVITY_TIME = 5; // 修改会议的开始 和 结束时间
        protected static final int CR_TYPE_LOCATION = 6;
        protected static final int CR_TYPE_MEETING_STUFFS = 7;
        protected static final int CR_TYPE_AGENDA = 8;
        protected static final int CR_TYPE_URL = 9;
        protected static final int CR_TYPE_ACTIVITY_ENROLL = 10;


        public UpdateEditorPage(TwoLevelBaseEditorActivity activity, HttpModel httpModel, String id) {
            mActivity = activity;
            mHttpModel = httpModel;
            mId = id;
        }

        @Override
        public void requestOriginData() {
            getOriginDataSuccess(true, mActivity.getIntent());
        }

        @Override
        public void toUi(T t) {
            mActivity.toUi(t);
        }

        @Override
        public T fromUi() {
            return (T) mActivity.fromUi();
        }

        /**
         * The change request runs first. The screen is closed with RESULT_OK and
         * completeSuccess is called only when it succeeds.
         */
        @Override
        public void complete() {
            // updateValues runs before generateParams, so the parameters are built after the
            // page's values have been updated.
            updateValues();
            Map<String, Object> map = generateParams();
            mActivity.showProgressLoading();
            // The loading dialog is dismissed on both outcomes; on error nothing else happens, and
            // the screen stays open so the user can retry.
            mHttpModel.change_activity(mId, map, new ModelProxy.Response() {
                @Override
                public void onSuccessful(Object response) {
                    mActivity.dismissProgressLoading();
                    WelranexSuccessToast.show(mActivity);
                    mActivity.setResult(RESULT_OK);
                    mActivity.finish();
                    // finish only schedules closing the screen, so this hook still runs in the
                    // same callback.
                    completeSuccess();
                }

                @Override
                public void onError(Throwable t) {
                    mActivity.dismissProgressLoading();
                }
            });
        }

        public void completeSuccess() {

        }

        @Override
        public T transform(Object origin) {
            return null;
        }

        /**
         * Base map: an empty "item" map plus "activityId"; the setChange helpers then add "crType"
         * and their own fields to the map they are given.
         */
        protected Map<String, Object> createParams(String id) {
            Map<String, Object> map = new HashMap<>();
            map.put("item", new HashMap<>());
            map.put("activityId", id);
            return map;
        }

        protected void setChangeTitleParams(Map<String, Object> map, int crType, String title) {
            map.put("crType", crType);
            map.put("title", title);
        }

        protected void setChangeBodyParams(Map<String, Object> map, int crType, String body) {
            map.put("crType", crType);
            map.put("body", body);
        }

        protected void setChangeLinkParams(Map<String, Object> map, int crType, String zoomUrl, String teamsUrl
                , String otherUrl) {
            map.put("crType", crType);
            map.put("zoomUrl", zoomUrl);
            map.put("teamsUrl", teamsUrl);
            map.put("otherUrl", otherUrl);
        }

        protected void setChangeTimeParams(Map<String, Object> map,
                                           int crType, String startTime, String endTime) {
            map.put("crType", crType);
            map.put("activityStartTime", startTime);
            map.put("activityEndTime", endTime);
        }

        protected void setChangeMemberParams(Map<String, Object> map, int crType, String startTime, String endTime) {
            map.put("crType", crType);
            map.put("activityStartTime", startTime);
            map.put("activityEndTime", endTime);
        }

        /**
         * The base version returns null, and that value goes straight to change_activity unless a
         * subclass overrides it.
         */
        public Map<String, Object> generateParams() {
            return null;
        }
    }

    /**
     * Page for draft mode: it closes the screen with RESULT_OK and passes the edited values to
     * updateDraft, with no network call.
     */
    public static class DraftEditorPage<T> extends EditorPage<T> {
        protected TwoLevelBaseEditorActivity mActivity;
        protected HttpModel mHttpModel;
        protected String mId;
        protected ForumDraft mDraft;

        public DraftEditorPage(TwoLevelBaseEditorActivity activity, HttpModel httpModel, ForumDraft draft) {
            mActivity = activity;
            mHttpModel = httpModel;
            mDraft = draft;
        }

        @Override
        public void requestOriginData() {
            getOriginDataSuccess(true, mActivity.getIntent());
        }

        @Override
        public void toUi(T t) {
            mActivity.toUi(t);
        }

        @Override
        public T fromUi() {
            return (T) mActivity.fromUi();
        }

        @Override
        public void complete() {
            // The result is set and finish is called before the values are read; because finish
            // only schedules closing, updateValues and updateDraft still run in this call.
            mActivity.setResult(RESULT_OK);
            mActivity.finish();
            updateValues();
            updateDraft(editorValues);
        }

        /**
         * Empty hook that receives the page's current editorValues.
         */
        public void updateDraft(T value){

        }

        public void completeSuccess() {

        }

        @Override
        public T transform(Object origin) {
            return null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button state is worked out again each time the screen comes back to the foreground.
        enableAssistButton(checkFormInput());
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideSoftInput();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void addTextChangedListener(EditText editText) {
        // Each edit in the given field runs checkFormInput again and passes the result to
        // enableAssistButton.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                enableAssistButton(checkFormInput());
            }
        });
    }

    public abstract void initEditorPage();

    public abstract Object fromUi();

    public abstract void toUi(Object o);

    public abstract String getPageTitle();

    public abstract boolean checkFormInput();

    /**
     * No-op by default; subclasses override it to reflect whether the form is valid.
     */
    public void enableAssistButton(boolean isOk) {

    }

    /**
     * The default returns null, so AddEditorPage.transform also yields null unless this is
     * overridden.
     */
    public Object transform(Object origin) {
        return null;
    }
}
