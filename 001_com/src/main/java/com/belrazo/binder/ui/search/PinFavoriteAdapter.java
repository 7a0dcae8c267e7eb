/*
 * Shows pinned or favorite chat items as list rows and plays voice comments from them inline.
 * getItemViewType picks a row kind from each item's feed type; newView inflates that kind's layout
 * and keeps its widgets in a ViewHolder; bindView fills the widgets and tags the clickable views
 * with the item. A play button click goes through togglePlayback and playAudio, which share one
 * MediaPlayer and the playingItem field, so at most one item plays at a time. Each change sets the
 * item's audio state and calls notifyDataSetChanged so the rows redraw, and while the playing row
 * is bound, a Handler loop refreshes its bar and countdown.
 */
package com.belrazo.binder.ui.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Comparator;

import app.binder.share.AudioState;
import app.binder.share.ChatItem;
import app.flow.checklist.AudioPlayerView;

public class PinFavoriteAdapter extends EnhancedArrayAdapter implements View.OnClickListener {

    /**
     * Orders items by favorite timestamp, newest first. With t1 = 5000 and t2 = 3000 it returns
     * -1, so f1 sorts ahead. A null item on either side compares equal and stays where it is.
     */
    private final static Comparator favoriteComparator = new Comparator() {
        public int compareFavoriteTimestamp(ChatItem f1, ChatItem f2) {
            if (f1 == null || f2 == null) {
                return 0;
            }

            BinderFeed r1 = f1.getFeed();
            BinderFeed r2 = f2.getFeed();
            long t1 = r1.getFavoriteTimestamp();
            long t2 = r2.getFavoriteTimestamp();
            if (t1 > t2) {
                return -1;
            } else if (t1 < t2) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareFavoriteTimestamp((ChatItem) o1, (ChatItem) o2);
        }
    };
    /**
     * Formats seconds with one decimal and a trailing "s", so 7.5f prints as "7.5s" and 0.0f
     * prints as "0.0s".
     */
    public static final DecimalFormat durationFormat = new DecimalFormat("#0.0s");
    private final OnPinFavoriteProvider provider;
    private OnPinFavoriteListener listener;
    /**
     * Chooses the indicator icon in newView: 1 gives the bookmark icon, 2 gives the pin icon, and
     * any other value keeps the layout's own image.
     */
    private int mode;
    /**
     * When true, text is drawn black and the darker progress drawable is used; otherwise text is
     * white.
     */
    private boolean darkMode;
    private Activity activity;
    /**
     * One player serves every voice row, so starting one item always resets whatever it held
     * before.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * The item whose audio was last started or queued for download. It is compared by identity
     * with row items, never by equality.
     */
    private ChatItem playingItem = null;
    /**
     * Widgets of the row currently showing playback, captured in bindView. The progress loop
     * writes into them.
     */
    private ProgressBar progressBar = null;
    private TextView timerView = null;

    private static final int UPDATE_PROGRESS = 0x01;
    /**
     * Runs the progress loop. Each message redraws the bar and timer and then posts the next one
     * 200 ms later. The loop stops on its own once playback ends, or once the captured bar has
     * been rebound to a different item, which keeps it from drawing into a recycled row. For
     * example, with a duration of 10000 ms and a position of 2500 ms, the bar shows 25 and the
     * timer shows "7.5s".
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == UPDATE_PROGRESS && isPlaying()
                    && (ChatItem) progressBar.getTag() == playingItem) {

                //progress could reach 100%
                if ((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) < 400) {
                    // Within the last 400 ms the bar is set to full and the timer to "0.0s",
                    // because the player may stop before its position reaches the duration.
                    progressBar.setProgress(mediaPlayer.getDuration() * 100 / mediaPlayer.getDuration());
                    timerView.setText(durationFormat.format((mediaPlayer.getDuration() - mediaPlayer.getDuration()) / 1000.0f));
                } else {
                    progressBar.setProgress(mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration());
                    timerView.setText(durationFormat.format((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000.0f));
                }

                sendMessageDelayed(obtainMessage(UPDATE_PROGRESS), 200);
            }
        }
    };

    /**
     * The context is cast to Activity, because the rotation lock needs one. Any other kind of
     * context fails here with a ClassCastException.
     */
    public PinFavoriteAdapter(Context context, int mode, OnPinFavoriteListener listener, OnPinFavoriteProvider provider) {
        super(context);
        this.activity = (Activity) context;
        this.mode = mode;
        this.listener = listener;
        this.provider = provider;
    }

