/*
 * Declares getters for the chat appearance, the meet appearance and a plain Appearance that
 * carries the branding and navigation colors.
 */
package com.belrazo.sdk.appearance;

import com.belrazo.sdk.appearance.model.Appearance;
import com.belrazo.sdk.appearance.model.ChatAppearance;
import com.belrazo.sdk.appearance.model.MeetAppearance;

public interface AppearanceManager {
    ChatAppearance getChatAppearance();

    MeetAppearance getMeetAppearance();

    Appearance getBrandingColorAppearance();
}
