package com.belrazo.sdk.appearance.model;

/**
 * Colors of the meet screens (title bar, branding); unset colors keep the org branding.
 */
public class MeetAppearance extends Appearance {
}
