package com.welranex.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 演示 <br/>
 * 使ImageView 的高度 和 宽度 一致
 */
@SuppressWarnings("WeakerAccess")
public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The width spec is passed as the height spec too, so the height follows the width rules and
     * any height set in the layout is ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 让heightMeasure的值 等于 widthMeasureSpec的值
        // 最后实现的效果就是 宽度和高度都是一样大的

        // 所以 指定的高度 (px, match_parent 等) 都是没用的
        // get[MEASURE]Width  和 get[MEASURE]Height 才是最重要的

        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

    }
}
