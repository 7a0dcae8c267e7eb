/*
 * Callback for recording an emoji as recently used, given a Context.
 */
package com.belrazo.binder.ui.emoji;

import android.content.Context;

import com.belrazo.binder.ui.emoji.emoji.Emojicon;

public interface EmojiconRecents {
	public void addRecentEmoji(Context context, Emojicon emojicon);
}
