package app.flow.checklist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.ViewUtil;

import org.apache.commons.lang3.time.DateFormatUtils;

import app.binder.share.AudioState;
import app.binder.share.ChatItem;

/**
 * The voice part of a row (chat, flow reply, bookmark, favourite): play button, progress bar and
 * timer, drawn from the row item's audio state. The row's view is tagged with the item it shows,
 * so a caller can tell whether a recycled row still shows the item whose state changed.
 */
public class AudioPlayerView {

    public final View itemView;
    private final ImageView playButton;
    private final ProgressBar audioProgress;
    private final ProgressBar loadingBar;
    private final TextView timerText;

    public AudioPlayerView(View itemView) {
        this.itemView = itemView;
        playButton = itemView.findViewById(R.id.iv_play_btn);
        audioProgress = itemView.findViewById(R.id.pb_audio_progressing);
        loadingBar = itemView.findViewById(R.id.pb_audio_loading);
        timerText = itemView.findViewById(R.id.tv_timer_conter);
    }

    public void bind(ChatItem item) {
        itemView.setTag(item);
        updateState(item);
    }

    /**
     * At rest the timer shows the clip's length and the bar's width follows it; while playing it
     * shows the time left and the bar the progress; while the audio downloads the loading bar
     * shows.
     */
    public void updateState(ChatItem item) {
        if (item == null) {
            return;
        }
        ChatItem.AudioInfo info = item.getAudioInfo();
        AudioState state = info != null && info.getState() != null ? info.getState() : AudioState.NORMAL;
        long duration = getDuration(item);

        if (loadingBar != null) {
            loadingBar.setVisibility(state == AudioState.DOWNLOAD ? View.VISIBLE : View.GONE);
        }
        if (playButton != null) {
            playButton.setImageResource(state == AudioState.PLAYING ? R.drawable.ic_feed_audio_stop : R.drawable.ic_feed_audio_play);
        }
        if (state == AudioState.PLAYING) {
            if (audioProgress != null) {
                audioProgress.setProgress(info.getProgress());
            }
            if (timerText != null) {
                timerText.setText(DateFormatUtils.formatUTC(info.getRemainingDuration(), "m:ss"));
            }
        } else {
            if (audioProgress != null) {
                ViewGroup.LayoutParams params = audioProgress.getLayoutParams();
                if (params != null) {
                    params.width = ViewUtil.getPbAudioProgressWidth(duration);
                    audioProgress.setLayoutParams(params);
                }
                audioProgress.setProgress(0);
            }
            if (timerText != null) {
                timerText.setText(DateFormatUtils.formatUTC(duration, "m:ss"));
            }
        }
    }

    public void setTextColor(int color) {
        if (timerText != null) {
            timerText.setTextColor(color);
        }
    }

    private static long getDuration(ChatItem item) {
        BinderComment comment = item.getFeed() != null ? BinderFeedUtil.getComment(item.getFeed()) : null;
        return comment != null ? Math.max(comment.getMediaDuration(), 0) : 0;
    }
}
