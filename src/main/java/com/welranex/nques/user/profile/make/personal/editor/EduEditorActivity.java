/*
 * Lets the user add one education entry or edit an existing one within a list supplied by the
 * launching screen, then returns the updated list as the activity result. addItem and editItem
 * pack the list, the degree options and, for editing, an index into the launch intent. onCreate
 * unpacks them and setView prefills the fields. School and major text is edited in
 * SimpleEditorActivity and copied back in onActivityResult. Confirming in the title bar writes the
 * fields into the list and finishes, while the delete dialog returns the entry's id instead.
 */
package com.welranex.nques.user.profile.make.personal.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.compoment.SingleTextDisplayView;
import com.welranex.nques.user.R;
import com.welranex.nques.user.dto.PersonBasicParamsDto;
import com.welranex.nques.user.profile.YearTimeSelectView;
import com.welranex.nques.user.profile.make.OptionSelectDisplayView;
import com.welranex.nques.user.profile.make.SimpleEditorActivity;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for 教育背景编辑界面
 */
public class EduEditorActivity extends BaseSSActivity {

    /**
     * EXTRA_KEY_EDUS is used in both directions: the list goes in with the launch intent and comes
     * back in the result intent.
     */
    private static final String EXTRA_KEY_DEGREE_OPTIONS = "EXTRA_KEY_DEGREE_OPTIONS";
    public static final String EXTRA_KEY_EDUS = "EXTRA_KEY_EDUS";
    private static final String EXTRA_KEY_POSITION = "EXTRA_KEY_POSITION";
    /**
     * Distinct request codes (257 and 258) let onActivityResult route returned text to the right
     * field.
     */
    private static final int REQ_CODE_SCHOOL = 0x0101;
    private static final int REQ_CODE_MAJOR = 0x0102;

    private SingleTextDisplayView stdv_school, stdv_major;
    private OptionSelectDisplayView osdv_degree;
    private YearTimeSelectView ytsv_time_range;
    private Button btn_assist, btn_delete;
    private ArrayList<PersonBasicParamsDto.EducationItemsBean> mEduList;
    /**
     * Index of the entry being edited. It stays -1 in add mode, when no position extra was
     * supplied.
     */
    private int mPosition = -1;

