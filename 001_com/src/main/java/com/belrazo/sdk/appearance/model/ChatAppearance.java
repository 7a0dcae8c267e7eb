package com.belrazo.sdk.appearance.model;

/**
 * Colors of the chat screens (title bar, branding); unset colors keep the org branding.
 */
public class ChatAppearance extends Appearance {
}
