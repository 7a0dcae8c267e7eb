package com.belrazo.binder.ui.flow.garsatra;

import com.belrazo.binder.ui.flow.FlowDetailsView;

/**
 * Flow screen of a plain to-do (type 0): picks the binder to copy or move to and reports the
 * result.
 */
public interface PureTodoDetailsView extends FlowDetailsView {

    void selectTargetBinder(boolean isMove);

    void showCopySuccessMessage();

    void showMoveSuccessMessage();
}
