/*
 * Shows a forum name over one or two rows inside a vertical LinearLayout. When the forum is
 * certified, an italic tag with a parallelogram border follows the name. The constructor builds
 * both rows once. setText and setTextColor only store state and request layout, and onMeasure does
 * the real work. It measures the children, finds where the first row's single line ends, moves the
 * leftover text to the second row, and decides which row shows the tag. The tag is drawn by
 * ParallelogramDrawable.
 */
package com.welranex.nques.common.event.title;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 自定义论坛标题View
 *
 */
public class ForumTitleView extends LinearLayout {
    private Context mContext;

    /**
     * Field initializers run before the constructor body, so these defaults are already set when
     * the row views are created.
     */
    private float mContentSize = 16; //论坛名字大小 sp
    private int mContentColor = 0xFF003251; //论坛名字颜色

    private String mContentText; //论坛名字
    private ImageView mFirstLineFrontImageView;
    /**
     * Decides whether either tag view can be visible.
     */
    private boolean mIsCertified;  //是否认证
    private int mStatus; //状态
    private int mBitmapResId = -1;
    private static final float mBitmapSize = 16;  //图标的大小

    /**
     * Read only when the tag views are created, so changing it later does not alter their text.
     */
    private String mTagText = "TCCI "; //标签名字
    private static final int TagColor = 0xFFFF4612; //标签名字颜色
    private static final float TagSize = 11;  //标签大小 sp

    private AppCompatTextView mFirstLineContentTextView;  //第一行文本内容
    private AppCompatTextView mFirstLineBackTextView;  //第一行标签背景标识
    private AppCompatTextView mSecLineContentTextView;  //第二行文本内容
    private AppCompatTextView mSecLineBackTextView;  //第二行标签背景标识

    private LinearLayout mFirstLine;
    private LinearLayout mSecLine;

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    public ForumTitleView(Context context) {
        this(context, null);
    }

