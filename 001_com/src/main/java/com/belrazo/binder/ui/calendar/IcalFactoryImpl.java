/*
 * getProvider hands out a single IcalProvider whose two methods delegate to the static toRepeat
 * (RRULE string to RepeatEntity) and toRule (RepeatEntity to RRULE string). toMillis turns
 * ical4j's UNTIL value into epoch milliseconds for the entity. No state is kept beyond the
 * provider. Weekday names come from the default locale's DateFormatSymbols in both directions, so
 * a name stored under one locale is matched against the current locale's names when read back.
 */
package com.belrazo.binder.ui.calendar;

import android.text.TextUtils;

import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.util.Log;

import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.transform.recurrence.Frequency;

import java.text.DateFormatSymbols;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoField;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The repeat choice of the meet screens as an iCalendar RRULE (RFC 5545), through ical4j's Recur.
 * Weekly days are kept by the screens as the locale's weekday names and monthly days as day
 * numbers; they become BYDAY and BYMONTHDAY. An end date becomes UNTIL, in UTC. "Never" is no rule
 * at all, and a rule that cannot be read counts as never.
 */
public class IcalFactoryImpl implements IcalFactory {
    private static final String TAG = "IcalFactoryImpl";

    /**
     * This is one stateless instance, shared by every getProvider call.
     */
    private final IcalProvider provider = new IcalProvider() {
        @Override
        public RepeatEntity fromRRule(String rrule) {
            return toRepeat(rrule);
        }

        @Override
        public String toRRule(RepeatEntity repeat) {
            return toRule(repeat);
        }
    };

    @Override
    public IcalProvider getProvider() {
        return provider;
    }

    /**
     * The result starts as never/never, and that default is returned for empty, unreadable or
     * unsupported rules.
     */
    private static RepeatEntity toRepeat(String rrule) {
        RepeatEntity repeat = new RepeatEntity(RepeatEntity.FREQUENCY_TYPE_NEVER, RepeatEntity.END_TYPE_NEVER);
        if (TextUtils.isEmpty(rrule)) {
            return repeat;
        }
        Recur<Temporal> recur;
        try {
            // Recur parses only the rule body, so a leading "RRULE:" (6 characters) is cut off. A
            // parse failure is logged and read as never.
            recur = new Recur<>(rrule.startsWith("RRULE:") ? rrule.substring(6) : rrule);
        } catch (RuntimeException e) {
            Log.w(TAG, "fromRRule: cannot read <{}>", rrule, e);
            return repeat;
        }
        Frequency frequency = recur.getFrequency();
        List<String> days = new ArrayList<>();
        if (frequency == Frequency.DAILY) {
            repeat.setFreqType(RepeatEntity.FREQUENCY_TYPE_DAILY);
        } else if (frequency == Frequency.WEEKLY) {
            repeat.setFreqType(RepeatEntity.FREQUENCY_TYPE_WEEKLY);
            // getWeekdays is indexed by Calendar day numbers 1 (Sunday) to 7, with index 0 empty.
            // For example, BYDAY=MO maps to Calendar.MONDAY, which is 2, and so to names[2].
            String[] names = DateFormatSymbols.getInstance().getWeekdays();
            for (WeekDay day : recur.getDayList()) {
                days.add(names[WeekDay.getCalendarDay(day)]);
            }
        } else if (frequency == Frequency.MONTHLY) {
            repeat.setFreqType(RepeatEntity.FREQUENCY_TYPE_MONTHLY);
            // For example, BYMONTHDAY=1,15 becomes ["1", "15"].
            for (Integer day : recur.getMonthDayList()) {
                days.add(String.valueOf(day));
            }
        } else {
            // The screens offer no other frequency.
            return repeat;
        }
        repeat.setInterval(recur.getInterval());
        repeat.setSelectDays(days);
        // Only UNTIL sets an end; without it the end type stays never.
        Temporal until = recur.getUntil();
        if (until != null) {
            repeat.setEndType(RepeatEntity.END_TYPE_ON_DATE);
            repeat.setEndDate(new Date(toMillis(until)));
        }
        return repeat;
    }

    /**
     * A null repeat or the never frequency gives null, meaning no rule. For example, weekly with
     * interval 2 and days ["Monday"] builds FREQ=WEEKLY with dayList [MO] and INTERVAL=2.
     */
    private static String toRule(RepeatEntity repeat) {
        if (repeat == null || repeat.getFreqType() == RepeatEntity.FREQUENCY_TYPE_NEVER) {
            return null;
        }
        Recur.Builder<Instant> builder = new Recur.Builder<>();
        if (repeat.getFreqType() == RepeatEntity.FREQUENCY_TYPE_DAILY) {
            builder.frequency(Frequency.DAILY);
        } else if (repeat.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
            builder.frequency(Frequency.WEEKLY);
            String[] names = DateFormatSymbols.getInstance().getWeekdays();
            List<WeekDay> days = new ArrayList<>();
            for (String name : repeat.getSelectDays()) {
                // The loop starts at 1 because index 0 is empty. A name not found in the current
                // locale's list adds no day.
                for (int i = 1; i < names.length; i++) {
                    if (names[i].equals(name)) {
                        days.add(WeekDay.getDay(i));
                    }
                }
            }
            builder.dayList(days);
        } else if (repeat.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
            builder.frequency(Frequency.MONTHLY);
            List<Integer> days = new ArrayList<>();
            for (String day : repeat.getSelectDays()) {
                // A non-numeric entry throws NumberFormatException out of toRRule.
                days.add(Integer.valueOf(day));
            }
            builder.monthDayList(days);
        } else {
            return null;
        }
        // RFC 5545 treats a missing INTERVAL as 1, so 1 (and 0 or less) is left out of the rule.
        if (repeat.getInterval() > 1) {
            builder.interval(repeat.getInterval());
        }
        if (repeat.getEndType() == RepeatEntity.END_TYPE_ON_DATE && repeat.getEndDate() != null) {
            // UNTIL carries whole seconds, so nanos are zeroed: an end of 12:30:45.678 becomes
            // 12:30:45, written in UTC form because it is an Instant.
            builder.until(Instant.ofEpochMilli(repeat.getEndDate().getTime()).with(ChronoField.NANO_OF_SECOND, 0));
        }
        return builder.build().toString();
    }

    /**
     * Instant and ZonedDateTime carry their own instant. LocalDateTime and LocalDate have no zone
     * and are read in the device's default zone, with a date taken at local midnight. Any other
     * type goes through Instant.from, which throws DateTimeException if the type cannot supply an
     * instant.
     */
    private static long toMillis(Temporal until) {
        if (until instanceof Instant) {
            return ((Instant) until).toEpochMilli();
        } else if (until instanceof ZonedDateTime) {
            return ((ZonedDateTime) until).toInstant().toEpochMilli();
        } else if (until instanceof LocalDateTime) {
            return ((LocalDateTime) until).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } else if (until instanceof LocalDate) {
            return ((LocalDate) until).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        return Instant.from(until).toEpochMilli();
    }
}
