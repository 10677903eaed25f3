/*
 * A dialog-style screen that collects a single link and returns it under LINK with RESULT_OK.
 * Confirm starts disabled, and the text watcher enables it whenever the field has text, so the
 * returned string is never empty. The text is returned as typed, with no trimming or format check.
 */
package com.welranex.nques.question.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welranex.nques.common.architecture.base.BaseSSDialogActivity;
import com.welranex.nques.question.R;

@Deprecated
public class InputLinkActivity extends BaseSSDialogActivity {

    private View tv_confirm;
    private EditText et_link;

    public static final String LINK = "LINK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findView(R.id.tv_title)).setText("Add Link");
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_input_link;
    }

    @Override
    public void bindView() {
        tv_confirm = findView(R.id.tv_confirm);
        et_link = findView(R.id.et_link);
        // Disabled until the first character is typed, because afterTextChanged runs only after an
        // edit.
        tv_confirm.setEnabled(false);
        if (tv_confirm instanceof TextView) {
            ((TextView) tv_confirm).setText("Add");
        }
    }

    @Override
    public void setListener() {
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                Intent intent = new Intent();
                intent.putExtra(LINK, et_link.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        et_link.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text enables confirm, including spaces only; clearing the field disables it
                // again.
                if(s.length() == 0) {
                    tv_confirm.setEnabled(false);
                } else {
                    tv_confirm.setEnabled(true);
                }
            }
        });
    }

    /**
     * The caller reads the link from the result intent under LINK, matched by requestCode.
     */
    public static void go(Activity activity,int requestCode) {
        Intent intent = new Intent(activity, InputLinkActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
