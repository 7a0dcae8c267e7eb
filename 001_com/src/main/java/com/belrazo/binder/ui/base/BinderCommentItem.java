package com.belrazo.binder.ui.base;

import com.belrazo.binder.model.entity.BinderComment;

/**
 * A comment wrapped with the page, zoom and audio state that the list shows.
 */
public class BinderCommentItem {

    private final BinderComment comment;
    private int pageNumber;
    private float zoomLevel;
    private AudioPlayback.AudioState status;

    private BinderCommentItem(BinderComment comment) {
        this.comment = comment;
    }

    public static BinderCommentItem of(BinderComment comment) {
        return new BinderCommentItem(comment);
    }

    public AudioPlayback.AudioState getStatus() {
        return status;
    }

    public void setStatus(AudioPlayback.AudioState status) {
        this.status = status;
        // Going back to NORMAL resets the page to 0; the zoom level is kept.
        if (status == AudioPlayback.AudioState.NORMAL) {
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
        // -1 when there is no comment.
        return comment != null ? comment.getMediaDuration() : -1;
    }
}
