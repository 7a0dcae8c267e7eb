/*
 * Declares the callbacks a flow presenter uses to update the shared flow screen. The file, meet,
 * to-do, plain to-do, text-message and position screens extend it with their own callbacks.
 */
package com.belrazo.binder.ui.flow;

import androidx.annotation.Nullable;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

/**
 * The shared flow screen (AbsFlowDetailsFragment): activity rows, the flow object in the header,
 * the binder's members and bots, and upload answers.
 */
public interface FlowDetailsView extends MvpView {

    /**
     * The item, member and bot lists are raw, so each implementation casts their entries itself.
     */
    void notifyItemsAdded(List items);

    void notifyItemsUpdated(List items);

    void notifyItemsDeleted(List items);

    void notifyBaseObjectUpdate();

    void updateHeaderView();

    void notifyBaseObjectDelete();

    void updateOwnerCapTags();

    void showBinderDeletedAlert();

    void reloadBinderMembers(List members);

    void reloadBots(List bots);

    void updateViewsAfterRoleChange(boolean writeEnable);

    void notifyChecklistUpdate();

    /**
     * The code and message come straight from the failed upload; files over the size limit get
     * their own alert and dismiss calls below.
     */
    void showUploadFileErrorDialog(int errorCode, String errorMsg);

    void showLargerFileUploadAlert();

    void dismissLargerFileAlertDialog();

    /**
     * The file may be null, so implementations must handle a whiteboard created without one.
     */
    void onWhiteboardCreatedSuccess(@Nullable BinderFile file);

    void onFlowDataReady(BinderFlow targetFlow);

    /**
     * The whole list may be null.
     */
    void setListData(@Nullable List allItems);

    void onClose();

    void navigateToBotAutoLink(String link);
}
