/*
 * Implements a title bar as a FrameLayout that inflates its own layout with a back icon, a title
 * text and an assist area showing either an image or a text button, and tints them with an
 * optional theme color read from XML attributes. The constructor reads the colors before any child
 * views are looked up, and onFinishInflate then finds the children and applies the tint. The
 * framework calls onFinishInflate only when the view is inflated from XML, so the view fields stay
 * null for a bar built only with new. The Activity-based init overloads find a TitleBar by id,
 * usually supply a back action that finishes the Activity, and all delegate to the TitleBar-based
 * init. That init sets the title, picks the assist widget and wires the clicks, while
 * setAssistButton and setAssistImageView can reconfigure the assist area later.
 */
package com.welranex.widget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.core.utils.StringUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.widget.R;
import com.welranex.widget.widget.InterceptLayout;

public class TitleBar extends FrameLayout {
    private static final int IMAGE_VIEW_BACK_ID = R.id.iv_back;
    private static final int TEXT_VIEW_TITLE_ID = R.id.tv_title;
    private static final int IMAGE_VIEW_ASSIST_ID = R.id.iv_assist;
    private static final int BUTTON_VIEW_ASSIST_ID = R.id.btn_assist;
    private static final int FRAME_VIEW_ASSIST_ID = R.id.group_assist;
    /**
     * Zero means no tint. Because zero is also fully transparent black, a transparent theme color
     * is treated as no theme color.
     */
    private int mThemeColor = 0;

    protected ImageView mIvBack;
    protected TextView mTvTitle;
    protected ImageView mIvAssist;
    protected Button mBtnAssist;
    protected View mGroupAssist;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Passing this as the root attaches the layout's children directly under this FrameLayout.
        this.inflate(context, R.layout.ui_component_layout_title_bar, this);
        // defStyle is used as the default style attribute, so a theme-level style can supply both
        // colors when the XML omits them.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleBar, defStyle, 0);
        int backgroundColor = array.getColor(R.styleable.TitleBar_title_bar_background_color, Color.WHITE);
        int themeColor = array.getColor(R.styleable.TitleBar_title_bar_theme_color, 0);
        // The TypedArray can be recycled here because both colors have already been copied into
        // locals.
        array.recycle();
        setBackgroundColor(backgroundColor);
        // The color is only stored here because the child views are looked up in onFinishInflate,
        // which applies it.
        this.mThemeColor = themeColor;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvBack = findViewById(IMAGE_VIEW_BACK_ID);
        mTvTitle = findViewById(TEXT_VIEW_TITLE_ID);
        mIvAssist = findViewById(IMAGE_VIEW_ASSIST_ID);
        mBtnAssist = findViewById(BUTTON_VIEW_ASSIST_ID);
        mGroupAssist = findViewById(FRAME_VIEW_ASSIST_ID);

