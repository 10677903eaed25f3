/*
 * Adds a fragment to a container with slide animations, hiding whatever fragment the container
 * currently shows so the new one stacks on top of it instead of replacing it.
 */
package com.welranex.nques.question.meet.create.childeditor;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welranex.nques.question.R;

public class EditorUtils {

    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment, int frameId, boolean addBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(
                R.anim.member_fragment_slide_open_enter_from_right_to_screen,
                R.anim.member_fragment_slide_open_exit_from_screen_to_left,
                R.anim.member_fragment_slide_close_enter_from_left_to_screen,
                R.anim.member_fragment_slide_close_exit_from_screen_to_right);
        // Hiding instead of removing keeps the earlier fragment alive, so when the back stack is
        // popped the new fragment is removed and the hidden one is shown again.
        if (fragmentManager.findFragmentById(frameId) != null) {
            transaction.hide(fragmentManager.findFragmentById(frameId));
        }
        transaction.add(frameId, fragment);
        transaction.show(fragment);
        if (addBackStack) {
            transaction.addToBackStack(null);
        }
        // commit schedules the transaction rather than running it at once.
        transaction.commit();
    }
}
