package ui.dialin;

import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The list of regions with a dial-in number.
 */
public interface SelectRegionView extends MvpView {

    void setListItems(List items);
}
