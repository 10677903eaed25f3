/*
 * Provides a single text-input screen that adds, edits or deletes one entry in a list of
 * publications or a list of awards. The type extra chooses the list. The position extra chooses
 * the entry to edit, and when it is absent the value is -1, which means a new entry is added.
 * Confirming in the title bar writes the text into the list, either replacing the entry at the
 * position or appending a new one, and returns the whole list. Deleting returns only the entry's
 * id. The confirm button is enabled only while the text is non-empty; a TextWatcher added in
 * onResume and removed in onPause keeps this up to date.
 */
package com.welranex.nques.user.profile.make.personal.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.user.R;
import com.welranex.nques.user.dto.PersonBasicParamsDto;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.titlebar.TitleBar;

import java.util.ArrayList;

public class PublicationAwardEditorActivity extends BaseSSActivity {

    /**
     * The same key carries the input list and the returned value: the full list after confirming,
     * or a single id after deleting.
     */
    public static final String EXTRA_KEY_VALUE = "EXTRA_KEY_VALUE";
    private static final String EXTRA_KEY_TYPE = "EXTRA_KEY_TYPE";
    private static final String EXTRA_KEY_POSITION = "EXTRA_KEY_POSITION";
    /**
     * A missing type extra reads as -1, which matches neither constant, so the title stays empty
     * and both lists stay null.
     */
    private static final int PUBLICATION = 0;
    private static final int AWARD = 1;

