/*
 * Prepares a TimePickerBuilder for a single date, a range start or a range end, then builds and
 * shows it. Each input date is first cut to midnight of its day, so comparisons with today ignore
 * the time of day. Each method sets the initial date and, for range pickers, the allowed range. It
 * then applies the shared style, sets the column flags with setType and shows the result; the
 * style is applied before build.
 */
package com.welranex.widget.pickerview;

import com.welranex.widget.pickerview.builder.TimePickerBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 显示时间选择器的帮助类，没日期的一些判断
 */
public class TimePickerHelper {

	private static SimpleDateFormat SimpleDateFormatYYYYMMDDHHMM = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * A public shared formatter for a four-digit year, month and day joined by hyphens.
	 */
	public static final SimpleDateFormat SDF_YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * 显示日期选择器
	 * @param date 已选择的日期 可以为空
	 */
	public static void showDatePickView(TimePickerBuilder builder, Date date) {
		if(date == null) {
			// With no date, the picker opens on today at midnight.
			builder.setDate(translateDate2Calendar(onlyRetainYYYYMMDD(new Date())));
		}
		else {
			builder.setDate(translateDate2Calendar(date));
		}
		setPickerStyle(builder);
		// Only the first two of the six column flags are on.
		builder.setType(new boolean[]{true, true, false, false, false, false}).build().show();
	}

    /**
     * start < end
     * 显示,开始日期
     */
	public static void showStartDatePickView(TimePickerBuilder builder, Date start, Date end) {
		start = onlyRetainYYYYMMDD(start);
		end = onlyRetainYYYYMMDD(end);
		Date now = onlyRetainYYYYMMDD(new Date());
		// The start picker always allows the first day of 1900 through today; only the initial
		// date varies. When only end is known, the initial date is the earlier of end and today.
		// When both are known, it is the earlier of start and end.
		if(start == null && end == null) {
			builder.setDate(translateDate2Calendar(now));
			builder.setRangDate(getDefaultMinimumStartCalendar(), getDefaultMaximumStartCalendar());
		}
		else if(start != null && end == null) {
			builder.setDate(translateDate2Calendar(start));
			builder.setRangDate(getDefaultMinimumStartCalendar(), getDefaultMaximumStartCalendar());
		}
		else if(start == null && end != null) {
			if(end.getTime() <= now.getTime()) {
				builder.setDate(translateDate2Calendar(end));
			}
			else {
				builder.setDate(translateDate2Calendar(now));
			}
			builder.setRangDate(getDefaultMinimumStartCalendar(), getDefaultMaximumStartCalendar());
		}
		else {
			if(start.getTime() <= end.getTime()) {
				builder.setDate(translateDate2Calendar(start));
			}
			else {
				builder.setDate(translateDate2Calendar(end));
			}
			builder.setRangDate(getDefaultMinimumStartCalendar(), getDefaultMaximumStartCalendar());
		}
		setPickerStyle(builder);
		builder.setType(new boolean[]{true, true, true, false, false, false}).build().show();
	}

	/**
	 *start < end
	 * 显示结束日期
	 */
	public static void showEndDatePickView(TimePickerBuilder builder, Date start, Date end) {
		start = onlyRetainYYYYMMDD(start);
		end = onlyRetainYYYYMMDD(end);
		Date now = onlyRetainYYYYMMDD(new Date());
		if(start == null && end == null) {
			builder.setDate(translateDate2Calendar(now));
			builder.setRangDate(getDefaultMinimumStartCalendar(), getDefaultMaximumStartCalendar());
		}
		else if(start != null && end == null) {
			builder.setDate(translateDate2Calendar(start));
			builder.setRangDate(translateDate2Calendar(start), getDefaultMaximumStartCalendar());
		}
		else if(start == null && end != null) {
			builder.setDate(translateDate2Calendar(end));
			builder.setRangDate(getDefaultMinimumStartCalendar(), getDefaultMaximumStartCalendar());
		}
		else {
			// With both dates known, the later of start and end is shown first; if start is after
			// end, start is shown.
			if(start.getTime() <= end.getTime()) {
				builder.setDate(translateDate2Calendar(end));
			}
			else {
				builder.setDate(translateDate2Calendar(start));
			}
			builder.setRangDate(translateDate2Calendar(start), getDefaultMaximumStartCalendar());
		}
		setPickerStyle(builder);
		builder.setType(new boolean[]{true, true, true, false, false, false}).build().show();
	}

	/**
	 * 只保留年月日部分.用于 日期比较
	 */
	private static Date onlyRetainYYYYMMDD(Date oldDate){
		if(oldDate == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(oldDate);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// clear zeroes the hour, minute, second and millisecond before the day fields are set
		// back. So 15:42:07.123 becomes 00:00:00.000 of the same day in the default zone.
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return calendar.getTime();
	}

	/**
	 * 获取默认最小的 setRangDate
	 */
	private static Calendar getDefaultMinimumStartCalendar(){
		Calendar calendar = Calendar.getInstance();
		// Seconds and milliseconds are not set here, so they keep the current clock's values.
		calendar.set(Calendar.YEAR, 1900);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		return calendar;
	}

	/**
	 * 获取默认最大的 setRangDate
	 */
	private static Calendar getDefaultMaximumStartCalendar(){
		Date date = onlyRetainYYYYMMDD(new Date());
		// A new Calendar is made on each call, so each range bound is a separate object.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}


	/**
	 * 设置选择器的统一风格
	 */
	private static void setPickerStyle(TimePickerBuilder builder) {
		builder.setDividerColor(0xffd9d9d9)
				.setContentTextSize(19)
				.setLineSpacingMultiplier(2.2f);
	}


	private static Calendar translateDate2Calendar(Date date) {
		// Uses the default zone and locale; every caller here passes a non-null date.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTime(date);
		return c;
	}

}
