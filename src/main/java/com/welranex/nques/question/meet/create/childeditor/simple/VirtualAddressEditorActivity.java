/*
 * Edits three online-meeting links (the zoom, microsoft and other values) in a form page and
 * returns them to the caller as an activity result. go() packs the starting values into intent
 * extras, and transform turns those extras into a Links holder. toUi copies that holder into the
 * three EditTexts. On completion, VirtualAddressEditorPage reads the fields back through fromUi
 * and writes them into the result Intent. The same three extra keys are used on the way in and on
 * the way out, so the caller reads its result with the keys it sent.
 */
package com.welranex.nques.question.meet.create.childeditor.simple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welranex.nques.common.R;
import com.welranex.nques.question.meet.create.childeditor.TwoLevelBaseEditorActivity;

import java.io.Serializable;

/**
 * 新建会议 - 线上方式 - 编辑页面
 */
public class VirtualAddressEditorActivity extends TwoLevelBaseEditorActivity {

    /**
     * Opens in FLAG_ADD_MODE and starts from the fragment rather than its activity, so the result
     * is delivered to that fragment under VIRTUAL_ADDRESS_EDITOR_REQUEST_CODE.
     */
    public static void go(Fragment startFragment, String zoomLinkOrigin, String microsoftLinkOrigin, String otherLinkOrigin) {
        Intent intent = new Intent(startFragment.getContext(), VirtualAddressEditorActivity.class);
        intent.putExtra("EXTRA_KEY_MODE", FLAG_ADD_MODE);
        intent.putExtra("EXTRA_KEY_ZOOM_LINK", zoomLinkOrigin);
        intent.putExtra("EXTRA_KEY_MICRO_LINK", microsoftLinkOrigin);
        intent.putExtra("EXTRA_KEY_OTHER_LINK", otherLinkOrigin);
        startFragment.startActivityForResult(intent, VIRTUAL_ADDRESS_EDITOR_REQUEST_CODE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEditorPage();
    }

    @Override
    public String getPageTitle() {
        return getString(R.string.add_virtual_address_title);
    }

    /**
     * route page intent trans to this page intent
     */
    @Override
    public Object transform(Object value) {
        // The value is the launching Intent, and its keys match those written by go(); a missing
        // extra gives null for that link.
        Intent intent = (Intent) value;

        String zoomLink = intent.getStringExtra("EXTRA_KEY_ZOOM_LINK");
        String microsoftLink = intent.getStringExtra("EXTRA_KEY_MICRO_LINK");
        String otherLink = intent.getStringExtra("EXTRA_KEY_OTHER_LINK");

        return new Links(zoomLink, microsoftLink, otherLink);
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_activity_virtual_address_editor;
    }

    private EditText mEtZoomLink;//ZOOM链接
    private EditText mEtMicrosoftLink;//微软链接
    private EditText mEtOtherLink;//其他链接

    @Override
    public void bindView() {
        mEtZoomLink = findView(R.id.et_zoom_link);
        mEtMicrosoftLink = findView(R.id.et_microsoft_link);
        mEtOtherLink = findView(R.id.et_other_link);
    }

    @Override
    public void setListener() {

    }

    @Override
    public boolean checkFormInput() {
        // No validation is done, so any text is accepted, including all three fields left empty.
        return true;
    }

    @Override
    public void toUi(Object value) {
        // A null value leaves the three fields as they are.
        if (value == null) {
            return;
        }

        Links links = (Links) value;
        mEtZoomLink.setText(links.zoom);
        mEtMicrosoftLink.setText(links.microsoft);
        mEtOtherLink.setText(links.other);
    }

    @Override
    public Links fromUi() {
        // Each field is converted with toString, so an empty field comes back as an empty string.
        String zoom = mEtZoomLink.getText().toString();
        String microsoft = mEtMicrosoftLink.getText().toString();
        String other = mEtOtherLink.getText().toString();

        return new Links(zoom, microsoft, other);
    }

    @Override
    public void initEditorPage() {
        // Only add mode creates a page here, and start() then hands control to that page.
        if (mEditorMode == FLAG_ADD_MODE) {
            mEditorPager = new VirtualAddressEditorPage(this);
        }

        mEditorPager.start();
    }

    private static class VirtualAddressEditorPage extends AddEditorPage<Links> {

        public VirtualAddressEditorPage(TwoLevelBaseEditorActivity activity) {
            super(activity);
        }

        @Override
        public void complete() {
            // Collects the edited links and returns them under the same extra keys go() used, then
            // closes the page with RESULT_OK.
            Links links = fromUi();
            Intent intent = new Intent();
            intent.putExtra("EXTRA_KEY_ZOOM_LINK", links.zoom);
            intent.putExtra("EXTRA_KEY_MICRO_LINK", links.microsoft);
            intent.putExtra("EXTRA_KEY_OTHER_LINK", links.other);

            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }

    /**
     * Serializable holder for the three link strings. It is passed from transform to toUi and from
     * fromUi to complete, and the enclosing activity reads its private fields directly.
     */
    public static class Links implements Serializable {
        private String zoom;
        private String microsoft;
        private String other;

        public Links(String zoom, String microsoft, String other) {
            this.zoom = zoom;
            this.microsoft = microsoft;
            this.other = other;
        }
    }
}
