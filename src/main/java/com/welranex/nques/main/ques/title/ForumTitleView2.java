/*
 * Shows a post title over at most two rows. When the title overflows, the tag on the second row is
 * drawn inline by a ForumTitleReplacementSpan at the end of the remaining text instead of by a
 * separate view. setText and setTextColor store values and request layout. onMeasure measures the
 * children once to find where the first row's text layout breaks, moves the rest into the second
 * row, decides which row carries the tag, and then measures again through LinearLayout. The first
 * row's tag is a TextView with a ParallelogramDrawable background, while the inline span draws its
 * own outline, so the two tags can differ in size and color.
 */
package com.welranex.nques.main.ques.title;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 论坛帖子标题
 */
public class ForumTitleView2 extends LinearLayout {
    // 帖子标题内容大小
    private float mContentSize = 18.0f;
    // 帖子标题内容颜色 003251
    private int mContentColor = 0xFF003251;
    // 帖子标题标签颜色 FF4611
    private static final int TagColor = 0xFFFF4611;
    // 帖子标题标签大小
    private static final float TagSize = 10.0f;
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
    private LinearLayout mFirstLine;
    private ImageView mFirstLineFrontImageView;
    private AppCompatTextView mFirstLineContentTextView;
    private AppCompatTextView mFirstLineBackTextView;
    private LinearLayout mSecLine;
    private AppCompatTextView mSecLineContentTextView;

    public ForumTitleView2(Context context) {
        this(context, null);
    }

