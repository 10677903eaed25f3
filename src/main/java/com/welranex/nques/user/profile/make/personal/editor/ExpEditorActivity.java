/*
 * Lets the user add one work-experience entry or edit an existing one within a list supplied by
 * the launching screen, returning the whole updated list as the activity result. addItem and
 * editItem put the list, the employment-type options and, for editing, an index into the launch
 * intent. onCreate reads them back, and setView prefills name, dates, employment type, title,
 * location and introduction. Four text fields are edited one at a time in SimpleEditorActivity,
 * and their results are routed back by request code in onActivityResult. Confirming writes the
 * fields into the list, while the delete dialog returns only the entry's id.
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
 * Class for 工作经历 编辑界面
 */
public class ExpEditorActivity extends BaseSSActivity {

    /**
     * EXTRA_KEY_EXPS is shared by the launch intent and the result intent.
     */
    private static final String EXTRA_KEY_EMPLOY_OPTIONS = "EXTRA_KEY_EMPLOY_OPTIONS";
    public static final String EXTRA_KEY_EXPS = "EXTRA_KEY_EXPS";
    private static final String EXTRA_KEY_POSITION = "EXTRA_KEY_POSITION";
    /**
     * Request codes 257 to 260, one per text field, so onActivityResult knows which field a
     * returned value fills.
     */
    private static final int REQ_CODE_EXP_NAME = 0x0101;
    private static final int REQ_CODE_EXP_TITLE = 0x0102;
    private static final int REQ_CODE_EXP_LOCATION = 0x0103;
    private static final int REQ_CODE_EXP_INTRODUCTION = 0x0104;

    private SingleTextDisplayView stdv_exp_name, stdv_exp_title, stdv_exp_location, stdv_exp_introduction;
    private OptionSelectDisplayView osdv_employ;
    private YearTimeSelectView ytsv_time_range;
    private Button btn_assist, btn_delete;
    private ArrayList<PersonBasicParamsDto.ExperienceItemsBean> mExpList;
    /**
     * -1 marks add mode. editItem replaces it with the index of the entry being changed.
     */
    private int mPosition = -1;


