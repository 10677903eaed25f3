/*
 * Button that can swap its label for a spinning LoadDrawable and back. startLoading saves the
 * text, clears it, and shows and starts the drawable as the top compound drawable. stopLoading
 * removes the drawable, stops it and restores the saved text. Touches are ignored while the
 * spinner runs.
 */
package com.welranex.widget.button;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

public class WelranexButton extends AppCompatButton {

    /**
     * Static, so every constructed button overwrites it with its own starting text colour.
     */
    private static int ENABLE_TEXT_COLOR;
    private String content;
    private LoadDrawable loadDrawable;

    public WelranexButton(Context context) {
        this(context, null);
    }

    public WelranexButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelranexButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        getPaint().setStrokeWidth(1.5f);
        ENABLE_TEXT_COLOR = getCurrentTextColor();
        setGravity(Gravity.CENTER);
        // The spinner is tinted with the text colour read at construction; later text colour
        // changes don't reach it.
        loadDrawable = new LoadDrawable(getResources(), ENABLE_TEXT_COLOR);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A square the size of the view's height; setCompoundDrawables draws the drawable with
        // these bounds.
        loadDrawable.setBounds(0, 0, getMeasuredHeight(), getMeasuredHeight());
    }

    public void startLoading() {
        setCompoundDrawables(null, loadDrawable, null, null);
        loadDrawable.start();
        // Only the first call saves the text, so a second startLoading doesn't overwrite it with
        // the empty string set below.
        if (content == null) {
            content = getText().toString();
        }
        setText("");
    }

    public void stopLoading() {
        setCompoundDrawables(null, null, null, null);
        loadDrawable.stop();
        // Empty saved text leaves the current text as is; content is reset so the next
        // startLoading saves afresh.
        if (content != null && content.length() > 0) {
            setText(content);
        }
        content = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless animation when the view leaves the window.
        loadDrawable.stop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false swallows every touch while loading, so no click fires.
        if (loadDrawable.isRunning()) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
