/*
 * Shows a post title over at most two rows, and moves a fixed-width tag from the end of the first
 * row to the second when the title does not fit. setText and setTextColor only store values and
 * request layout; the split itself happens in onMeasure. There the children are measured once so
 * the first row's text layout can be read. The text that wrapped past the first layout line is
 * copied into the second row, one row is chosen to carry the tag, and LinearLayout then measures
 * again with the new visibilities. Both rows and their child views are created in the constructor
 * and reused.
 */
package com.welranex.nques.main.ques.title;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 论坛帖子标题
 */
public class ForumTitleView extends LinearLayout {
    // 帖子标题内容大小
    private float mContentSize = 16.0f;
    // 帖子标题内容颜色 003251
    private int mContentColor = 0xFF003251;
    // 帖子标题标签颜色 FF4612
    private static final int TagColor = 0xFFFF4612;
    // 帖子标题标签大小
    private static final float TagSize = 11.0f;
    // 标题内容文字
    private String mContentText;
    // 标题状态
    private int mStatus;

    // 标题标签文字
    private String mTagText = "TCCI ";
    // 标题状态图片大小
    private static final float mBitmapSize = 16.0f;
    // 标题状态图片ResId
    private int mBitmapResId = -1;
    // 是否显示标签
    private boolean mIsCertified;
    private Context mContext;
    /**
     * Horizontal row holding the image, the title cut to one visible line, and the tag, in that
     * order.
     */
    private LinearLayout mFirstLine;
    private ImageView mFirstLineFrontImageView;
    private AppCompatTextView mFirstLineContentTextView;
    private AppCompatTextView mFirstLineBackTextView;
    /**
     * Second row, laid out right to left, holding the tag and the overflowing rest of the title.
     */
    private LinearLayout mSecLine;
    private AppCompatTextView mSecLineContentTextView;
    private AppCompatTextView mSecLineBackTextView;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    public ForumTitleView(Context context) {
        this(context, null);
    }

