/*
 * Rotates a list of strings through a ViewSwitcher with push-up animations, one step every
 * mDelayTime (3000 ms). A SwitchHandler message drives each step: showNextView queues the next
 * step, binds a string to a child view through OnSwitcherListener and flips views. Playback starts
 * when the view becomes visible and stops otherwise, and startPlay and stopPlay control it
 * directly. setSwitcherLayout supplies the child views that get bound.
 */
package com.welranex.widget.text;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewSwitcher;

import com.welranex.widget.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TextSwitcherView extends ViewSwitcher {
    private List<String> mTextItems;
    private OnSwitcherListener mListener;
    private int mIndex;
    private String mCurrentValue;
    private Handler mHandler;
    private long mDelayTime;

    public TextSwitcherView(Context context, AttributeSet set) {
        super(context, set);
        mTextItems = new ArrayList<>();
        mIndex = 0;
        mHandler = new SwitchHandler(this);
        mDelayTime = 3000;
        setInAnimation(context, R.anim.text_switcher_view_push_up_in);
        setOutAnimation(context, R.anim.text_switcher_view_push_up_out);
    }

    public TextSwitcherView(Context context) {
        this(context, null);
    }

    public void setSwitcherLayout(final int res) {
        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                // The view is inflated with the switcher as parent for its layout params but not
                // attached, because the ViewSwitcher adds it itself.
                return LayoutInflater.from(getContext()).inflate(res, TextSwitcherView.this, false);
            }
        });
    }

    public void setData(List<String> items) {
        mTextItems.clear();
        // A null or empty list leaves the data empty.
        if (items == null || items.size() == 0) {
            return;
        }
        mTextItems.addAll(items);
    }

    public void addData(String item) {
        mTextItems.add(item);
    }

    private void bindValue(View view, final String value) {
        // Without a listener nothing is bound and mCurrentValue stays unchanged.
        if (mListener == null) {
            return;
        }
        mCurrentValue = value;
        mListener.setView(view, value);
    }

    private void showNextView() {
        // The next step is queued before any checks, so the loop keeps running every mDelayTime
        // even while the list is empty.
        mHandler.sendEmptyMessageDelayed(0, mDelayTime);
        if (mTextItems == null || mTextItems.size() == 0) {
            return;
        }
        // A single item is rebound to the visible view without animating. Only when no view is
        // current is it bound to the next view and shown.
        if (mTextItems.size() == 1) {
            mIndex = 0;
            if (getCurrentView() == null) {
                bindValue(getNextView(), mTextItems.get(0));
                showNext();
            } else {
                bindValue(getCurrentView(), mTextItems.get(0));
            }
            return;
        }
        // The index wraps when the end is reached or the list has shrunk; with three items the
        // order is 0, 1, 2, 0.
        if (mIndex >= mTextItems.size()) {
            mIndex = 0;
        }
        bindValue(getNextView(), mTextItems.get(mIndex));
        showNext();
        mIndex++;
    }

    public void setOnSwitcherListener(OnSwitcherListener listener) {
        this.mListener = listener;
    }

    public int getItemCount() {
        return mTextItems.size();
    }

    public String getCurrentValue() {
        return mCurrentValue;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            startPlay();
        } else {
            stopPlay();
        }
    }

    public void startPlay() {
        // Clearing pending messages first keeps only one loop running when startPlay is called
        // twice.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(0);
    }

    public void stopPlay() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private static class SwitchHandler extends Handler {
        /**
         * The weak reference lets the view be collected while delayed messages are still queued;
         * once the reference is cleared, the loop ends.
         */
        private WeakReference<TextSwitcherView> weakReference;

        public SwitchHandler(TextSwitcherView view) {
            weakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference.get() != null) {
                weakReference.get().showNextView();
            }
        }
    }

    public interface OnSwitcherListener {
        void setView(View view, String value);
    }
}
