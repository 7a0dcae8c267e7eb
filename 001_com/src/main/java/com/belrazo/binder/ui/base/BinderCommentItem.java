/*
 * Wraps a binder comment with playback view state: page number, zoom level and audio state, all
 * set by callers and read back as stored.
 */
package com.belrazo.binder.ui.base;

import com.belrazo.binder.model.entity.BinderComment;

import app.binder.share.AudioState;

public class BinderCommentItem {

    private final BinderComment comment;
    private int pageNumber;
    private float zoomLevel;
    private AudioState status;

    private BinderCommentItem(BinderComment comment) {
        this.comment = comment;
    }

    public static BinderCommentItem of(BinderComment comment) {
        return new BinderCommentItem(comment);
    }

    public AudioState getStatus() {
        return status;
    }

    public void setStatus(AudioState status) {
        this.status = status;
        // Returning to NORMAL resets the page number to 0, while the zoom level is kept.
        if (status == AudioState.NORMAL) {
            setPageNumber(0);
        }
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public long getDuration() {
        // Without a comment the duration is -1, so callers can tell there is no media length.
        return comment != null ? comment.getMediaDuration() : -1;
    }
}
