package com.welranex.nques.main.ques;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class QuesViewPagerAdapter extends FragmentStateAdapter {

    private Fragment[] fragments;

    public QuesViewPagerAdapter(@NonNull Fragment fragment, @NonNull Fragment... fragments) {
        super(fragment);
        this.fragments = fragments;
    }

    /**
     * Returns the same fragment instances given to the constructor. The page count equals their
     * number.
     */
    @NonNull @Override public Fragment createFragment(int position) {
        return fragments[position];
    }

    @Override public int getItemCount() {
        return fragments.length;
    }
}
