/*
 * Compound view for a start and end month, displayed as "yyyy-MM" under a title with an optional
 * required marker. Tapping either label opens a date picker seeded with that end's stored date; a
 * pick updates both the Date field and the label, and pulls the other end to the same month if the
 * range would become inverted. set preloads both ends from strings, and getStart/getEnd read back
 * the label text, not the hint, so an end never chosen shows "Present" but returns the label's own
 * text.
 */
package com.welranex.nques.user.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welranex.nques.user.R;
import com.welranex.widget.pickerview.TimePickerHelper;
import com.welranex.widget.pickerview.builder.TimePickerBuilder;
import com.welranex.widget.pickerview.listener.OnTimeSelectListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class YearTimeSelectView extends LinearLayout implements View.OnClickListener {

    private TextView mTitle;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private Date startDate;
    private Date endDate;
    private TextView tv_title_require;

    /**
     * The pattern is 7 characters long; set accepts only strings of exactly that length, so a
     * single-digit month written as 6 characters is skipped.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");

    public YearTimeSelectView(Context context) {
        super(context);
        init();
    }

    public YearTimeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YearTimeSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout as its children; the child ids come
        // from the common module's resources.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_com_time_select_layout, this);
        mTitle = view.findViewById(com.welranex.nques.common.R.id.tv_title);
        tv_start_time = view.findViewById(com.welranex.nques.common.R.id.tv_start_time);
        tv_start_time.setOnClickListener(this);
        tv_end_time = view.findViewById(com.welranex.nques.common.R.id.tv_end_time);
        tv_end_time.setOnClickListener(this);
        tv_title_require = view.findViewById(com.welranex.nques.common.R.id.tv_title_require);
        // The hint is visible while the end label is empty, so an open range reads as running to
        // the present.
        tv_end_time.setHint("Present");
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_start_time == v.getId()) {
            showStartTimePickerView();
        } else if (R.id.tv_end_time == v.getId()) {
            showEndTimePickerView();
        }
    }

    public void setTitle(String title, String sub_title) {
        if (this.mTitle == null) {
            return;
        }
        this.mTitle.setText(title);
    }

    public void isRequest(boolean isRequest) {
        if (isRequest) {
            tv_title_require.setVisibility(View.VISIBLE);
        } else {
            tv_title_require.setVisibility(View.GONE);
        }
    }

    private void showStartTimePickerView() {
        TimePickerBuilder builder = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                startDate = date;
                tv_start_time.setText(simpleDateFormat.format(date));
                // If the new start is later than the stored end, the end label and endDate are
                // set to the start month.
                if (endDate != null && startDate.getTime() > endDate.getTime()) {
                    endDate = date;
                    tv_end_time.setText(simpleDateFormat.format(date));
                }
            }
        });
        TimePickerHelper.showDatePickView(builder, startDate);
    }

    private void showEndTimePickerView() {
        TimePickerBuilder builder = new TimePickerBuilder(getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                endDate = date;
                tv_end_time.setText(simpleDateFormat.format(date));
                // If the new end is earlier than the stored start, the start label and startDate
                // take the end month.
                if (startDate != null && startDate.getTime() > endDate.getTime()) {
                    startDate = date;
                    tv_start_time.setText(simpleDateFormat.format(date));
                }
            }
        });
        TimePickerHelper.showDatePickView(builder, endDate);
    }

    public String getStart() {
        return tv_start_time.getText().toString();
    }

    public String getEnd() {
        return tv_end_time.getText().toString();
    }

    public void set(String start, String end) {
        try {
            // The length check does not guarantee a valid month; a ParseException is only logged,
            // and because start is parsed first, a bad start also skips applying end.
            if (start != null && start.length() == simpleDateFormat.toPattern().length()) {
                startDate = simpleDateFormat.parse(start);
                tv_start_time.setText(start);
            }
            // Unlike the picker callbacks, set does not check that start is before end.
            if (end != null && end.length() == simpleDateFormat.toPattern().length()) {
                endDate = simpleDateFormat.parse(end);
                tv_end_time.setText(end);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
