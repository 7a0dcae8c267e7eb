/*
 * Stand-in for the maker's core SDK (org branding interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.*;

public interface BrandingInteractor extends Interactor {

    void cleanup();

    String getBrandingBinderCoverPath();

    String getBrandingClipWaterMarkPath();

    String getDefaultBrandingCoverPath(EntityBase.OnDownloadListener listener);

    String getTagValue(String key, String defaultValue);

    int getTagValue(String key, int defaultValue);

    boolean hasBranding();

    boolean isHideBelrazoLogo();
}
