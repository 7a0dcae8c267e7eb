/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. The pages a session presents
 * (files, whiteboards, web notes, links, locations), one at a time.
 */
package com.belrazo.meetsdk.fileshare;

import android.graphics.RectF;
import android.graphics.Typeface;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.DesktopAgent;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;

import java.util.List;
import java.util.Map;

public interface MxFilePresentingProvider extends FilePresentingProvider {

    /** Requests from the page being annotated to the program's UI. */
    interface OnInternalFilePresentingEventListener {
        void onPickImage(FilePresentingProvider filePresentingProvider);

        void onEditSignature(FilePresentingProvider filePresentingProvider);

        void onShowSelectContextMenu(FilePresentingProvider filePresentingProvider, RectF rectF, Object shapeDrawStyle, boolean isSelected);

        void onHideSelectContextMenu(FilePresentingProvider filePresentingProvider);

        void onShowBubbleText(FilePresentingProvider filePresentingProvider, String text, float x, float y, Integer textColor, float textSize, Integer fillColor, float padding, Typeface typeface);

        void onCreateAudioBubble(FilePresentingProvider filePresentingProvider, Object shape);

        void onEditAudioBubble(FilePresentingProvider filePresentingProvider, Object shape);

        void onShowBubblePlayIndicator(FilePresentingProvider filePresentingProvider, boolean isShown, RectF rectF);

        void onShowTextStyleSelectView(FilePresentingProvider filePresentingProvider);

        void onHideTextStyleSelectView(FilePresentingProvider filePresentingProvider);

        void onSharingPageSwitched();
    }

    void setOnIFilePresentingEventListener(OnInternalFilePresentingEventListener listener);

    /** The view of the page being presented. */
    Fragment createFilePresentingFragment();

    void deleteCurrentPage(ApiCallback<Boolean> callback);

    /** Presents again the pages shared earlier in the session. */
    void shareExistedFile(ApiCallback<Void> callback);

    void shareWhiteBoard(long width, long height, String pageUUID, ApiCallback<Void> callback);

    /** Presents a local file. */
    void addFile(String filePath, ApiCallback<Void> callback);

    void shareVideoFile(String videoUrl, String thumbnailUrl, long filmStripWidth, long filmStripHeight, String thumbnailExtension, String mimeType, long length, ApiCallback<Void> callback);

    void shareBinderFiles(String binderId, List binderFiles, ApiCallback<Void> callback);

    void shareWebNote(String webNoteUrl, String webNoteImageUrl, ApiCallback<Void> callback);

    void shareUrlFile(String url, String name, ApiCallback<Void> callback);

    void shareGeoLocation(String latitude, String longitude, long width, long height, String url, Map imageAttributes, ApiCallback<Void> callback);

    void shareAgentFiles(DesktopAgent agent, Entry entry, ApiCallback<Void> callback);

    /** Stops presenting for this participant. */
    void quitShare(ApiCallback<Void> callback);

    /** Ends the presentation for everyone. */
    void endShare(ApiCallback<Void> callback);
}
