package ui.dialin;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Dials into the current meet by phone.
 */
public interface DialInPresenter extends MvpPresenter<DialInView, Void> {

    void onSelectPhoneNumber(String phoneNumber);
}
