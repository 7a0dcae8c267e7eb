/*
 * Runs chat UI work chosen by message.what: a recording timer tick, loading older items, resetting
 * voice-input state after a hold or release, and starting a link preview for the typed text. The
 * timer tick re-posts itself every 200 ms while hasPendingUpdates stays true, so clearing that
 * flag stops it. lastUpdateTime, the hold flags and urlPreview live on the ChatFragment that this
 * handler shares with the other chat helpers.
 */
package com.belrazo.binder.ui.chat;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import com.belrazo.binder.ui.util.URLPreviewUtil;

import org.apache.commons.lang3.time.DateFormatUtils;

class ChatMessageHandler extends Handler {
    final ChatFragment chatFragment;

    ChatMessageHandler(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    public void handleMessage(Message message) {
        switch(message.what) {
            case 0:
                long now = System.currentTimeMillis();
                // A zero lastUpdateTime marks the first tick, which becomes the start time, so the
                // first elapsed value is 0.
                if (this.chatFragment.lastUpdateTime == 0L) {
                    this.chatFragment.lastUpdateTime = now;
                }

                long elapsed = now - this.chatFragment.lastUpdateTime;
                // Recording stops automatically just before one minute
                if (!(elapsed >= 59800L)) {
                    if (this.chatFragment.hasPendingUpdates) {
                        if (this.chatFragment.isDefaultInputLayout() && this.chatFragment.recordTimer != null) {
                            // Example: 12,345 ms elapsed is formatted in UTC as 0:12; the cut-off
                            // above keeps shown values under one minute.
                            this.chatFragment.recordTimer.setText(DateFormatUtils.formatUTC(elapsed, "m:ss"));
                        }

                        this.sendMessageDelayed(this.obtainMessage(0), 200L);
                    }
                } else {
                    if (!this.chatFragment.isDefaultInputLayout()) {
                        this.chatFragment.chatInputWidget.resetRecordState();
                    }

                    this.chatFragment.stopRecording();
                }
                break;
            case 2:
                // The row count is taken before and after loading, and index newCount minus
                // oldCount is selected: with 20 rows before and 35 after, row 15 is selected. The
                // refresh spinner is then stopped.
                int oldCount = this.chatFragment.chatListView.getCount();
                this.chatFragment.chatAdapter.loadMoreItems();
                ((ChatListViewAdapter) this.chatFragment.chatAdapter).notifyDataSetChanged();
                this.chatFragment.chatListView.setSelection(this.chatFragment.chatListView.getCount() - oldCount);
                this.chatFragment.refreshLayout.setRefreshing(false);
                break;
            case ChatFragment.MSG_VOICE_BUTTON_HOLD:
                // Drops any queued copies of this message so the reset runs only once.
                this.chatFragment.uiHandler.removeMessages(ChatFragment.MSG_VOICE_BUTTON_HOLD);
                this.chatFragment.isHoldTalking = false;
                this.chatFragment.flagA = false;
                this.chatFragment.flagB = false;
                if (!this.chatFragment.isHoldTalking && !this.chatFragment.flagA) {
                    this.chatFragment.switchTextOrVoiceInput(false);
                }
                break;
            case ChatFragment.MSG_VOICE_BUTTON_RELEASE:
                this.chatFragment.uiHandler.removeMessages(ChatFragment.MSG_VOICE_BUTTON_RELEASE);
                // While flagA is set, the release is dropped and isHoldTalking and the other flags
                // are left untouched.
                if (this.chatFragment.flagA) {
                    return;
                }

                // A recording that is still running is stopped before the input switches back to
                // text.
                if (this.chatFragment.hasPendingUpdates) {
                    this.chatFragment.stopRecording();
                }

                this.chatFragment.isHoldTalking = false;
                this.chatFragment.flagA = false;
                this.chatFragment.flagB = false;
                this.chatFragment.switchTextOrVoiceInput(false);
                break;
            case 5:
                // Only the link extracted from the input is parsed, and its result goes to
                // UrlParseListener; text without a link starts nothing.
                String url = URLPreviewUtil.getUrl(((EditText) this.chatFragment.messageInput).getText().toString());
                if (!TextUtils.isEmpty(url)) {
                    URLPreviewUtil.parseURL(url, new UrlParseListener(this));
                }
        }

    }
}