    /**
     * No position extra is written, so the activity opens in add mode with empty fields.
     */
    public static void addItem(Activity activity, int requestCode, ArrayList<PersonBasicParamsDto.ExperienceItemsBean> exps,
                               ArrayList<PersonBasicParamsDto.Options> employOptions) {
        Intent intent = new Intent(activity, ExpEditorActivity.class);
        intent.putExtra(EXTRA_KEY_EXPS, exps);
        intent.putParcelableArrayListExtra(EXTRA_KEY_EMPLOY_OPTIONS, employOptions);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The position must index an existing entry of exps, since prefill, save and delete all call
     * get on it.
     */
    public static void editItem(Activity activity, int requestCode, int position, ArrayList<PersonBasicParamsDto.ExperienceItemsBean> exps,
                                ArrayList<PersonBasicParamsDto.Options> employOptions) {
        Intent intent = new Intent(activity, ExpEditorActivity.class);
        intent.putExtra(EXTRA_KEY_EXPS, exps);
        intent.putExtra(EXTRA_KEY_POSITION, position);;
        intent.putParcelableArrayListExtra(EXTRA_KEY_EMPLOY_OPTIONS, employOptions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArrayList<PersonBasicParamsDto.Options> employOptions = intent.getParcelableArrayListExtra(EXTRA_KEY_EMPLOY_OPTIONS);
        mExpList = intent.getParcelableArrayListExtra(EXTRA_KEY_EXPS);
        // Falls back to -1 for addItem launches, which makes every edit-mode test below false.
        mPosition = intent.getIntExtra(EXTRA_KEY_POSITION, -1);
        // osdv_employ is dereferenced here, so it must already be bound by this point in onCreate.
        initOptionSelectDisplayView(employOptions);

        TitleBar.init(this, R.id.title_bar, getString(R.string.experience), getString(R.string.ok),
                new TitleBar.OnAssistClickListener() {
                    @Override
                    public void onAssist() {
                        hideSoftInput();
                        // This same three-part test also guards setView and the delete button. For
                        // example, with position 0 and a two-entry list the first entry is
                        // overwritten, while a launch without a position appends a third entry.
                        if (mPosition >= 0 && mExpList != null && mExpList.size() > 0) {
                            // The entry is edited in place, so set merely stores the same object
                            // back at its index.
                            PersonBasicParamsDto.ExperienceItemsBean newItem = getEditResult(mExpList.get(mPosition));
                            mExpList.set(mPosition, newItem);
                        } else {
                            PersonBasicParamsDto.ExperienceItemsBean newItem = getNewResult();
                            // A new entry is appended to the end of the list.
                            mExpList.add(newItem);
                        }
                        Intent intent = new Intent();
                        // Callers receive the full list, not just the touched entry.
                        intent.putExtra(EXTRA_KEY_EXPS, mExpList);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
        setView();
    }

    /**
     * Fills all six inputs from the selected entry, but only in edit mode. In add mode nothing is
     * prefilled.
     */
    private void setView() {
        if (mPosition >= 0 && mExpList != null && mExpList.size() > 0) {
            PersonBasicParamsDto.ExperienceItemsBean item = mExpList.get(mPosition);
            stdv_exp_name.setValue(item.getExperienceName());
            ytsv_time_range.set(item.getFrom(), item.getTo());
            osdv_employ.setValue(item.getEmploymentType());
            stdv_exp_title.setValue(item.getTitle());
            stdv_exp_location.setValue(item.getLocation());
            stdv_exp_introduction.setValue(item.getIntroduction());
        }
    }

    /**
     * Creates a new entry from all current inputs. No id is set here.
     */
    private PersonBasicParamsDto.ExperienceItemsBean getNewResult() {
        PersonBasicParamsDto.ExperienceItemsBean item = new PersonBasicParamsDto.ExperienceItemsBean();
        item.setExperienceName(stdv_exp_name.getValue());
        item.setFrom(ytsv_time_range.getStart());
        item.setTo(ytsv_time_range.getEnd());
        item.setTitle(stdv_exp_title.getValue());
        item.setLocation(stdv_exp_location.getValue());
        item.setIntroduction(stdv_exp_introduction.getValue());
        item.setEmploymentType(osdv_employ.getValue());
        return item;
    }

    /**
     * Writes the six edited properties onto the existing entry and returns it, so any other
     * property it holds, such as its id, is kept.
     */
    private PersonBasicParamsDto.ExperienceItemsBean getEditResult(PersonBasicParamsDto.ExperienceItemsBean oldItem) {
        oldItem.setExperienceName(stdv_exp_name.getValue());
        oldItem.setFrom(ytsv_time_range.getStart());
        oldItem.setTo(ytsv_time_range.getEnd());
        oldItem.setTitle(stdv_exp_title.getValue());
        oldItem.setLocation(stdv_exp_location.getValue());
        oldItem.setIntroduction(stdv_exp_introduction.getValue());
        oldItem.setEmploymentType(osdv_employ.getValue());
        return oldItem;
    }


    @Override
    public int getLayoutId() {
        return R.layout.user_activity_exp_editor;
    }

    @Override
    public void bindView() {
        stdv_exp_name = findView(R.id.stdv_exp_name);
        osdv_employ = findView(R.id.osdv_employ);
        ytsv_time_range = findView(R.id.ytsv_time_range);
        // The second argument is passed as null, unlike the string title.
        ytsv_time_range.setTitle("From", null);
        stdv_exp_title = findView(R.id.stdv_exp_title);
        stdv_exp_location = findView(R.id.stdv_exp_location);
        stdv_exp_introduction = findView(R.id.stdv_exp_introduction);
        btn_assist = findView(R.id.btn_assist);
        btn_delete = findView(R.id.btn_delete);
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.stdv_exp_name);
        setOnClickEvent(R.id.stdv_exp_title);
        setOnClickEvent(R.id.stdv_exp_location);
        setOnClickEvent(R.id.stdv_exp_introduction);
        // The confirm action lives on the title bar set up in onCreate, so it is not registered
        // here.
        setOnClickEvent(R.id.btn_delete);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.stdv_exp_name) {
            // Each text field opens SimpleEditorActivity with its own editor type and current
            // value, and tags the request with the matching request code.
            SimpleEditorActivity.go(this, REQ_CODE_EXP_NAME, SimpleEditorActivity.EDITOR_EXP_TYPE, stdv_exp_name.getValue());
        } else if (v.getId() == R.id.stdv_exp_title) {
            SimpleEditorActivity.go(this, REQ_CODE_EXP_TITLE, SimpleEditorActivity.EDITOR_EXP_TITLE_TYPE, stdv_exp_title.getValue());
        } else if (v.getId() == R.id.stdv_exp_location) {
            SimpleEditorActivity.go(this, REQ_CODE_EXP_LOCATION, SimpleEditorActivity.EDITOR_EXP_LOCATION_TYPE, stdv_exp_location.getValue());
        } else if (v.getId() == R.id.stdv_exp_introduction) {
            SimpleEditorActivity.go(this, REQ_CODE_EXP_INTRODUCTION, SimpleEditorActivity.EDITOR_EXP_INTRODUCTION_TYPE, stdv_exp_introduction.getValue());
        } else if (v.getId() == R.id.btn_delete) {
            WelranexDialog.Builder builder = new WelranexDialog.Builder(this);
            builder.setMessage(getString(R.string.dialog_sure_delete_msg, getString(R.string.experience)));
            builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                @Override
                public void ok() {
                    Intent intent = new Intent();
                    // After confirmation, only the entry's id is sent back under the list key, and
                    // mExpList itself is not modified.
                    intent.putExtra(EXTRA_KEY_EXPS, mExpList.get(mPosition).getId());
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
        osdv_employ.setOptions(options);
    }

    /**
     * Only the experience name is required. Title, location, introduction, type and dates may be
     * empty.
     */
    private boolean check() {
        if (stdv_exp_name.getValue().length() == 0) {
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
        // onActivityResult runs before onResume when a sub-editor returns, so this reflects a name
        // that was just entered.
        enableAssistButton(check());
        // Delete is shown only when an existing entry is being edited.
        if (mPosition >= 0 && mExpList != null && mExpList.size() > 0) {
            btn_delete.setVisibility(View.VISIBLE);
        } else {
            btn_delete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty reply is ignored, so the field keeps its old value.
        if (resultCode == RESULT_OK && data != null) {
            // Each request code writes the returned text into exactly one field. Unknown codes
            // fall through untouched.
            if (requestCode == REQ_CODE_EXP_NAME) {
                stdv_exp_name.setValue(data.getStringExtra(SimpleEditorActivity.EXTRA_KEY_NEW_VALUE));
            } else if (requestCode == REQ_CODE_EXP_TITLE) {
                stdv_exp_title.setValue(data.getStringExtra(SimpleEditorActivity.EXTRA_KEY_NEW_VALUE));
            } else if (requestCode == REQ_CODE_EXP_LOCATION) {
                stdv_exp_location.setValue(data.getStringExtra(SimpleEditorActivity.EXTRA_KEY_NEW_VALUE));
            } else if (requestCode == REQ_CODE_EXP_INTRODUCTION) {
                stdv_exp_introduction.setValue(data.getStringExtra(SimpleEditorActivity.EXTRA_KEY_NEW_VALUE));
            }
        }
    }
}
