/*
 * Stand-in for the maker's core SDK (org branding interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.model.*;
import com.belrazo.binder.model.vo.*;
import com.belrazo.isdk.MxBinderSdk;
import org.json.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

import java.util.List;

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
