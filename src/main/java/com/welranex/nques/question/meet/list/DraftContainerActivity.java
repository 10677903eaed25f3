/*
 * Hosts one draft-list fragment chosen by the content type passed to go: the forum type gets the
 * forum draft list, and the webinar type gets the webinar draft list. bindView adds that fragment
 * to the container unless the fragment manager has already restored one. Analytics page enter and
 * exit are recorded on resume and pause, and activity results are passed on to the fragment.
 */
package com.welranex.nques.question.meet.list;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welranex.burypoint.BuryPoint;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.question.R;
import com.welranex.nques.question.meet.list.forum.UserForumDraftListFragment;
import com.welranex.nques.question.meet.list.webinar.UserWebinarDraftListFragment;

public class DraftContainerActivity extends BaseSSActivity {
    private Fragment fragment;

    public static void go(Activity context, int type) {
        // A null context starts nothing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DraftContainerActivity.class);
        intent.putExtra(Router.QuestionRouter.INTENT_KEY_CONTENT_TYPE, type);
        context.startActivity(intent);
    }
    @Override
    public int getLayoutId() {
        return R.layout.common_list_activity_layout;
    }

    @Override
    public void bindView() {
        fragment = getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // instead of adding a duplicate.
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
        // A missing extra falls back to TYPE_QUESTION, which has no draft list here. getFragment
        // then returns null and the container stays empty.
        int contentType = getIntent().getIntExtra(Router.QuestionRouter.INTENT_KEY_CONTENT_TYPE, Router.QuestionRouter.TYPE_QUESTION);

        switch (contentType) {
            case Router.QuestionRouter.TYPE_FORUM:
                return UserForumDraftListFragment.newInstance();
            case Router.QuestionRouter.TYPE_WEBINAR:
                return UserWebinarDraftListFragment.newInstance();
            default:
        }
        return null;
    }

    protected void onResume() {
        super.onResume();
        BuryPoint.trackEnterPage(DraftContainerActivity.class.getName());
    }
    protected void onPause() {
        super.onPause();
        BuryPoint.trackExitPage(DraftContainerActivity.class.getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            // Passes results along so the hosted fragment also sees them; fragment stays null when
            // no type matched.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
