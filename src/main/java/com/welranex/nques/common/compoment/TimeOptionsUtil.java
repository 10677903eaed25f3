/*
 * Builds string lists for date and time pickers from the device's current date and time: the
 * remaining days of this year, fixed morning and afternoon labels, quarter-hour marks, and hours
 * or minutes optionally starting from now; transformMonthNumber maps an English month name back to
 * its 1-based number.
 */
package com.welranex.nques.common.compoment;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 封装组件所需相关时间的处理
 */
public class TimeOptionsUtil {

    /**
     * 组织月份和日的工具方法
     * @return
     */
    public static List<String> getMonthDayOptions(){
        List<String> timeOptions = new ArrayList<>();
        // Locale.ENGLISH keeps names such as "March 5" in English on any device locale, matching
        // the month names transformMonthNumber accepts.
        SimpleDateFormat format = new SimpleDateFormat("MMMM d",Locale.ENGLISH);

        //计算出可选日期，以Calendar类作为data的列表数据转换数据工具
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int curDate = calendar.get(Calendar.DATE);


        // Runs from the current month to December of the same year only; on November 29 the list
        // is November 29, November 30, then December 1 to 31, 33 entries.
        for (int i = month; i <12 ; i++) {
            //月份备选项的生成，不会改变年份
            calendar.clear();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, i);
            int start;
            //从当前年月进入，其日期从当天开始
            //否则日期从1计算遍历
            if(i==month){
                start = curDate;
            }else{
                start = 1;
            }
            // Read after year and month are set, so it gives that month's true length, e.g. 29 for
            // February in a leap year.
            int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int j = start; j <= actualMaximum; j++) {
                calendar.set(Calendar.DATE,j);
                timeOptions.add(format.format(calendar.getTime()));
            }
        }
        return timeOptions;
    }

    /**
     * 当日上午下午显示
     * @return
     */
    public static List<String> getAmPmOptions(){
        List<String> options = new ArrayList<>();
        options.add("Morning");
        options.add("Afternoon");
        return options;
    }

    /**
     * 获取时间分割线
     * 规则：每15分钟的数值递增,时间格式如（00 15）
     */
    public static List<String> getTimeDividerOptions(){
        List<String> timeOptions = new ArrayList<>();

        for (int i = 0; i <12 ; i++) {
            // Gives 12 hours times 4 quarters, 48 entries from "00 00" to "11 45"; minute 0
            // becomes "0"+"0" = "00", and every part is already two characters, so the format
            // widths add no padding.
            for (int j = 0; j <60 ; j+=15) {
                String formatStr = "%1s %2s";
                String hour = i<10?"0"+i:i+"";
                String minute = j>0?j+"":j+"0";
                timeOptions.add(String.format(formatStr, hour, minute));
            }
        }
        return timeOptions;
    }


    /**
     * 获取当前时间的点数（单位/小时）
     * @return
     */
    public static List<String> getTimeHourOptions(boolean isCurrentForStart){
        List<String> timeOptions = new ArrayList<>();
        int start=0;
        int end=24;

        if(isCurrentForStart){
            //利用Calendar类辅助生成timeOptions
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // HOUR_OF_DAY runs 0 to 23 and the end bound 24 is exclusive, so at 23:10 the list
            // holds only "23".
            start = calendar.get(Calendar.HOUR_OF_DAY);
        }

        for(int i=start;i<end;i++){
            timeOptions.add(i<10?"0"+i:i+"");
        }

        return timeOptions;
    }


    /**
     * 获取当前时间的点数（单位/分钟）
     * @return
     */
    public static List<String> getTimeMinutesOptions(boolean isCurrentForStart){
        List<String> timeOptions = new ArrayList<>();
        int start=0;
        int end=60;

        if(isCurrentForStart) {
            //利用Calendar类辅助生成timeOptions
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Only the minute is used, whatever the hour; at 14:37 the list runs "37" to "59", 23
            // entries.
            start = calendar.get(Calendar.MINUTE);

        }

        for(int i=start;i<end;i++){
            timeOptions.add(i<10?"0"+i:i+"");
        }

        return timeOptions;
    }

    public static int getCurrentYear(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 将月份的英文描述转换成指定的数值
     * @param monthStr 月份的英文描述
     * @return 用于表示月份的数值
     */
    public static int transformMonthNumber(String monthStr){
        if(TextUtils.isEmpty(monthStr)){
            return -1;
        }
        int monthNumber = -1;
        // Matching is exact and case-sensitive on full English names, so "march" or "March 5"
        // gives -1, as does empty or null input; results are 1-based, unlike Calendar.MONTH.
        switch (monthStr){
            case "January":
                monthNumber = 1;
                break;
            case "February":
                monthNumber = 2;
                break;
            case "March":
                monthNumber = 3;
                break;
            case "April":
                monthNumber = 4;
                break;
            case "May":
                monthNumber = 5;
                break;
            case "June":
                monthNumber = 6;
                break;
            case "July":
                monthNumber = 7;
                break;
            case "August":
                monthNumber = 8;
                break;
            case "September":
                monthNumber = 9;
                break;
            case "October":
                monthNumber = 10;
                break;
            case "November":
                monthNumber = 11;
                break;
            case "December":
                monthNumber = 12;
                break;
        }
        return monthNumber;
    }

}
