/*
 * A routed screen that hosts one of the user's content lists, picked from the content-type extra:
 * questions, answers, forums or webinars. bindView adds the chosen fragment unless one was
 * restored after recreation, and onActivityResult passes results on to it. onResume and onPause
 * record analytics page enter and exit. The page name is the class name plus a content-type
 * suffix, so questions, answers and events are tracked separately.
 */
package com.welranex.nques.question.meet.list;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welranex.nques.common.route.Router;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welranex.burypoint.BuryPoint;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.list.answer.UserAnswerListFragment;
import com.welranex.nques.question.meet.list.forum.UserForumListFragment;
import com.welranex.nques.question.meet.list.question.UserQuestionListFragment;
import com.welranex.nques.question.meet.list.webinar.UserWebinarListFragment;

/**
 * Registered under QUESTION_CONTENT_LIST_PATH, so it is opened through the router with the content
 * type as an extra; there is no static launcher.
 */
@Route(path = Router.QUESTION_CONTENT_LIST_PATH)
public class ListContainerActivity extends BaseSSActivity {
    private Fragment fragment;

    @Override
    public int getLayoutId() {
        return R.layout.common_list_activity_layout;
    }

    @Override
    public void bindView() {
        fragment = getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
        // After recreation the restored fragment is reused, so a second copy is not added.
        if (fragment != null) {
            return;
        }
        fragment = getFragment();
        if (fragment != null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fl_fragment_container, fragment);

            ft.commit();
        }
    }

    @Override
    public void setListener() {

    }

    private Fragment getFragment(){
        // A missing extra falls back to TYPE_QUESTION, so the question list is the default. An
        // unknown type yields null and leaves the container empty.
        int contentType = getIntent().getIntExtra(Router.QuestionRouter.INTENT_KEY_CONTENT_TYPE, Router.QuestionRouter.TYPE_QUESTION);

        switch (contentType) {
            case Router.QuestionRouter.TYPE_QUESTION:
                return UserQuestionListFragment.newInstance();
            case Router.QuestionRouter.TYPE_ANSWER:
                return UserAnswerListFragment.newInstance();
            case Router.QuestionRouter.TYPE_FORUM:
                return UserForumListFragment.newInstance();
            case Router.QuestionRouter.TYPE_WEBINAR:
                return UserWebinarListFragment.newInstance();
            default:
        }
        return null;
    }

    protected void onResume() {
        super.onResume();
        // Forum and webinar share the "/Event" suffix. An unknown type records no page.
        int contentType = getIntent().getIntExtra(Router.QuestionRouter.INTENT_KEY_CONTENT_TYPE, Router.QuestionRouter.TYPE_QUESTION);
        switch (contentType) {
            case Router.QuestionRouter.TYPE_QUESTION:
                BuryPoint.trackEnterPage(ListContainerActivity.class.getName() + "/Question");
                break;
            case Router.QuestionRouter.TYPE_ANSWER:
                BuryPoint.trackEnterPage(ListContainerActivity.class.getName() + "/Answer");
                break;
            case Router.QuestionRouter.TYPE_FORUM:
            case Router.QuestionRouter.TYPE_WEBINAR:
                BuryPoint.trackEnterPage(ListContainerActivity.class.getName() + "/Event");
                break;
        }
    }
    protected void onPause() {
        super.onPause();
        // The suffixes match onResume, so each exit event pairs with its enter event.
        int contentType = getIntent().getIntExtra(Router.QuestionRouter.INTENT_KEY_CONTENT_TYPE, Router.QuestionRouter.TYPE_QUESTION);
        switch (contentType) {
            case Router.QuestionRouter.TYPE_QUESTION:
                BuryPoint.trackExitPage(ListContainerActivity.class.getName() + "/Question");
                break;
            case Router.QuestionRouter.TYPE_ANSWER:
                BuryPoint.trackExitPage(ListContainerActivity.class.getName() + "/Answer");
                break;
            case Router.QuestionRouter.TYPE_FORUM:
            case Router.QuestionRouter.TYPE_WEBINAR:
                BuryPoint.trackExitPage(ListContainerActivity.class.getName() + "/Event");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results along so the hosted list fragment also sees them; fragment stays null
        // when no type matched.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
