/*
 * Formats timestamps for display through Android's DateUtils and also parses or formats fixed
 * patterns with SimpleDateFormat. Depending on how far a time is from now, it shows a relative
 * word (Today, Tomorrow, Yesterday), a weekday within the last week, or a dated form. The
 * tomorrow, yesterday, last-week and this-year checks compare Calendar fields in the default time
 * zone. The formatters test these checks in a fixed order so that the nearer label wins. Flags
 * start from AndroidUtils.getSystemHourFormat, and the application context comes from
 * ApplicationDelegate.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtil {

    /**
     * Joins the context's medium date format, a space, the system time format and a separately
     * formatted ":ss" seconds suffix. The seconds formatter uses the default locale, while the
     * other two follow the context's settings.
     */
    public static String getLocalDateTimeString(Context mContext) {
        StringBuilder builder = new StringBuilder();
        SimpleDateFormat ss = new SimpleDateFormat(":ss");  //get second
        java.text.DateFormat df = android.text.format.DateFormat.getMediumDateFormat(mContext); //get date
        java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(mContext);       //get time
        Date curDate = new Date(System.currentTimeMillis());
        builder.append(df.format(curDate)).append(" ");
        builder.append(tf.format(curDate)).append(ss.format(curDate));

        return builder.toString();
    }

    /**
     * Produces the time of day, starting from the hour-style flags returned by
     * AndroidUtils.getSystemHourFormat.
     */
    public static String formatOnlyTime(long time) {
        int flags = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication());
        flags |= DateUtils.FORMAT_SHOW_TIME;
        flags |= DateUtils.FORMAT_NUMERIC_DATE;

        return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), time, flags);
    }

    /**
     * On the current day it returns the same clock text as formatOnlyTime; any other day goes
     * through formatDateTime with the weekday form enabled.
     */
    public static String formatTime(long time) {
        if (DateUtils.isToday(time)) {
            int flags = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication());
            flags |= DateUtils.FORMAT_SHOW_TIME;
            flags |= DateUtils.FORMAT_NUMERIC_DATE;

            return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), time, flags);
        } else {
            return formatDateTime(time);
        }
    }

    public static String formatDateTime(long time) {
        return formatDateTime(time, true);
    }

    /**
     * Takes the first matching case. Today, tomorrow and yesterday get their localized word, a
     * space and the time. Within the previous six days it shows the weekday and time, and
     * elsewhere in this year an abbreviated date and time. Other years add the year in numeric
     * form. With weeklyFormat false, the weekday case is skipped, so two to six days back fall
     * through to the this-year form.
     */
    public static String formatDateTime(long time, boolean weeklyFormat) {
        String formatString = "";

        if (DateUtils.isToday(time)) {
            int flags = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication());
            flags |= DateUtils.FORMAT_SHOW_TIME;
            flags |= DateUtils.FORMAT_NUMERIC_DATE;

            formatString = ApplicationDelegate.getString(R.string.Today) + " " +
                    DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                            time, flags);
        } else if (isTomorrow(time)) {
            int flags = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication());
            flags |= DateUtils.FORMAT_SHOW_TIME;
            flags |= DateUtils.FORMAT_NUMERIC_DATE;

            formatString = ApplicationDelegate.getString(R.string.Tomorrow) + " " +
                    DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                            time, flags);
        } else if (isYesterday(time)) {
            int flags = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication());
            flags |= DateUtils.FORMAT_SHOW_TIME;
            flags |= DateUtils.FORMAT_NUMERIC_DATE;

            formatString = ApplicationDelegate.getString(R.string.Yesterday) + " " +
                    DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                            time, flags);
        } else if (isInWeekly(time) && weeklyFormat) {
            int flags = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication());
            flags |= DateUtils.FORMAT_SHOW_TIME;
            flags |= DateUtils.FORMAT_NUMERIC_DATE;
            flags |= DateUtils.FORMAT_SHOW_WEEKDAY;

            formatString += DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), time, flags);
        } else if (isThisYear(time)) {
            int flags = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication());
            flags |= DateUtils.FORMAT_SHOW_TIME;
            flags |= DateUtils.FORMAT_SHOW_DATE;
            flags |= DateUtils.FORMAT_ABBREV_ALL;

            formatString += DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), time, flags);
        } else {
            int flags = AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication());
            flags |= DateUtils.FORMAT_SHOW_TIME;
            flags |= DateUtils.FORMAT_SHOW_DATE;
            flags |= DateUtils.FORMAT_SHOW_YEAR;
            flags |= DateUtils.FORMAT_ABBREV_ALL;
            flags |= DateUtils.FORMAT_NUMERIC_DATE;

            formatString += DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), time, flags);
        }
        return formatString;
    }

    /**
     * Defaults to no time, with the weekday form on.
     */
    public static String formatDate(long time) {
        return formatDate(time, false);
    }

    public static String formatDate(long time, boolean showTime) {
        return formatDate(time, showTime, true);
    }

    /**
     * Follows the same order as formatDateTime but without times. Today returns formatTime's clock
     * text when showTime is set and the localized Today word otherwise. The remaining cases give a
     * weekday name only, an abbreviated date, or a numeric date with the year.
     */
    public static String formatDate(long time, boolean showTime, boolean weeklyFormat) {
        String formatString = "";

        if (DateUtils.isToday(time)) {
            if (showTime) {
                formatString = formatTime(time);
            } else {
                formatString = ApplicationDelegate.getString(R.string.Today);
            }
        } else if (isTomorrow(time)) {
            formatString = ApplicationDelegate.getString(R.string.Tomorrow);
        } else if (isYesterday(time)) {
            formatString = ApplicationDelegate.getString(R.string.Yesterday);
        } else if (isInWeekly(time) && weeklyFormat) {
            formatString += DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                    time, DateUtils.FORMAT_SHOW_WEEKDAY);
        } else if (isThisYear(time)) {
            formatString += DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                    time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        } else {
            formatString += DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                    time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_ABBREV_ALL);
        }
        return formatString;
    }

    /**
     * True only when the time falls on a calendar day before today in local time. Any moment later
     * today, including one already gone, gives false. The year is compared first, then the month,
     * then the day of month.
     */
    public static boolean isPassed(long time) {
        Time eventTime = new Time();
        Time nowTime = new Time();
        eventTime.set(time);

        int targetYear;
        targetYear = eventTime.year;
        int targetMonth = eventTime.month;
        int targetDay = eventTime.monthDay;

        nowTime.set(System.currentTimeMillis());
        int currentYear;
        currentYear = nowTime.year;

        if (targetYear < currentYear) {
            return true;
        } else if (targetYear == currentYear && targetMonth < nowTime.month) {
            return true;
        } else if (targetYear == currentYear && targetMonth == nowTime.month && targetDay < nowTime.monthDay) {
            return true;
        }
        return false;
    }

    /**
     * Compares only the YEAR field, read in the default time zone.
     */
    public static boolean isThisYear(long time) {
        Calendar thisday = Calendar.getInstance();
        thisday.setTime(new Date(System.currentTimeMillis()));

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(time);
        if (today.get(Calendar.YEAR) == thisday.get(Calendar.YEAR)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the time is in the same calendar year and its day of year is exactly one greater.
     * Because the years must match, the first day of the next year does not count as tomorrow on
     * the last day of this one.
     */
    public static boolean isTomorrow(long time) {
        Calendar thisday = Calendar.getInstance();
        thisday.setTime(new Date(System.currentTimeMillis()));

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(time);
        if ((today.get(Calendar.YEAR) == thisday.get(Calendar.YEAR))
                && ((today.get(Calendar.DAY_OF_YEAR) - thisday.get(Calendar.DAY_OF_YEAR) == 1))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mirror of isTomorrow with a difference of -1, likewise limited to one calendar year.
     */
    public static boolean isYesterday(long time) {
        Calendar thisday = Calendar.getInstance();
        thisday.setTime(new Date(System.currentTimeMillis()));

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(time);
        if ((today.get(Calendar.YEAR) == thisday.get(Calendar.YEAR))
                && ((today.get(Calendar.DAY_OF_YEAR) - thisday.get(Calendar.DAY_OF_YEAR) == -1))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for the six calendar days before today within the same year: with today as day 100,
     * days 94 through 99 match, and day 100 itself does not.
     */
    public static boolean isInWeekly(long time) {
        Calendar thisday = Calendar.getInstance();
        thisday.setTime(new Date(System.currentTimeMillis()));

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(time);
        if ((today.get(Calendar.YEAR) == thisday.get(Calendar.YEAR))
                && (today.get(Calendar.DAY_OF_YEAR) - thisday.get(Calendar.DAY_OF_YEAR) > -7)
                && (today.get(Calendar.DAY_OF_YEAR) - thisday.get(Calendar.DAY_OF_YEAR) < 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same year and same day of year, both read in the default time zone, so two instants an hour
     * apart can differ when they straddle local midnight.
     */
    public static boolean isSameDay(long time1, long time2){
        Calendar thisday = Calendar.getInstance();
        thisday.setTimeInMillis(time2);

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(time1);
        if ((today.get(Calendar.YEAR) == thisday.get(Calendar.YEAR))
                && (today.get(Calendar.DAY_OF_YEAR) - thisday.get(Calendar.DAY_OF_YEAR) == 0)) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * Date with the year and abbreviated month names, without a time.
     */
    public static String formatScheduleMeetDate(final long time) {
        int flag = DateUtils.FORMAT_SHOW_DATE;
        flag |= DateUtils.FORMAT_SHOW_YEAR;
        flag |= DateUtils.FORMAT_ABBREV_ALL;
        return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), time,
                flag);
    }

    /**
     * Date with the year in the locale's unabbreviated style, without a time.
     */
    public static String formatFullDate(long time) {
        return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), time, DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * Counts whole days from today to time, truncated toward zero: a gap of 3.5 days gives 3 and
     * returns the days_ago string filled with 3. Below 2, including any negative gap, it returns
     * formatDateTime of the today argument.
     */
    public static String formatDaysAgo(long time, long today) {
        long _day = (time - today) / 1000 / 60 / 60 / 24;
        int day = (int)(_day);
        if(day < 2) {
            return formatDateTime(today);
        } else {
            return String.format(ApplicationDelegate.getString(R.string.days_ago), day);
        }
    }

    /**
     * Default date format pattern.
     * yyyy-MM-dd HH:mm
     */
    public static Date formatDate(String dateStr) {
        String pattern = "yyyy-MM-dd HH:mm";
        return formatDate(dateStr, pattern);
    }

    /**
     * Parse the input date string by the input pattern.
     *
     * @param pattern e.g. "yyyy-MM-dd"
     */
    public static Date formatDate(String dateStr, String pattern) {
        // Parsing uses the default locale and time zone; on a ParseException the trace is printed
        // and null is returned.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Format the input timestamp by the input pattern.
     *
     * @param pattern e.g. "yyyy-MM-dd"
     */
    public static String formatDate(long date, String pattern) {
        // A new SimpleDateFormat per call means no instance is shared between callers; output uses
        // the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(date));
    }

}
