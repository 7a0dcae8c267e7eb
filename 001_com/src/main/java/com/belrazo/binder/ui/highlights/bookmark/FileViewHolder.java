/*
 * Binds a bookmarked file feed into the partial_file_details row as a title and a file-type icon.
 * bindItem works out the file name, picks an icon resource from the feed type or the name's
 * extension, and hands it to showIcon. showIcon makes the picture visible and hides the play
 * button.
 */
package com.belrazo.binder.ui.highlights.bookmark;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.isdk.util.TextUtils;

import org.apache.commons.io.FilenameUtils;

import app.binder.share.ChatItem;

/**
 * File
 */
class FileViewHolder extends BookmarksViewHolder {
    private TextView titleView;
    private TextView fileInfoView;
    private ImageView playButton;
    private RelativeLayout picContainer;
    private ImageView picView;

    FileViewHolder(Context context, View itemView, BookmarksAdapter adapter) {
        super(context, itemView, R.layout.partial_file_details, adapter);

        // The picture and file info start hidden; each bind shows the picture again through
        // showIcon.
        picView = (ImageView) itemView.findViewById(R.id.iv_pic_src);
        picView.setVisibility(View.GONE);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        playButton = (ImageView) itemView.findViewById(R.id.iv_play_btn);
        playButton.setOnClickListener(this);
        picContainer = (RelativeLayout) itemView.findViewById(R.id.l_pic_container);
        fileInfoView = (TextView) itemView.findViewById(R.id.tv_file_info);
        // Hide fileInfoView by default
        if (fileInfoView != null) {
            fileInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示图标
     */
    private void showIcon(int icon) {
        // Only a static icon is shown here, so the play button is hidden and the container
        // background cleared.
        if (picView != null) {
            picView.setVisibility(View.VISIBLE);
        }
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }

        if (picView != null) {
            picView.setImageResource(icon);
        }
        if (picContainer != null) {
            picContainer.setBackgroundDrawable(null);
        }
    }

    @Override
    public void bindItem(int position) {
        super.bindItem(position);

        ChatItem item = adapter.getItem(position);
        if (item == null) return;

        BinderFeed feed = item.getFeed();
        if (feed == null) return;

        // Reset to default
        if (picContainer != null) {
            // Holders are reused, so any background left from a previous row is cleared before
            // binding.
            picContainer.setBackgroundDrawable(null);
        }

        // 获取文件名
        BinderPage binderPage = feed.getFirstPage();
        // The first page's name is preferred. An empty result falls back to the feed's own file
        // name, which may itself be null.
        String fileName = "";
        if (binderPage != null) {
            fileName = BinderPageUtil.getPageName(binderPage);
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = feed.getFileName();
        }
        // 显示文件名
        titleView.setText(fileName);

        int res;
        // Feed type 300 gets the eml icon whatever the name is.
        if (feed.getType() == 300) {
            res = R.drawable.file_type_eml;
        } else {
            // 显示文件图标
            if (fileName != null) {
                // The extension is the text after the last dot: "report.pdf" gives "pdf", and a
                // name without a dot gives an empty string. CoreFileUtil picks the icon from that
                // extension together with the page.
                String suffix = FilenameUtils.getExtension(fileName);
                res = CoreFileUtil.getFileTypeIcon(binderPage, suffix, false);
            } else {
                // A null name gets the default icon.
                res = R.drawable.file_type_default;
            }
        }

        showIcon(res);
    }

}
