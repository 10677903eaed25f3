/*
 * Adds a fragment to a container view in one FragmentManager transaction, after passing both
 * arguments to Preconditions.checkNotNull.
 */
package com.welranex.nques.main;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ActivityUtils {

    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment, int frameId) {
        Preconditions.checkNotNull(fragmentManager);
        Preconditions.checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        // commit runs later, not at once, and throws if the manager's state was already saved.
        transaction.commit();
    }

}