    public ForumTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The two rows are added in this order, so mFirstLine sits above mSecLine. initFirstLine
        // and initSecLine must run after addLine because they fill those rows.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mFirstLine = addLine();
        mSecLine = addLine();
        initFirstLine();
        initSecLine();
    }

    /*
     * 设置文字内容、状态、收藏标签
     * */
    public void setText(String text, int status, boolean certified) {
        // Only stores the values; the visible text is split in onMeasure, which the requestLayout
        // below triggers.
        mContentText = text;
        mStatus = status;
        mIsCertified = certified;
        requestLayout();
    }

    public void setTextColor(int color) {
        mContentColor = color;
        // Both content views already exist, so they are recolored directly; the tags keep their
        // own color.
        mFirstLineContentTextView.setTextColor(color);
        mSecLineContentTextView.setTextColor(color);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 第一行设置标题内容、根据是否认证决定标签的显示
        mFirstLineContentTextView.setText(mContentText);
        // For a certified title, the tags on both rows start visible so that the first row's tag
        // has a measured layout; the row that keeps its tag is chosen further down.
        if (mIsCertified) {
            mFirstLineBackTextView.setVisibility(VISIBLE);
            mSecLineBackTextView.setVisibility(VISIBLE);
        } else {
            mFirstLineBackTextView.setVisibility(GONE);
            mSecLineBackTextView.setVisibility(GONE);
        }
        mFirstLineFrontImageView.setVisibility(GONE);
        // 先把整体的TextView都设置好数据，主要是为了计算TextView的布局依据
        mFirstLineContentTextView.setText(mContentText);
        // 测量布局，控件需要测量后才能进行后面的判断
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // isBlank stays true when nothing spills into a second row. It turns false if either the
        // tag text or the title text runs past its first layout line.
        boolean isBlank = true;
        // The tag shows one line at a fixed width, but its layout can still wrap. Any text past
        // the first layout line means the tag itself overflows, which forces the two-row form.
        if (mIsCertified && mFirstLineBackTextView.getVisibility() == VISIBLE && mFirstLineBackTextView.getLayout() != null) {
            int backLineEnd = mFirstLineBackTextView.getLayout().getLineEnd(0);
            String subBack = mFirstLineBackTextView.getText().toString().substring(backLineEnd);
            isBlank = subBack.length() == 0;
        }
        if (mFirstLineContentTextView.getLayout() != null) {
            // 标题内容在第一行的行尾位置
            int contentTxtLineEnd = mFirstLineContentTextView.getLayout().getLineEnd(0);
            // The content view shows only one line, yet its layout still wraps the full title, so
            // getLineEnd(0) is the index just after the last character shown. For a 30-character
            // title where 18 fit, the second row gets characters 18 to 29.
            String subTxt = mFirstLineContentTextView.getText().toString();
            mSecLineContentTextView.setText(subTxt.substring(contentTxtLineEnd));
            // Checked only while isBlank is still true, so an overflowing tag keeps the two-row
            // form even for a short title.
            if (isBlank) {
                isBlank = mSecLineContentTextView.length() == 0;
            }
        }

        if (isBlank) {
            // 没有超出，只保持第一行就好
            mSecLine.setVisibility(GONE);
            if (mIsCertified) {
                mFirstLineBackTextView.setVisibility(VISIBLE);
            } else {
                mFirstLineBackTextView.setVisibility(GONE);
            }
        } else {
            // 超出一行，重新设置，然后用LinearLayout重新布局
            mSecLine.setVisibility(VISIBLE);
            // In two-row form the tag is shown only on the second row, after the remaining text,
            // so the first row's tag is hidden.
            mFirstLineBackTextView.setVisibility(GONE);
        }
        // Final measurement with the chosen visibilities. This call also sets this view's own
        // measured size, which every onMeasure must do.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private LinearLayout addLine() {
        LinearLayout linearLayout = new LinearLayout(mContext);
        // Each row fills the parent's width and wraps its height.
        addView(linearLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return linearLayout;
    }

    private void initFirstLine() {
        mFirstLineFrontImageView = new ImageView(mContext);
        mFirstLineFrontImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mFirstLine.addView(mFirstLineFrontImageView, createLinearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mFirstLineContentTextView = createLineContentTextView();
        // 5 dp of right padding separates the title from the tag, and 2 dp on top lowers the text
        // within the row.
        mFirstLineContentTextView.setPadding(0, dp2px(2.0f), dp2px(5.0f), 0);
        mFirstLine.addView(mFirstLineContentTextView, createLinearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mFirstLineBackTextView = createLineBackTextView();
        mFirstLine.addView(mFirstLineBackTextView, createLinearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFirstLine.setOrientation(LinearLayout.HORIZONTAL);
        mFirstLine.setGravity(Gravity.CENTER_VERTICAL);
    }

    private void initSecLine() {
        mSecLineBackTextView = createLineBackTextView();
        mSecLine.addView(mSecLineBackTextView, createLinearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mSecLineContentTextView = createLineContentTextView();
        // The remainder is cut with an ellipsis when it is still wider than the row.
        mSecLineContentTextView.setEllipsize(TextUtils.TruncateAt.END);
        // A negative top padding of 2 dp pulls the second row's text up toward the first row.
        mSecLineContentTextView.setPadding(0, -dp2px(2.0f), dp2px(5.0f), 0);
        mSecLine.addView(mSecLineContentTextView, createLinearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mSecLine.setOrientation(LinearLayout.HORIZONTAL);
        mSecLine.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Right-to-left direction places the first child, the tag, at the right end of the group
        // with the content before it, so the tag follows the text. LEFT gravity is an absolute
        // side, so the group stays at the left edge.
        mSecLine.setLayoutDirection(LAYOUT_DIRECTION_RTL);
    }

    private AppCompatTextView createLineBackTextView() {
        AppCompatTextView appCompatTextView = new AppCompatTextView(mContext);
        appCompatTextView.setText(mTagText);
        appCompatTextView.setTextSize(TagSize);
        appCompatTextView.setTextColor(TagColor);
        // The background is a slanted outline in the tag color, at 15 degrees with a 1 dp stroke.
        appCompatTextView.setBackground(new ParallelogramDrawable(15.0f, TagColor, dp2px(1)));

        // A fixed 38 dp width with centered text keeps the tag the same size on both rows.
        appCompatTextView.setWidth(dp2px(38));
        appCompatTextView.setGravity(Gravity.CENTER);

        appCompatTextView.setLines(1);
        appCompatTextView.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
        return appCompatTextView;
    }

    private AppCompatTextView createLineContentTextView() {
        AppCompatTextView appCompatTextView = new AppCompatTextView(mContext);
        // setTextSize with a bare float takes sp, so the content is 16 sp.
        appCompatTextView.setTextSize(mContentSize);
        appCompatTextView.setTextColor(mContentColor);
        appCompatTextView.setLines(1);
        // A fixed 24 dp line height keeps the content rows the same height whatever the font.
        appCompatTextView.setLineHeight(dp2px(24));
        appCompatTextView.setGravity(Gravity.CENTER_VERTICAL);
        return appCompatTextView;
    }

    private LinearLayout.LayoutParams createLinearLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    private boolean isEnoughFirstLine(int width) {
        // True when the measured widths of the image, title and tag add up to less than width
        // minus 10 px. It reads measured sizes, so its answer reflects the last measure pass.
        return (mFirstLineFrontImageView.getMeasuredWidth() +
                mFirstLineContentTextView.getMeasuredWidth() +
                mFirstLineBackTextView.getMeasuredWidth() < width - 10);
    }

    private int getTextWidth(AppCompatTextView textView) {
        Rect bound = new Rect();
        String text = textView.getText().toString();
        // Glyph bounds leave out padding and side bearings, so this can be narrower than the
        // view's measured width.
        textView.getPaint().getTextBounds(text, 0, textView.length(), bound);
        return bound.width();
    }

    private float getLineHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Full font line height from top to bottom, covering every glyph extent the font reports.
        return fontMetrics.bottom - fontMetrics.top;
    }

    /*
     * logical convert to pixel
     * */
    private int dp2px(float dp) {
        // Rounds to the nearest pixel: 38 dp at density 2.75 is 104.5, plus 0.5 gives 105.
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) ((dp * scale) + 0.5f);
    }

    /*
     * logical convert to pixel
     * */
    private int sp2px(float sp) {
        float scale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) ((sp * scale) + 0.5f);
    }

}
