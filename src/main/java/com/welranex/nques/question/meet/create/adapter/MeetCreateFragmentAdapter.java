/*
 * Serves a fixed set of fragments to a ViewPager2 by position, returning the same instances given
 * to the constructor rather than new ones; the page count is the array length.
 */
package com.welranex.nques.question.meet.create.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class MeetCreateFragmentAdapter extends FragmentStateAdapter {

    private Fragment[] fragments;

    public MeetCreateFragmentAdapter(FragmentActivity fragmentActivity, Fragment... fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    @Override
    public Fragment createFragment(int position) {
        return fragments[position];
    }

    @Override
    public int getItemCount() {
        return fragments.length;
    }
}
