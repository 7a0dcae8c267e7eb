/*
 * Lazily created singleton that answers UI feature-switch questions, mostly by reading named tags
 * through a BrandingInteractor built in the private constructor. Most has* methods ask for an
 * integer tag, passing 1 as the default value, and treat any nonzero result as true. A few checks
 * first consult a local flag (Flaggr) or an SDK-level customizer, and those can force false before
 * any tag is read. The add-file mask is parsed from a JSON tag only when the interactor reports
 * branding. cleanup releases the interactor but leaves the singleton in place.
 */
package com.belrazo.binder.ui.customization;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BrandingInteractor;
import com.belrazo.binder.model.interactor.BrandingInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportEntryUtils;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.util.Log;

/**
 * Provides the branding specific feature switches.
 */
public class Branding {

    /**
     * True when any bit of option is set in mask; for example mask 6 (binary 110) with option 2
     * gives 2, so true, while option 1 gives 0, so false.
     */
    public static boolean hasAddFileOption(int mask, int option) {
       return  (mask & option) != 0;
    }

    private static final String TAG = "Branding";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile Branding instance = null;

    private BrandingInteractor interactor;

    private static MxBinderSdk binderSdk;

    /**
     * The outer null check skips locking once created; the inner check stops two threads that both
     * saw null from building two instances.
     */
    public static Branding getInstance() {
        if (instance == null) {
            synchronized (Branding.class) {
                if (instance == null) {
                    instance = new Branding();
                    binderSdk = SdkFactory.getBinderSdk();
                }
            }
        }
        return instance;
    }

    private Branding() {
        interactor = new BrandingInteractorImpl();
    }

    public boolean hasAppReview() {
        // The customizer's force-invisible setting wins over whatever the tag says.
        if (MXUICustomizer.isAppReviewForceInvisible()) {
            return false;
        }
        int status = interactor.getTagValue("Show_App_Review", 1);
        return (status != 0);
    }

    public boolean hasFeedBack() {
        int status = interactor.getTagValue("Show_Send_Feedback", 1);
        return (status != 0);
    }

    public boolean hasBinderOption() {
        int status = interactor.getTagValue("Show_Binder_Options", 1);
        return (status != 0);
    }

    public boolean hasBinderEmailAddress() {
        int status = interactor.getTagValue("Show_Binder_Email_Address", 1);
        return (status != 0);
    }

    public boolean hasMeetNow() {
        int status = interactor.getTagValue("Show_Meet_Now", 1);
        return (status != 0);
    }

    public boolean hasMeetSchedule() {
        int status = interactor.getTagValue("Show_Schedule_Meet", 1);
        return (status != 0);
    }

    public boolean hasStartMeetFromBinder() {
        int status = interactor.getTagValue("Start_Meet_From_Binder", 1);
        return (status != 0);
    }

    public boolean hasTodo() {
        // When the local flag is off, the tag is never consulted.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_todo)) {
            return false;
        }
        int status = interactor.getTagValue("Show_Todo", 1);
        return (status != 0);
    }

    public boolean hasNewBinder() {
        int status = interactor.getTagValue("Show_New_Binder", 1);
        return (status != 0);
    }

    public boolean hasAddFile() {
        int status = interactor.getTagValue("Show_Add_File", 1);
        return (status != 0);
    }

    public boolean isHideBelrazoLogo() {
        return interactor.isHideBelrazoLogo();
    }

    public int getAddFileFeatureMask() {
        // all add-file options enabled by default
        int mask = 1048575;
        // Without branding the tag is not read and the all-bits default is returned.
        if (interactor.hasBranding()) {
            String json = interactor.getTagValue("JSON_Android_Add_File_Options", null);
            Log.d(TAG, "getAddPageOptionMask(), json = {}", json);
            // The parsed value replaces the default entirely, so options left out of the JSON are
            // not kept from the default.
            mask = FileImportEntryUtils.OrgFileImportConfig.parseAddFileMask(json);
        }
        return mask;
    }

    public boolean hasClipWatermark() {
        int status = interactor.getTagValue("Show_Note_Watermark", 1);
        return (status != 0);
    }

    public boolean shouldHideBelrazoLogo() {
        return interactor.isHideBelrazoLogo();
    }

    public boolean hasMeetVideo() {
        int status = interactor.getTagValue("Show_Meet_Video", 1);
        return (status != 0);
    }

    public boolean hasScreenShare() {
        int status = interactor.getTagValue("Show_Meet_Share_Screen", 1);
        return (status != 0);
    }

    public boolean hasMeetTelephony() {
        int status = interactor.getTagValue("Enable_Meet_Telephony", 1);
        return (status != 0);
    }

    public boolean hasMeetVoIP() {
        int status = interactor.getTagValue("Show_Meet_Audio", 1);
        return (status != 0);
    }

    public boolean hasClipWatermarkImage() {
        String imagePath = interactor.getTagValue("Note_Watermark_Image", null);
        // TextUtils.isEmpty is true for both null and "", so a null result from the lookup yields
        // false.
        return !TextUtils.isEmpty(imagePath);
    }

    public String getClipWatermarkImagePath() {
        return interactor.getBrandingClipWaterMarkPath();
    }

    public String getDefaultBrandingCoverPath() {
        return interactor.getBrandingBinderCoverPath();
    }

    public void getDefaultBrandingCoverPath(EntityBase.OnDownloadListener listener) {
        interactor.getDefaultBrandingCoverPath(listener);
    }

    public boolean hasMore() {
        // Both the local flag and the SDK feature config must be on; no tag is involved.
        return Flaggr.getInstance().isEnabled(R.bool.enable_more) && MXUIFeatureConfig.hasAddFileMore();
    }

    public boolean hasOnLineIndicator() {
        int status = interactor.getTagValue("Show_Presence_Indicator", 1);
        return (status != 0);
    }

    public boolean disableAutoJoinMeetAudio() {
        // Here a true result means auto-joining meeting audio is turned off, the opposite sense of
        // the has* methods.
        int status = interactor.getTagValue("Disable_Auto_Join_Meet_Audio", 1);
        return (status != 0);
    }

    public boolean hasShareOption() {
        int status = interactor.getTagValue("Show_Share", 1);
        return (status != 0);
    }

    public boolean hasCopyMoveToAnotherBinder() {
        int status = interactor.getTagValue("Allow_CopyMove_AnotherBinder", 1);
        return (status != 0);
    }

    public void cleanup() {
        // release the interactor
        if (interactor != null) {
            interactor.cleanup();
        }
    }
}