    /**
     * Acts as a toggle. Tapping the item that is playing stops it; tapping any other item first
     * stops the current playback and then tries to start the new one.
     */
    private void togglePlayback(final ChatItem item) {
        if (item == null) {
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        if (isPlayingItem(item)) {// stop the item that is playing
            // Resetting returns the player to its idle state. The completion listener does not run
            // on this path, so rotation and the row's state are restored here instead.
            mediaPlayer.reset();
            AndroidUtils.lockScreenRotation(false, this.activity);

            item.getAudioInfo().setState(AudioState.NORMAL);
            notifyDataSetChanged();
            playingItem = null;

        } else {
            if (isPlaying()) {// stop the previous playback
                mediaPlayer.reset();
                AndroidUtils.lockScreenRotation(false, this.activity);
                playingItem.getAudioInfo().setState(AudioState.NORMAL);
                notifyDataSetChanged();
            }

            // Start new playing
            BinderComment comment = null;
            final int itemType = item.getFeed().getType();
            // Only these two feed types take a comment. Any other type, or a comment without
            // media, ends here without starting playback.
            if (itemType == 102) {
                comment = item.getFeed().getBinderComment();
            } else if (itemType == 260) {
                comment = item.getFeed().getPageComment();
            }
            if (comment == null || !comment.hasMedia()) {
                return;
            }
            // Set before the path check, so an item without a local file is still recorded as the
            // current item while it shows the download state.
            playingItem = item;
            final String audioPath = comment.getMediaPath();
            if (isPathEmpty(audioPath)) {
                // With no local path nothing is played; the row only switches to the download
                // state.
                item.getAudioInfo().setState(AudioState.DOWNLOAD);
                notifyDataSetChanged();
            } else {
                playAudio(item, audioPath);
            }
        }
    }

    /**
     * Prepares the file synchronously before starting, so a failure surfaces here as one of the
     * caught exceptions. Every failure clears playingItem and sets the row back to normal instead
     * of leaving it in the playing state.
     */
    private void playAudio(final ChatItem item, String audioPath) {
        if (TextUtils.isEmpty(audioPath)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
        } else {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(audioPath);
                mediaPlayer.reset();
                // The player is given the stream's file descriptor, and the finally block below
                // closes the stream once this step is done.
                mediaPlayer.setDataSource(fis.getFD());
                mediaPlayer.prepare();
                // Rotation stays locked while audio plays. The stop paths in togglePlayback and the
                // completion listener unlock it.
                AndroidUtils.lockScreenRotation(true, this.activity);
                mediaPlayer.start();
                item.getAudioInfo().setState(AudioState.PLAYING);
                notifyDataSetChanged();
            } catch (FileNotFoundException e) {
                playingItem = null;
                item.getAudioInfo().setState(AudioState.NORMAL);
                notifyDataSetChanged();
            } catch (IllegalArgumentException e) {
                playingItem = null;
                item.getAudioInfo().setState(AudioState.NORMAL);
                notifyDataSetChanged();
            } catch (SecurityException e) {
                playingItem = null;
                item.getAudioInfo().setState(AudioState.NORMAL);
                notifyDataSetChanged();
            } catch (IllegalStateException e) {
                playingItem = null;
                item.getAudioInfo().setState(AudioState.NORMAL);
                notifyDataSetChanged();
            } catch (IOException e) {
                playingItem = null;
                item.getAudioInfo().setState(AudioState.NORMAL);
                notifyDataSetChanged();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Registered after each start attempt. On completion it undoes everything playAudio
            // set up, clears playingItem and stops the progress loop.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    AndroidUtils.lockScreenRotation(false, activity);
                    item.getAudioInfo().setState(AudioState.NORMAL);
                    notifyDataSetChanged();
                    playingItem = null;
                    progressHandler.removeMessages(UPDATE_PROGRESS);
                }
            });
        }
    }

    /**
     * <p>
     * Check whether the player is playing the given item
     */
    private boolean isPlayingItem(ChatItem item) {
        // Both conditions must hold. An item that is only recorded as current, for example one
        // waiting for download, does not count as playing.
        if (item == playingItem && (mediaPlayer != null && mediaPlayer.isPlaying())) {
            return true;
        }
        return false;
    }

    /**
     * <p>
     * check whether player is playing or not
     */
    private boolean isPlaying() {
        if ((mediaPlayer != null && mediaPlayer.isPlaying())) {
            return true;
        }
        return false;
    }

    private boolean isPathEmpty(String path) {
        return TextUtils.isEmpty(path);
    }

    private String getFeedContent(BinderFeed feedItem) {
        return BinderFeedUtil.getFullFeedContent(feedItem);
    }

    /**
     * The item comes from the tag that bindView put on the clicked view. The indicator goes to the
     * listener, and the play button toggles playback.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.indicator) {
            if (null != listener) {
                listener.onIndicatorClick((ChatItem) v.getTag());
            }
        } else if (v.getId() == R.id.iv_play_btn) {
            togglePlayback((ChatItem) v.getTag());
        }
    }

    /**
     * Sorts the adapter's items in place with the comparator above, then redraws the list.
     */
    public void sortByFavoriteTimestamp() {
        super.sort(favoriteComparator);
        super.notifyDataSetChanged();
    }

    /**
     * Row kinds 0 to 5: 0 text comment, 1 file, 2 picture, 3 voice comment, 4 and 5 plain row.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Picks the row kind from the feed type: a comment with media is a voice comment, a page
     * added with a photo as first page is a picture, any other added page or file is a file, and
     * everything else is a plain row with the feed's text.
     */
    @Override
    public int getItemViewType(int position) {
        ChatItem item = (ChatItem) getItem(position);
        BinderFeed feed = item == null ? null : item.getFeed();
        if (feed == null) {
            // A missing item or feed falls back to the plain row, so bindView and newView never
            // reach the feed-specific branches with null.
            return 5;
        }
        switch (feed.getType()) {
            case 102:
            case 260: {
                BinderComment comment = BinderFeedUtil.getComment(feed);
                // For a comment feed, the choice is 3 when BinderFeedUtil finds a comment with
                // media and 0 otherwise, so a text-only comment gets the chat layout.
                return (comment != null && comment.hasMedia()) ? 3 : 0;
            }
            case 200:
            case 201: {
                BinderPage page = feed.getFirstPage();
                // For a page or file feed, a first page of type 10 gives 2 and anything else,
                // including no first page, gives 1.
                return (page != null && page.getType() == 10) ? 2 : 1;
            }
            default:
                return 5;
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // The holder was stored as the row's tag by newView for this same view type, so only the
        // widgets of that layout are non-null.
        ViewHolder holder = (ViewHolder) view.getTag();
        final ChatItem item = (ChatItem) getItem(position);

        if (holder.indicator != null) {
            // Tagging lets onClick pass the bound item to the listener, and keeps that working
            // when the row is recycled.
            holder.indicator.setTag(item);
        }

        BinderFeed feedItem = item.getFeed();

        String title = null;
        // With no provider, title stays null and is passed to the title view as is.
        if (null != provider)
            title = provider.getTitle(context, item);

        if (holder.title != null)
            holder.title.setText(title);

        switch (getItemViewType(position)) {
            case 0:
            case 5:
                if (holder.content != null)
                    holder.content.setText(getFeedContent(feedItem));
                break;
            case 1:
                if (holder.content != null)
                    holder.content.setText(feedItem.getFileName());
                break;
            case 2:
                // With no provider the thumbnail is always shown. Otherwise the provider decides,
                // and when it says no, the file name is shown in its place.
                if (null == provider || provider.hasThumbnail(item)) {
                    holder.content.setVisibility(View.GONE);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    final BinderPage page = feedItem.getFirstPage();
                    if (page != null) {
                        MXImageLoader.loadPageThumbnail(page, holder.thumbnail);
                    }
                } else {
                    holder.content.setVisibility(View.VISIBLE);
                    holder.thumbnail.setVisibility(View.GONE);
                    if (holder.content != null) {
                        String fn = feedItem.getFileName();
                        if (fn != null) {
                            holder.content.setText(fn);
                        }
                    }
                }
                break;
            case 3:
                holder.playButton.setTag(item);
                holder.audioViewHolder.bind(item);
                // The progress loop compares this tag with playingItem. Retagging on every bind is
                // what lets the loop stop once this bar belongs to another item.
                holder.audioProgressBar.setTag(item);
                if (isPlayingItem(item)) {
                    // The progress loop redraws the playing row's bar and timer until playback ends.
                    progressBar = holder.audioProgressBar;
                    timerView = holder.timerText;
                    // Removing pending messages first keeps a single loop running, even when the
                    // playing row is bound again.
                    progressHandler.removeMessages(UPDATE_PROGRESS);
                    progressHandler.sendEmptyMessage(UPDATE_PROGRESS);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {

        View view = null;
        ViewHolder holder = new ViewHolder();
        switch (getItemViewType(position)) {
            case 0:
            // Kind 4 shares the chat layout with kinds 0 and 5.
            case 4:
            case 5:
                view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_chat, null);
                holder.content = (TextView) view.findViewById(R.id.content);
                holder.content.setTextColor(darkMode ? Color.BLACK : Color.WHITE);
                break;
            case 1:
                view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_file, null);
                holder.content = (TextView) view.findViewById(R.id.content);
                holder.content.setTextColor(darkMode ? Color.BLACK : Color.WHITE);
                break;
            case 2:
                view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_pic, null);
                holder.thumbnail = (ImageView) view.findViewById(R.id.content);
                holder.content = (TextView) view.findViewById(R.id.content_name);
                holder.content.setTextColor(darkMode ? Color.BLACK : Color.WHITE);
                break;
            case 3:
                view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_audio, null);
                holder.playButton = (ImageView) view.findViewById(R.id.iv_play_btn);
                holder.playButton.setOnClickListener(this);
                holder.audioProgressBar = (ProgressBar) view.findViewById(R.id.pb_audio_progressing);
                holder.audioProgressBar.setProgressDrawable(ApplicationDelegate.getDrawable(darkMode ? R.drawable.progress_horizontal : R.drawable.progress_audio_comment));
                holder.audioLoadingBar = (ProgressBar) view.findViewById(R.id.pb_audio_loading);
                holder.timerText = (TextView) view.findViewById(R.id.tv_timer_conter);
                holder.timerText.setTextColor(darkMode ? Color.BLACK : Color.WHITE);
                // The player takes the box around its views, which it tags with the item; the
                // row's own tag holds this holder.
                holder.audioViewHolder = new AudioPlayerView((View) holder.playButton.getParent());

                break;
            default:
                // Unknown kinds get an empty layout. The lookups below then find no indicator or
                // title, and bindView's null checks skip them.
                view = new RelativeLayout(parent.getContext());
                break;
        }

        holder.indicator = (ImageView) view.findViewById(R.id.indicator);
        if (holder.indicator != null) {
            holder.indicator.setOnClickListener(this);
            if (mode == 1) {
                holder.indicator.setImageResource(R.drawable.ic_bookmark_on);
            } else if (mode == 2) {
                holder.indicator.setImageResource(R.drawable.search_pin_button);
            }
        }

        holder.title = (TextView) view.findViewById(R.id.title);
        if (holder.title != null) {
            holder.title.setTextColor(darkMode ? Color.BLACK : Color.WHITE);
        }
        view.setTag(holder);
        return view;
    }

    /**
     * Receives the item behind a tapped indicator icon.
     */
    public interface OnPinFavoriteListener {
        void onIndicatorClick(ChatItem item);
    }

    /**
     * Supplies each row's title and decides whether a picture row shows a thumbnail or its file
     * name.
     */
    public interface OnPinFavoriteProvider {
        boolean hasThumbnail(ChatItem item);

        String getTitle(Context context, ChatItem item);
    }

    /**
     * Caches one row's widgets. Each layout fills only its own fields, so the rest stay null for
     * that row kind.
     */
    public static class ViewHolder {
        TextView title;
        ImageView thumbnail;
        ImageView playButton;
        TextView content;
        ImageView indicator;

        ProgressBar audioProgressBar;
        ProgressBar audioLoadingBar;
        TextView timerText;
        public AudioPlayerView audioViewHolder;

    }
}
