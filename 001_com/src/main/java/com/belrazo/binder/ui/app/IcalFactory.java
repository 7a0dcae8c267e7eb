package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.calendar.RepeatEntity;

/**
 * Converts a meet's repeat rule between the iCalendar RRULE text and the repeat the UI edits.
 */
public interface IcalFactory {

    interface IcalProvider {
        RepeatEntity fromRRule(String rrule);

        String toRRule(RepeatEntity repeat);
    }

    IcalProvider getProvider();
}
