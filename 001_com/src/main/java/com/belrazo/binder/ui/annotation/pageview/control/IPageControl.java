/*
 * Gathers everything a page hands upward rather than doing itself: selection menus and undo/redo
 * state, tool and stroke choice, signature and initials, audio bubbles, text style popups, laser
 * pointers, the action panel, errors, position comments, downloads, protected files and branding.
 * Pages only call these methods, and how each request is shown is left to the implementing screen.
 */
package com.belrazo.binder.ui.annotation.pageview.control;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;

import java.util.Date;

/**
 * What a page (its annotation layers and the page fragment around them) asks of the screen that
 * hosts it: the page viewer, or the floating meet window.
 */
public interface IPageControl {

    boolean isMeetInProgress();

    /**
     * The select menu, like the text style view further down, has a matching hide call that the
     * page uses to end it.
     */
    void showSelectContextMenu(RectF selectRect, ShapeDrawStyle drawToolMode, boolean isMultipleSelect);

    void hideSelectContextMenu();

    void setUndoEnabled(boolean enabled);

    void setRedoEnabled(boolean enabled);

    void pickImage();

    void notifyPageSetInvalid();

    void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle);

    /**
     * The colour is an Integer and so may be null, unlike the float stroke width.
     */
    void showStrokeSettingButton(Integer color, float strokeWidth);

    void editSignature();

    String getSignaturePath();

    String getInitialsPath();

    void editInitials();

    void createAudioBubble(BubbleTagData bubbleTagData);

    void editAudioBubble(BubbleTagData bubbleTagData);

    void showBubblePlayIndicator(boolean isShow, RectF bubbleRectF);

    void showBubbleText(String text, float x, float y, Integer fontColor, float lineWidth,
                        Integer outlineColor, float outlineWidth, Typeface typeface);

    void showTextStyleSelectView(TextTagData data, float x, float y);

    void hideTextStyleSelectView();

    /**
     * Laser positions come as long, unlike the float coordinates of the other calls, and each
     * pointer is told apart by its id.
     */
    void onLaserPointerMoved(String pointerId, long x, long y);

    void onLaserPointerCleared(String pointerId);

    void showActionPanel();

    void hideActionPanel();

    void updateSigner();

    void showActionBarRightButton(boolean visible);

    /**
     * Lets the host move a rectangle (a popup anchor) clear of its own bars.
     */
    RectF adjustRectF(RectF rectF);

    void showNetworkError();

    void showGenericError();

    String formatDate(Date date);

    boolean isAllElementSigned(String pageId);

    boolean isAttachmentViewMode();

    void showPositionComment(BinderPositionComment comment);

    void addPositionComment(float x, float y);

    void onDownloadRequested(String url, String fileName, String mimeType, long contentLength,
                             String userAgent, String contentDisposition);

    /**
     * Receives the whole BinderFile, leaving the password prompt and what follows it to the host.
     */
    void onEnterPassword(BinderFile file);

    int getBrandingColor();
}
