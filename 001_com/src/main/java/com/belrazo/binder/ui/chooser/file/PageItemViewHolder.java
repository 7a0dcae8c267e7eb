/*
 * Binds one entry of the page chooser grid to its inflated tile and routes taps on that tile. The
 * adapter creates one holder per view type and calls bindFile for each position. bindFile stores
 * the entry, loads the thumbnail for page tiles and sets the name, and setItemIndex then writes
 * the tile's ordinal. Clicks read the stored entry, so they do nothing until bindFile has run with
 * a non-null entry.
 */
package com.belrazo.binder.ui.chooser.file;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.util.MXImageLoader;

import app.binder.files.SelectableItemViewHolder;
import app.binder.files.SelectionManager;

public class PageItemViewHolder extends SelectableItemViewHolder implements View.OnClickListener {

    private final SelectPageAdapter.OnPreviewClickListener previewListener;
    private final FilesAdapter.OnFileItemClickListener itemClickListener;

    private final TextView infoText;
    private final CheckBox selectedBox;
    private final TextView commentsText;
    private final TextView newIndicator;
    private final ImageView thumbnail;
    private final ImageView webIndicator;
    private final ImageView playButton;
    private final ImageView mediaIcon;
    private final TextView nameText;
    private final ImageView infoButton;
    /**
     * Last bound entry. bindFile ignores null, so a holder handed null keeps its previous entry,
     * and onClick reads this field.
     */
    private DecoratedFile file;

    /**
     * Each lookup is null-checked because this holder serves the header, folder and four page tile
     * layouts, and a given layout may lack some of these views. The checkbox, new badge, play
     * button and info button all start hidden.
     */
    public PageItemViewHolder(View itemView, SelectionManager state,
                              final SelectPageAdapter.OnPreviewClickListener previewListener,
                              final FilesAdapter.OnFileItemClickListener itemClickListener) {
        super(itemView, state);

        this.previewListener = previewListener;
        this.itemClickListener = itemClickListener;
        itemView.setOnClickListener(this);
        infoText = (TextView) itemView.findViewById(R.id.tv_page_info);
        selectedBox = (CheckBox) itemView.findViewById(R.id.iv_page_selected);
        if(selectedBox != null)
            selectedBox.setVisibility(View.GONE);
        commentsText = (TextView) itemView.findViewById(R.id.tv_page_comments);
        newIndicator = (TextView) itemView.findViewById(R.id.iv_new_indicator);
        if(newIndicator != null)
            newIndicator.setVisibility(View.GONE);
        thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        webIndicator = (ImageView) itemView.findViewById(R.id.web_indicator);
        playButton = (ImageView) itemView.findViewById(R.id.iv_media_play);
        if(playButton != null)
            playButton.setVisibility(View.GONE);
        mediaIcon = (ImageView) itemView.findViewById(R.id.media_icon);
        nameText = (TextView) itemView.findViewById(R.id.tv_name);
        infoButton = (ImageView) itemView.findViewById(R.id.iv_info);
        if(infoButton != null)
            infoButton.setVisibility(View.GONE);
    }

    /**
     * Media tiles load the same page thumbnail as other tiles. They also store the bound entry as
     * the play button's tag and set the play drawable, and the media icon is hidden.
     */
    private void setupMediaItem() {
        loadThumbnail();
        if(playButton != null) {
            playButton.setTag(file);
            playButton.setImageResource(R.drawable.mx_play_button);
        }
        if(mediaIcon != null)
            mediaIcon.setVisibility(View.GONE);
    }

    private void loadThumbnail() {
        if(file == null) return;
        if(thumbnail != null) {
            MXImageLoader.loadPageThumbnail(file.getPage(), thumbnail);
        }
    }

    @Override
    public void onClick(View view) {
        // Folder entries go to the file-click listener with this holder's adapter position and
        // stable id. Other entries open a preview only when their source is a BinderFile, and
        // anything else is ignored here.
        if(file == null) return;
        if(file.isFolder() && itemClickListener != null) {
            itemClickListener.onFileCellClick(this.itemView, this.getPosition(), this.getItemId());
        } else if (previewListener != null && file.getSource() instanceof BinderFile) {
                previewListener.onPreviewClick(file);
        }
    }

    public void bindFile(DecoratedFile file) {
        if(file == null) return;
        this.file = file;
        // View types as defined by SelectPageAdapter: 1 media, 2 image, 3 web, 4 whiteboard
        switch (this.getItemViewType()) {
            // Header (5) and folder (6) tiles match no case, so no thumbnail is loaded and only
            // the name below is set for them.
            case 2:
            case 3:
            case 4:
                loadThumbnail();
                break;
            case 1:
                setupMediaItem();
                break;
        }
        if(nameText != null)
            nameText.setText(file.getName());
    }

    /**
     * idx comes from the adapter as the distance from the file header, so the first file after the
     * header shows 1.
     */
    public void setItemIndex(int idx) {
        if(infoText != null)
            infoText.setText(String.valueOf(idx));
    }

}
