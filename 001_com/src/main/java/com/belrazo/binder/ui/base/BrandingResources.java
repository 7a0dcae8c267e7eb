/*
 * Resources subclass that runs the string and text lookups by id through OrgBranding. It is built
 * from an existing Resources' assets, display metrics and configuration.
 */
package com.belrazo.binder.ui.base;

import android.content.res.Resources;
import android.text.TextUtils;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingResources extends Resources {

    public BrandingResources(Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
    }

    @Override
    public String getString(int id) {
        return OrgBranding.getInstance().getBrandingString(super.getString(id));
    }

    @Override
    public String getString(int id, Object... formatArgs) {
        // Branding is applied after formatting, so the substituted arguments pass through the
        // mapping too.
        return OrgBranding.getInstance().getBrandingString(super.getString(id, formatArgs));
    }

    @Override
    public CharSequence getText(int id) {
        CharSequence sequence = super.getText(id);
        // Empty or null text is returned unchanged. Other text is converted with toString before
        // mapping, so the result is a plain string without spans.
        return TextUtils.isEmpty(sequence)?sequence:computeBrandingText(sequence);
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        CharSequence sequence = super.getText(id, def);
        return TextUtils.isEmpty(sequence)?sequence:computeBrandingText(sequence);
    }

    private CharSequence computeBrandingText(CharSequence sequence) {
        return OrgBranding.getInstance().getBrandingString(sequence.toString());
    }
}