    /**
     * The add launchers pass no position, so mPosition stays -1 and confirming appends a new
     * entry.
     */
    public static void addPublicationItem(Activity activity, int requestCode, ArrayList<PersonBasicParamsDto.PublicationItemsBean> publicationItems) {
        Intent intent = new Intent(activity, PublicationAwardEditorActivity.class);
        intent.putExtra(EXTRA_KEY_TYPE, PUBLICATION);
        intent.putExtra(PublicationAwardEditorActivity.EXTRA_KEY_VALUE, publicationItems);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void addAwardItem(Activity activity, int requestCode, ArrayList<PersonBasicParamsDto.AwardItemsBean> awardItems) {
        Intent intent = new Intent(activity, PublicationAwardEditorActivity.class);
        intent.putExtra(EXTRA_KEY_TYPE, AWARD);
        intent.putExtra(PublicationAwardEditorActivity.EXTRA_KEY_VALUE, awardItems);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The edit launchers send the whole list plus an index into it, so the returned list holds
     * every entry with the edited one in place.
     */
    public static void editPublicationItem(Activity activity, int requestCode, int position, ArrayList<PersonBasicParamsDto.PublicationItemsBean> publicationItemsBeans) {
        Intent intent = new Intent(activity, PublicationAwardEditorActivity.class);
        intent.putExtra(EXTRA_KEY_VALUE, publicationItemsBeans);
        intent.putExtra(EXTRA_KEY_POSITION, position);
        intent.putExtra(EXTRA_KEY_TYPE, PUBLICATION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void editAwardItem(Activity activity, int requestCode, int position, ArrayList<PersonBasicParamsDto.AwardItemsBean> awardItemsBeans) {
        Intent intent = new Intent(activity, PublicationAwardEditorActivity.class);
        intent.putExtra(EXTRA_KEY_VALUE, awardItemsBeans);
        intent.putExtra(EXTRA_KEY_POSITION, position);
        intent.putExtra(EXTRA_KEY_TYPE, AWARD);
        activity.startActivityForResult(intent, requestCode);
    }

    private int mType;
    private ArrayList<PersonBasicParamsDto.PublicationItemsBean> mPublicationList;
    private ArrayList<PersonBasicParamsDto.AwardItemsBean> mAwardList;
    /**
     * -1 means add mode; a value of 0 or more means edit mode for that index.
     */
    private int mPosition = -1;
    private Button btn_assist;
    private Button btn_delete;
    private EditText edit_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = "";
        mType = intent.getIntExtra(EXTRA_KEY_TYPE, -1);
        if (mType == PUBLICATION) {
            mPublicationList = intent.getParcelableArrayListExtra(PublicationAwardEditorActivity.EXTRA_KEY_VALUE);
            title = getString(R.string.publications);
            // edit_text is used here, so it must already be bound by the time super.onCreate
            // returns.
            edit_text.setHint(getString(R.string.input_publication_hint));
        } else if (mType == AWARD) {
            mAwardList = intent.getParcelableArrayListExtra(PublicationAwardEditorActivity.EXTRA_KEY_VALUE);
            title = getString(R.string.awards);
            edit_text.setHint(getString(R.string.input_award_hint));
        }

        mPosition = intent.getIntExtra(EXTRA_KEY_POSITION, -1);

        TitleBar.init(this, R.id.title_bar, title, getString(R.string.ok), new TitleBar.OnAssistClickListener() {
            @Override
            public void onAssist() {
                hideSoftInput();
                Intent intent = new Intent();
                if (mType == PUBLICATION) {
                    // Edit mode replaces the entry in place and append mode adds one at the end.
                    // For example, with 3 items, position 1 returns 3 items with item 1's text
                    // changed, while position -1 returns 4 items.
                    if (mPosition >= 0 && mPublicationList != null && mPublicationList.size() > 0) {
                        mPublicationList.set(mPosition, getEditPublicationResult(mPublicationList.get(mPosition)));
                    } else {
                        mPublicationList.add(getNewPublicationResult());
                    }
                    // The whole list is returned, not only the changed entry.
                    intent.putExtra(EXTRA_KEY_VALUE, mPublicationList);
                } else if (mType == AWARD) {
                    if (mPosition >= 0 && mAwardList != null && mAwardList.size() > 0) {
                        mAwardList.set(mPosition, getEditAwardResult(mAwardList.get(mPosition)));
                    } else {
                        mAwardList.add(getNewAwardResult());
                    }
                    intent.putExtra(EXTRA_KEY_VALUE, mAwardList);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        setView();
    }

    private void setView() {
        if (mType == PUBLICATION) {
            // The text is prefilled only in edit mode; add mode starts with an empty field.
            if (mPosition >= 0 && mPublicationList != null && mPublicationList.size() > 0) {
                PersonBasicParamsDto.PublicationItemsBean publicationItemsBean = mPublicationList.get(mPosition);
                edit_text.setText(publicationItemsBean.getPublication());
            }
        } else if (mType == AWARD) {
            if (mPosition >= 0 && mAwardList != null && mAwardList.size() > 0) {
                PersonBasicParamsDto.AwardItemsBean awardItemsBean = mAwardList.get(mPosition);
                edit_text.setText(awardItemsBean.getAwardName());
            }
        }
    }

    private PersonBasicParamsDto.PublicationItemsBean getNewPublicationResult() {
        PersonBasicParamsDto.PublicationItemsBean itemsBean = new PersonBasicParamsDto.PublicationItemsBean();
        itemsBean.setPublication(edit_text.getText().toString());
        return itemsBean;
    }

    /**
     * Only the text is overwritten, so the bean's id and other fields carry through into the
     * result.
     */
    private PersonBasicParamsDto.PublicationItemsBean getEditPublicationResult(PersonBasicParamsDto.PublicationItemsBean itemsBean) {
        itemsBean.setPublication(edit_text.getText().toString());
        return itemsBean;
    }

    private PersonBasicParamsDto.AwardItemsBean getNewAwardResult() {
        PersonBasicParamsDto.AwardItemsBean awardItemsBean = new PersonBasicParamsDto.AwardItemsBean();
        awardItemsBean.setAwardName(edit_text.getText().toString());
        return awardItemsBean;
    }

    /**
     * Mutates and returns the same bean, the same way as getEditPublicationResult.
     */
    private PersonBasicParamsDto.AwardItemsBean getEditAwardResult(PersonBasicParamsDto.AwardItemsBean itemsBean) {
        itemsBean.setAwardName(edit_text.getText().toString());
        return itemsBean;
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_publication_award_editor;
    }

    @Override
    public void bindView() {
        btn_assist = findView(R.id.btn_assist);
        btn_delete = findView(R.id.btn_delete);
        edit_text = findView(R.id.edit_text);
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.btn_delete);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_delete) {
            WelranexDialog.Builder builder = new WelranexDialog.Builder(this);
            // The confirmation message is formatted with the section name, awards or publications,
            // based on mType.
            builder.setMessage(getString(R.string.dialog_sure_delete_msg, getString(mType == AWARD ? R.string.awards : R.string.publications)));
            builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
                @Override
                public void ok() {
                    // On delete, only the id of the removed item is returned
                    Intent intent = new Intent();
                    if (mType == PUBLICATION) {
                        // The delete button is shown only in edit mode, per onResume, so this
                        // reads the entry at the position being edited.
                        intent.putExtra(EXTRA_KEY_VALUE, mPublicationList.get(mPosition).getId());
                    } else if (mType == AWARD) {
                        intent.putExtra(EXTRA_KEY_VALUE, mAwardList.get(mPosition).getId());
                    }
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

    private boolean check() {
        // Counts every character, including whitespace, so text made only of spaces still enables
        // the button.
        return edit_text.length() != 0;
    }

    public void enableAssistButton(boolean enable) {
        btn_assist.setEnabled(enable);
    }

    private TextWatcher textWatcher;

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the button state on each resume, covering text that was prefilled by setView.
        enableAssistButton(check());
        // Delete is offered only when an existing entry is being edited, never when adding.
        if (mType == PUBLICATION && mPosition >= 0 && mPublicationList != null && mPublicationList.size() > 0) {
            btn_delete.setVisibility(View.VISIBLE);
        } else if (mType == AWARD && mPosition >= 0 && mAwardList != null && mAwardList.size() > 0) {
            btn_delete.setVisibility(View.VISIBLE);
        } else {
            btn_delete.setVisibility(View.GONE);
        }
        // A fresh watcher is created on every resume. Paired with its removal in onPause, this
        // means only one watcher is attached at a time.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                enableAssistButton(check());
            }
        };
        edit_text.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the reference lets the next onResume attach a new watcher without stacking a
        // second one.
        if (textWatcher != null) {
            edit_text.removeTextChangedListener(textWatcher);
            textWatcher = null;
        }
    }
}
