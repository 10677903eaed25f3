/*
 * Three-page ViewPager that pages through months with CalendarView2 pages and recentres on the
 * middle page after each swipe, so paging can go on in either direction. Pages 0, 1 and 2 are
 * fixed views. The adapter attaches them and passes the middle page's year-month date to the side
 * pages through setLastMonth and setNextMonth. When scrolling settles on a side page, the middle
 * view takes that page's date and the pager jumps back to page 1 without animation. That jump
 * fires onPageSelected(1), which sets both side pages again from the new middle date.
 */
package com.welranex.widget.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@Deprecated
public class CalendarPages extends ViewPager {

    /**
     * Fixed page count; the recentring logic treats index 1 as the middle page.
     */
    private static final int Pager_Count = 3;
    private CalendarView2 mCurrentCalendarView;
    private CalendarView2 mLastCalendarView;
    private CalendarView2 mNextCalendarView;
    private PagerAdapter mPagerAdapter;
    public CalendarPages(Context context) {
        this(context, null);
    }

    public CalendarPages(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurrentCalendarView = new CalendarView2(getContext());
        mLastCalendarView = new CalendarView2(getContext());
        mNextCalendarView = new CalendarView2(getContext());

        setPagerAdapter();

        addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs on each return to the middle, including the jump posted from
                // onPageScrollStateChanged, so the side pages are set from the middle page's new
                // date.
                if (position == 1) {
                    mLastCalendarView.setLastMonth(mCurrentCalendarView.getDateWithYearAndMonth());
                    mNextCalendarView.setNextMonth(mCurrentCalendarView.getDateWithYearAndMonth());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only acts once a swipe has fully settled on page 0 or 2; settling on page 1
                // needs no change.
                if (state == ViewPager.SCROLL_STATE_IDLE && getCurrentItem() != 1) {
                    // The middle view is first set to today's date, then overwritten below with
                    // the swiped-to page's date.
                    mCurrentCalendarView.setDate(new Date());
                    CalendarView2 swipedTo = null;
                    if (getCurrentItem() == 0) {
                        swipedTo = mLastCalendarView;
                    } else if (getCurrentItem() == 2) {
                        swipedTo = mNextCalendarView;
                    }
                    if (swipedTo != null) {
                        Date date = swipedTo.getDateWithYearAndMonth();
                        mCurrentCalendarView.setDate(date);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        CalendarPages.this.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // The switch back to page 1 runs 50 ms after this callback
                                // returns; false skips the scroll animation, and since page 1 now
                                // holds the same month the view looks unchanged.
                                setCurrentItem(1, false);
                            }
                        }, 50);
                    }
                }
            }
        });

        // Start on today's month in the middle page, so one swipe either way is available.
        mCurrentCalendarView.setDate(new Date());
        setCurrentItem(1, false);

        mCurrentCalendarView.setOnItemClickListener(new CalendarView2.OnItemClickListener() {

            @Override
            public void onClick(String date) {

            }
        });
    }

    private void setPagerAdapter() {
        Calendar calendar = Calendar.getInstance();
        mPagerAdapter = (new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object obj) {
                // instantiateItem returns the page view itself as its key, so identity comparison
                // is enough.
                return view == obj;
            }

            @Override
            public int getCount() {
                return Pager_Count;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Date date = mCurrentCalendarView.getDateWithYearAndMonth();
                CalendarView2 page = null;
                // Each position maps to its own fixed view; the side pages are set from the middle
                // page's date when instantiated.
                switch (position) {
                    case 1:
                        page = mCurrentCalendarView;
                        break;
                    case 0:
                        page = mLastCalendarView;
                        mLastCalendarView.setLastMonth(mCurrentCalendarView.getDateWithYearAndMonth());
                        break;
                    case 2:
                        page = mNextCalendarView;
                        mNextCalendarView.setNextMonth(mCurrentCalendarView.getDateWithYearAndMonth());
                        break;
                    default:

                        break;
                }
                // Any position outside 0..2 leaves page null and fails here.
                if (page == null) {
                    throw new RuntimeException("Instantiate item can't be null!");
                }
                container.addView(page);
                return page;
            }
        });
        setAdapter(mPagerAdapter);
    }
}
