/*
 * Holds one ChatAppearance, one MeetAppearance and one Appearance, all created in the constructor,
 * and returns those same instances on every call. Callers change the appearance by mutating the
 * returned objects. Nothing here reassigns the fields after construction, so every caller sees the
 * same three objects.
 */
package com.belrazo.sdk.appearance.impl;

import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.appearance.model.Appearance;
import com.belrazo.sdk.appearance.model.ChatAppearance;
import com.belrazo.sdk.appearance.model.MeetAppearance;

public class AppearanceManagerImpl implements AppearanceManager {
    private ChatAppearance chatAppearance;
    private MeetAppearance meetAppearance;
    private Appearance brandingColorAppearance;

    public AppearanceManagerImpl() {
        this.chatAppearance = new ChatAppearance();
        this.meetAppearance = new MeetAppearance();
        this.brandingColorAppearance = new Appearance();
    }

    @Override
    public ChatAppearance getChatAppearance() {
        return this.chatAppearance;
    }

    @Override
    public MeetAppearance getMeetAppearance() {
        return this.meetAppearance;
    }

    @Override
    public Appearance getBrandingColorAppearance() {
        return this.brandingColorAppearance;
    }
}
