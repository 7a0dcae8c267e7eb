/*
 * Callback for a chat popup menu button click, with its anchor.
 */
package com.belrazo.binder.ui.chat;

public interface ChatPopupMenu$OnPopupButtonsListener {
    void onButtonClick(int view, Object anchor);
}
