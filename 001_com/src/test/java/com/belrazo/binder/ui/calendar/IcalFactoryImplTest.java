/*
 * Round-trips RepeatEntity values through the IcalFactory provider's toRRule and fromRRule.
 * Weekly, monthly and never choices are turned into a rule string and parsed back, and each field
 * the user chose must survive. A null rule or an unreadable one must parse as never.
 */
package com.belrazo.binder.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrazo.binder.ui.app.IcalFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * The meet screens' repeat choice as an RRULE and back: what the server keeps must read back as
 * the choice the user made.
 */
@RunWith(RobolectricTestRunner.class)
public class IcalFactoryImplTest {

    private final IcalFactory.IcalProvider ical = new IcalFactoryImpl().getProvider();
    /**
     * Weekday names come from the default locale's DateFormatSymbols, indexed by Calendar day
     * constants, so the selected days are the names the provider reads and writes in that locale.
     */
    private final String[] weekdays = DateFormatSymbols.getInstance().getWeekdays();

    @Test
    public void aWeeklyRuleWithDaysIntervalAndEndReadsBackAsChosen() {
        // Every two weeks, on Monday and Thursday, ending on a fixed date.
        RepeatEntity weekly = new RepeatEntity(RepeatEntity.FREQUENCY_TYPE_WEEKLY, RepeatEntity.END_TYPE_ON_DATE);
        weekly.setInterval(2);
        weekly.setSelectDays(Arrays.asList(weekdays[Calendar.MONDAY], weekdays[Calendar.THURSDAY]));
        weekly.setEndDate(new Date(1893456000000L));

        String rule = ical.toRRule(weekly);
        // The expected rule lists FREQ, UNTIL, INTERVAL and BYDAY in that order, with the end as a
        // UTC timestamp and the days as the two-letter codes MO and TH.
        assertEquals("FREQ=WEEKLY;UNTIL=20300101T000000Z;INTERVAL=2;BYDAY=MO,TH", rule);

        RepeatEntity back = ical.fromRRule(rule);
        assertEquals(RepeatEntity.FREQUENCY_TYPE_WEEKLY, back.getFreqType());
        assertEquals(2, back.getInterval());
        // The day names must come back equal and in the same order as they were set.
        assertEquals(weekly.getSelectDays(), back.getSelectDays());
        assertEquals(RepeatEntity.END_TYPE_ON_DATE, back.getEndType());
        assertEquals(weekly.getEndDate(), back.getEndDate());
    }

    @Test
    public void monthlyDaysBecomeMonthDays() {
        RepeatEntity monthly = new RepeatEntity(RepeatEntity.FREQUENCY_TYPE_MONTHLY, RepeatEntity.END_TYPE_NEVER);
        // Monthly selections are day-of-month numbers held as strings, not weekday names.
        monthly.setSelectDays(Arrays.asList("1", "15"));

        RepeatEntity back = ical.fromRRule(ical.toRRule(monthly));
        assertEquals(RepeatEntity.FREQUENCY_TYPE_MONTHLY, back.getFreqType());
        assertEquals(Arrays.asList("1", "15"), back.getSelectDays());
        assertEquals(RepeatEntity.END_TYPE_NEVER, back.getEndType());
    }

    @Test
    public void neverIsNoRuleAndNoOrAnUnreadableRuleIsNever() {
        assertNull(ical.toRRule(new RepeatEntity(RepeatEntity.FREQUENCY_TYPE_NEVER, RepeatEntity.END_TYPE_NEVER)));
        assertEquals(RepeatEntity.FREQUENCY_TYPE_NEVER, ical.fromRRule(null).getFreqType());
        // An unreadable string falls back to never, while a rule that carries the RRULE: prefix
        // still parses to its frequency.
        assertEquals(RepeatEntity.FREQUENCY_TYPE_NEVER, ical.fromRRule("not a rule").getFreqType());
        assertEquals(RepeatEntity.FREQUENCY_TYPE_DAILY, ical.fromRRule("RRULE:FREQ=DAILY").getFreqType());
    }
}
