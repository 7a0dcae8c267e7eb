package com.belrazo.binder.ui.chat;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.io.FileInputStream;

import app.chat.AudioRecorder;
import app.binder.share.AudioState;
import app.binder.share.ChatItem;
import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener,
		View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener,
		VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {


	private View loadingView;
	private LinearLayout headerLayout;
    EmojiconAutoMentionedTextView messageInput;
	private TextView titleView;
	private TextView statusView;
	private FlexibleRichTextView richTextView;

	private ChatItem selectedItem = null;
	private BinderFeed editingFeed = null;
	private AlphaAnimation blinkAnimation;

	private boolean mentionListLoaded = false;

	private ChatConfig chatConfig;

	URLPreviewUtil.URLPreviewData urlPreview;

	private ChatItem recordingItem;
	boolean hasPendingUpdates;
	boolean recordingStateFlag = false;
	boolean recordingGestureFlag = false;
	ChatFeedAdapter chatAdapter;
	boolean isHoldTalking;

	private VoiceFeedHelper voiceFeedHelper;


	/**
	 * Returns the JSON preview to send with a message, or "" when previews are off or the text has
	 * no URL. A preview stored on the feed wins if its URL matches the https form of the found
	 * URL. Next comes the cached urlPreview under the same check. Otherwise a bare
	 * url-plus-timestamp object is built.
	 */
	private String buildUrlPreview(String text, BinderComment feed) {
		String preview = "";

		if (chatConfig == null || !chatConfig.isUrlPreviewEnabled()) {
			return preview;
		}

		String url = URLPreviewUtil.getUrl(text);
		if (!TextUtils.isEmpty(url)) {
			// validate the url preview
			if (feed != null && !TextUtils.isEmpty(feed.getURLPreview())) {
				try {
					Gson gson = new Gson();
					URLPreviewUtil.URLPreviewData data = gson.fromJson(feed.getURLPreview(), URLPreviewUtil.URLPreviewData.class);
					String https_url = URLPreviewUtil.getUrlForHttps(url);
					// Compared against the https form, so an http link in the text still matches a
					// preview stored for its https address.
					if (TextUtils.equals(data.getUrl(), https_url)) {
						preview = feed.getURLPreview();
					}
				} catch (Exception e) {
					Log.e("chat_fragment", "to json error");
				}

			}
			if (TextUtils.isEmpty(preview)) {
				if (urlPreview != null && TextUtils.equals(URLPreviewUtil.getUrlForHttps(url), urlPreview.getUrl())) {
					preview = new Gson().toJson(urlPreview);
				} else {
					preview = "{ \"url\": \"" + url + "\", \"timestamp\": " + System.currentTimeMillis() + "}";
				}
			}
		}
		return preview;
	}

	final void stopRecording() {
		Log.d("chat_fragment", "stopRecording");
		AudioRecorder.getInstance().stop(false);
		// Playback may also hold the rotation lock, so it is released only when nothing is
		// playing.
		if (voiceFeedHelper != null && !voiceFeedHelper.isPlaying()) {
			AndroidUtils.lockScreenRotation(false, getActivity());
		}
		hasPendingUpdates = false;
		// Must run before the recording item is cleared elsewhere, since the upload reads
		// recordingItem and the recorder's output path.
		uploadRecording();
		setRecordingVisible(false);
		if (blinkAnimation != null) {
			blinkAnimation.cancel();
		}
	}

	private void discardRecording() {
		Log.d("chat_fragment", "discardRecording");
		// Passing true here, unlike stopRecording, marks the recording to be thrown away instead
		// of kept for upload.
		AudioRecorder.getInstance().stop(true);
		if (voiceFeedHelper != null && !voiceFeedHelper.isPlaying()) {
			AndroidUtils.lockScreenRotation(false, getActivity());
		}
		hasPendingUpdates = false;
		recordingItem = null;
		isHoldTalking = false;
		recordingStateFlag = false;
		recordingGestureFlag = false;
		switchTextOrVoiceInput(false);
		setRecordingVisible(false);
		if (blinkAnimation != null) {
			blinkAnimation.cancel();
		}
	}

	private void applyVoiceState(ChatItem item, AudioState state) {
		if (item == null || item.getVoiceStatus() == null) {
			return;
		}
		item.getVoiceStatus().setState(state);
		if (chatAdapter != null) {
			chatAdapter.notifyDataSetChanged();
		}
	}

	private void endVoiceSession() {
		if (voiceFeedHelper != null) {
			voiceFeedHelper.stopPlayback();
		}
		AndroidUtils.lockScreenRotation(false, getActivity());
	}

	private void uploadRecording() {
		String recordingFile = AudioRecorder.getInstance().getOutputPath();
		if (TextUtils.isEmpty(recordingFile)) {
			return;
		}
		if (this.recordingItem != null && getActivity() != null) {
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			//通过本地路径或者uri来获取音频时长
			FileInputStream inputStream = null;
			// Stays 0 when the metadata has no duration, which falls under the cutoff and discards
			// the recording.
			long time_length = 0;
			try {
				inputStream = new FileInputStream(recordingFile);
				mediaMetadataRetriever.setDataSource(inputStream.getFD());
				//返回音频的时长，单位毫秒
				String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				if (!StringUtils.isEmpty(duration)) {
					time_length = Long.parseLong(duration);
				}
			} catch (Throwable e) {
				Log.e("chat_fragment", "uploadRecording()", e);
				// The finally block still runs, but nothing is sent and the recording item keeps
				// its current voice state.
				return;
			} finally {
				//释放获取器资源
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					// MediaMetadataRetriever.close() exists from API 29 (Q); older devices only
					// have release().
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						mediaMetadataRetriever.close();
					} else {
						mediaMetadataRetriever.release();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// recordings of 0.8 seconds or shorter are discarded
			if (time_length / 1000.0 > 0.8) {
				if (super.mPresenter != null) {
					mPresenter.sendVoiceMessage(recordingItem.getId(), recordingFile, time_length,
							getActivity().getString(R.string.Audio));
				}
				applyVoiceState(recordingItem, AudioState.NORMAL);
			} else {
				discardRecording();
			}
		}
	}

	private void saveDraft() {
		// save message draft
		final String binderId = getBinderId();
		// An empty input writes nothing, so an earlier saved draft is left as it was.
		if (!TextUtils.isEmpty(binderId) && messageInput != null && !TextUtils.isEmpty(messageInput.getText())) {
			// Text typed while editing an existing feed is never saved as a draft.
			if (editingFeed == null) {
				GlobalSettings.write(String.format("C_%s", binderId), messageInput.getText().toString());
			}
		}

	}

	private String getBinderId() {
		if (getArguments() == null) {
			return null;
		}
		// The binder is unwrapped from the fragment arguments on every call; nothing is cached.
		UserBinderVO getUserBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
		if (getUserBinderVO != null) {
			return getUserBinderVO.toUserBinder().getBinderId();
		}
		return null;
	}

	private UserBinder getUserBinder() {
		if (getArguments() == null) {
			return null;
		}
		UserBinderVO getUserBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
		if (getUserBinderVO != null) {
			return getUserBinderVO.toUserBinder();
		}
		return null;
	}

	private void restoreDraft() {
		// restore message draft
		final String binderId = getBinderId();
		if (!TextUtils.isEmpty(binderId)) {
			// Same key format as saveDraft, one draft per binder.
			String key = String.format("C_%s", binderId);
			String draft = GlobalSettings.read(key, (String) null);
			if (messageInput != null && !TextUtils.isEmpty(draft)) {
				messageInput.setText(draft);
			}
			// Deleted even when there is no input view to show it in, so a draft is restored at
			// most once.
			GlobalSettings.delete(key); // delete immediate
		}
	}

	private void setChatMode() {
		if (chatAdapter != null) {
			chatAdapter.setListChange(ChatListViewAdapter.ChatListChange.CHAT);
			chatAdapter.notifyDataSetChanged();
		}
	}

	private void setNoneMode() {
		if (chatAdapter != null) {
			chatAdapter.setListChange(ChatListViewAdapter.ChatListChange.NONE);
			chatAdapter.notifyDataSetChanged();
		}
	}
}
