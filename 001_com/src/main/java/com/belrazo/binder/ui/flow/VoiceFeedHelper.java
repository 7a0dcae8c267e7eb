package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.core.audio.MediaPlayerHelper;
import com.belrazo.util.Log;

import app.binder.share.AudioState;
import app.binder.share.ChatItem;

/**
 * Drives one voice item at a time: a tap downloads the item's media, then plays it, and every
 * state change is reported to the listener.
 */
public class VoiceFeedHelper {
    private static final String TAG = VoiceFeedHelper.class.getSimpleName();

    private MediaPlayerHelper mediaPlayer;
    private VoiceDownloadListener downloadListener;

    private ChatItem currentItem;

    private OnVoiceCommentListener listener;

    public VoiceFeedHelper(OnVoiceCommentListener listener) {
        this.listener = listener;
        mediaPlayer = MediaPlayerHelper.getInstance(ApplicationDelegate.getContext());
    }

    /**
     * Set the play state of the item.
     *
     * @param item: {@link ChatItem}
     * @param state: {@link AudioState}
     */
    private void setPlayState(ChatItem item, AudioState state) {
        // Items without audio info are ignored and the listener is not called.
        if (item == null || item.getAudioInfo() == null) {
            return;
        }

        item.getAudioInfo().setState(state);

        if (listener != null) {
            listener.onPlayStateChanged(item);
        }
    }

