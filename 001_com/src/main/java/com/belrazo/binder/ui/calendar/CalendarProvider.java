package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.BinderObject;

/**
 * Gives the calendar rows the display name of a meet's user.
 */
public interface CalendarProvider {

    String getUserName(BinderObject item);
}
