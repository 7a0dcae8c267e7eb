/*
 * Binds one binder page to a row of a selectable page list and sends taps either to the selection
 * manager or to a preview listener. bind stores the page, loads its thumbnail based on the item
 * view type, and syncs the check box and the 1-based page number from the selection manager.
 * onClick later reuses the stored page when it reports a selection change or a preview tap.
 */
package com.belrazo.binder.ui.files;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.util.MXImageLoader;

import app.binder.files.SelectableItemViewHolder;
import app.binder.files.SelectionManager;

public class BinderPageViewHolder extends SelectableItemViewHolder implements View.OnClickListener {
    private final TextView pageInfo;
    private final CheckBox selectedCheck;
    private final TextView commentsView;
    private final ImageView thumbnail;
    private final ImageView webIndicator;
    private final ImageView mediaPlay;
    private final ImageView mediaIcon;
    /**
     * Set by bind and read by onClick, so a click reports the page bound last; it stays null until
     * bind runs.
     */
    private BinderPage page;
    private final MultiPagesAdapter.OnPreviewClickListener previewListener;

    public BinderPageViewHolder(View itemView, SelectionManager manager,
                                MultiPagesAdapter.OnPreviewClickListener listener) {
        super(itemView, manager);
        previewListener = listener;
        itemView.setOnClickListener(this);
        pageInfo = itemView.findViewById(R.id.tv_page_info);
        selectedCheck = itemView.findViewById(R.id.iv_page_selected);
        commentsView = itemView.findViewById(R.id.tv_page_comments);
        thumbnail = itemView.findViewById(R.id.iv_thumbnail);
        webIndicator = itemView.findViewById(R.id.web_indicator);
        mediaPlay = itemView.findViewById(R.id.iv_media_play);
        // findViewById returns null when the inflated layout lacks that id, so each optional view
        // is checked before use; the play button and the upload spinner start hidden.
        if (mediaPlay != null) {
            mediaPlay.setVisibility(View.GONE);
        }
        mediaIcon = itemView.findViewById(R.id.media_icon);
        ProgressBar uploadingView = itemView.findViewById(R.id.pb_uploading);
        if (uploadingView != null) {
            uploadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // toggleSelected returns true in multi-selection mode. The tap then changes the selection
        // and the check box mirrors the activated state; otherwise the tap is a preview request.
        boolean isMultiSelectionMode = selectionManager.toggleSelected(this);
        if (isMultiSelectionMode) {
            // update selection states
            if (selectedCheck != null) {
                selectedCheck.setChecked(super.isActivated());
            }

            if (previewListener != null) {
                previewListener.onPreviewSelected(page, super.isActivated());
            }
        } else if (previewListener != null) {
            previewListener.onPreviewClick(page);
        }
    }

    public void bind(BinderPage page) {
        this.page = page;
        // View type 1 gets the media treatment, which also loads the thumbnail. Types 2 to 4 only
        // load the thumbnail, and any other type loads nothing.
        switch (getItemViewType()) {
            case 1:
                bindMediaState();
                break;
            case 2:
            case 3:
            case 4:
                loadThumbnail();
                break;
            default:
                break;
        }

        if (selectedCheck != null) {
            selectedCheck.setVisibility(selectionManager.isSelectable() ? View.VISIBLE : View.GONE);
            // Selection is looked up by adapter position with a zero id, so the check state
            // follows the row's position.
            selectedCheck.setChecked(selectionManager.isSelected(getPosition(), 0L));
        }

        if (pageInfo != null) {
            // Positions are zero-based, so the first row shows "1" and position 4 shows "5".
            pageInfo.setText(String.valueOf(getPosition() + 1));
        }
    }

    private void loadThumbnail() {
        if (page == null) {
            return;
        }

        if (thumbnail != null) {
            MXImageLoader.loadPageThumbnail(page, thumbnail);
        }
    }

    private void bindMediaState() {
        loadThumbnail();
        if (mediaPlay != null) {
            // The button carries the bound page as its tag.
            mediaPlay.setTag(page);
            mediaPlay.setImageResource(R.drawable.mx_play_button);
        }

        if (mediaIcon != null) {
            mediaIcon.setVisibility(View.GONE);
        }
    }
}
