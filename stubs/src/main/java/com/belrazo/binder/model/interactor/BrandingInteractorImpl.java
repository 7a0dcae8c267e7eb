/*
 * Stand-in for the maker's core SDK (org branding interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.*;
import java.util.*;
import com.belrazo.binder.model.entity.*;

public class BrandingInteractorImpl extends StandInInteractor implements BrandingInteractor {

    /** Branding belongs to an org; users of the stand-in server have none, so these are unset. */

    public BrandingInteractorImpl() {
    }

    @Override
    public void cleanup() {
        stopListening();
    }

    @Override
    public String getBrandingBinderCoverPath() {
        return (String) orgTags().get("binder_cover_path");
    }

    @Override
    public String getBrandingClipWaterMarkPath() {
        return (String) orgTags().get("clip_watermark_path");
    }

    @Override
    public String getDefaultBrandingCoverPath(EntityBase.OnDownloadListener listener) {
        return getBrandingBinderCoverPath();
    }

    /** The org's branding tag, or the default where the org has not set it. */
    @Override
    public String getTagValue(String key, String defaultValue) {
        Object v = orgTags().get(key);
        return v == null ? defaultValue : String.valueOf(v);
    }

    @Override
    public int getTagValue(String key, int defaultValue) {
        Object v = orgTags().get(key);
        if (v == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(String.valueOf(v));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private Map<String, Object> orgTags() {
        String me = StandInServer.get().getUserId();
        String org = me == null ? "" : String.valueOf(StandInServer.get().record(me, "").get("org_id"));
        return StandInServer.get().record("org:" + org, "tags");
    }

    @Override
    public boolean hasBranding() {
        return !orgTags().isEmpty();
    }

    @Override
    public boolean isHideBelrazoLogo() {
        return "1".equals(getTagValue("hide_belrazo_logo", "0"));
    }
}
