package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The attachments list of a transaction, as its presenter fills it.
 */
public interface TransactionAttachmentsView extends MvpView {

    void showAttachmentList(List data);
}