    /**
     * Start the playback of the item.
     *
     * @param item: {@link ChatItem}
     * @param filePath: the audio media path.
     */
    private void startPlayback(ChatItem item, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
            setPlayState(item, AudioState.NORMAL);
            currentItem = null;
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.playAudio(filePath);

            // Set after each new playback, replacing the earlier listener, so callbacks always
            // refer to the item started here.
            mediaPlayer.setOnAudioPlayListener(new MediaPlayerHelper.OnAudioPlayListener() {
                @Override
                public void onPlayPositionChanged(float duration, float current) {
                    setPlayState(item, AudioState.PLAYING);

                    // Ticks are applied only while this item is still the current one.
                    if (isPlaying() && item == currentItem) {
                        float remainDuration = duration - current;
                        // Within 400 of the end, the item is shown as finished. For example,
                        // duration 5000 and current 4700 leave 300, giving 100% and 0 remaining.
                        // Current 2000 gives 40% and 3000 remaining.
                        if (remainDuration < 400) {
                            // duration * 100 / duration is 100 for any nonzero duration.
                            item.getAudioInfo().setProgress((int) ((duration * 100) / duration)); // playback is complete.
                            item.getAudioInfo().setRemainingDuration((long) (duration - duration));
                        } else {
                            int progress = (int) ((current * 100) / duration);
                            item.getAudioInfo().setProgress(progress);
                            item.getAudioInfo().setRemainingDuration((long) remainDuration);
                        }

                        if (listener != null) {
                            listener.onPlayStateChanged(item);
                        }
                    }
                }

                @Override
                public void onPlayCompleted() {
                    setPlayState(item, AudioState.NORMAL);
                    // Cleared so that the next tap on the same item starts it again instead of
                    // stopping it.
                    currentItem = null;

                    if (listener != null) {
                        listener.onPlayCompleted(item);
                    }
                }

                @Override
                public void showNormal() {
                    setPlayState(item, AudioState.NORMAL);
                }
            });
        }
    }

    /**
     * Trigger the playback of the item.
     *
     * @param item: {@link ChatItem}
     */
    public void togglePlayback(ChatItem item) {
        // Fetched again on every tap because release() nulls the field, so toggling still works
        // after a release.
        mediaPlayer = MediaPlayerHelper.getInstance(ApplicationDelegate.getContext());
        if (item == null) {
            return;
        }
        // True only while playing, so tapping an item that is still downloading starts its
        // download again.
        if (isCurrentItem(item)) {
            // Click the playing audio item, stop playback.
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }

            setPlayState(currentItem, AudioState.NORMAL);
            currentItem = null;
        } else {
            // Click the different audio item or non-playing audio item.
            if (isPlaying()) {
                // Stop playback of the current audio.
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }

                // Reset the stop playback audio item.
                setPlayState(currentItem, AudioState.NORMAL);
            }

            currentItem = item;
            // The old listener is cleared so that a late onComplete from an earlier download
            // cannot start playback.
            if (downloadListener != null) {
                if (downloadListener.comment != null) {
                    setPlayState(downloadListener.comment, AudioState.NORMAL);
                }
                downloadListener.clear();
                downloadListener = null;
            }
            downloadListener = new VoiceDownloadListener();
            downloadListener.startDownload(currentItem);
        }
    }

    /**
     * Stop the playback of the audio item.
     */
    public void stopPlayback() {
        // Stops audio that is playing, or drops a pending download so that it does not play.
        if (isPlaying()) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }

            setPlayState(currentItem, AudioState.NORMAL);
            currentItem = null;
        } else if (downloadListener != null && downloadListener.comment != null) {
            setPlayState(downloadListener.comment, AudioState.NORMAL);
            downloadListener.clear();
            currentItem = null;
        }
    }

    /**
     * Check if the item is the current audio item.
     *
     * @param item: {@link ChatItem}
     * @return boolean
     */
    public boolean isCurrentItem(ChatItem item) {
        return item == currentItem && isPlaying();
    }

    /**
     * Release the voice player resources.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.cleanUp();
            mediaPlayer = null;
        }

        if (downloadListener != null) {
            downloadListener.clear();
            downloadListener = null;
        }

        currentItem = null;
    }

    /**
     * Check the audio playback status:playing or not.
     *
     * @return boolean
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Check if device's screen is on.
     *
     * @return boolean
     */
    public boolean isScreenOn() {
        return mediaPlayer != null ? mediaPlayer.isScreenOn() : false;
    }

    /**
     * One instance per tap. Once clear() has run, its onComplete does nothing.
     */
    private class VoiceDownloadListener implements EntityBase.OnDownloadListener {
        private ChatItem comment;

        public void clear() {
            comment = null;
        }

        /**
         * Start download audio item data.
         *
         * @param item: {@link ChatItem}
         */
        public void startDownload(ChatItem item) {
            if (item == null) {
                return;
            }

            setPlayState(item, AudioState.DOWNLOAD);//Show the downloading indicator.
            comment = item;

            // This local BinderComment shadows the field, which holds the ChatItem. A download
            // starts only when the comment has media.
            BinderComment comment = BinderFeedUtil.getComment(item.getFeed());
            if (comment != null && comment.hasMedia()) {
                comment.downloadMediaPath(this);
            } else {
                setPlayState(item, AudioState.NORMAL);
                clear();
            }
        }

        @Override
        public void onProgressUpdate(String id, long progress, long maxSize) {

        }

        @Override
        public void onError(String id, int errorCode, String statusMsg) {
            if (comment != null && comment.equals(currentItem)) {
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
                setPlayState(comment, AudioState.NORMAL);
                currentItem = null;
                clear();
            }
        }

        @Override
        public void onComplete(String id, String filePath) {
            Log.d(TAG, "onComplete(), result = {}", filePath);

            // Plays only if the downloaded item is still current. If the user has tapped another
            // item meanwhile, the result is dropped.
            if (comment != null && comment.equals(currentItem)) {
                // start to play audio
                startPlayback(comment, filePath);
                // Detaches so that a repeated completion cannot restart playback.
                clear();
            }
        }
    }

    public interface OnVoiceCommentListener {
        /**
         * Play state of the item changed.
         *
         * @param item: {@link ChatItem}
         */
        void onPlayStateChanged(ChatItem item);

        /**
         * Play completed.
         *
         * @param item: {@link ChatItem}
         */
        void onPlayCompleted(ChatItem item);
    }
}