    public ForumTitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both rows must exist before initFirstLine and initSecLine add children to them. The first
     * row is added first so that it sits on top.
     */
    public ForumTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mFirstLine = addLine();
        mSecLine = addLine();
        initFirstLine();
        initSecLine();
    }

    /**
     * Nothing is shown until the next measure pass, because onMeasure is what copies mContentText
     * into the views.
     */
    public void setText(String text, int status, boolean isCertified) {
        mContentText = text;
        mStatus = status;
        mIsCertified = isCertified;
        requestLayout();
    }

    /**
     * Applied straight to both existing content views. mContentColor only affects views created
     * afterwards.
     */
    public void setTextColor(int color) {
        mContentColor = color;
        mFirstLineContentTextView.setTextColor(color);
        mSecLineContentTextView.setTextColor(color);
        requestLayout();
    }

    /**
     * 重写onMeasure，判断是否换行
     *
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starts true and can only be switched off, either by the tag overflowing or by leftover
        // content text.
        boolean isOneLine = true;
        mFirstLineContentTextView.setText(mContentText);
        if (mIsCertified) {
            mFirstLineBackTextView.setVisibility(VISIBLE);
            mSecLineBackTextView.setVisibility(VISIBLE);
        } else {
            mFirstLineBackTextView.setVisibility(GONE);
            mSecLineBackTextView.setVisibility(GONE);
        }
        // The icon is hidden on every measure pass.
        mFirstLineFrontImageView.setVisibility(GONE);
        mFirstLineContentTextView.setText(mContentText);
        // Measuring the rows first gives the TextViews the Layout objects that the line-end checks
        // below read. Without this step getLayout() can be null and the split is skipped.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        if (mIsCertified && mFirstLineBackTextView.getVisibility() == VISIBLE)
            if (mFirstLineBackTextView.getLayout() != null) {
                // Any tag text past the end of the tag's first line counts as a wrap and forces
                // two rows.
                int firstLineContentEnd = mFirstLineBackTextView.getLayout().getLineEnd(0);  //第一行文本结尾的索引
                String tagText = mFirstLineBackTextView.getText().toString();
                String onLineText = tagText.substring(firstLineContentEnd);
                if (onLineText.length() != 0)
                    isOneLine = false;
            }

        if (mFirstLineContentTextView.getLayout() != null) {
            // Text beyond the first line moves to the second row. With "ABCDEFG" and the first
            // line ending at index 4, the second row gets "EFG". The first content view keeps the
            // full string but is only one line tall.
            int firstLineContentEnd = mFirstLineContentTextView.getLayout().getLineEnd(0);  //第一行文本结尾的索引
            String firstLineContext = mFirstLineContentTextView.getText().toString();
            String onLineText = firstLineContext.substring(firstLineContentEnd);
            mSecLineContentTextView.setText(onLineText);
            if (isOneLine && mSecLineContentTextView.length() != 0)
                isOneLine = false;
        }

        // With one row the tag follows the name. With two rows the tag moves to the second row,
        // whose tag stayed visible from the certification check above when certified.
        if (isOneLine) {
            mSecLine.setVisibility(GONE);
            if (mIsCertified)
                mFirstLineBackTextView.setVisibility(VISIBLE);
            else
                mFirstLineBackTextView.setVisibility(GONE);
        } else {
            mSecLine.setVisibility(VISIBLE);
            mFirstLineBackTextView.setVisibility(GONE);
        }

        // Measures again with the final visibilities, so GONE rows and tags take no space.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 添加一行布局
     */
    private LinearLayout addLine() {
        LinearLayout linearLayout = new LinearLayout(mContext);
        // Each row fills the parent's width and wraps its content's height.
        addView(linearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return linearLayout;
    }

    /**
     * 初始化第一行布局(设置图标、第一行第一个文本、标签背景标识)
     */
    private void initFirstLine() {
        mFirstLineFrontImageView = new ImageView(mContext);
        mFirstLineFrontImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mFirstLine.addView(mFirstLineFrontImageView, createLinearLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mFirstLineContentTextView = createLineContentTextView();
        // The 5dp right padding keeps the name clear of the tag.
        mFirstLineContentTextView.setPadding(0, dp2px(2), dp2px(5), 0);
        mFirstLine.addView(mFirstLineContentTextView, createLinearLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mFirstLineBackTextView = createLineBackTextView();
        mFirstLine.addView(mFirstLineBackTextView, createLinearLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mFirstLine.setOrientation(LinearLayout.HORIZONTAL);
        mFirstLine.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * 初始化第二行布局(设置第二行第一个文本、标签背景标识)
     */
    private void initSecLine() {
        mSecLineBackTextView = createLineBackTextView();
        mSecLine.addView(mSecLineBackTextView, createLinearLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mSecLineContentTextView = createLineContentTextView();
        // Only the second row ellipsizes, which cuts off text that still does not fit there.
        mSecLineContentTextView.setEllipsize(TextUtils.TruncateAt.END);
        // The negative top padding pulls the second line up toward the first.
        mSecLineContentTextView.setPadding(0, -dp2px(2), dp2px(5), 0);
        mSecLine.addView(mSecLineContentTextView, createLinearLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mSecLine.setOrientation(LinearLayout.HORIZONTAL);
        mSecLine.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The tag is added first, so it is measured first and keeps its full width, while the
        // content to its left takes the rest and ellipsizes. Gravity.LEFT is absolute, so the pair
        // stays on the left edge.
        mSecLine.setLayoutDirection(LAYOUT_DIRECTION_RTL);
    }

    /**
     * 创建自定义标签背景标识
     */
    private AppCompatTextView createLineBackTextView() {
        AppCompatTextView itemBack = new AppCompatTextView(mContext);
        itemBack.setText(mTagText);
        itemBack.setTextSize(TagSize);
        itemBack.setTextColor(TagColor);
        // A 15° outline in the tag color with a 1dp stroke.
        itemBack.setBackground(new ParallelogramDrawable(15, TagColor, dp2px(1)));
        // The fixed 38dp width gives every tag the same size, whatever its text.
        itemBack.setWidth(dp2px(38));
        itemBack.setGravity(Gravity.CENTER);
        itemBack.setLines(1);
        itemBack.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
        return itemBack;
    }

    /**
     * 创建每行的内容文本
     */
    private AppCompatTextView createLineContentTextView() {
        AppCompatTextView itemContent = new AppCompatTextView(mContext);
        itemContent.setTextSize(mContentSize);
        itemContent.setTextColor(mContentColor);
        itemContent.setLines(1);
        // The line height is in pixels, converted from 24dp.
        itemContent.setLineHeight(dp2px(24));
        itemContent.setGravity(Gravity.CENTER_VERTICAL);
        return itemContent;
    }

    /**
     * 创建自定义线性布局参数
     */
    private LinearLayout.LayoutParams createLinearLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    /**
     * 第一行内容是否容的下
     */
    private boolean isEnoughFirstLine(int width) {
        if (mFirstLineFrontImageView.getMeasuredWidth() + mFirstLineContentTextView.getMeasuredWidth() + mFirstLineBackTextView.getMeasuredWidth() < (width - 10)) {
            return true;
        }
        return false;
    }

    /**
     * 获取文本宽度
     */
    private int getTextWidth(AppCompatTextView textView) {
        Rect bounds = new Rect();
        textView.getPaint().getTextBounds(textView.getText().toString(), 0, textView.length(), bounds);
        return bounds.width();
    }

    /**
     * 文本行高
     */
    private float getLineHeight(Paint textPaint) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return fm.bottom - fm.top;
    }

    private int dp2px(float dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel.
        return (int) (dp * density + 0.5f);
    }

    private int sp2px(float sp) {
        float density = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * density + 0.5f);
    }
}
