// Stand-in for Matisse (com.zhihu.matisse, a modified fork that no registry serves): starts the picker and reads its result.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The picker is started from an Activity or a Fragment, so that the result comes back to its
 * onActivityResult: the picked files' Uris and whether the user asked for the originals.
 */
public final class Matisse {
    private final Activity mActivity;
    private final Fragment mFragment;

    private Matisse(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.requireActivity(), fragment);
    }

    public static List<Uri> obtainResult(Intent data) {
        return data.getParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION);
    }

    public static boolean obtainOriginalState(Intent data) {
        return data.getBooleanExtra(MatisseActivity.EXTRA_RESULT_ORIGINAL, false);
    }

    /** Picks files of the given types, one at most until maxSelectable says otherwise. */
    public SelectionCreator welranexChoose(Set<MimeType> mimeTypes, String fileProviderAuthority) {
        return welranexChoose(mimeTypes, fileProviderAuthority, false, 1);
    }

    /** originalEnable offers the choice to keep the originals; maxSelectable bounds the pick. */
    public SelectionCreator welranexChoose(Set<MimeType> mimeTypes, String fileProviderAuthority,
                                           boolean originalEnable, int maxSelectable) {
        return new SelectionCreator(this, mimeTypes, originalEnable, maxSelectable);
    }

    void start(Intent intent, int requestCode) {
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode);
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    Activity activity() {
        return mActivity;
    }

    /** The picker's options, chained as the callers set them. */
    public static final class SelectionCreator {
        private final Matisse mMatisse;
        private final Set<MimeType> mMimeTypes;
        private final boolean mOriginalEnable;
        private final ArrayList<com.zhihu.matisse.filter.Filter> mFilters = new ArrayList<>();
        private int mMaxSelectable;

        SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes, boolean originalEnable, int maxSelectable) {
            mMatisse = matisse;
            mMimeTypes = mimeTypes;
            mOriginalEnable = originalEnable;
            mMaxSelectable = maxSelectable;
        }

        public SelectionCreator maxSelectable(int maxSelectable) {
            mMaxSelectable = maxSelectable;
            return this;
        }

        /** Columns of a grid; this picker shows one list, so it changes nothing. */
        public SelectionCreator spanCount(int spanCount) {
            return this;
        }

        /** Whether to offer one media type only; the types asked for already decide that here. */
        public SelectionCreator showSingleMediaType(boolean singleMediaType) {
            return this;
        }

        /** Numbered check marks; this picker shows plain ones. */
        public SelectionCreator countable(boolean countable) {
            return this;
        }

        /** Taking a photo from the picker; this picker offers files only. */
        public SelectionCreator capture(boolean capture) {
            return this;
        }

        public SelectionCreator addFilter(com.zhihu.matisse.filter.Filter filter) {
            mFilters.add(filter);
            return this;
        }

        public void forResult(int requestCode) {
            Intent intent = MatisseActivity.intent(mMatisse.activity(), mMimeTypes, mMaxSelectable,
                    mOriginalEnable, mFilters);
            mMatisse.start(intent, requestCode);
        }
    }
}
