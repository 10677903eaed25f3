/*
 * Full-screen overlay that offers creating a question, a webinar or a forum over a blurred
 * snapshot of the activity, with an optional famous quote. show captures the blur, makes the view
 * visible, plays the entry animations and fills in the quote. Each option and the close button
 * hide the view. The options then call the listener set through setListener, if any.
 */
package com.welranex.nques.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.datamodel.http.dto.universal.FamousQuoteDto;
import com.welranex.widget.dialog.CreateNqDialog;

import jp.wasabeef.blurry.Blurry;

/**
 * 创建项目的功能
 */
public class HomeCreateFuncView extends ConstraintLayout implements View.OnClickListener {

    private LinearLayout mCreateQuestionLayout;
    private LinearLayout mCreateWebinarLayout;
    private LinearLayout mCreateForumLayout;
    private ImageView mBottomIcon;
    private TextView mTvFamousQuote, mTvFamousQuoteOwner;
    /**
     * Built lazily on the first show and reused, so later calls replay the same animators.
     */
    private AnimatorSet mQuestionAnimatorSet, mWebinarAnimatorSet, mForumAnimatorSet;
    private ObjectAnimator mIconAnimator;

    private CreateNqDialog.OnCreateProjectListener listener;

    public HomeCreateFuncView(Context context) {
        this(context, null);
    }

    public HomeCreateFuncView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeCreateFuncView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Child views cannot take focus, and with setClickable the overlay takes taps itself
        // instead of letting them reach the views beneath it.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setClickable(true);
        // Inflating with this as root attaches the layout, so the lookups below search inside this
        // view.
        View convertView = LayoutInflater.from(getContext())
                .inflate(R.layout.main_create_func_view, this);

        mCreateQuestionLayout = convertView.findViewById(R.id.layout_create_question);
        mCreateQuestionLayout.setOnClickListener(this);
        mCreateWebinarLayout = convertView.findViewById(R.id.layout_create_webinar);
        mCreateWebinarLayout.setOnClickListener(this);
        mCreateForumLayout = convertView.findViewById(R.id.layout_create_forum);
        mCreateForumLayout.setOnClickListener(this);
        convertView.findViewById(R.id.fl_close).setOnClickListener(this);
        mBottomIcon = convertView.findViewById(R.id.iv_bottom_icon);

