/*
 * Shows a full-screen bottom popup listing selectable options for either gender or job, with the
 * title chosen by the type. The list starts with built-in defaults, and setData can replace them
 * in place. Tapping a row records its index, redraws the check marks, notifies the listener with
 * that Option and dismisses the popup. While shown, it dims the host activity window and records a
 * page entry. On dismiss, it restores full opacity and records entry of the phone access page.
 */
package com.welranex.nques.user.identity.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.burypoint.BuryPoint;
import com.welranex.nques.user.R;
import com.welranex.nques.user.entry.fragment.phone.PhoneAccessFragment;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

public class OptionsPopupWindow extends PopupWindow {

    public static final int GENDER_TYPE = 0;
    public static final int JOB_TYPE = 1;

    private View mContentView;
    private List<Option> mData;
    private RecyclerViewHelper.WelranexAdapter mAdapter;

    private Context mContext;
    private int mType;
    /**
     * This is an index into mData, with -1 meaning nothing is checked. setData does not reset it,
     * so after a data swap the check stays at the same position.
     */
    private int mSelectIndex = -1;

    private OnOptionSelectedListener mOnOptionSelectedListener;

    public OptionsPopupWindow(Context context, int type) {
        mData = new ArrayList<>();
        mContext = context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.user_popup_fill_per_info_options, null,
                false);
        mType = type;
        // Defaults are loaded before the adapter is built, so the adapter's first layout already
        // has rows.
        setDefaultData(type);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Touches outside are ignored, while focusable lets the popup take the back key and input.
        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.Point_Donate_PopupWindow_Animation_Style);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(mContentView);

        // Any other type leaves the title as the layout defines it.
        if (mType == GENDER_TYPE) {
            ((TextView) mContentView.findViewById(R.id.textView)).setText(mContext.getString(R.string.gender));
        } else if (mType == JOB_TYPE) {
            ((TextView) mContentView.findViewById(R.id.textView)).setText(mContext.getString(R.string.job));
        }

        mContentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mContentView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView recyclerView = mContentView.findViewById(R.id.rv_option);
        // ListCounter wraps this same mData instance, which is why setDefaultData and setData
        // clear and refill the list rather than assigning a new one.
        mAdapter = RecyclerViewHelper.quickInitRecyclerView(recyclerView, RecyclerView.VERTICAL, R.layout.user_item_fill_per_info_option,
                new RecyclerViewHelper.ListCounter(mData), 0.0F, 0, new RecyclerViewHelper.BindViewHolderProxy() {
                    @Override
                    public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder holder) {
                        // The last row shows line2 instead of line. With the three gender
                        // defaults, positions 0 and 1 show line and position 2 shows line2.
                        if (position == mData.size() - 1) {
                            holder.findView(R.id.line).setVisibility(View.GONE);
                            holder.findView(R.id.line2).setVisibility(View.VISIBLE);
                        } else {
                            holder.findView(R.id.line).setVisibility(View.VISIBLE);
                            holder.findView(R.id.line2).setVisibility(View.GONE);
                        }
                        ((TextView) holder.findView(R.id.text)).setText(mData.get(position).key);
                        // The gou view is the check mark and is visible only on the row at
                        // mSelectIndex.
                        if (mSelectIndex == position) {
                            holder.findView(R.id.gou).setVisibility(View.VISIBLE);
                        } else {
                            holder.findView(R.id.gou).setVisibility(View.GONE);
                        }
                    }
                });
        mAdapter.setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mSelectIndex = position;
                // A full refresh is needed so that the previously checked row also loses its mark.
                mAdapter.notifyDataSetChanged();
                if (mOnOptionSelectedListener != null) {
                    mOnOptionSelectedListener.onSelected(mData.get(position));
                }
                dismiss();
            }
        });
    }

    public void show(View parent) {
        // This guard stops a second show from stacking popups and re-dimming the window.
        if (isShowing()) {
            return;
        }
        BuryPoint.trackEnterPage(OptionsPopupWindow.class.getName());
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Dim the host window while the popup is shown.
        if (mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.alpha = 0.3F;
            window.setAttributes(layoutParams);
        }
        // The dismiss listener is set again on each show, replacing the previous one.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mContext instanceof Activity) {
                    Window window = ((Activity) mContext).getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.alpha = 1F;
                    window.setAttributes(layoutParams);
                }
                BuryPoint.trackEnterPage(PhoneAccessFragment.class.getName());
            }
        });
    }


    private void setDefaultData(int type) {
        mData.clear();
        if (type == GENDER_TYPE) {
            // Gender values are Integers and job values are Strings equal to their labels; the
            // fragment turns either into a string with + "".
            mData.add(new Option("Prefer not to say", 0));
            mData.add(new Option("Male", 1));
            mData.add(new Option("Female", 2));
        } else if (type == JOB_TYPE) {
            mData.add(new Option("Investor", "Investor"));
            mData.add(new Option("Entrepreneur", "Entrepreneur"));
            mData.add(new Option("Policymaker", "Policymaker"));
            mData.add(new Option("Philanthropist", "Philanthropist"));
            mData.add(new Option("Scholar", "Scholar"));
            mData.add(new Option("Student", "Student"));
            mData.add(new Option("Scientist", "Scientist"));
            mData.add(new Option("Other", "Other"));
        }
    }

    /**
     * This mutates the shared list and refreshes the adapter; the selected index is left as it
     * was.
     */
    public void setData(List<Option> data) {
        mData.clear();
        mData.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener onOptionSelectedListener) {
        mOnOptionSelectedListener = onOptionSelectedListener;
    }

    public interface OnOptionSelectedListener {
        void onSelected(Option option);
    }

    /**
     * The fields are package-private and read directly by the fragment. key is the label shown in
     * the row and in the form, and value is stored as the form view's tag and sent when saving.
     */
    public static class Option {
        String key;
        Object value;

        public Option(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }

}
