/*
 * Lets the to-do attachment presenter show the full list, append added attachments, and report
 * changed attachments together with two id lists.
 */
package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

/**
 * Attachment list of a to-do.
 */
public interface TodoAttachmentsView extends MvpView {

    void showAttachmentList(List list);

    void notifyAttachmentsAdded(List list);

    void notifyAttachmentsChanged(List entities, List realIds, List dummyIds);
}
