/*
 * Shows queued texts one at a time in an inflated child. Each text slides in from the left while
 * fading in, stays, then slides back out while fading. enter appends to a FIFO queue and calls
 * showNext, which does nothing while isAnimation is set; otherwise it takes the next non-blank
 * text and starts playAnimation. The animation listener clears the flag on end and calls showNext
 * again, so the queue drains in order, and OnEvent.empty is called each time showNext finds
 * nothing left. Durations shrink as the queue grows.
 */
package com.welranex.onlinemeeting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welranex.core.utils.ViewUtils;
import com.welranex.onlinemeeting.R;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 用于显示进出
 */
public class SlideTextAnimView extends FrameLayout {
    private static final int ENTER_MILLIS = 600;
    private static final int EXIT_MILLIS = 400;
    private static final int REMAIN_MILLIS = 2000;
    /**
     * Pending texts in arrival order; only showNext removes them, and playAnimation reads the size
     * to scale durations.
     */
    private Queue<String> mQueue = new LinkedList<>();
    private TextView mText;
    /**
     * Set from the moment a text is shown until its animation set ends; while it is true, showNext
     * returns at once and new texts only wait in the queue.
     */
    private boolean isAnimation = false;
    private View mChild;
    private AnimationSet mAnimationSet;
    private OnEvent mOnEvent;
public SlideTextAnimView(Context context) {
    this(context,null);
}

    public SlideTextAnimView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SlideTextAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The inflated layout's root becomes the single child kept as mChild, the view that
        // carries the whole animation.
        LayoutInflater.from(context).inflate(R.layout.online_meeting_item_enter_user_name,this,true);
        mChild = getChildAt(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mText = findViewById(R.id.text);
        // The text's parent is hidden or shown through ViewUtils, depending on whether the
        // inflated text is blank.
        if(mText.getText().toString().trim().length()==0){
            ViewUtils.hideParent(mText);
        }else{
            ViewUtils.showParent(mText);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void enter(String text){
        mQueue.offer(text);
        showNext();
    }

    private void showNext() {
        if(isAnimation){
            return;
        }
        String poll = mQueue.poll();
        while(poll != null && poll.trim().length()==0){
            poll = mQueue.poll();
        }
        // Null means the queue is drained. Blank texts are skipped and never shown; empty() fires
        // once nothing is left.
        if(poll != null && poll.trim().length()>0){
            // The parent is shown again here in case onFinishInflate hid it for a blank initial
            // text.
            ViewUtils.showParent(mText);
            mText.setText(poll);
            // The flag is set before the animation starts, so an enter call made meanwhile only
            // queues its text.
            isAnimation = true;
            playAnimation();
        }else{
            if(mOnEvent != null){
                mOnEvent.empty();
            }
        }
    }

    /**
     * 进入时间ENTER_MILLIS, 滞留时间REMAIN_MILLIS, 滑出时间EXIT_MILLIS
     */
    private void playAnimation(){
        // A new set is built for each text, with shareInterpolator false, so each of the four
        // animations keeps its own interpolator.
        mAnimationSet = new AnimationSet(false);
        // The slide distance is the child's measured width: it moves from one full width to the
        // left into place, then back out.
        int width = mChild.getMeasuredWidth();
        // With 10 texts still waiting, the factor is 2, giving 300ms enter, 1000ms remain and
        // 200ms exit. At 40 or more waiting, the factor caps at 5, giving 120, 400 and 80.
        float progressFactor = 1f*mQueue.size()/10+1;//当排队数量越大时，按进度因子缩小时间
        progressFactor = progressFactor >= 5f ? 5f : progressFactor;
        int _enter_millis = (int)(ENTER_MILLIS/progressFactor);
        int _remain_millis = (int)(REMAIN_MILLIS/progressFactor);
        int _exit_millis = (int)(EXIT_MILLIS/progressFactor);
        TranslateAnimation enterAnimation = new TranslateAnimation(-width,0,0,0);
        enterAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        enterAnimation.setDuration(_enter_millis);
        AlphaAnimation enterAlphaAnimation = new AlphaAnimation(0,1);
        enterAlphaAnimation.setDuration(_enter_millis);
        enterAlphaAnimation.setInterpolator(new AccelerateInterpolator());
        TranslateAnimation exitAinimation = new TranslateAnimation(0,-width,0,0);
        exitAinimation.setDuration(_exit_millis);
        // The exit pair is offset by enter plus remain time, so the four animations in one set
        // play in sequence: slide and fade in, hold, then slide and fade out.
        exitAinimation.setStartOffset(_enter_millis+_remain_millis);
        exitAinimation.setInterpolator(new AccelerateInterpolator());
        AlphaAnimation exitAlphaAnimation = new AlphaAnimation(1,0);
        exitAlphaAnimation.setDuration(_exit_millis);
        exitAlphaAnimation.setStartOffset(_enter_millis+_remain_millis);
        exitAlphaAnimation.setInterpolator(new AccelerateInterpolator());
        mAnimationSet.addAnimation(enterAnimation);
        mAnimationSet.addAnimation(enterAlphaAnimation);
        mAnimationSet.addAnimation(exitAinimation);
        mAnimationSet.addAnimation(exitAlphaAnimation);
        // fillAfter keeps the final state, one width to the left with zero alpha, so the child
        // stays hidden until the next set replaces this one.
        mAnimationSet.setFillAfter(true);
        // The set is attached rather than started directly, so it runs when the child is drawn;
        // its end callback is what lets the next queued text start.
        mChild.setAnimation(mAnimationSet);
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is cleared before showNext so that it can start the next text, or call
                // empty if none is waiting.
                isAnimation = false;
                showNext();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Callback fired whenever showNext finds no non-blank text to show.
     */
    public interface OnEvent {
        public void empty();
    }

    public void setOnEvent(OnEvent onEvent) {
        mOnEvent = onEvent;
    }
}