    public ForumTitleView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumTitleView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The rows are added first and filled afterwards, so initFirstLine and initSecLine depend
        // on mFirstLine and mSecLine being set.
        mFirstLine = addLine();
        mSecLine = addLine();
        initFirstLine();
        initSecLine();
    }

    /*
     * 设置文字内容、状态、收藏标签
     * */
    public void setText(String text, int status, boolean certified) {
        // The split happens in onMeasure; requestLayout schedules it.
        mContentText = text;
        mStatus = status;
        mIsCertified = certified;
        requestLayout();
    }

    public void setTextColor(int color) {
        mContentColor = color;
        // The inline span keeps its own color, so only the title text changes.
        mFirstLineContentTextView.setTextColor(color);
        mSecLineContentTextView.setTextColor(color);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 第一行设置标题内容、根据是否认证决定标签的显示
        mFirstLineContentTextView.setText(mContentText);
        // Only the first row has a tag view; the second row's tag comes from the span built below.
        if (!mIsCertified) {
            mFirstLineBackTextView.setVisibility(GONE);
        } else {
            mFirstLineBackTextView.setVisibility(VISIBLE);
        }
        mFirstLineFrontImageView.setVisibility(GONE);
        // 先把整体的TextView都设置好数据，主要是为了计算TextView的布局依据
        mFirstLineContentTextView.setText(mContentText);
        // 测量布局，控件需要测量后才能进行后面的判断
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // isBlank stays true only if neither the tag nor the title spills past its first layout
        // line.
        boolean isBlank = true;

        // Tag text that wraps inside its own view counts as overflow and forces the two-row form.
        if (mIsCertified && mFirstLineBackTextView.getVisibility() == VISIBLE && mFirstLineBackTextView.getLayout() != null) {
            int backLineEnd = mFirstLineBackTextView.getLayout().getLineEnd(0);
            String subBack = mFirstLineBackTextView.getText().toString().substring(backLineEnd);
            isBlank = subBack.length() == 0;
        }

        if (mFirstLineContentTextView.getLayout() != null) {
            // 标题内容在第一行的行尾位置
            int contentTxtLineEnd = mFirstLineContentTextView.getLayout().getLineEnd(0);
            // The first row shows a single line while its layout wraps the whole title, so the
            // text after getLineEnd(0) is exactly what was cut off. For a 25-character title where
            // 16 fit, subTxt holds the last 9 characters.
            String subTxt = mFirstLineContentTextView.getText().toString().substring(contentTxtLineEnd);
            if (isBlank) {
                // Refined only while isBlank is still true, so an overflowing tag keeps isBlank
                // false even when the remainder is empty.
                isBlank = subTxt.length() == 0;
            }
            if (mIsCertified && !isBlank) {
                // 第二行末尾插上标签
                subTxt += "  ";
                SpannableString spannableString = new SpannableString(subTxt);
                // The tag is 10 sp with a 15 degree slant and a 1 dp border; the span converts
                // these to pixels itself.
                ForumTitleReplacementSpan span = new ForumTitleReplacementSpan(mContext, mTagText, 10.0f, 0xFFF05022, 15.0f, 1.0f);
                // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either
                // end.
                spannableString.setSpan(span, subTxt.length() - 1, subTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSecLineContentTextView.setText(spannableString);
            } else {
                // Without a tag, the remainder is shown as plain text; when it is empty, the
                // second row is hidden below anyway.
                mSecLineContentTextView.setText(subTxt);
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
            // In two-row form the tag moves to the second row's span, so the first row's tag view
            // is hidden.
            mFirstLineBackTextView.setVisibility(GONE);
        }
        // Measures once more with the final visibilities and sets this view's own measured size,
        // which every onMeasure must do.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private LinearLayout addLine() {
        LinearLayout linearLayout = new LinearLayout(mContext);
        addView(linearLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return linearLayout;
    }

    private void initFirstLine() {
        mFirstLineFrontImageView = new ImageView(mContext);
        mFirstLineFrontImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The image is 16 dp tall, with a 2 dp top margin pushing it down within the row.
        LayoutParams frontLayoutParams = createLinearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp2px(mBitmapSize));
        frontLayoutParams.topMargin = dp2px(2);
        mFirstLine.addView(mFirstLineFrontImageView, frontLayoutParams);

        mFirstLineContentTextView = createLineContentTextView();
        // One visible line with a 22 dp line height. The layout still wraps, and onMeasure relies
        // on that to find the cut point.
        mFirstLineContentTextView.setLines(1);
        mFirstLineContentTextView.setLineHeight(dp2px(22));
        // 5 dp of right padding separates the title from the tag, and 2 dp on top lowers the text
        // in the row.
        mFirstLineContentTextView.setPadding(dp2px(0), dp2px(2.0f), dp2px(5.0f), 0);
        mFirstLine.addView(mFirstLineContentTextView, createLinearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mFirstLineBackTextView = createLineBackTextView();
        mFirstLine.addView(mFirstLineBackTextView, createLinearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFirstLine.setOrientation(LinearLayout.HORIZONTAL);
        mFirstLine.setGravity(Gravity.CENTER_VERTICAL);
    }

    private void initSecLine() {
        mSecLineContentTextView = createLineContentTextView();
        // At most one line, ellipsized at the end if the remainder is still wider than the row.
        mSecLineContentTextView.setMaxLines(1);
        mSecLineContentTextView.setEllipsize(TextUtils.TruncateAt.END);
        // A negative top padding of 4 dp pulls the second row up toward the first.
        mSecLineContentTextView.setPadding(0, dp2px(-4.0f), 0, 0);
        // 24 dp line height, 2 dp more than the first row.
        mSecLineContentTextView.setLineHeight(dp2px(24));
        mSecLine.addView(mSecLineContentTextView, createLinearLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mSecLine.setOrientation(LinearLayout.HORIZONTAL);
        mSecLine.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    private AppCompatTextView createLineBackTextView() {
        AppCompatTextView appCompatTextView = new AppCompatTextView(mContext);
        appCompatTextView.setText(mTagText);
        appCompatTextView.setTextSize(TagSize);
        appCompatTextView.setTextColor(TagColor);
        // Slanted 15 degree outline with a 1 dp stroke in the tag color; the padding of 4 dp at
        // the sides and 2 dp at top and bottom keeps the text clear of it.
        appCompatTextView.setBackground(new ParallelogramDrawable(15.0f, TagColor, dp2px(1)));
        appCompatTextView.setPadding(dp2px(4), dp2px(2), dp2px(4), dp2px(2));
        appCompatTextView.setLines(1);
        return appCompatTextView;
    }

    private AppCompatTextView createLineContentTextView() {
        AppCompatTextView appCompatTextView = new AppCompatTextView(mContext);
        // setTextSize with a bare float takes sp, so the content is 18 sp.
        appCompatTextView.setTextSize(mContentSize);
        appCompatTextView.setTextColor(mContentColor);
        appCompatTextView.setGravity(Gravity.CENTER_VERTICAL);
        return appCompatTextView;
    }

    private LinearLayout.LayoutParams createLinearLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    private boolean isEnoughFirstLine(int width) {
        // True when the measured widths of the image, title and tag add up to less than width
        // minus 10 px; the result reflects the last measure pass.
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
        // Full font line height from top to bottom, as the font metrics report it.
        return fontMetrics.bottom - fontMetrics.top;
    }

    /*
     * logical convert to pixel
     * */
    private int dp2px(float dp) {
        // Rounds to the nearest pixel: 22 dp at density 2.75 is 60.5, plus 0.5 gives 61.
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) ((dp * scale) + 0.5f);
    }

    /*
     * logical convert to pixel
     * */
    private int sp2px(float sp) {
        // Same rounding, but with scaledDensity, which also follows the user's font-size setting.
        float scale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) ((sp * scale) + 0.5f);
    }

}
