/*
 * Single-field text editor that other screens start for a result. go() passes a type code and a
 * starting value. onCreate fills the field and, by type, sets its hint, line limit, input type,
 * IME action and title. Tapping OK in the title bar returns the current text under
 * EXTRA_KEY_NEW_VALUE with RESULT_OK and finishes. The assist button is enabled only while the
 * field is non-empty, tracked by a TextWatcher that is added in onResume and removed in onPause.
 */
package com.welranex.nques.user.profile.make;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.user.R;
import com.welranex.widget.text.ClearEditText;
import com.welranex.widget.titlebar.TitleBar;

public class SimpleEditorActivity  extends BaseSSActivity {
    /**
     * These type codes are the values go() sends and onCreate branches on. Any other code,
     * including -1 when the extra is absent, leaves the field unconfigured and the title empty.
     */
    public static final int EDITOR_NAME_TYPE = 0;
    public static final int EDITOR_TITLE_TYPE = 1;
    public static final int EDITOR_LINK_TYPE = 2;
    public static final int EDITOR_ABOUT_TYPE = 3;
    public static final int EDITOR_ADDRESS_TYPE = 4;
    public static final int EDITOR_WEBSITE_TYPE = 5;
    public static final int EDITOR_PHONE_TYPE = 6;
    public static final int EDITOR_EDU_SCHOOL_TYPE = 7;
    public static final int EDITOR_EXP_TYPE = 8;
    public static final int EDITOR_EXP_TITLE_TYPE = 9;
    public static final int EDITOR_EXP_LOCATION_TYPE = 10;
    public static final int EDITOR_EXP_INTRODUCTION_TYPE = 11;
    public static final int EDITOR_EDU_MAJOR_TYPE = 12;
    public static final int EDITOR_INDUSTRY_TYPE = 13;


    /**
     * Public key under which a caller reads the edited text from the result Intent.
     */
    public static final String EXTRA_KEY_NEW_VALUE = "EXTRA_KEY_NEW_VALUE";


    private EditText edit_text;
    private Button btn_assist;

    /**
     * Kept private, so callers pass the type and value only through go().
     */
    private static final String EXTRA_KEY_TYPE = "EXTRA_KEY_TYPE";
    private static final String EXTRA_KEY_VALUE = "EXTRA_KEY_VALUE";

    private int type;
    private String value;
    private TextWatcher textWatcher;




