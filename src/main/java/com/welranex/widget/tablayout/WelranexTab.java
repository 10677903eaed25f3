/*
 * Builds a tab bar from a helper-supplied layout: init inflates it, collects the TextTab,
 * UnderLine and ActiveUnderLine children of R.id.content, gives every tab the default color and
 * wires each click to hitTarget. The selection lives in mCurrentIndex; hitTarget recolors the new
 * and old tab, moves the active underline onto the fixed underline with the same index and
 * notifies the listener. The first selection of tab 0 waits for layout, because underline
 * positions are only known then. init must run before any hitTarget call.
 */
package com.welranex.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welranex.widget.R;

public class WelranexTab extends FrameLayout {

    /**
     * mCurrentIndex starts at NONE, so the first selection is applied without animation and
     * without a listener callback.
     */
    public static final int NONE = -1;
    private Context mContext;
    private View mParent;
    private View mContent;
    private int mCurrentIndex = NONE;
    private TextView[] mTvTabs;
    private View[] mFixedUnderlines;
    private View mActiveUnderLine;
    /**
     * Both scale constants are 1, so the scale steps in hitTarget keep the text at its normal
     * size.
     */
    private static final float TAB_TEXT_SCALE_VALUE = 1.f;
    private static final float TAB_TEXT_NO_SCALE_VALUE = 1.f;
    private OnSwitchOptionListener mOnSwitchOptionListener;
    private IWelranexTabHelper mIWelranexTabHelper;


    public WelranexTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelranexTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public WelranexTab(Context context) {
        this(context, null);
    }

    public void init(IWelranexTabHelper iWelranexTabHelper) {
        this.mIWelranexTabHelper = iWelranexTabHelper;
        mParent = inflate(mContext, iWelranexTabHelper.getLayoutId(), this);
        mContent = mParent.findViewById(R.id.content);
        // The helper's tab count sizes both arrays. Each TextTab and each UnderLine child fills
        // the next slot in layout order, so the layout should hold exactly that many of each
        // before defaultTextTabsStyle and the click loop read every slot.
        int tabCount = iWelranexTabHelper.getTabCount();
        mTvTabs = new TextView[tabCount];
        mFixedUnderlines = new View[tabCount];
        ViewGroup layout = ((ViewGroup) mContent);
        int tabIndex = 0;
        int underLineIndex = 0;
        // Only direct children of the content view are scanned; views nested deeper are not found.
        for (int index = 0; index < layout.getChildCount(); index++) {
            View child = layout.getChildAt(index);
            if (child instanceof TextTab) {
                mTvTabs[tabIndex++] = (TextView) child;
            } else if (child instanceof UnderLine) {
                mFixedUnderlines[underLineIndex++] = child;
            } else if (child instanceof ActiveUnderLine) {
                // A second ActiveUnderLine makes init throw.
                if (mActiveUnderLine != null) {
                    throw new RuntimeException("Why have more ActiveUnderLine?");
                }
                mActiveUnderLine = child;
            }
        }
        defaultTextTabsStyle();
        for (int index = 0; index < mTvTabs.length; index++) {
            int finalIndex = index;
            mTvTabs[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hitTarget(finalIndex);
                }
            });
        }
        //默认命中0位置,需要在父布局绘制完成时进行设置
        mParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for a layout with a nonzero height, then removes itself so tab 0 is
                // selected once, after the UnderLine views have their final x and y.
                if (mParent.getHeight() > 0) {
                    mParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mActiveUnderLine.setVisibility(VISIBLE);
                    hitTarget(0);
                }
            }
        });
    }

    public void hitTarget(int index) {
        int lastIndex = mCurrentIndex;
        // Selecting the current tab again does nothing: there is no recolor and no callback.
        if (lastIndex == index) {
            return;
        }
        // The first selection, coming from NONE, is applied without animation or listener. Later
        // selections animate and report (old, new) before mCurrentIndex is updated, so the
        // listener's first argument is the previous index.
        if (lastIndex == NONE) {
            hitTarget(index, lastIndex, false);
        } else {
            hitTarget(index, lastIndex, true);
            if (mOnSwitchOptionListener != null) {
                mOnSwitchOptionListener.onSwitch(mCurrentIndex, index);
            }
        }
        mCurrentIndex = index;
    }

    private void hitTarget(int index, int last, boolean isAnim) {
        TextView curTextView = null;
        View curUnderLine = null;
        TextView lastTextView = null;
        // If index is NONE, there is no target underline, so the active underline is hidden below.
        if (index != NONE) {
            curTextView = mTvTabs[index];
            curUnderLine = mFixedUnderlines[index];
        }
        if (last != NONE) {
            lastTextView = mTvTabs[last];
        }
        if (curTextView != null) {
            curTextView.setTextColor(getColor(mIWelranexTabHelper.getActiveTabTextColor()));
        }
        if (lastTextView != null) {
            lastTextView.setTextColor(getColor(mIWelranexTabHelper.getDefaultTabTextColor()));
        }
        if (isAnim) {
            if (curTextView != null) {
                curTextView.animate().scaleX(TAB_TEXT_SCALE_VALUE).scaleY(TAB_TEXT_SCALE_VALUE).setDuration(200).start();
            }
            if (lastTextView != null) {
                lastTextView.animate().scaleX(TAB_TEXT_NO_SCALE_VALUE).scaleY(TAB_TEXT_NO_SCALE_VALUE).setDuration(200).start();
            }
        } else {
            if (curTextView != null) {
                curTextView.setScaleX(TAB_TEXT_SCALE_VALUE);
                curTextView.setScaleY(TAB_TEXT_SCALE_VALUE);
            }
            if (lastTextView != null) {
                lastTextView.setScaleX(TAB_TEXT_NO_SCALE_VALUE);
                lastTextView.setScaleY(TAB_TEXT_NO_SCALE_VALUE);
            }
        }
        if (curUnderLine != null) {
            mActiveUnderLine.setVisibility(VISIBLE);
            // The underline slides for 200 ms only between neighbouring tabs, such as 1 to 2. A
            // jump such as 0 to 2, or the first selection, places it directly.
            if (isAnim && (index != NONE && last != NONE) && Math.abs(index - last) == 1) {
                mActiveUnderLine.animate().x(curUnderLine.getX()).y(curUnderLine.getY()).setDuration(200).start();
            } else {
                mActiveUnderLine.setX(curUnderLine.getX());
                mActiveUnderLine.setY(curUnderLine.getY());
            }
        } else {
            mActiveUnderLine.setVisibility(INVISIBLE);
        }
    }

    private void defaultTextTabsStyle() {
        for (TextView textView : mTvTabs) {
            textView.setTextColor(getColor(mIWelranexTabHelper.getDefaultTabTextColor()));
        }
    }

    /**
     * Takes a color resource id from the helper and resolves it through the context.
     */
    private int getColor(int color) {
        return mContext.getColor(color);
    }

    public void setOnSwitchOptionListener(OnSwitchOptionListener onSwitchOptionListener) {
        this.mOnSwitchOptionListener = onSwitchOptionListener;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public interface IWelranexTabHelper {
        int getDefaultTabTextColor();

        int getActiveTabTextColor();

        int getLayoutId();

        int getTabCount();
    }

    public interface OnSwitchOptionListener {
        void onSwitch(int old, int now);
    }
}