    /**
     * Add mode: no position extra is put, so onCreate reads the default -1.
     */
    public static void addItem(Activity activity, int requestCode, ArrayList<PersonBasicParamsDto.EducationItemsBean> edus,
                               ArrayList<PersonBasicParamsDto.Options> degreeOptions) {
        Intent intent = new Intent(activity, EduEditorActivity.class);
        intent.putExtra(EXTRA_KEY_EDUS, edus);
        intent.putParcelableArrayListExtra(EXTRA_KEY_DEGREE_OPTIONS, degreeOptions);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Edit mode for the entry at position in edus. The index must be valid for that list, because
     * setView, the save path and the delete path all read it with get.
     */
    public static void editItem(Activity activity, int requestCode, int position, ArrayList<PersonBasicParamsDto.EducationItemsBean> edus,
                                ArrayList<PersonBasicParamsDto.Options> degreeOptions) {
        Intent intent = new Intent(activity, EduEditorActivity.class);
        intent.putExtra(EXTRA_KEY_EDUS, edus);
        intent.putExtra(EXTRA_KEY_POSITION, position);
        intent.putParcelableArrayListExtra(EXTRA_KEY_DEGREE_OPTIONS, degreeOptions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArrayList<PersonBasicParamsDto.Options> degreeOptions = intent.getParcelableArrayListExtra(EXTRA_KEY_DEGREE_OPTIONS);
        mEduList = intent.getParcelableArrayListExtra(EXTRA_KEY_EDUS);
        // A value of -1 selects add mode in setView, onResume and the confirm handler alike.
        mPosition = intent.getIntExtra(EXTRA_KEY_POSITION, -1);
        // This needs osdv_degree already bound, so it has to stay after super.onCreate.
        initOptionSelectDisplayView(degreeOptions);

        TitleBar.init(this, R.id.title_bar, getString(R.string.education), getString(R.string.ok),
                new TitleBar.OnAssistClickListener() {
                    @Override
                    public void onAssist() {
                        hideSoftInput();
                        // Edit mode needs a passed position and a non-empty list. For example,
                        // position 1 in a three-entry list overwrites the second entry, and any
                        // other case appends a new entry at the end.
                        if (mPosition >= 0 && mEduList != null && mEduList.size() > 0) {
                            // getEditResult mutates the stored object itself, so the set below
                            // puts back the same reference.
                            PersonBasicParamsDto.EducationItemsBean newItem = getEditResult(mEduList.get(mPosition));
                            mEduList.set(mPosition, newItem);
                        } else {
                            PersonBasicParamsDto.EducationItemsBean newItem = getNewResult();
                            mEduList.add(newItem);
                        }
                        Intent intent = new Intent();
                        // The whole list, with the change applied, is returned rather than the
                        // single entry.
                        intent.putExtra(EXTRA_KEY_EDUS, mEduList);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
        setView();
    }

    /**
     * In edit mode, copies the entry at mPosition into the fields. In add mode the fields keep
     * their layout defaults.
     */
    private void setView() {
        if (mPosition >= 0 && mEduList != null && mEduList.size() > 0) {
            PersonBasicParamsDto.EducationItemsBean item = mEduList.get(mPosition);
            stdv_school.setValue(item.getSchoolName());
            ytsv_time_range.set(item.getFrom(), item.getTo());
            osdv_degree.setValue(item.getDegree());
            stdv_major.setValue(item.getMajor());
        }
    }

    /**
     * Builds a fresh entry from the current field values. No id is assigned here.
     */
    private PersonBasicParamsDto.EducationItemsBean getNewResult() {
        PersonBasicParamsDto.EducationItemsBean item = new PersonBasicParamsDto.EducationItemsBean();
        item.setSchoolName(stdv_school.getValue());
        item.setFrom(ytsv_time_range.getStart());
        item.setTo(ytsv_time_range.getEnd());
        item.setMajor(stdv_major.getValue());
        item.setDegree(osdv_degree.getValue());
        return item;
    }

    /**
     * Overwrites only the five edited properties on the existing entry, so the rest, such as its
     * id, survive. Returns that same object.
     */
    private PersonBasicParamsDto.EducationItemsBean getEditResult(PersonBasicParamsDto.EducationItemsBean oldItem) {
        oldItem.setSchoolName(stdv_school.getValue());
        oldItem.setFrom(ytsv_time_range.getStart());
        oldItem.setTo(ytsv_time_range.getEnd());
        oldItem.setMajor(stdv_major.getValue());
        oldItem.setDegree(osdv_degree.getValue());
        return oldItem;
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_edu_editor;
    }

    @Override
    public void bindView() {
        stdv_school = findView(R.id.stdv_school);
        stdv_major = findView(R.id.stdv_major);
        osdv_degree = findView(R.id.osdv_degree);
        ytsv_time_range = findView(R.id.ytsv_time_range);
        ytsv_time_range.setTitle("From", null);
        btn_assist = findView(R.id.btn_assist);
        btn_delete = findView(R.id.btn_delete);
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.stdv_school);
        setOnClickEvent(R.id.stdv_major);
        // The title-bar confirm action is wired in onCreate, not here.
        setOnClickEvent(R.id.btn_delete);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.stdv_school) {
            // Passes the current text so the sub-editor opens prefilled. Its reply comes back to
            // onActivityResult under REQ_CODE_SCHOOL.
            SimpleEditorActivity.go(this, REQ_CODE_SCHOOL, SimpleEditorActivity.EDITOR_EDU_SCHOOL_TYPE, stdv_school.getValue());
        } else if (v.getId() == R.id.stdv_major) {
            SimpleEditorActivity.go(this, REQ_CODE_MAJOR, SimpleEditorActivity.EDITOR_EDU_MAJOR_TYPE, stdv_major.getValue());
        } else if (v.getId() == R.id.btn_delete) {
            WelranexDialog.Builder builder = new WelranexDialog.Builder(this);
            builder.setMessage(getString(R.string.dialog_sure_delete_msg, getString(R.string.education)));
            builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                @Override
                public void ok() {
                    Intent intent = new Intent();
                    // A confirmed delete returns only the entry's id under the list key, and
                    // mEduList itself is left unchanged.
                    intent.putExtra(EXTRA_KEY_EDUS, mEduList.get(mPosition).getId());
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void cancel() {
                }
            });
            builder.build().show();
        }
    }

    private void initOptionSelectDisplayView(List<PersonBasicParamsDto.Options> options) {
        osdv_degree.setOptions(options);
    }

    /**
     * The entry counts as complete only when the school text is non-empty. Major, degree and dates
     * are not checked.
     */
    private boolean check() {
        if (stdv_school.getValue().length() == 0) {
            return false;
        }
        return true;
    }

    public void enableAssistButton(boolean enable) {
        btn_assist.setEnabled(enable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume. Android delivers onActivityResult before onResume, so a
        // school name just returned is already in the field when this runs.
        enableAssistButton(check());
        // Delete is offered only under the same edit-mode test the save path uses.
        if (mPosition >= 0 && mEduList != null && mEduList.size() > 0) {
            btn_delete.setVisibility(View.VISIBLE);
        } else {
            btn_delete.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the sub-editor was cancelled or returned no data, the field keeps its previous text.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQ_CODE_SCHOOL) {
                stdv_school.setValue(data.getStringExtra(SimpleEditorActivity.EXTRA_KEY_NEW_VALUE));
            } else if (requestCode == REQ_CODE_MAJOR) {
                stdv_major.setValue(data.getStringExtra(SimpleEditorActivity.EXTRA_KEY_NEW_VALUE));
            }
        }

    }
}
