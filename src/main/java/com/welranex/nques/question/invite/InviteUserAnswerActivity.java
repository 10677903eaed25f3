/*
 * Dialog-style activity, opened through its router path, hosts the invite list fragment for one
 * question in its fragment container. The title comes from getTitleName and the confirm button is
 * hidden. Cancel first steps back through pushed fragments and only closes the activity when none
 * remain. Page enter and exit are tracked on resume and pause.
 */
package com.welranex.nques.question.invite;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welranex.burypoint.BuryPoint;
import com.welranex.nques.common.architecture.base.BaseSSDialogActivity;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.create.childeditor.EditorUtils;

@Route(path = Router.INVITE_PATH)
public class InviteUserAnswerActivity extends BaseSSDialogActivity {

    private String questionId;

    @Override
    public void bindView() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The question id from the launch is passed on to the fragment.
        questionId = Router.QuestionRouter.getQuestionId(this);

        ((TextView) findView(R.id.tv_title)).setText(getTitleName());
        // INVISIBLE rather than GONE, so the header keeps its layout.
        findView(R.id.tv_confirm).setVisibility(View.INVISIBLE);
        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            EditorUtils.addFragmentToActivity(getSupportFragmentManager(), InviteUserAnswerFragment.newInstance(questionId), R.id.fragment_container, false);
        }
        findView(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A back-stack entry exists when the list fragment has opened the search screen;
                // cancel pops that before finishing.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_invite_user_answer;
    }

    @Override
    public void setListener() {

    }

    @Override
    public String getTitleName() {
        return getString(R.string.title_invitation_answer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the exit call in onPause, so each visible period is tracked once.
        BuryPoint.trackEnterPage(InviteUserAnswerActivity.class.getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        BuryPoint._trackExitPage(InviteUserAnswerActivity.class.getName());
    }
}
