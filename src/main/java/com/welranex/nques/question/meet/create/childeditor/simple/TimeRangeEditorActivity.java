/*
 * Lets the user edit a start and end time, either as clock times or as whole days, and returns
 * them to the calling fragment. go() packs the extras, transform turns them into {start, end,
 * all-day flag or null}, and toUi seeds the fields, shows or hides the all-day switch and picks
 * which of two pickers is visible. Both pickers share one container: a four-column wheel (day,
 * hour, five-minute step, AM/PM) for timed mode and a date picker for all-day mode. activeIndex
 * decides which end a picker change writes, setStartTime and setEndTime keep start no later than
 * end, and complete() sends the range back.
 */
package com.welranex.nques.question.meet.create.childeditor.simple;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welranex.core.utils.DateUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.R;
import com.welranex.nques.question.meet.create.childeditor.TwoLevelBaseEditorActivity;
import com.welranex.widget.checkbox.ICheckBox;
import com.welranex.widget.checkbox.WelranexSwitcher2;
import com.welranex.widget.pickerview.builder.TimePickerBuilder;
import com.welranex.widget.pickerview.listener.OnTimeSelectChangeListener;
import com.welranex.widget.pickerview.welranex.OnWelranexOptionsSelectChangeListener;
import com.welranex.widget.pickerview.welranex.WelranexTimePickerBuilder;
import com.welranex.widget.pickerview.welranex.WelranexTimePickerView;
import com.welranex.widget.pickerview.welranex.TimeData;
import com.welranex.widget.pickerview.view.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeRangeEditorActivity extends TwoLevelBaseEditorActivity {
    /**
     * Label colours for the end that is not selected; the selected end's time and date labels both
     * use ACTIVE_COLOR over its highlighted background.
     */
    private static final int NO_ACTIVE_TIME_COLOR = 0xFF002C47;
    private static final int NO_ACTIVE_DATE_COLOR = 0xFF7F95A3;
    private static final int ACTIVE_COLOR = Color.WHITE;

    /** 0 start 1 end */
    private int activeIndex = 0;

    /**
     * Current range in epoch milliseconds, rewritten by every picker change.
     */
    private long start;
    private long end;
    /**
     * The range as received in toUi; the all-day switch resets start and end to these, dropping
     * edits made before the toggle.
     */
    private long originStart;
    private long originEnd;

    private View vStartTime;
    private View vEndTime;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvStartDate;
    private TextView tvEndDate;
    private WelranexSwitcher2 switcherAllDay;
    /**
     * Both pickers sit in the same container; setPickerView keeps exactly one of them visible.
     */
    private WelranexTimePickerView welranexTimePickerView;
    private TimePickerView datePickerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only 0 or 1 leads to a click below; any other value highlights neither end, and picker
        // changes then go to the end.
        activeIndex = getIntent().getIntExtra("activeIndex", 0);

        initTimePickerView();
        initDatePickerView();
        initEditorPage();

        // performClick runs the click listener set in setListener, which sets activeIndex, moves
        // the picker to that end's value and highlights it.
        if (activeIndex == 0) {
            vStartTime.performClick();
        } else if (activeIndex == 1) {
            vEndTime.performClick();
        }

        // Switching all-day mode restores the original range and reselects the start time
        switcherAllDay.setOnSwitchListener(new ICheckBox.OnSwitchListener() {
            @Override
            public void onSwitch(boolean checked) {
                // setPickerView re-renders both labels in the new mode's format before the click
                // repositions the picker on the restored start.
                start = originStart;
                end = originEnd;
                setPickerView(checked);
                vStartTime.performClick();
            }
        });

    }

    private void initTimePickerView() {
        // One entry per day from 2020-01-01 through the end of 2100
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so after set() the first entry is exactly local midnight
        // rather than midnight plus the current time of day.
        calendar.clear();
        calendar.set(2020, 0, 1);
        List<TimeData<Long>> lsDate = new ArrayList<>();
        do {
            lsDate.add(new TimeData<>(calendar.getTimeInMillis()));
            // Steps by calendar day so every entry stays at local midnight. The loop ends once the year passes
            // 2100, giving 29,585 entries (81 years, 20 of them leap).
            calendar.add(Calendar.DATE, 1);
        } while (calendar.get(Calendar.YEAR) <= 2100);

        // Hours 0-23
        List<TimeData<Integer>> lsHour = new ArrayList<>();
        // 24 entries whose wheel index equals the hour, which setPickerTime relies on when it
        // passes HOUR_OF_DAY straight through as the index.
        for (int i = 0; i < 12*2; i++) {
            lsHour.add(new TimeData<>(i));
        }

        // Minutes in steps of 5
        List<TimeData<Integer>> lsMin = new ArrayList<>();
        // 12 entries 0, 5, ..., 55, so the wheel index is minute / 5; for example index 7 is 35
        // minutes.
        for (int i = 0; i < 60/5; i++) {
            lsMin.add(new TimeData<>(5 * i));
        }

        // AM/PM
        final List<String> ls = new ArrayList<>();
        // Fourth column; the change callback ignores options4, so AM/PM never alters the computed
        // time, and setPickerTime always resets it to index 0.
        ls.add("AM");
        ls.add("PM");

        final OnWelranexOptionsSelectChangeListener welranexOptionsSelectChangeListener2 = new OnWelranexOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3, int options4) {
                // Day midnight plus whole hours and minutes: day index 2, hour 14, minute index 6
                // gives the third day's midnight + 50,400,000 + 1,800,000 ms, i.e. 14:30 that day.
                // The int products peak at 23 * 3,600,000 = 82,800,000, within int range.
                long time = lsDate.get(options1).get()
                        +  lsHour.get(options2).get() * (60 * 60 * 1000)
                        + lsMin.get(options3).get() * (60 * 1000);

                if (activeIndex == 0) {
                    setStartTime(time);
                } else {
                    setEndTime(time);
                }

            }
        };

        WelranexTimePickerBuilder welranexBuilderST = new WelranexTimePickerBuilder(this);
        welranexBuilderST.setOptionsSelectChangeListener2(welranexOptionsSelectChangeListener2);
        welranexTimePickerView = welranexBuilderST
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(4F)
                .setTextColorCenter(0xFF002C47)
                .setOutSideColor(0xFF7F95A3)
                .build();
        // Column order must match the callback's options1 to options3 and the indices
        // setPickerTime passes to setSelectOptions.
        welranexTimePickerView.setNPicker(lsDate, lsHour, lsMin, ls);

        ViewGroup vContainer = findView(R.id.time_pick_view_container);
        welranexTimePickerView.attachParent(vContainer);
    }

    /**
     * Builds the all-day picker: only the first three of its six columns are enabled, and each
     * change is written to the active end as epoch milliseconds.
     */
    private void initDatePickerView() {
        final TimePickerBuilder builder = new TimePickerBuilder(this);
        builder.setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.setTime(date);
                if (activeIndex == 0) {
                    setStartTime(calendar.getTimeInMillis());
                } else {
                    setEndTime(calendar.getTimeInMillis());
                }
            }
        });

        datePickerView = builder
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(4F)
                .setTextColorCenter(0xFF002C47)
                .setOutSideColor(0xFF7F95A3)
                .isShowTitle(false)
                .build();

        ViewGroup vContainer = findView(R.id.time_pick_view_container);
        datePickerView.attachParent(vContainer);
    }

    /**
     * Sets start and refreshes the start labels. If the new start passes end, end is pulled up to
     * it through setEndTime; that call then sees start == end and does not call back, so the pair
     * stops after one hop. Example: end 10:00 and start set to 11:00 gives end 11:00 too.
     */
    private void setStartTime(long time) {
        start = time;

        // Keep start <= end
        if (start > end) {
            end = start;
            setEndTime(end);
        }

        Date date = new Date(start);
        // Label format follows the switch: all-day shows the date and weekday, timed shows HH:MM
        // over a date-and-weekday line.
        if (switcherAllDay.isChecked()) {
            tvStartTime.setText(DateUtils.FORMAT_MMM_DD_YYYY(date));
            tvStartDate.setText(DateUtils.FORMAT_EEE(date));
        } else {
            tvStartTime.setText(DateUtils.FORMAT_HH_MM(date));
            tvStartDate.setText(DateUtils.FORMAT_MMM_DD_EEE(date));
        }
    }

    /**
     * Mirror of setStartTime: an end earlier than start drags start down to it, with the same
     * switch-dependent label formats.
     */
    private void setEndTime(long time) {
        end = time;

        // Keep start <= end
        if (start > end) {
            start = end;
            setStartTime(start);
        }

        Date date = new Date(end);
        if (switcherAllDay.isChecked()) {
            tvEndTime.setText(DateUtils.FORMAT_MMM_DD_YYYY(date));
            tvEndDate.setText(DateUtils.FORMAT_EEE(date));
        } else {
            tvEndTime.setText(DateUtils.FORMAT_HH_MM(date));
            tvEndDate.setText(DateUtils.FORMAT_MMM_DD_EEE(date));
        }

    }

    /**
     * Moves the timed wheel to the given instant. The day index is found by walking days from the
     * first list entry until year, month and day match, so a time outside the list, such as 0 from
     * a missing extra, leaves index 0, the first day. Minutes round down to a five-minute step:
     * 09:47 on the third day gives indices 2, 9, 9 (09:45) and AM/PM index 0.
     */
    private void setPickerTime(long time) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(new Date(time));
        int activeYear = cal.get(Calendar.YEAR);
        int activeMonth = cal.get(Calendar.MONTH);
        int activeDay = cal.get(Calendar.DATE);
        int activeHour = cal.get(Calendar.HOUR_OF_DAY);
        int activeMin = cal.get(Calendar.MINUTE);

        // Find the day's position in the date column; falls back to 0 if out of range
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2020, 0, 1);
        List<TimeData<Long>> lsDate = new ArrayList<>();
        int index = 0;
        do {
            lsDate.add(new TimeData<>(calendar.getTimeInMillis()));
            if (calendar.get(Calendar.YEAR) == activeYear
                    && calendar.get(Calendar.MONTH) == activeMonth
                    && calendar.get(Calendar.DATE) == activeDay) {
                index = lsDate.size() - 1;
                break;
            }

            calendar.add(Calendar.DATE, 1);
        } while (calendar.get(Calendar.YEAR) <= 2100);
        int h = activeHour;
        int m = activeMin / 5;

        welranexTimePickerView.setSelectOptions(index, h, m, 0);
    }

    @Override
    public String getPageTitle() {
        return "";
    }

    @Override
    public void initEditorPage() {
        // Only FLAG_ADD_MODE creates a page here; its complete() builds the result.
        if (mEditorMode == FLAG_ADD_MODE) {
            mEditorPager = new TimeRangeEditorPage(this);
        }
        mEditorPager.start();
    }

    @Override
    public Object transform(Object intent) {
        // Missing start or end extras default to 0.
        long start = ((Intent)intent).getLongExtra("EXTRA_KEY_MEET_START_TIME", 0);
        long end = ((Intent)intent).getLongExtra("EXTRA_KEY_MEET_END_TIME", 0);
        Object[] values = new Object[3];
        values[0] = start;
        values[1] = end;
        // No all-day extra means the switch is hidden
        if (((Intent) intent).hasExtra("EXTRA_KEY_IS_ALL_DAY")) {
            boolean isAllDay = ((Intent)intent).getBooleanExtra("EXTRA_KEY_IS_ALL_DAY", false);
            values[2] = isAllDay;
        } else {
            values[2] = null;
        }
        return values;
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_activity_time_range_editor;
    }

    @Override
    public void bindView() {
        vStartTime = findView(R.id.view_start_time);
        vEndTime = findView(R.id.view_end_time);
        tvStartTime = findView(R.id.tv_start_time);
        tvEndTime = findView(R.id.tv_end_time);
        tvStartDate = findView(R.id.tv_start_date);
        tvEndDate = findView(R.id.tv_end_date);
        switcherAllDay = findView(R.id.switcher_all_day);
    }

    @Override
    public void setListener() {
        // Selecting the start: later picker changes write start, and the picker for the switch's
        // mode is moved to the current start before the left side is highlighted.
        vStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeIndex = 0;
                if (switcherAllDay.isChecked()) {
                    Calendar cal = Calendar.getInstance();
                    cal.clear();
                    cal.setTimeInMillis(start);
                    datePickerView.setDate(cal);
                } else {
                    setPickerTime(start);
                }

                vStartTime.setBackgroundResource(R.drawable.common_time_range_left_selected_bg);
                vEndTime.setBackground(null);

                tvStartTime.setTextColor(ACTIVE_COLOR);
                tvStartDate.setTextColor(ACTIVE_COLOR);
                tvEndTime.setTextColor(NO_ACTIVE_TIME_COLOR);
                tvEndDate.setTextColor(NO_ACTIVE_DATE_COLOR);
            }
        });

        // Same as the start listener but for the end, highlighting the right side instead.
        vEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeIndex = 1;
                if (switcherAllDay.isChecked()) {
                    Calendar cal = Calendar.getInstance();
                    cal.clear();
                    cal.setTimeInMillis(end);
                    datePickerView.setDate(cal);
                } else {
                    setPickerTime(end);
                }
                vStartTime.setBackground(null);
                vEndTime.setBackgroundResource(R.drawable.common_time_range_right_selected_bg);

                tvStartTime.setTextColor(NO_ACTIVE_TIME_COLOR);
                tvStartDate.setTextColor(NO_ACTIVE_DATE_COLOR);
                tvEndTime.setTextColor(ACTIVE_COLOR);
                tvEndDate.setTextColor(ACTIVE_COLOR);
            }
        });
    }

    @Override
    public void toUi(Object data) {
        // values[0] and values[1] are unboxed, so both must be non-null Longs, as transform always
        // supplies.
        Object[] values = (Object[]) data;

        originStart = (long) values[0];
        originEnd = (long) values[1];

        start = originStart;
        end = originEnd;

        // A null or missing flag hides the switch's parent and forces the timed wheel.
        if (values.length == 3 && values[2] != null) {
            switcherAllDay.setChecked((boolean) values[2]);
            ViewUtils.showParent(switcherAllDay);
            setPickerView((boolean) values[2]);
        } else {
            ViewUtils.hideParent(switcherAllDay);
            setPickerView(false);
        }

        // Both pickers are moved to the active end's value, whichever one is visible.
        if (activeIndex == 0) {
            setPickerTime(start);

            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(start);
            datePickerView.setDate(cal);
        } else {
            setPickerTime(end);

            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(end);
            datePickerView.setDate(cal);
        }

        // Renders both labels from the final fields; an incoming start later than end has end
        // raised to it, so 12:00 to 11:00 becomes 12:00 to 12:00.
        setStartTime(start);
        setEndTime(end);
    }

    /**
     * Shows one picker and re-renders both labels, because setStartTime and setEndTime take their
     * format from the switch's checked state.
     */
    private void setPickerView(boolean isAllDay) {
        if (isAllDay) {
            welranexTimePickerView.getRootView().setVisibility(View.GONE);
            datePickerView.getRootView().setVisibility(View.VISIBLE);
        } else {
            welranexTimePickerView.getRootView().setVisibility(View.VISIBLE);
            datePickerView.getRootView().setVisibility(View.GONE);
        }
        setStartTime(start);
        setEndTime(end);
    }

    @Override
    public Object[] fromUi() {
        // values[2] is the switch's checked state, read even when toUi hid the switch.
        Object[] values = new Object[3];
        values[0] = start;
        values[1] = end;
        WelranexSwitcher2 switcherAllDay = findView(R.id.switcher_all_day);
        values[2] = switcherAllDay.isChecked();
        return values;
    }

    @Override
    public boolean checkFormInput() {
        // No check is needed: the setters already keep start <= end.
        return true;
    }

    /**
     * Add-mode page whose complete() returns the range to the caller with RESULT_OK and closes the
     * activity.
     */
    private static class TimeRangeEditorPage extends AddEditorPage<Object[]> {

        public TimeRangeEditorPage(TwoLevelBaseEditorActivity activity) {
            super(activity);
        }

        @Override
        public void complete() {
            Intent intent = new Intent();
            long start = (long)(fromUi()[0]);
            long end = (long)(fromUi()[1]);
            boolean isAllDay = (boolean)(fromUi()[2]);

            // All-day range spans from 00:00:00 of the start day to 23:59:59 of the end day
            if (isAllDay) {
                // clear() then setTimeInMillis loads the full instant; only hour, minute and
                // second are overwritten, so the millisecond field carries over. Example: start D
                // 14:30 becomes D 00:00:00, end E 09:10 becomes E 23:59:59.
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.setTimeInMillis(start);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                start = calendar.getTimeInMillis();

                calendar.clear();
                calendar.setTimeInMillis(end);
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                end = calendar.getTimeInMillis();
            }

            intent.putExtra("EXTRA_KEY_MEET_START_TIME", start);
            intent.putExtra("EXTRA_KEY_MEET_END_TIME", end);
            // The flag is sent in both modes, even when the switch was hidden.
            intent.putExtra("EXTRA_KEY_IS_ALL_DAY", isAllDay);
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }

    /**
     * Timed-only entry: with no all-day extra the switch stays hidden; the result comes back to
     * the fragment under MEET_TIME_EDITOR_REQUEST_CODE.
     */
    public static void go(Fragment fragment, int activeIndex, long start, long end) {
        Intent intent = new Intent(fragment.getContext(), TimeRangeEditorActivity.class);
        intent.putExtra("EXTRA_KEY_MODE", FLAG_ADD_MODE);
        intent.putExtra("activeIndex", activeIndex);
        intent.putExtra("EXTRA_KEY_MEET_START_TIME", start);
        intent.putExtra("EXTRA_KEY_MEET_END_TIME", end);
        fragment.startActivityForResult(intent, MEET_TIME_EDITOR_REQUEST_CODE);
    }

    /**
     * Same as the overload above plus the all-day extra, which makes the switch visible and sets
     * its initial state.
     */
    public static void go(Fragment fragment, int activeIndex, long start, long end, boolean isAllDay) {
        Intent intent = new Intent(fragment.getContext(), TimeRangeEditorActivity.class);
        intent.putExtra("EXTRA_KEY_MODE", FLAG_ADD_MODE);
        intent.putExtra("activeIndex", activeIndex);
        intent.putExtra("EXTRA_KEY_MEET_START_TIME", start);
        intent.putExtra("EXTRA_KEY_MEET_END_TIME", end);
        intent.putExtra("EXTRA_KEY_IS_ALL_DAY", isAllDay);
        fragment.startActivityForResult(intent, MEET_TIME_EDITOR_REQUEST_CODE);
    }
}
