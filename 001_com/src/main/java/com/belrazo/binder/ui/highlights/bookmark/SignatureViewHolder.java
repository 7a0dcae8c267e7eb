/*
 * Binds a bookmarked signature-file feed into the partial_signature_details row as a thumbnail and
 * a file name. The constructor hides the header, file info, button bar, picture and divider.
 * bindItem then shows the header, the name-and-time view and the spacer, and passes the feed's
 * SignatureFile to setSignatureFile. setSignatureFile fills the picture through showPageThumbnail
 * and the title through setFileName.
 */
package com.belrazo.binder.ui.highlights.bookmark;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.util.Log;

import app.binder.share.ChatItem;

/**
 * Signature(签名)
 */
class SignatureViewHolder extends BookmarksViewHolder {
    private static final String TAG = "f";
    private final View signHeader;
    private final TextView titleView;
    private final LinearLayout signeeListLayout;
    private final View buttonsLayout;
    private final ImageView picView;
    private final Button declineButton;
    private final Button signButton;
    private final View divider;
    private final Space space;
    private boolean signable = true;
    private TextView fileInfoView;
    private ViewGroup signInfoLayout;
    private Button waitingButton;

    SignatureViewHolder(Context context, View itemView, BookmarksAdapter adapter) {
        super(context, itemView, R.layout.partial_signature_details, adapter);
        signInfoLayout = (ViewGroup) itemView.findViewById(R.id.layout_sign_info);

        // Set invisible by default
        signHeader = itemView.findViewById(R.id.sign_header);
        signHeader.setVisibility(View.GONE);

        fileInfoView = (TextView) itemView.findViewById(R.id.tv_file_info);
        // Hide fileInfoView by default
        if (fileInfoView != null) {
            fileInfoView.setVisibility(View.GONE);
        }

        titleView = (TextView) itemView.findViewById(R.id.tv_title);

        signeeListLayout = (LinearLayout) itemView.findViewById(R.id.layout_signee_list);
        // Returning true consumes long presses on the signee list, so they are handled no further.
        signeeListLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        buttonsLayout = itemView.findViewById(R.id.layout_buttons);
        // The decline, sign and waiting buttons are looked up, but their layout stays hidden and
        // nothing in this class shows it again.
        buttonsLayout.setVisibility(View.GONE);
        picView = (ImageView) itemView.findViewById(R.id.iv_pic_src);
        picView.setVisibility(View.GONE);
        declineButton = (Button) itemView.findViewById(R.id.btn_decline);
        signButton = (Button) itemView.findViewById(R.id.btn_sign);
        waitingButton = (Button) itemView.findViewById(R.id.btn_waiting_to_sign);

        divider = itemView.findViewById(R.id.divider1);
        divider.setVisibility(View.GONE);
        space = (Space) itemView.findViewById(R.id.space1);
    }

    /**
     * 显示缩略图
     */
    private void showPageThumbnail(SignatureFile base) {
        // Without a SignatureFile, a warning is logged and the picture keeps its previous
        // visibility and image.
        if (base == null) {
            Log.w(TAG, "showPageThumbnail: no base object!");
            return;
        }

        if (picView != null) {
            picView.setVisibility(View.VISIBLE);
        }

        BinderPage binderPage = base.getFirstPage();
        // With no first page, a file-type icon for the file is shown instead. Otherwise the page
        // thumbnail is loaded into the same view.
        if (binderPage == null) {
            int res = CoreFileUtil.getFileTypeIcon(base, false);
            picView.setImageResource(res);
        } else {
            MXImageLoader.loadPageThumbnail(binderPage, picView);
        }
    }

    /**
     * 显示文件名称
     */
    private void setFileName(String fileName) {
        Log.i(TAG, "setFileName: fileName={}", fileName);

        if (titleView != null) {
            // A null or empty name becomes "", so the title is cleared rather than left over from
            // a reused row.
            titleView.setText(TextUtils.isEmpty(fileName) ? "" : fileName);
        }
    }

    @Override
    public void bindItem(int position) {
        super.bindItem(position);

        ChatItem item = adapter.getItem(position);
        if (item == null) return;

        BinderFeed feed = item.getFeed();
        if (feed == null) return;

        // These views start hidden in the constructor and become visible here. A null item or feed
        // returns before this point and leaves them as they were.
        if (signHeader != null) {
            signHeader.setVisibility(View.VISIBLE);
        }
        if (nameAndTimeView != null) {
            nameAndTimeView.setVisibility(View.VISIBLE);
        }
        if (space != null) {
            space.setVisibility(View.VISIBLE);
        }

        SignatureFile base = feed.getSignatureFile();
        // A null SignatureFile changes nothing further, leaving the thumbnail and title as they
        // were.
        setSignatureFile(base);
    }

    /**
     * Set signature file entity to ViewHolder
     */
    public void setSignatureFile(SignatureFile base) {
        // 显示缩略图, 名称
        if (base != null) {
            // Only a non-null file updates the thumbnail and the title.
            showPageThumbnail(base);

            String fileName = BinderFileUtil.getFileName(base);
            setFileName(fileName);
        }
    }
}