        mTvFamousQuote = convertView.findViewById(R.id.tv_famous_quote);
        mTvFamousQuoteOwner = convertView.findViewById(R.id.tv_famous_quote_owner);
    }

    public void show(Activity activity, FamousQuoteDto famousQuote) {
        // The blur is captured before the view becomes visible, so if this view sits in that
        // window the snapshot shows the screen beneath it, not this panel.
        showBlurBackground(activity);
        setVisibility(View.VISIBLE);
        showAnimation();

        //显示名人名言
        mTvFamousQuote.setVisibility(GONE);
        mTvFamousQuoteOwner.setVisibility(GONE);
        if (famousQuote == null) {
            return;
        }
        if (StringUtils.isEmpty(famousQuote.getQuoteContent())) {
            return;
        }
        // The quote is shown even when the person or name is missing; only the owner line then
        // stays hidden.
        mTvFamousQuote.setVisibility(VISIBLE);
        mTvFamousQuote.setText(StringUtils.standardPrint(famousQuote.getQuoteContent()));
        FamousQuoteDto.FamousPersonBean person = famousQuote.getFamousPerson();
        if (person == null) {
            return;
        }
        if (StringUtils.isEmpty(person.getDisplayName())) {
            return;
        }
        //作者 年龄
        mTvFamousQuoteOwner.setVisibility(VISIBLE);
        String displayName = person.getDisplayName();
        int birthYear = person.getYearOfBirth();
        int deathYear = person.getYearOfDeath();
        //两个都存在
        if (birthYear > 0 && deathYear > 0) {
            mTvFamousQuoteOwner.setText(String.format("—%s, %d-%d", displayName, birthYear, deathYear));
        } else if (birthYear > 0 && deathYear <= 0) {
            mTvFamousQuoteOwner.setText(String.format("—%s, %d-", displayName, birthYear));
        } else if (birthYear <= 0 && deathYear > 0) {
            mTvFamousQuoteOwner.setText(String.format("—%s, -%d", displayName, deathYear));
        } else {
            mTvFamousQuoteOwner.setText(String.format("—%s", displayName));
        }

    }

    /**
     * Each option rises 10 pixels and settles back while fading in over 500 ms. The webinar and
     * forum options share a 50 ms delay, so they start together just after the question option,
     * and the bottom icon turns 45 degrees in 300 ms.
     */
    private void showAnimation() {
        if (mQuestionAnimatorSet == null) {
            mQuestionAnimatorSet = new AnimatorSet();
            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(mCreateQuestionLayout, "translationY", 0f, -10f, 0);
            moveAnimator.setDuration(500);
            ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(mCreateQuestionLayout, "alpha", 0f, 1f);
            fadeAnimator.setDuration(500);
            mQuestionAnimatorSet.play(moveAnimator).with(fadeAnimator);
        }

        if (mWebinarAnimatorSet == null) {
            mWebinarAnimatorSet = new AnimatorSet();
            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(mCreateWebinarLayout, "translationY", 0f, -10f, 0);
            moveAnimator.setDuration(500);
            ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(mCreateWebinarLayout, "alpha", 0f, 1f);
            fadeAnimator.setDuration(500);
            mWebinarAnimatorSet.play(moveAnimator).with(fadeAnimator);
            mWebinarAnimatorSet.setStartDelay(50);
        }

        if (mForumAnimatorSet == null) {
            mForumAnimatorSet = new AnimatorSet();
            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(mCreateForumLayout, "translationY", 0f, -10f, 0);
            moveAnimator.setDuration(500);
            ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(mCreateForumLayout, "alpha", 0f, 1f);
            fadeAnimator.setDuration(500);
            mForumAnimatorSet.play(moveAnimator).with(fadeAnimator);
            mForumAnimatorSet.setStartDelay(50);
        }

        if (mIconAnimator == null) {
            mIconAnimator = ObjectAnimator.ofFloat(mBottomIcon, "rotation", 0f, 45f);
            mIconAnimator.setDuration(300);
        }
        // Alpha is set to 0 before the animators start, so the delayed options do not flash at
        // full opacity during their start delay.
        mCreateQuestionLayout.setAlpha(0f);
        mCreateWebinarLayout.setAlpha(0f);
        mCreateForumLayout.setAlpha(0f);
        mQuestionAnimatorSet.start();
        mWebinarAnimatorSet.start();
        mForumAnimatorSet.start();
        mIconAnimator.start();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void showBlurBackground(Activity activity) {
        try {
            // Without an activity there is nothing to capture, so a plain white background is used
            // instead.
            if (activity == null) {
                setBackgroundColor(Color.WHITE);
                return;
            }
            // Synchronous capture of the whole decor view, downsampled by 8 and tinted with a
            // translucent white layer.
            Bitmap bitmap = Blurry.with(getContext())
                    .radius(10)
                    .sampling(8)
                    .color(Color.argb(153, 255, 255, 255))
                    .capture(activity.getWindow().getDecorView())
                    .get();
            setBackground(new BitmapDrawable(getContext().getResources(), bitmap));
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // These ids come from com.welranex.widget.R, while init looked the views up with this
        // package's R.
        if (com.welranex.widget.R.id.fl_close == v.getId()) {
            hide();
        } else if (com.welranex.widget.R.id.layout_create_question == v.getId()) {
            // Each option hides the overlay before calling the listener, and a missing listener
            // only closes it.
            hide();
            if (listener != null) {
                listener.ques();
            }
        }else if (com.welranex.widget.R.id.layout_create_forum == v.getId()) {
            hide();
            if (listener != null) {
                listener.forum();
            }
        }else if (com.welranex.widget.R.id.layout_create_webinar == v.getId()) {
            hide();
            if (listener != null) {
                listener.webinar();
            }
        }
    }


    public void setListener(CreateNqDialog.OnCreateProjectListener listener) {
        this.listener = listener;
    }
}
