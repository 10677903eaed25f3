/*
 * A compound view that lets the user pick a start and an end date-time through one cascading
 * three-column picker (day, hour, minute). Each choice is shown in local "yyyy-MM.dd HH:mm" form
 * and kept as a UTC "yyyy-MM-dd'T'HH:mm:ss" string in selectTime. Tapping either text field opens
 * the picker, and startTimeClick records which end is being edited. The picker's select callback
 * feeds updateTime, which converts the value through transformUTCTime, keeps start no later than
 * end, and reports both values to the listener. setSelectTime and getSelectTime read and write the
 * same stored pair directly.
 */
package com.welranex.nques.common.compoment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.R;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.widget.pickerview.builder.OptionsPickerBuilder;
import com.welranex.widget.pickerview.listener.OnOptionsSelectListener;
import com.welranex.widget.pickerview.view.OptionsPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TimeSelectView extends LinearLayout implements View.OnClickListener {

    private OnUpdateTimeListener mOnUpdateTimeListener;
    private OptionsPickerView<String> optionsPickerView;
    /**
     * Day labels for the first picker column; index 0 is the only day that uses the restricted
     * hour and minute lists, and every other index uses the full lists.
     */
    private List<String> monthDayOptions;
    private List<String> timeHourOptions;
    private List<String> timeFullHourOptions;
    private List<String> timeMinuteOptions;
    private List<String> timeFullMinuteOptions;

    /**
     * Local-time format for the visible text; transformUTCDateFormat is set to UTC in initOptions,
     * so one Date yields a local display string and a UTC stored string.
     */
    private SimpleDateFormat normalDateFormat;
    private SimpleDateFormat transformUTCDateFormat;
    private int currentYear;
    /**
     * True while the picker is editing the start time; the select callback passes it on to
     * updateTime when the user confirms.
     */
    private boolean startTimeClick;
    /**
     * Stored selection as UTC strings, with index 0 the start and index 1 the end; updateTime
     * treats an entry that StringUtils.isEmpty reports as empty as not yet set.
     */
    private String[] selectTime = new String[2];
    private TextView mTitle;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_title_require;


    public TimeSelectView(Context context) {
        super(context);
        init();
    }

    public TimeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout into this view, wires both time fields to onClick, then builds the
     * picker and fills both times with the current moment.
     */
    private void init() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.common_com_time_select_layout, this);
        mTitle = contentView.findViewById(R.id.tv_title);
        tv_start_time = contentView.findViewById(R.id.tv_start_time);
        tv_start_time.setOnClickListener(this);
        tv_end_time = contentView.findViewById(R.id.tv_end_time);
        tv_end_time.setOnClickListener(this);
        tv_title_require = contentView.findViewById(R.id.tv_title_require);
        initOptions();
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_start_time == v.getId()) {
            showTimePickerView(true);
        } else if (R.id.tv_end_time == v.getId()) {
            showTimePickerView(false);
        }
    }

    public void setTitle(String title, String validityDuration) {
        if (mTitle == null) {
            return;
        }
        mTitle.setText(title);
    }

    /**
     * Shows the required-field marker when true and hides it with GONE, so it takes no space,
     * otherwise.
     */
    public void isRequest(boolean isRequest){
        if(isRequest){
            tv_title_require.setVisibility(VISIBLE);
        }else{
            tv_title_require.setVisibility(GONE);
        }
    }

    /**
     * 初始化可选的时间区间.
     */
    private void initOptions() {
        optionsPickerView = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Hour and minute lists depend on the chosen day and hour, mirroring the cascade
                // built below: restricted hours only on day 0, and restricted minutes only on day
                // 0 at hour index 0.
                String monthDay = monthDayOptions.get(options1);
                String hour = (options1 == 0 ? timeHourOptions : timeFullHourOptions).get(options2);
                String minute = (options1 == 0 && options2 == 0 ? timeMinuteOptions : timeFullMinuteOptions).get(options3);
                updateTime(startTimeClick, currentYear, monthDay, hour, minute);
            }
        }).setDividerColor(0xFFD9D9D9).setContentTextSize(16).setLineSpacingMultiplier(2.2f)
                .setItemVisibleCount(6)
                .setCancelText(getContext().getString(R.string.cancel)).setCancelColor(0xff333333)
                .setSubmitText("Determine").setSubmitColor(0xFFFF4612)
                .setTitleColor(0xFF002C47)
                .build();

        currentYear = TimeOptionsUtil.getCurrentYear();

        monthDayOptions = TimeOptionsUtil.getMonthDayOptions();
        timeHourOptions = TimeOptionsUtil.getTimeHourOptions(true);
        timeFullHourOptions = TimeOptionsUtil.getTimeHourOptions(false);
        timeMinuteOptions = TimeOptionsUtil.getTimeMinutesOptions(true);
        timeFullMinuteOptions = TimeOptionsUtil.getTimeMinutesOptions(false);

        // Cascade data holds one hour list per day and, per day, one minute list per hour; the
        // same list objects are added repeatedly rather than copied, so many entries refer to one
        // shared list.
        List<List<String>> hourListForDayOptions = new ArrayList<>(monthDayOptions.size());
        List<List<String>> fullMinutesForHourOptions = new ArrayList<>();
        List<List<List<String>>> minuteListForDayOptions = new ArrayList<>();

        List<List<String>> hourMinutesForDayOptions = new ArrayList<>();
        // For day 0, hour index 0 gets the restricted minutes and every later hour index gets the
        // full minutes; the list ends up with as many entries as timeFullHourOptions.
        hourMinutesForDayOptions.add(timeMinuteOptions);

        for (int i = 1; i < timeFullHourOptions.size(); i++) {
            hourMinutesForDayOptions.add(timeFullMinuteOptions);
        }
        for (String hour : timeFullHourOptions) {
            fullMinutesForHourOptions.add(timeFullMinuteOptions);
        }

        hourListForDayOptions.add(timeHourOptions);
        minuteListForDayOptions.add(hourMinutesForDayOptions);

        // Every day after the first gets the full hours, each paired with the full minutes.
        for (int i = 1; i < monthDayOptions.size(); i++) {
            hourListForDayOptions.add(timeFullHourOptions);
            minuteListForDayOptions.add(fullMinutesForHourOptions);
        }
        optionsPickerView.setPicker(monthDayOptions, hourListForDayOptions, minuteListForDayOptions);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        // Hours and minutes are looked up as two-digit strings to find the picker positions of the
        // current time in the day-0 lists; for example 9:05 becomes "09" and "05".
        int hourPosition = timeHourOptions.indexOf(hour >= 10 ? String.valueOf(hour) : "0" + hour);
        int minutesPosition = timeMinuteOptions.indexOf(minutes >= 10 ? String.valueOf(minutes) : "0" + minutes);
        // Preselects day 0 at the current hour and minute so the picker opens on now.
        optionsPickerView.setSelectOptions(0, hourPosition, minutesPosition);

        normalDateFormat = new SimpleDateFormat("yyyy-MM.dd HH:mm");
        transformUTCDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Parsing uses the default zone while the stored format writes UTC, so a Date read from
        // local display text is written out shifted by the device's offset.
        transformUTCDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Start is set first: with selectTime still empty, both compared times equal the new
        // value, so only the start is written; the second call then fills the end with the same
        // moment.
        updateTime(true, currentYear, monthDayOptions.get(0), timeHourOptions.get(hourPosition), timeMinuteOptions.get(minutesPosition));
        updateTime(false, currentYear, monthDayOptions.get(0), timeHourOptions.get(hourPosition), timeMinuteOptions.get(minutesPosition));
    }

    /**
     * Converts the chosen fields, then merges them with the stored pair, where an unset entry
     * falls back to the new value. If the new value would put start after end, both ends take it:
     * with start 10:00 and end 11:00, picking start 12:00 leaves both at 12:00. Otherwise only the
     * edited end changes. The listener is called in finally, so it also hears the unchanged pair
     * after a ParseException.
     */
    private void updateTime(boolean isStartTime, int year, String monthDay, String hour, String minute) {
        // Joins the picker strings into the time part, e.g. "09" and "05" give "09:05".
        String time = String.format("%1s:%2s", hour, minute);
        String[] transformResult = transformUTCTime(year, monthDay, time);

        try {
            long startTime = transformUTCDateFormat.parse(StringUtils.isEmpty(selectTime[0]) ? transformResult[1] : selectTime[0]).getTime();
            long endTime = transformUTCDateFormat.parse(StringUtils.isEmpty(selectTime[1]) ? transformResult[1] : selectTime[1]).getTime();

            if (isStartTime) {
                startTime = transformUTCDateFormat.parse(transformResult[1]).getTime();
            } else {
                endTime = transformUTCDateFormat.parse(transformResult[1]).getTime();
            }

            if (startTime > endTime) {
                tv_start_time.setText(transformResult[0]);
                tv_end_time.setText(transformResult[0]);
                selectTime[0] = transformResult[1];
                selectTime[1] = transformResult[1];
            } else {
                (isStartTime ? tv_start_time : tv_end_time).setText(transformResult[0]);
                selectTime[isStartTime ? 0 : 1] = transformResult[1];
            }

        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            if (mOnUpdateTimeListener != null) {
                mOnUpdateTimeListener.update(selectTime[0], selectTime[1]);
            }
        }
    }

    public void setOnUpdateTimeListener(OnUpdateTimeListener mOnUpdateTimeListener) {
        this.mOnUpdateTimeListener = mOnUpdateTimeListener;
    }

    /**
     * Records which end is being edited before showing, because the select callback reads
     * startTimeClick on confirm; it also hides the soft keyboard when the host is a
     * BaseSSActivity.
     */
    private void showTimePickerView(boolean startTime) {
        if (optionsPickerView == null) {
            initOptions();
        }
        this.startTimeClick = startTime;
        optionsPickerView.setTitleText(startTime ? "Start Time" : "End Time");
        optionsPickerView.show();
        if (getContext() instanceof BaseSSActivity) {
            ((BaseSSActivity) getContext()).hideSoftInput();
        }
    }


    /**
     * Turns a day label and time into a pair {display string, UTC string}. The part before the
     * first space is replaced by its number from TimeOptionsUtil and the remaining space by a dot,
     * giving text in the "yyyy-MM.dd HH:mm" pattern; any exception returns null.
     */
    private String[] transformUTCTime(int year, String monthDay, String time) {
        try {
            String month = monthDay.substring(0, monthDay.indexOf(" "));
            monthDay = monthDay.replace(month, String.valueOf(TimeOptionsUtil.transformMonthNumber(month)));
            String dateTime = String.format("%1s-%2s %3s", year, monthDay.replace(" ", "."), time);

            Date date = normalDateFormat.parse(dateTime);

            return new String[]{normalDateFormat.format(date), transformUTCDateFormat.format(date)};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True only when both stored strings parse and the end is strictly before the start; equal
     * times and unset or unparseable values give false.
     */
    public boolean checkEndTimeInvalid() {
        try {
            return transformUTCDateFormat.parse(selectTime[1]).before(transformUTCDateFormat.parse(selectTime[0]));
        } catch (Exception e) {
            return false;
        }
    }

    public interface OnUpdateTimeListener {
        void update(String startTime, String endTime);
    }

    /**
     * Returns the internal array itself, so writes by the caller change the stored selection.
     */
    public String[] getSelectTime() {
        return selectTime;
    }

    /**
     * Takes strings in the stored UTC format and shows them in local display form; an empty value
     * clears its text field, and no start-before-end check is made here.
     */
    public void setSelectTime(String startTime, String endTime) {
        selectTime[0] = startTime;
        selectTime[1] = endTime;
        if (!TextUtils.isEmpty(startTime)) {
            tv_start_time.setText(formatTime(startTime));
        } else {
            tv_start_time.setText("");
        }
        if (!TextUtils.isEmpty(endTime)) {
            tv_end_time.setText(formatTime(endTime));
        } else {
            tv_end_time.setText("");
        }
    }

    /**
     * Converts a stored UTC string to display form, returning null if it does not parse.
     */
    private String formatTime(String time) {
        try {
            Date date = transformUTCDateFormat.parse(time);

            return normalDateFormat.format(date);
        } catch (Exception e) {
            return null;
        }
    }

}
