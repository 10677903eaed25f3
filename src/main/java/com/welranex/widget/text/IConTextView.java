/*
 * Shows a text, optionally prefixed by a tinted icon. setIcon and setTextContent only store
 * values; ok() renders them, either as plain text or as a spannable whose first two characters are
 * replaced by the icon and a transparent spacer. changeIConColor and changeTextContent each update
 * one value and re-render at once.
 */
package com.welranex.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.welranex.core.utils.StringUtils;
import com.welranex.core.utils.ViewUtils;

/**
 * 支持在TextView中碱碱封装设置icon
 *
 */
public class IConTextView extends AppCompatTextView {
    private ICon mICon;
    private String mTextContent = "";

    public IConTextView(Context context) {
        super(context);
    }

    public IConTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IConTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIcon(ICon icon) {
        this.mICon = icon;
    }


    public void setTextContent(String mText) {
        this.mTextContent = mText;
    }

    /**
     * 修改ICON的颜色
     */
    public void changeIConColor(int res) {
        if (mICon != null) {
            // The value is passed to setTint as it is, so it must be a color value, not a resource
            // id.
            mICon.icon_color = res;
            ok();
        }
    }

    /**
     * 修改TextView的文本
     */
    public void changeTextContent(String s) {
        mTextContent = s;
        ok();
    }

    public void ok() {
        if (mICon == null) {
            setText(StringUtils.standardPrint(mTextContent));
        } else {
            // Two placeholder spaces carry the icon span and the spacer span. An empty text
            // becomes one space so something follows them; for example, "ab" gives "  ab".
            String content = " " + " " + (StringUtils.isEmpty(mTextContent) ? " " : mTextContent);
            SpannableString spannableString = new SpannableString(content);
            Drawable drawable = getResources().getDrawable(mICon.icon, null);
            drawable.setTint(mICon.icon_color);
            // The icon size and spacer width are converted with ViewUtils.dp2px, and the spacer
            // takes the icon's height.
            int width = ViewUtils.dp2px(getContext(), mICon.icon_size);
            int height = ViewUtils.dp2px(getContext(), mICon.icon_size);
            drawable.setBounds(0, 0, width, height);
            CenterAlignImageSpan centerAlignImageSpan = new CenterAlignImageSpan(drawable);
            spannableString.setSpan(centerAlignImageSpan, 0, 1, 1);

            Drawable paddingDrawable = new ColorDrawable(Color.TRANSPARENT);
            paddingDrawable.setBounds(0, 0, ViewUtils.dp2px(getContext(), mICon.padding), height);
            CenterAlignImageSpan paddingSpan = new CenterAlignImageSpan(paddingDrawable);
            spannableString.setSpan(paddingSpan, 1, 2, 1);
            setText(spannableString);
        }
    }

    public class CenterAlignImageSpan extends ImageSpan {

        public CenterAlignImageSpan(Drawable d) {
            super(d);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Centers the drawable on the middle of the text line. With a baseline of 50, an
            // ascent of -40 and a descent of 10, the middle is 35, so a drawable 24 px high is
            // drawn from 23 to 47.
            int transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2;
            // save and restore keep the translation from shifting later drawing on the canvas.
            canvas.save();
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * The outer view still reads and writes these private fields, which is how changeIConColor
     * edits the color.
     */
    public static class ICon {
        private int icon;
        private int icon_size;
        private int icon_color;
        private int padding;

        public ICon(int icon, int icon_size, int icon_color, int padding) {
            this.icon = icon;
            this.icon_size = icon_size;
            this.icon_color = icon_color;
            this.padding = padding;
        }
    }
}
