/*
 * Backs a list view of subscription apps. getView recycles rows through a ViewHolder stored as the
 * view's tag, then fills each row with a cover, the name, an unread badge, the last article title
 * and the last timestamp. The list and the selected id are pushed in from outside by
 * setSubscriptionApps and setSelectedId, and neither call refreshes the list, so the caller must
 * call notifyDataSetChanged. When an app has no local cover but has one to download, a download is
 * started, and on success the whole list is rebound so the row picks up the file.
 */
package com.belrazo.binder.ui.timeline.subscriptions;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.EmojiocnEllipsizedMultilineTextView;
import com.belrazo.core.webapp.SortedSubscriptionAppManager;
import com.belrazo.core.webapp.SubscriptionApp;
import com.belrazo.core.webapp.SubscriptionArticle;

import java.util.ArrayList;
import java.util.List;

import app.bitmap.UriScheme;

/**
 * The {@code SubscriptionAdapter} presents the list of subscription apps.
 */
public class SubscriptionAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Raw list of SubscriptionApp objects; setSubscriptionApps assigns the caller's list itself,
     * so later changes to that list show through here.
     */
    private List subscriptionApps = new ArrayList<>();
    /**
     * Id of the highlighted app, null until setSelectedId is called; it only affects rows in
     * two-pane mode.
     */
    private String selectedAppId;

    SubscriptionAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only acts in two-pane mode, leaving the background untouched otherwise; id must be non-null
     * because equals is called on it.
     */
    private void updateItemBackground(View view, String id) {
        if (AndroidUtils.isTwoPaneMode(context)) {
            if (id.equals(selectedAppId)) {
                view.setBackgroundColor(
                        context.getResources().getColor(R.color.list_cell_selected));
            } else {
                // Recycled rows may still carry the selected colour, so non-matching rows are
                // reset to the normal selector.
                view.setBackgroundResource(R.drawable.time_line_list_selector);
            }
        }
    }

    @Override
    public int getCount() {
        return subscriptionApps.size();
    }

    @Override
    public Object getItem(int position) {
        return subscriptionApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;
        if (v == null) {
            v = inflater.inflate(R.layout.timeline_item_subscriptions, null);
            viewHolder = new ViewHolder();
            viewHolder.coverView = (BinderCoverContainer)
                    v.findViewById(R.id.subscriptions_cover);
            viewHolder.titleView = (TextView) v.findViewById(R.id.subscriptions_title);
            viewHolder.badgeView = (TextView) v.findViewById(R.id.subscriptions_badge);
            viewHolder.infoView = (EmojiocnEllipsizedMultilineTextView)
                    v.findViewById(R.id.info);
            viewHolder.timeView = (TextView) v.findViewById(R.id.time);
            v.setTag(viewHolder);
        } else {
            // Recycled row: the holder saved with setTag is reused instead of looking up the child
            // views again.
            viewHolder = (ViewHolder) v.getTag();
        }

        SubscriptionApp appItem = (SubscriptionApp) subscriptionApps.get(position);
        SubscriptionArticle lastArticle = appItem.getLastArticle();
        Uri coverUri;
        String coverPath = appItem.getCoverPath();
        // A non-empty local cover path is shown as a file URI; otherwise a bundled raw resource is
        // used as the placeholder cover.
        if (!TextUtils.isEmpty(coverPath)) {
            coverUri = Uri.parse(UriScheme.FILE.wrap(coverPath));
        } else {
            String rawResPath = context.getPackageName() + '/'
                    + R.raw.binder_cover_subscriptions;
            coverUri = Uri.parse(UriScheme.ANDROID_RESOURCE.wrap(rawResPath));
            // This runs every time the row is bound, so a download can be requested repeatedly
            // until the app reports a cover path.
            if (appItem.hasCover()) {
                appItem.downloadCover(downloadCallback);
            }
        }
        viewHolder.coverView.showThumbnail(coverUri, false);

        viewHolder.titleView.setText(appItem.getName());
        viewHolder.badgeView.setVisibility(appItem.hasUnreadArticles() ? View.VISIBLE : View.GONE);

        // Because rows are recycled, the text is cleared explicitly when there is no last article.
        if (lastArticle != null) {
            viewHolder.infoView.setText(lastArticle.getTitle());
        } else {
            viewHolder.infoView.setText("");
        }
        viewHolder.timeView.setText(
                DateFormatUtil.formatDate(SortedSubscriptionAppManager.getLastTimeStamp(appItem)));

        updateItemBackground(v, appItem.getId());
        return v;
    }

    void setSubscriptionApps(List apps) {
        subscriptionApps = apps;
    }

    void setSelectedId(String id) {
        selectedAppId = id;
    }

    private final SubscriptionApp.DownloadCallback downloadCallback =
            new SubscriptionApp.DownloadCallback() {
        @Override
        public void onProgress(long bytesReceived, long bytesTotal) {
        }

        @Override
        public void onSuccess() {
            // Rebinds all visible rows so the newly downloaded cover path is read in getView.
            notifyDataSetChanged();
        }

        @Override
        public void onFailure(int errCode) {
        }
    };

    private static class ViewHolder {
        private BinderCoverContainer coverView;
        private TextView titleView;
        private TextView badgeView;
        private EmojiocnEllipsizedMultilineTextView infoView;
        private TextView timeView;
    }
}
