/*
 * Hosts a calendar fragment under a title bar, with a two-tab switch between attended and all
 * forums. The tab helper tracks which tab is hit, shows the underline under it and reports each
 * change to a listener. The activity turns that change into a boolean posted on the shared
 * CalendarViewModel, which the fragment reads to choose its data set.
 */
package com.welranex.nques.main.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.welranex.core.context.CoreActivity;
import com.welranex.nques.main.ActivityUtils;
import com.welranex.nques.main.R;
import com.welranex.widget.titlebar.TitleBar;

public class CalendarActivity extends CoreActivity {

    private TabLayoutHelper mTabLayoutHelper;
    private CalendarViewModel mCalendarViewModel;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity_calendar);


        TitleBar.init(this, R.id.title_bar);

        CalendarFragment calendarFragment = new CalendarFragment();
        ActivityUtils.addFragmentToActivity(
                this.getSupportFragmentManager(),
                calendarFragment,
                R.id.content
        );


        // Using this activity as owner yields the same CalendarViewModel instance that the
        // fragment gets through requireActivity(). That shared instance is how the tab choice
        // reaches the fragment.
        mCalendarViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(CalendarViewModel.class);


        mTabLayoutHelper = new TabLayoutHelper(this, getWindow().getDecorView());
        // init runs before the listener is set, and the first hit comes from NONE, so the initial
        // selection posts nothing. The fragment's own starting state (attend set) covers that
        // case.
        mTabLayoutHelper.init();
        mTabLayoutHelper.setOnSwitchOptionListener(
                new TabLayoutHelper.OnSwitchOptionListener() {
                    @Override
                    public void onSwitch(int src, int dest) {
                        if(dest == TabLayoutHelper.TYPE_TO_ATTEND_INDEX){
                            // postValue hands the value to the main thread later, so the fragment
                            // sees it after this click handler returns.
                            mCalendarViewModel.isSelectToAttend.postValue(true);
                        }else if(dest == TabLayoutHelper.TYPE_ALL_INDEX){
                            mCalendarViewModel.isSelectToAttend.postValue(false);
                        }
                    }
                }
        );


    }

    /**
     * Holds its own selected index, which is NONE until init picks the attend tab.
     */
    private static class TabLayoutHelper{

        private static final int NONE = -1;

        private static final int TYPE_TO_ATTEND_INDEX = 0;
        private static final int TYPE_ALL_INDEX = 1;

        private View mParent;
        private Context mContext;

        private View[] mTabs;

        /**
         * Underline indicators, one per tab, in the same index order as mTabs.
         */
        private ImageView[] mSubscriptIndexView;

        private int mCurrentHitIndex = NONE;
        private OnSwitchOptionListener mOnSwitchOptionListener;

        public TabLayoutHelper(Context context, View parent){
            this.mContext = context;
            this.mParent = parent;
            mTabs = new View[]{
                    mParent.findViewById(R.id.view_attend_tab),
                    mParent.findViewById(R.id.view_all_tab)
            };
            mSubscriptIndexView = new ImageView[]{
                    mParent.findViewById(R.id.bottom_line_index),
                    mParent.findViewById(R.id.bottom_line_index_01)
            };
            defaultTextTabsStyle();

            // Each click maps the clicked view's id back to a tab index.
            for (View tab : mTabs) {
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        if(id == R.id.view_attend_tab){
                            hitTarget(TYPE_TO_ATTEND_INDEX);
                        }else if(id == R.id.view_all_tab){
                            hitTarget(TYPE_ALL_INDEX);
                        }
                    }
                });
            }
        }

        public void init(){
            mSubscriptIndexView[TYPE_TO_ATTEND_INDEX].setVisibility(View.VISIBLE);
            hitTarget(TYPE_TO_ATTEND_INDEX);
        }


        /**
         * Ignores a hit on the tab already selected. The first hit from NONE only moves the
         * indicator. Later hits also notify the listener with the old and new index, before
         * mCurrentHitIndex is overwritten so that the old value can still be passed.
         */
        public void hitTarget(int hitIndex) {
            if(mCurrentHitIndex == hitIndex){
                return;
            }
            if( mCurrentHitIndex == NONE){
                hitTarget(hitIndex, mCurrentHitIndex, false);
            }else {
                hitTarget(hitIndex, mCurrentHitIndex, true);
                if(mOnSwitchOptionListener != null){
                    mOnSwitchOptionListener.onSwitch(mCurrentHitIndex, hitIndex);
                }
            }
            mCurrentHitIndex = hitIndex;
        }

        /**
         * Hides every indicator, then shows only the one at hitIndex, so at most one underline is
         * visible. NONE leaves all of them hidden.
         */
        private void hitTarget(int hitIndex, int lastHitIndex, boolean animation){
            ImageView targetIndicator = hitIndex == NONE ? null
                    : mSubscriptIndexView[hitIndex];

            for (int i = 0; i < mSubscriptIndexView.length; i++) {
                mSubscriptIndexView[i].setVisibility(View.INVISIBLE);
            }
            if(targetIndicator != null){
                targetIndicator.setVisibility(View.VISIBLE);
            }
        }

        public void setOnSwitchOptionListener(OnSwitchOptionListener listener){
            this.mOnSwitchOptionListener = listener;
        }

        public interface OnSwitchOptionListener{
            void onSwitch(int lastIndex, int currentIndex);
        }

        private void defaultTextTabsStyle(){

        }

    }
}
