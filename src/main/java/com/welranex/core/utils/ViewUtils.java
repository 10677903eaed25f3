package com.welranex.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * View 相关工具
 */
public class ViewUtils {

    /**
     * Clicks on one view closer together than this are dropped, so a double tap opens a page once.
     */
    private static final long MIN_CLICK_INTERVAL = 500;

    public static int dp2px(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    public static void showOrHidden(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the view's parent, e.g. the row that holds a label.
     */
    public static void hideParent(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            ((View) parent).setVisibility(View.GONE);
        }
    }

    public static void showParent(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            ((View) parent).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets a click listener that ignores a click coming within MIN_CLICK_INTERVAL of the last one
     * it passed on.
     */
    public static void setCustomClickListener(View view, final View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            private long mLastClickTime;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
                    return;
                }
                mLastClickTime = now;
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * Sets the view width in dp, keeping its other layout params.
     */
    public static void setViewWidth(View view, int widthDp) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(dp2px(view.getContext(), widthDp), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = dp2px(view.getContext(), widthDp);
        }
        view.setLayoutParams(params);
    }

    public static void setUnderLineText(TextView textView) {
        textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textView.invalidate();
    }

    /**
     * A rectangle with round corners. color is either a colour value or a colour resource id;
     * radius and strokeWidth are in dp, and a stroke is drawn only when strokeWidth is above 0.
     */
    public static GradientDrawable getRectBgDrawable(Context context, int color, float radius, float strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(resolveColor(context, color));
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, context.getResources().getDisplayMetrics()));
        if (strokeWidth > 0) {
            drawable.setStroke(Math.max(1, dp2px(context, strokeWidth)), resolveColor(context, strokeColor));
        }
        return drawable;
    }

    /**
     * Callers pass both colour values (0xfff0f3f6) and R.color ids; an id of a colour resource is
     * read from the resources, anything else is taken as the colour itself.
     */
    private static int resolveColor(Context context, int color) {
        if ((color >>> 24) == 0x7f) {
            try {
                if ("color".equals(context.getResources().getResourceTypeName(color))) {
                    return ContextCompat.getColor(context, color);
                }
            } catch (Resources.NotFoundException e) {
                // a colour value whose alpha happens to be 0x7f
            }
        }
        return color;
    }

    /**
     * A rectangle filled with a linear gradient from startColor to endColor.
     */
    public static GradientDrawable getRectGradientBgDrawable(Context context, int startColor, int endColor, GradientDrawable.Orientation orientation) {
        GradientDrawable drawable = new GradientDrawable(orientation, new int[]{resolveColor(context, startColor), resolveColor(context, endColor)});
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    public static Drawable getCommonPlaceHolder(Drawable background, Drawable icon) {
        return getCommonPlaceHolder(background, icon, false);
    }

    /**
     * The background with the icon in its middle, for images that are still loading. The icon
     * keeps its own size; with fitInside it is also shrunk, keeping its shape, when the
     * placeholder is smaller than the icon.
     */
    public static Drawable getCommonPlaceHolder(Drawable background, Drawable icon, final boolean fitInside) {
        if (icon == null) {
            return background;
        }
        if (background == null) {
            background = new GradientDrawable();
            ((GradientDrawable) background).setColor(Color.TRANSPARENT);
        }
        final Drawable centerIcon = icon;
        return new LayerDrawable(new Drawable[]{background, centerIcon}) {
            @Override
            protected void onBoundsChange(Rect bounds) {
                getDrawable(0).setBounds(bounds);
                int width = centerIcon.getIntrinsicWidth() > 0 ? centerIcon.getIntrinsicWidth() : bounds.width();
                int height = centerIcon.getIntrinsicHeight() > 0 ? centerIcon.getIntrinsicHeight() : bounds.height();
                if (fitInside && (width > bounds.width() || height > bounds.height()) && width > 0 && height > 0) {
                    float scale = Math.min(bounds.width() * 1f / width, bounds.height() * 1f / height);
                    width = (int) (width * scale);
                    height = (int) (height * scale);
                }
                int left = bounds.centerX() - width / 2;
                int top = bounds.centerY() - height / 2;
                centerIcon.setBounds(left, top, left + width, top + height);
            }
        };
    }

    /**
     * Settings for a web view whose page is laid out inside a list: scripts and DOM storage on, no
     * scroll bars or over-scroll glow, transparent background.
     */
    public static void setDynamicWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Stops and releases a web view that is no longer used: it is detached from its parent, its
     * page is replaced by a blank one and it is destroyed.
     */
    public static void clearWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }
}
