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
        return newPage(fragments[position]);
    }

    /**
     * A new instance of the template's class with the template's arguments; a pager must not be
     * handed the same fragment instance again.
     */
    @NonNull public static Fragment newPage(@NonNull Fragment template) {
        Fragment fragment = new FragmentFactory().instantiate(
                template.getClass().getClassLoader(), template.getClass().getName());
        fragment.setArguments(template.getArguments());
        return fragment;
    }

    @Override public int getItemCount() {
        return fragments.length;
    }
}
