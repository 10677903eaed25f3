/*
 * Shows a bottom dialog listing existing questions, each as a title row and an excerpt row that
 * open that question when tapped, with controls to close, save a draft or post anyway.
 * showDialog() rebuilds the list and then shows the dialog. The draft and continue buttons dismiss
 * the dialog before calling CallbackListener. Back press and outside touches are turned off, so
 * only one of the three controls closes it.
 */
package com.welranex.nques.question.create;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranex.core.utils.DataUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.datamodel.http.dto.ques.question.QuesDto;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.R;

import java.util.List;

public class QuestionExistsCheckDialog extends Dialog implements View.OnClickListener{
    private CallbackListener callbackListener;
    private LinearLayout ll_question_container;
    public QuestionExistsCheckDialog(Context context) {
        super(context);
        // The content is set in the constructor so initView() can find its views at once; the
        // window is then stretched to full width at the bottom with the default background and
        // padding removed.
        setContentView(R.layout.nq_layout_question_exists_check_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0,0,0,0);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView(){
        ll_question_container = findViewById(R.id.ll_question_container);
        
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.btn_save_draft).setOnClickListener(this);
        findViewById(R.id.btn_continue_post).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.iv_close == v.getId()){
            // Close only dismisses and calls neither callback.
            this.dismiss();
        }else if (R.id.btn_save_draft == v.getId()){
            // The dialog is already dismissed when saveDraft or continuePost runs; with no
            // listener set these buttons only close it.
            this.dismiss();
            if (callbackListener != null){
                callbackListener.saveDraft();
            }
        }else if (R.id.btn_continue_post == v.getId()){
            this.dismiss();
            if (callbackListener != null){
                callbackListener.continuePost();
            }
        }
    }

    public void showDialog(List<QuesDto> list){
        // An empty or null list, as judged by DataUtils.isEmpty, leaves the dialog unshown and the
        // earlier items in place.
        if (DataUtils.isEmpty(list)){return;}

        // Cleared first so repeated calls show only the latest list instead of appending to it.
        ll_question_container.removeAllViews();
        for (final QuesDto ques:list) {
            TextView[] generateViews = generateQuestionItem(ques);
            // Title then excerpt are added in that order, so each question appears as a pair; both
            // rows open the same question by its id through the router and leave the dialog open.
            ll_question_container.addView(generateViews[0]);
            ll_question_container.addView(generateViews[1]);
            generateViews[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.QuestionRouter.goQuestion(getContext(),ques.getId());
                }
            });
            generateViews[1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.QuestionRouter.goQuestion(getContext(),ques.getId());
                }
            });
        }

        show();
    }

    private TextView[] generateQuestionItem(QuesDto ques){
        // Index 0 is the title row and index 1 the excerpt row; showDialog() relies on this order.
        TextView [] views = new TextView[2];

        views[0] = new TextView(getContext());
        // Title: one line cut with an ellipsis at 16sp, with a larger top margin (24 passed to
        // dp2px) than the excerpt's 12, which separates it from the question above.
        views[0].setMaxLines(1);
        views[0].setEllipsize(TextUtils.TruncateAt.END);
        views[0].setText(ques.getTitle());
        views[0].setTextSize(16);
        views[0].setTextColor(0xFF002C47);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.topMargin = ViewUtils.dp2px(getContext(),24);
        views[0].setLayoutParams(layoutParams1);

        views[1] = new TextView(getContext());
        // Excerpt from getPart(): up to two lines at 14sp with 1.2 times line spacing, placed just
        // under its title.
        views[1].setMaxLines(2);
        views[1].setEllipsize(TextUtils.TruncateAt.END);
        views[1].setText(ques.getPart());
        views[1].setTextSize(14);
        views[1].setTextColor(0xFF96ACB9);
        views[1].setLineSpacing(0,1.2f);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.topMargin = ViewUtils.dp2px(getContext(),12);
        views[1].setLayoutParams(layoutParams2);

        return views;
    }

    /**
     * Read when a button is pressed, so it can be set before or after showDialog().
     */
    public void setCallbackListener(CallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    public interface CallbackListener{
        void saveDraft();
        void continuePost();
    }
}