    @Override
    public int getLayoutId() {
        return R.layout.user_activity_simple_editor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing type extra gives -1, which falls through to the final else branch.
        type = intent.getIntExtra(EXTRA_KEY_TYPE,-1);
        value = intent.getStringExtra(EXTRA_KEY_VALUE);
        edit_text.setText(value);

        // EDITOR_TITLE_TYPE and EDITOR_EXP_TITLE_TYPE never change this default, so both show
        // "Title".
        String toolTitle = "Title";
        if(type == EDITOR_NAME_TYPE){
            edit_text.setHint("Please enter your name");
            edit_text.setMaxLines(1);
            edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
            edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
            toolTitle = "Name";
        }else if(type == EDITOR_TITLE_TYPE){
            edit_text.setHint("Please enter your title");
            edit_text.setMaxLines(1);
            edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
            edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }else if(type == EDITOR_LINK_TYPE){
            edit_text.setHint("Please enter your linked in");
            edit_text.setMaxLines(1);
            // The link and website types use the web-address text variation, and the other
            // single-line types use plain text.
            edit_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
            edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
            toolTitle = "Linked In";
        }else if(type == EDITOR_ABOUT_TYPE){
            edit_text.setHint("Please enter your about");
            // The About field gets a minimum height of 120dp, converted to pixels, and allows
            // several lines. It sets no input type or IME action, so the layout's settings stay.
            // Its clear button is turned off when the view is a ClearEditText.
            edit_text.setMinimumHeight(ViewUtils.dp2px(this,120));
            edit_text.setSingleLine(false);
            if(edit_text instanceof  ClearEditText){
                ((ClearEditText)edit_text).setClearEnable(false);
            }
            toolTitle = "About";
        }else if(type == EDITOR_ADDRESS_TYPE){
            edit_text.setHint("Please enter your address");
            edit_text.setMaxLines(1);
            edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
            edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
            toolTitle = "Address";
        }else if(type == EDITOR_WEBSITE_TYPE){
            edit_text.setHint("Please enter your website");
            edit_text.setMaxLines(1);
            edit_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
            edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
            toolTitle = "Website";
        }else if(type == EDITOR_PHONE_TYPE){
            edit_text.setHint("Please enter your phone");
            edit_text.setMaxLines(1);
            // Phone input uses the phone class, which brings up the phone keypad.
            edit_text.setInputType(InputType.TYPE_CLASS_PHONE);
            edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
            toolTitle = "Phone";
        }else if(type == EDITOR_EDU_SCHOOL_TYPE){
            edit_text.setHint("Please enter your school");
            edit_text.setMaxLines(1);
            edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
            edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
            toolTitle = "School";
        }else if(type == EDITOR_EXP_TYPE){
            edit_text.setHint("Please enter your experience name");
            edit_text.setMaxLines(1);
            edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
            edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
            toolTitle = "Experience name";
        }else if(type == EDITOR_EXP_TITLE_TYPE){
            edit_text.setHint("Please enter your title");
            edit_text.setMaxLines(1);
            edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
            edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }else if(type == EDITOR_EXP_LOCATION_TYPE){
            edit_text.setHint("Please enter your location");
            edit_text.setMaxLines(1);
            edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
            edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
            toolTitle = "Location";
        }else if(type == EDITOR_EXP_INTRODUCTION_TYPE){
            edit_text.setHint("Please enter your introduction");
            // Introduction sets the text class and a 120dp minimum height. Unlike most other
            // types, it sets neither a line limit nor an IME action.
            edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
            edit_text.setMinimumHeight(ViewUtils.dp2px(this,120));
            toolTitle = "Introduction";
        }else if(type == EDITOR_EDU_MAJOR_TYPE){
            edit_text.setHint("Please enter your major");
            edit_text.setMaxLines(1);
            edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
            edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
            toolTitle = "Major";
        }else if(type == EDITOR_INDUSTRY_TYPE){
            edit_text.setHint("Please enter your industry");
            edit_text.setMaxLines(1);
            edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
            edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
            toolTitle = "industry";
        }else{
            // An unknown type gets an empty title and keeps the layout's own field settings.
            toolTitle = "";
        }
        // The OK callback hides the keyboard before finishing. It returns the current text even
        // when it equals the starting value.
        TitleBar.init(this,R.id.title_bar,toolTitle,getString(R.string.ok),new TitleBar.OnAssistClickListener(){
            @Override
            public void onAssist() {
                hideSoftInput();
                // 返回数据
                Intent data = new Intent();
                // Returns the whole text without trimming.
                data.putExtra(EXTRA_KEY_NEW_VALUE,edit_text.getText().toString());
                setResult(RESULT_OK,data);
                finish();
            }
        });

    }

    @Override
    public void bindView() {
        // Both views are used in onCreate, onResume and onPause, so they must already be bound
        // when super.onCreate returns.
        edit_text = findView(R.id.edit_text);
        btn_assist = findView(R.id.btn_assist);
    }

    @Override
    public void setListener() {

    }

    /**
     * True when the field holds at least one character. A field of only spaces also counts.
     */
    private boolean check(){
        return edit_text.length() != 0;
    }

    /**
     * 设置右上角按钮是否可用
     */
    public void enableAssistButton(boolean enable){
        btn_assist.setEnabled(enable);
    }


    /**
     * The caller receives the result in its own onActivityResult under requestCode and reads the
     * text with EXTRA_KEY_NEW_VALUE.
     */
    public static void go(Activity activity, int requestCode, int type, String value){
        Intent intent = new Intent(activity,SimpleEditorActivity.class);
        intent.putExtra(EXTRA_KEY_TYPE,type);
        intent.putExtra(EXTRA_KEY_VALUE,value);
        activity.startActivityForResult(intent,requestCode);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The state is set once on resume, because the watcher fires only on later edits. For
        // example, opening with an empty value keeps OK disabled until the first character is
        // typed.
        enableAssistButton(check());
        // A new watcher is made on each resume and kept in the field, so onPause removes exactly
        // this one and resumes do not pile up watchers.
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
        // The null check makes the call safe when no watcher is attached, and clearing the field
        // makes a repeated pause do nothing.
        if(null != textWatcher){
            edit_text.removeTextChangedListener(textWatcher);
            textWatcher = null;
        }

    }
}
