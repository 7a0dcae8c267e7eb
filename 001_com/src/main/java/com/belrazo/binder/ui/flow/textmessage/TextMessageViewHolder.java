/*
 * Binds a flow comment to a list row that shows either rich text with a URL preview or a playable
 * audio clip, plus an optional to-do switch. The constructor looks up the child views and wires
 * the click, long-click and switch listeners. setEntity wraps the comment in a CommentItem for the
 * audio path, and bindItem then picks the audio or text branch. Playback goes through the shared
 * MediaPlayerHelper instance: toggleAudio downloads the media and starts it, and the player
 * callbacks write progress into audioItem and redraw through updateAudioView. The URL preview
 * polls itself again through a Handler while its status stays at 1.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.binder.share.AudioState;
import app.comment.CommentItem;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.binder.ui.util.ViewUtil;
import com.belrazo.core.audio.MediaPlayerHelper;

import org.apache.commons.lang3.time.DateFormatUtils;

public class TextMessageViewHolder extends BaseFlowDetailsViewHolder implements MediaPlayerHelper.OnAudioPlayListener {

    private OnMxButtonListener mxButtonListener;
    private OnRootViewClickListener rootViewClickListener;
    /**
     * Set from MediaPlayerHelper.getInstance in toggleAudio, so it stays null until the first tap
     * on play; stopAudio does nothing before that.
     */
    private MediaPlayerHelper mediaPlayer;

    private FlexibleRichTextView commentText;
    private LinearLayout audioLayout;

    // audio layout
    private ImageView playButton;
    private ProgressBar sendingProgress;
    private ProgressBar audioProgress;
    private TextView timerCounter;
    /**
     * CommentItem for the bound entity, rebuilt by every setEntity call; updateAudioView reads its
     * state, duration, position and remaining time.
     */
    private CommentItem audioItem;
    /**
     * The item being downloaded or played, or null when idle. toggleAudio compares it with the
     * tapped item to decide between stop and start.
     */
    private CommentItem playingItem;

    /**
     * Zero leaves the text view's own line limit in place; bindItem applies only non-zero values.
     */
    private int maxLines;
    /**
     * Null leaves the text view's own ellipsize mode in place.
     */
    private TextUtils.TruncateAt ellipsize;

    // todo options
    private final View todoOptionLayout;
    private BrandingSwitch todoSwitch;
    private TextView todoTitle;

    private OnCheckedChangeListener checkedChangeListener;

    // URL preview
    public ConstraintLayout urlLayout;
    public ConstraintLayout urlLoadStatusLayout;
    public ConstraintLayout urlNormalStatusLayout;
    private AppCompatTextView urlLoadStatusText;
    private AppCompatTextView urlNormalTitle;
    private AppCompatTextView urlNormalSubtitle;
    private ImageView urlNormalImage;
    private ImageView urlNormalNoImage;
    private ImageView urlLoadInvalidIcon;
    private com.belrazo.binder.ui.widget.ProgressBar urlLoadProgress;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the holder, so the
     * refresher runs on that thread.
     */
    private final Handler urlPreviewHandler = new Handler();
    private final Runnable urlPreviewRefresher = new Runnable() {
        @Override
        public void run() {
            refreshUrlPreview();
        }
    };

    public TextMessageViewHolder(Context context, final View itemView, OnItemClickListener listener,
                                 OnMxButtonListener mxButtonListener,
                                 OnRootViewClickListener rootViewClickListener,
                                 View.OnClickListener l) {
        this(context, itemView, listener, mxButtonListener, rootViewClickListener, l, false);
    }

    public TextMessageViewHolder(Context context, final View itemView, OnItemClickListener listener,
                                 OnMxButtonListener mxButtonListener,
                                 final OnRootViewClickListener rootViewClickListener,
                                 View.OnClickListener l, boolean isQuote) {
        // The isQuote flag goes to the base class twice, once as given and once negated.
        super(context, itemView, listener, isQuote, !isQuote);

        commentText = (FlexibleRichTextView) itemView.findViewById(R.id.tv_comment);
        commentText.setImgClickable(true);
        commentText.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
        commentText.setLinkTextColor(ApplicationDelegate.getColor(R.color.mxColorPrimary));

        commentText.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);

        FlexibleRichTextView.OnViewClickListener textListener = new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onImgClick(ImageView imageView) {
                UIDevice.tapOnBBCodeImage(TextMessageViewHolder.this.context, imageView);
            }

            @Override
            public void onAttClick(Attachment attachment) {
            }

            @Override
            public void onQuoteButtonClick(View view, boolean quote) {

            }

            @Override
            public void onMxButtonClick(View mxButton) {
                // The field is read when the click happens, not when the listener is built, so its
                // assignment at the end of the constructor still takes effect.
                if (TextMessageViewHolder.this.mxButtonListener != null) {
                    TextMessageViewHolder.this.mxButtonListener.onMxButtonClick(mxButton);
                }
            }

            @Override
            public void onRootViewClick(View rootView) {
                // Uses the final constructor parameter directly rather than the field.
                if (rootViewClickListener != null) {
                    rootViewClickListener.onRootViewClick(rootView);
                }
            }

            @Override
            public boolean onRootViewLongClick(View rootView) {
                // Long presses inside the rich text are forwarded to the row so the row's own
                // long-click handling runs; returning true consumes the event.
                itemView.performLongClick();
                return true;
            }
        };
        commentText.setOnViewClickListener(textListener);

        ((View)commentText).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemView.performLongClick();
                return true;
            }
        });

        audioLayout = (LinearLayout) itemView.findViewById(R.id.layout_audio);
        playButton = (ImageView) itemView.findViewById(R.id.iv_play_btn);
        sendingProgress = (ProgressBar) itemView.findViewById(R.id.pb_sending);
        audioProgress = (ProgressBar) itemView.findViewById(R.id.pb_audio_progressing);
        timerCounter = (TextView) itemView.findViewById(R.id.tv_timer_counter);
        todoOptionLayout = (RelativeLayout) itemView.findViewById(R.id.layout_todo_option);
        todoSwitch = (BrandingSwitch) itemView.findViewById(R.id.btn_todo_switch);

        urlLayout = (ConstraintLayout) itemView.findViewById(R.id.row_talk_url_layout);
        urlLoadStatusLayout = (ConstraintLayout) itemView.findViewById(R.id.url_load_status_layout);
        urlNormalStatusLayout = (ConstraintLayout) itemView.findViewById(R.id.url_normal_status_layout);
        urlLoadStatusText = (AppCompatTextView) itemView.findViewById(R.id.url_load_status_text);
        urlNormalTitle = (AppCompatTextView) itemView.findViewById(R.id.url_normal_status_title);
        urlNormalSubtitle = (AppCompatTextView) itemView.findViewById(R.id.url_normal_status_subtitle);
        urlNormalImage = (ImageView) itemView.findViewById(R.id.url_normal_status_image);
        urlNormalNoImage = (ImageView) itemView.findViewById(R.id.url_normal_status_no_image);
        urlLoadInvalidIcon = (ImageView) itemView.findViewById(R.id.url_load_invalid_icon);
        urlLoadProgress = (com.belrazo.binder.ui.widget.ProgressBar) itemView.findViewById(R.id.url_load_status_progress);

        updateTodoOptionVisibility();

        todoTitle = (TextView)itemView.findViewById(R.id.switch_todo_title);
        if (null != todoSwitch) {
            if (null != todoTitle) {
                // Gives the title the correct color for the switch's initial state, because the
                // change listener below fires only on later changes.
                int color = todoSwitch.isChecked() ?
                        ApplicationDelegate.getColor(R.color.flow_todo_title_enable) :
                        ApplicationDelegate.getColor(R.color.flow_todo_title_disable);
                todoTitle.setTextColor(color);
            }

            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A real touch on the switch clears the base-class flag. Returning false lets
                    // the switch still handle the touch and toggle.
                    titleAlertEnabled = false;
                    return false;
                }
            });

            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Also fires when bindItem calls setChecked with a value that differs from the
                    // current one, so the outside listener hears programmatic changes as well as
                    // taps.
                    if (checkedChangeListener != null) {
                        checkedChangeListener.onCheckedChange(buttonView, isChecked);
                    }
                    if (todoTitle != null) {
                        todoTitle.setTextColor(isChecked ?
                                ApplicationDelegate.getColor(R.color.flow_todo_title_enable) :
                                ApplicationDelegate.getColor(R.color.flow_todo_title_disable));
                    }
                }
            });
        }

        this.mxButtonListener = mxButtonListener;
        this.rootViewClickListener = rootViewClickListener;
    }

    private void refreshUrlPreview() {
        // Status 4 hides the preview. Status 1 shows the progress bar with the host name and polls
        // again. Status 2 shows the invalid icon with the full URL. Any other status shows the
        // title, subtitle and image.
        int urlPreviewStatus = URLPreviewUtil.getURLPreviewStatus((BinderComment) entity);
        if (urlPreviewStatus == 4) {
            urlLayout.setVisibility(View.GONE);
            return;
        }

        URLPreviewUtil.URLPreviewData data = URLPreviewUtil.getURLPreviewData((BinderComment) entity);
        // When no preview data exists, urlLayout keeps whatever visibility it had before.
        if (data != null) {
            urlLayout.setVisibility(View.VISIBLE);
            if (urlPreviewStatus == 1) {
                urlLoadStatusLayout.setVisibility(View.VISIBLE);
                urlNormalStatusLayout.setVisibility(View.GONE);
                urlLoadProgress.setVisibility(View.VISIBLE);
                urlLoadInvalidIcon.setVisibility(View.GONE);
                urlLoadStatusText.setText(URLPreviewUtil.getHostName(data.getUrl()));

                // refresh again 10 seconds later
                urlPreviewHandler.removeCallbacks(urlPreviewRefresher);
                urlPreviewHandler.postDelayed(urlPreviewRefresher, 10000L);
            } else if (urlPreviewStatus == 2) {
                urlLoadStatusLayout.setVisibility(View.VISIBLE);
                urlNormalStatusLayout.setVisibility(View.GONE);
                urlLoadInvalidIcon.setVisibility(View.VISIBLE);
                urlLoadProgress.setVisibility(View.GONE);
                urlLoadStatusText.setText(data.getUrl());
            } else {
                urlLoadStatusLayout.setVisibility(View.GONE);
                urlNormalStatusLayout.setVisibility(View.VISIBLE);
                if (urlNormalTitle != null) {
                    urlNormalTitle.setText(data.getTitle());
                }

                if (urlNormalSubtitle != null) {
                    urlNormalSubtitle.setText(data.getSubtitle());
                }

                // Without an image URL a fixed drawable replaces the loaded thumbnail, and only
                // one of the two image views is visible at a time.
                if (TextUtils.isEmpty(data.getImage())) {
                    urlNormalImage.setVisibility(View.GONE);
                    urlNormalNoImage.setVisibility(View.VISIBLE);
                    urlNormalNoImage.setImageResource(R.drawable.invite_link);
                } else {
                    urlNormalImage.setVisibility(View.VISIBLE);
                    urlNormalNoImage.setVisibility(View.GONE);
                    MXImageLoader.loadRoundImage(data.getImage(), urlNormalImage, 5);
                }
            }
        }
    }

    @Override
    public void onItemClick(View v, int pos) {
    }

    private void toggleAudio(View v, final CommentItem item) {
        if (item == null) {
            return;
        }
        // The player is a process-wide instance, so another holder may already be using it; that
        // is why playback elsewhere is reset before a new item starts.
        mediaPlayer = MediaPlayerHelper.getInstance(ApplicationDelegate.getContext());
        // A repeat tap stops playback only while the player is actually playing. A tap on an item
        // whose playback has already ended starts it again.
        if (isPlayingItem(item)) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
            setAudioState(AudioState.NORMAL);
            playingItem = null;
        } else {
            if (isAudioPlaying()) {
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                resetAudioState();
            }
            playingItem = item;
            // playingItem is set before the download begins. An error clears it again in onError.
            item.getComment().downloadMediaPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String id, long max, long progress) {
                    setAudioState(AudioState.DOWNLOAD);
                }

                @Override
                public void onComplete(String id, String filePath) {
                    if(mediaPlayer != null){
                        mediaPlayer.playAudio(filePath);
                        mediaPlayer.setOnAudioPlayListener(TextMessageViewHolder.this);
                    }
                }

                @Override
                public void onError(String id, int errorCode, String errorMessage) {
                    setAudioState(AudioState.NORMAL);
                    playingItem = null;
                }
            });
        }
    }

    private boolean isAudioPlaying() {
        return MediaPlayerHelper.getInstance(ApplicationDelegate.getContext()).isPlaying();
    }

    private boolean isPlayingItem(CommentItem item) {
        // All three checks must hold: an item is recorded, it equals the tapped one, and the
        // shared player reports that it is playing.
        return playingItem != null
                && playingItem.equals(item)
                && MediaPlayerHelper.getInstance(ApplicationDelegate.getContext()).isPlaying();
    }

    /**
     * audioItem is assigned in setEntity. It must be bound before any state change or redraw.
     */
    private void setAudioState(AudioState state) {
        audioItem.setMedia(state);
        updateAudioView();
    }

    private void resetAudioState() {
        if (null != playingItem) {
            setAudioState(AudioState.NORMAL);
            playingItem = null;
        }
    }

    @Override
    public void setEntity(EntityBase item) {
        super.setEntity(item);
        audioItem = CommentItem.of((BinderComment)entity);
    }

    @Override
    public void bindItem(int position) {
        // While input is focused, the row at position 0 returns here before any view or the base
        // binding is touched.
        if (inputFocused && position == 0)
            return;
        if (flow != null && todoSwitch != null) {
            // Set before super.bindItem; a changed value fires the switch listener above, which
            // also recolors the title.
            todoSwitch.setChecked(flow.hasTodoFlag());
        }
        super.bindItem(position);

        if (entity != null) {
            setActorAndTime(((BinderComment) entity).getCommenter(), ((BinderComment) entity).getCreatedTime());
            if (((BinderComment) entity).hasMedia()) {
                audioLayout.setVisibility(View.VISIBLE);
                commentText.setVisibility(View.GONE);
                // A recycled holder may still have a refresh queued from an earlier text comment;
                // cancelling it stops that refresh from redrawing a preview over the audio row.
                urlPreviewHandler.removeCallbacks(urlPreviewRefresher);
                urlLayout.setVisibility(View.GONE);
                updateAudioView();

                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleAudio(view, audioItem);
                    }
                });
            } else {
                audioLayout.setVisibility(View.GONE);
                commentText.setVisibility(View.VISIBLE);
                if (maxLines != 0) {
                    commentText.setMaxLines(maxLines);
                }
                if (ellipsize != null) {
                    commentText.setEllipsize(ellipsize);
                }
                String commentString = BinderCommentUtil.getComment((BinderComment) entity);

                if (((BinderComment) entity).isModified()) {
                    // Appends a fixed marker to modified comments; the rich text view receives it
                    // as part of the text.
                    commentString += "~!@#_EDIT_TAG_~!@#";
                }

                commentText.setText(commentString);

                refreshUrlPreview();
            }
        }
    }

    public void updateAudioView() {
        // The duration is taken as milliseconds. Example: 65000 formats as "1:05" under "m:ss".
        // formatUTC keeps the local time-zone offset out of the displayed duration.
        long duration = audioItem != null ? audioItem.getDuration() : 0;
        if (sendingProgress != null) {
            sendingProgress.setVisibility(View.GONE);
        }
        AudioState state = audioItem.getMedia();
        // A media state that was never set counts as NORMAL.
        if (null == state) {
            state = AudioState.NORMAL;
        }
        if (state == AudioState.NORMAL) {
            playButton.setImageResource(R.drawable.ic_feed_audio_play);
            timerCounter.setText(DateFormatUtils.formatUTC(duration, "m:ss"));
            ViewGroup.LayoutParams params = audioProgress.getLayoutParams();
            // In the NORMAL state the progress bar's width follows the clip length through
            // ViewUtil, and progress returns to zero.
            params.width = ViewUtil.getPbAudioProgressWidth(duration);
            audioProgress.setLayoutParams(params);
            audioProgress.setProgress(0);
        } else if (state == AudioState.DOWNLOAD) {
            playButton.setImageResource(R.drawable.ic_feed_audio_play);
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.VISIBLE);
            }
            timerCounter.setText(DateFormatUtils.formatUTC(duration, "m:ss"));
            audioProgress.setProgress(0);
        } else if (state == AudioState.PLAYING) {
            playButton.setImageResource(R.drawable.ic_feed_audio_stop);
            audioProgress.setProgress(audioItem.getPosition());
            // During playback the timer shows the remaining time stored by onPlayPositionChanged,
            // not the elapsed time.
            timerCounter.setText(DateFormatUtils.formatUTC((long) audioItem.getSpeed(), "m:ss"));
        } else {
            playButton.setImageResource(0);
            timerCounter.setText("0");
            audioProgress.setProgress(0);
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean isEnabled() {
        // Editing needs an editable holder and a flow that exists and is not completed.
        return editable && flow != null && !flow.isCompleted();
    }

    @Override
    public void setEditable(boolean canEdit) {
        super.setEditable(canEdit);
        // Reapplies the to-do visibility because it depends on the editable flag that was just
        // changed.
        updateTodoOptionVisibility();
    }

    public void updateTodoOptionVisibility() {
        if (todoOptionLayout != null) {
            // The to-do row is visible only when the holder is editable and the Flaggr setting is
            // enabled.
            todoOptionLayout.setVisibility(editable && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ?
                    View.VISIBLE : View.GONE);
        }
    }

    public interface OnMxButtonListener {
        void onMxButtonClick(View view);
    }

    public interface OnRootViewClickListener {
        void onRootViewClick(View view);
    }

    @Override
    public void onPlayCompleted() {
        setAudioState(AudioState.NORMAL);
        playingItem = null;
    }

    @Override
    public void onPlayPositionChanged(float max, float current) {
        // Marks the row as PLAYING on every position update, even when playingItem is null; the
        // position math below runs only while an item is recorded.
        setAudioState(AudioState.PLAYING);
        if (playingItem != null) {
            // Points playingItem at this holder's current audioItem, so progress is stored on the
            // item the view draws from.
            playingItem = audioItem;
            float leftTime = max - current;
            // Under 400 of remaining time the bar snaps to the end. Example: max 10000 and current
            // 9700 leave 300, giving position 100 and 0 remaining. With current 5000, position is
            // 50 and 5000 remains, which the timer shows as "0:05".
            if (leftTime < 400) {
                playingItem.setPosition((int) (max * 100 / max));
                playingItem.setSpeed(max - max);
            } else {
                playingItem.setPosition((int) (current * 100 / max));
                playingItem.setSpeed(leftTime);
            }
            updateAudioView();
        }
    }

    public void showNormal() {
        // Resets only the view state and the recorded item; the shared player is left untouched.
        setAudioState(AudioState.NORMAL);
        playingItem = null;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listen) {
        this.checkedChangeListener = listen;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChange(CompoundButton buttonView, boolean isChecked);
    }

    public void stopAudio() {
        // Acts only while the shared player is playing. It stops and resets the player, then
        // returns the row to NORMAL.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            setAudioState(AudioState.NORMAL);
            playingItem = null;
        }
    }
}
