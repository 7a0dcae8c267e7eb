package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of the floating meet window: it keeps the window's brief view (video, sharing page,
 * recording, chat badge) in step with the meet's bus events.
 */
public interface MeetFloatingPresenter extends MvpPresenter<MeetFloatingView, Void> {
}
