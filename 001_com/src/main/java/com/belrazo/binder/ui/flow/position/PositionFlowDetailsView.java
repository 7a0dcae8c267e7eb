package com.belrazo.binder.ui.flow.position;

import com.belrazo.binder.ui.flow.FlowDetailsView;

/**
 * Flow screen of a position comment (type 30); closed once the comment is deleted.
 */
public interface PositionFlowDetailsView extends FlowDetailsView {

    void onClose();
}
