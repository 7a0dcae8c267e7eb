package com.belrazo.binder.ui.flow.textmessage;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.flow.FlowDetailsView;

/**
 * Flow screen of a text message (type 10): the message feed and the links bot buttons open.
 */
public interface TextMessageFlowDetailsView extends FlowDetailsView {

    void setFeed(BinderFeed feed);
}
