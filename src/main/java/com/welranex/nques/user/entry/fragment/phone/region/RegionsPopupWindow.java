/*
 * Shows a full-screen popup in which the user searches for and picks a region from a
 * RegionRetrialView. The list is filtered after each edit of the search field, and either close
 * control dismisses the popup. show dims the host Activity's window and records a page-enter
 * event. Dismissal restores full brightness and records the phone access page as entered again.
 * Callers supply regions through setData and receive the pick through setOnRegionSelectListener,
 * both handed straight to the list view.
 */
package com.welranex.nques.user.entry.fragment.phone.region;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.welranex.burypoint.BuryPoint;
import com.welranex.nques.user.R;
import com.welranex.nques.user.entry.fragment.phone.PhoneAccessFragment;

import java.util.List;

public class RegionsPopupWindow extends PopupWindow {

    private Context mContext;

    private View mContentView;
    private RegionRetrialView mRetrialView;
    private EditText mEtSearch;
    private OnRegionSelectListener listener;

    public RegionsPopupWindow(Context context) {
        this.mContext = context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.user_popup_region_list, null, false);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        // Focusable so the search field can take focus and the soft keyboard. The
        // INPUT_METHOD_NEEDED and ADJUST_RESIZE settings below let the keyboard resize the popup.
        setFocusable(true);
        // Transparent, so only the inflated layout's own background shows.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.Point_Donate_PopupWindow_Animation_Style);

        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(mContentView);

        mContentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegionsPopupWindow.this.dismiss();
            }
        });

        mContentView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegionsPopupWindow.this.dismiss();
            }
        });

        mRetrialView = mContentView.findViewById(R.id.retrial_view);
        mEtSearch = mContentView.findViewById(R.id.et_search);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit. Clearing the field passes an empty key, which shows all
                // regions again.
                mRetrialView.search(s.toString());
            }
        });
    }

    public void show(View parent) {
        // Returning early keeps a second call from tracking the page twice or dimming the window
        // again.
        if (isShowing()) {
            return;
        }

        BuryPoint.trackEnterPage(RegionsPopupWindow.class.getName());
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dimming needs an Activity window; with any other Context the popup shows undimmed.
        if (mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // An alpha of 0.3 darkens the page behind the popup; onDismiss sets it back to 1.
            lp.alpha = 0.3f;
            window.setAttributes(lp);
        }

        // Set on each show, replacing the previous listener, so each dismissal restores the window
        // once and reports the return to PhoneAccessFragment once.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mContext instanceof Activity) {
                    Window window = ((Activity) mContext).getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.alpha = 1f;
                    window.setAttributes(lp);
                }
                BuryPoint.trackEnterPage(PhoneAccessFragment.class.getName());
            }
        });
    }

    public void setData(List<String> data) {
        mRetrialView.setData(data);
    }

    public void setOnRegionSelectListener(OnRegionSelectListener l) {
        mRetrialView.setOnRegionSelectListener(l);
    }
}