        // SRC_IN keeps each icon's alpha shape and replaces its pixels with the theme color. The
        // assist button's text is not tinted.
        if (mThemeColor != 0) {
            mIvBack.setImageTintMode(PorterDuff.Mode.SRC_IN);
            mIvBack.setImageTintList( ColorStateList.valueOf(mThemeColor));
            mTvTitle.setTextColor( mThemeColor);
            mIvAssist.setImageTintMode(PorterDuff.Mode.SRC_IN);
            mIvAssist.setImageTintList( ColorStateList.valueOf(mThemeColor));
        }
    }

    public TextView getTitle() {
        return mTvTitle;
    }

    public void setTitle(String title) {
        // Whitespace-only text hides the title. For example, "  " trims to length 0 and takes the
        // GONE branch.
        if (title != null && title.trim().length() != 0) {
            mTvTitle.setVisibility(VISIBLE);
            mTvTitle.setText(title);
        } else {
            mTvTitle.setVisibility(GONE);
        }
    }

    public ImageView getBack() {
        return mIvBack;
    }

    public ImageView getIvAssist() {
        return mIvAssist;
    }

    /**
     * Returns the Button through its TextView supertype.
     */
    public TextView getBtnAssist() {
        return mBtnAssist;
    }

    public View getAssistParent() {
        return mGroupAssist;
    }

    /**
     * Returns null when the id is missing or is not a TitleBar. Passing -1 as the image resource
     * leaves the assist area hidden.
     */
    public static TitleBar init(final Activity activity, int viewId) {
        View view = activity.findViewById(viewId);

        if (view != null && view instanceof TitleBar) {
            TitleBar.OnBackClickListener backClickListener = new TitleBar.OnBackClickListener() {
                @Override
                public void onBack() {
                    activity.finish();
                }
            };
            return TitleBar.init((TitleBar) view, null, null, -1, backClickListener, null);
        } else {
            return null;
        }
    }

    public static TitleBar init(final Activity activity, int viewId, String title) {
        View view = activity.findViewById(viewId);

        if (view != null && view instanceof TitleBar) {
            TitleBar.OnBackClickListener backClickListener = new TitleBar.OnBackClickListener() {
                @Override
                public void onBack() {
                    activity.finish();
                }
            };
            return TitleBar.init((TitleBar) view, title, null, -1, backClickListener, null);
        } else {
            return null;
        }
    }

    /**
     * A null listener falls back to finishing the Activity, so the back tap is never a no-op here.
     */
    public static TitleBar init(final Activity activity, int viewId, String title, TitleBar.OnBackClickListener onBackClickListener) {
        View view = activity.findViewById(viewId);

        if (view != null && view instanceof TitleBar) {
            TitleBar.OnBackClickListener backClickListener = new TitleBar.OnBackClickListener() {
                @Override
                public void onBack() {
                    activity.finish();
                }
            };
            if (onBackClickListener == null) {
                onBackClickListener = backClickListener;
            }
            return TitleBar.init((TitleBar) view, title, null, -1, onBackClickListener, null);
        } else {
            return null;
        }
    }

    public static TitleBar init(final Activity activity, int viewId, String title, String buttonText, TitleBar.OnAssistClickListener onAssistClickListener) {
        View view = activity.findViewById(viewId);

        if (view != null && view instanceof TitleBar) {
            TitleBar.OnBackClickListener backClickListener = new TitleBar.OnBackClickListener() {
                @Override
                public void onBack() {
                    activity.finish();
                }
            };
            return TitleBar.init((TitleBar) view, title, buttonText, -1, backClickListener, onAssistClickListener);
        } else {
            return null;
        }
    }

    public static TitleBar init(final Activity activity, int viewId, String title, int imageViewResId, TitleBar.OnAssistClickListener onAssistClickListener) {
        View view = activity.findViewById(viewId);

        if (view != null && view instanceof TitleBar) {
            TitleBar.OnBackClickListener backClickListener = new TitleBar.OnBackClickListener() {
                @Override
                public void onBack() {
                    activity.finish();
                }
            };
            return TitleBar.init((TitleBar) view, title, null, imageViewResId, backClickListener, onAssistClickListener);
        } else {
            return null;
        }
    }

    /**
     * Unlike the other Activity overloads, this one passes the back listener through as given, so
     * null leaves the back tap doing nothing.
     */
    public static TitleBar init(final Activity activity, int viewId, String title, String assistText, int imageViewResId, TitleBar.OnBackClickListener onBackClickListener, TitleBar.OnAssistClickListener onAssistClickListener) {
        View view = activity.findViewById(viewId);

        if (view != null && view instanceof TitleBar) {
            return TitleBar.init((TitleBar) view, title, assistText, imageViewResId, onBackClickListener, onAssistClickListener);
        } else {
            return null;
        }
    }

    /**
     * Shared by init and the two assist setters. The handlers installed by init read this field at
     * click time, so a later assignment changes what they call.
     */
    private TitleBar.OnAssistClickListener onAssistClickListener;
    private TitleBar.OnBackClickListener onBackClickListener;

    /**
     * Button text takes precedence over the image: the image is used only when assistText is null
     * or empty and imageViewResId is at least 0. Any value of 0 or more, including 0, selects the
     * image, while -1 leaves the area hidden.
     */
    public static TitleBar init(final TitleBar titleBar, String title, String assistText, int imageViewResId, final TitleBar.OnBackClickListener onBackClickListener, TitleBar.OnAssistClickListener onAssistClickListener) {
        if (titleBar == null) {
            return null;
        }
        titleBar.setTitle(title);
        // Hiding all three assist views first means a repeated init clears whatever an earlier
        // call showed.
        titleBar.getAssistParent().setVisibility(GONE);
        titleBar.getBtnAssist().setVisibility(GONE);
        titleBar.getIvAssist().setVisibility(GONE);
        if (assistText != null && assistText.length() > 0) {
            titleBar.getAssistParent().setVisibility(VISIBLE);
            titleBar.getBtnAssist().setVisibility(VISIBLE);
            titleBar.getBtnAssist().setText(assistText);
        } else if (imageViewResId >= 0) {
            titleBar.getAssistParent().setVisibility(VISIBLE);
            titleBar.getIvAssist().setVisibility(VISIBLE);
            titleBar.getIvAssist().setImageResource(imageViewResId);
        }
        ((View) titleBar.getBack().getParent()).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBackClickListener != null) {
                    onBackClickListener.onBack();
                }
            }
        });

        // Stored on the instance so the click handlers below, which read
        // titleBar.onAssistClickListener, see the listener in place at tap time.
        titleBar.onAssistClickListener = onAssistClickListener;

        // When the assist parent is not a ViewGroup or has at most two children, the whole group
        // gets the click. Otherwise only the visible child gets it. For example, a group holding
        // just the image and the button takes the first branch.
        if (titleBar.getAssistParent() == null || !(titleBar.getAssistParent() instanceof ViewGroup) || ((ViewGroup) titleBar.getAssistParent()).getChildCount() <= 2) {
            ViewUtils.setCustomClickListener(titleBar.getAssistParent(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (titleBar.onAssistClickListener != null) {
                        // If both the image and the button are visible, the tap is ignored.
                        // Otherwise a visible, enabled image fires first, and a visible button
                        // fires only when it is enabled and has non-empty text.
                        if (titleBar.getIvAssist().getVisibility() == VISIBLE && titleBar.getBtnAssist().getVisibility() == VISIBLE) {
                            return;
                        }
                        if (titleBar.getIvAssist().getVisibility() == VISIBLE && titleBar.getIvAssist().isEnabled()) {
                            titleBar.onAssistClickListener.onAssist();
                        } else if (titleBar.getBtnAssist().getVisibility() == VISIBLE && titleBar.getBtnAssist().isEnabled() && titleBar.getBtnAssist().length() > 0) {
                            titleBar.onAssistClickListener.onAssist();
                        }
                    }
                }
            });
        } else {
            // The assist group has interception switched off before a listener is put on one of
            // its children.
            if (titleBar.getAssistParent() instanceof InterceptLayout) {
                ((InterceptLayout) titleBar.getAssistParent()).setIntercept(false);
            }
            View view = null;
            // The image is checked before the button. If neither is visible, no listener is
            // attached in this branch.
            if (titleBar.getIvAssist().getVisibility() == VISIBLE) {
                view = titleBar.getIvAssist();
            } else if (titleBar.getBtnAssist().getVisibility() == VISIBLE) {
                view = titleBar.getBtnAssist();
            }
            if (view != null) {
                ViewUtils.setCustomClickListener(view, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (titleBar.onAssistClickListener != null) {
                            if (titleBar.getIvAssist().getVisibility() == VISIBLE && titleBar.getBtnAssist().getVisibility() == VISIBLE) {
                                return;
                            }
                            if (titleBar.getIvAssist().getVisibility() == VISIBLE && titleBar.getIvAssist().isEnabled()) {
                                titleBar.onAssistClickListener.onAssist();
                            } else if (titleBar.getBtnAssist().getVisibility() == VISIBLE && titleBar.getBtnAssist().isEnabled() && titleBar.getBtnAssist().length() > 0) {
                                titleBar.onAssistClickListener.onAssist();
                            }
                        }
                    }
                });
            }
        }
        return titleBar;
    }

    /**
     * The text shown passes through StringUtils.standardPrint, but visibility is decided on the
     * raw title. Null or empty hides both the group and the button.
     */
    public void setAssistButton(final String title, final OnAssistClickListener onAssistClickListener) {
        TextView assist = getBtnAssist();
        assist.setText(StringUtils.standardPrint(title));
        if (title != null && title.length() > 0) {
            getAssistParent().setVisibility(VISIBLE);
            assist.setVisibility(VISIBLE);
        } else {
            getAssistParent().setVisibility(GONE);
            assist.setVisibility(GONE);
        }
        this.onAssistClickListener = onAssistClickListener;
        // This handler captures the parameter rather than the field, so a later change to the
        // field does not change what this tap calls. The listener sits on the button itself, not
        // on the group.
        ViewUtils.setCustomClickListener(assist, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAssistClickListener != null) {
                    if (getIvAssist().getVisibility() == VISIBLE && getBtnAssist().getVisibility() == VISIBLE) {
                        return;
                    }
                    if (getIvAssist().getVisibility() == VISIBLE && getIvAssist().isEnabled()) {
                        onAssistClickListener.onAssist();
                    } else if (getBtnAssist().getVisibility() == VISIBLE && getBtnAssist().isEnabled() && getBtnAssist().length() > 0) {
                        onAssistClickListener.onAssist();
                    }
                }
            }
        });
    }

    /**
     * A negative resId hides the group and the image. Any value of 0 or more shows them and loads
     * that resource.
     */
    public void setAssistImageView(final int resId, final OnAssistClickListener onAssistClickListener) {
        ImageView assist = getIvAssist();
        if (resId >= 0) {
            getAssistParent().setVisibility(VISIBLE);
            assist.setVisibility(VISIBLE);
            assist.setImageResource(resId);
        } else {
            getAssistParent().setVisibility(GONE);
            assist.setVisibility(GONE);
        }
        this.onAssistClickListener = onAssistClickListener;
        // As in setAssistButton, the handler is bound to the image itself and calls the captured
        // parameter. The same rule ignores taps while both assist views are visible.
        ViewUtils.setCustomClickListener(assist, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAssistClickListener != null) {
                    if (getIvAssist().getVisibility() == VISIBLE && getBtnAssist().getVisibility() == VISIBLE) {
                        return;
                    }

                    if (getIvAssist().getVisibility() == VISIBLE && getIvAssist().isEnabled()) {
                        onAssistClickListener.onAssist();
                    } else if (getBtnAssist().getVisibility() == VISIBLE && getBtnAssist().isEnabled() && getBtnAssist().length() > 0) {
                        onAssistClickListener.onAssist();
                    }
                }
            }
        });
    }

    /**
     * Removes every child of the back icon's container, so mIvBack stays referenced but is
     * detached. Any click listener that init put on the container stays attached and now covers
     * the new view.
     */
    public void replaceBackView(View view) {
        ViewGroup group = (ViewGroup) getBack().getParent();
        group.removeAllViews();
        group.addView(view);
    }

    /**
     * Receives assist taps once the visibility and enabled checks in the click handlers have
     * passed.
     */
    public interface OnAssistClickListener {
        void onAssist();
    }

    /**
     * Receives taps on the back container.
     */
    public interface OnBackClickListener {
        void onBack();
    }
}
