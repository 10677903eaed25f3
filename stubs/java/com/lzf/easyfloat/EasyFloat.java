// Stand-in for EasyFloat (com.lzf.easyfloat), which no registry serves: float windows over other apps, kept by tag.
package com.lzf.easyfloat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.permission.PermissionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * with(context)...show() inflates the layout into a window of its own, added through the
 * application's WindowManager as an overlay (so it needs PermissionUtils.checkPermission), at the
 * given gravity; with drag enabled a finger moves it. isShow and dismiss find it by its tag.
 */
public class EasyFloat {

    private static final Map<String, Builder> SHOWN = new HashMap<>();

    public static Builder with(Context context) {
        return new Builder(context.getApplicationContext());
    }

    public static boolean isShow(String tag) {
        return SHOWN.containsKey(tag);
    }

    public static void dismiss(String tag) {
        Builder shown = SHOWN.remove(tag);
        if (shown != null) {
            shown.mWindowManager.removeViewImmediate(shown.mFrame);
            if (shown.mCallbacks != null) {
                shown.mCallbacks.dismiss();
            }
        }
    }

    public static class Builder {
        private final Context mContext;
        private final WindowManager mWindowManager;
        private int mLayoutId;
        private int mGravity = Gravity.START | Gravity.TOP;
        /**
         * Dragging is off until setDragEnable(true) is called, whereas EasyFloat's own windows can
         * be dragged by default.
         */
        private boolean mDragEnable;
        private String mTag;
        private OnFloatCallbacks mCallbacks;
        private FrameLayout mFrame;

        Builder(Context context) {
            mContext = context;
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        public Builder setLayout(int layoutId) {
            mLayoutId = layoutId;
            return this;
        }

        /** ALL_TIME is the only pattern: the window stays over every screen until dismissed. */
        public Builder setShowPattern(ShowPattern showPattern) {
            return this;
        }

        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder setDragEnable(boolean dragEnable) {
            mDragEnable = dragEnable;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        public void show() {
            // A missing overlay permission only fails through createdResult here. EasyFloat
            // itself, given an Activity, starts the permission request and shows the window once
            // it is granted. A layout id left at 0 is not rejected either: inflate throws further
            // down, where EasyFloat would report a missing layout through createdResult.
            String failure = SHOWN.containsKey(mTag) ? "A float window with this tag is already shown"
                    : !PermissionUtils.checkPermission(mContext) ? "No permission to draw over other apps" : null;
            if (failure != null) {
                if (mCallbacks != null) {
                    mCallbacks.createdResult(false, failure, null);
                }
                return;
            }
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.format = PixelFormat.TRANSLUCENT;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = mGravity;
            mFrame = new FrameLayout(mContext) {
                private final int mSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                private float mDownX, mDownY, mLastX, mLastY;
                private boolean mDragging;

                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    if (mCallbacks != null) {
                        mCallbacks.touchEvent(getChildAt(0), event);
                    }
                    return super.dispatchTouchEvent(event);
                }

                @Override
                public boolean onInterceptTouchEvent(MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        mDownX = mLastX = event.getRawX();
                        mDownY = mLastY = event.getRawY();
                        mDragging = false;
                    } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mDragEnable
                            && Math.hypot(event.getRawX() - mDownX, event.getRawY() - mDownY) > mSlop) {
                        // From here on the frame, not the layout's views, takes the touches: no click.
                        mDragging = true;
                        int[] location = new int[2];
                        getLocationOnScreen(location);
                        params.gravity = Gravity.START | Gravity.TOP;
                        params.x = location[0];
                        params.y = location[1];
                    }
                    return mDragging;
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    if (!mDragging) {
                        return super.onTouchEvent(event);
                    }
                    if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                        params.x += (int) (event.getRawX() - mLastX);
                        params.y += (int) (event.getRawY() - mLastY);
                        mLastX = event.getRawX();
                        mLastY = event.getRawY();
                        mWindowManager.updateViewLayout(this, params);
                        if (mCallbacks != null) {
                            mCallbacks.drag(getChildAt(0), event);
                        }
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                            || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        mDragging = false;
                        if (mCallbacks != null) {
                            mCallbacks.dragEnd(getChildAt(0));
                        }
                    }
                    return true;
                }
            };
            View view = LayoutInflater.from(mContext).inflate(mLayoutId, mFrame, false);
            mFrame.addView(view);
            mWindowManager.addView(mFrame, params);
            SHOWN.put(mTag, this);
            if (mCallbacks != null) {
                mCallbacks.createdResult(true, null, view);
                mCallbacks.show(view);
            }
        }
    }
}
