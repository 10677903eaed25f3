package com.welranex.nques.main.ques;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class QuesViewPagerAdapter extends FragmentStateAdapter {

    private Fragment[] fragments;

    public QuesViewPagerAdapter(@NonNull Fragment fragment, @NonNull Fragment... fragments) {
        super(fragment);
        this.fragments = fragments;
    }

    /**
     * Returns a new instance of the class of the fragment given to the constructor at that
     * position, with the same arguments. The page count equals their number.
     */
    @NonNull @Override public Fragment createFragment(int position) {
        Fragment template = fragments[position];
        Fragment fragment = new FragmentFactory().instantiate(
                template.getClass().getClassLoader(), template.getClass().getName());
        fragment.setArguments(template.getArguments());
        return fragment;
    }

    @Override public int getItemCount() {
        return fragments.length;
    }
}
