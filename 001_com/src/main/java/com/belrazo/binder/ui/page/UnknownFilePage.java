/*
 * Shows a page for a binder file that has no preview: its name, size and type icon, a message, and
 * a password button for protected files. The file is read from the view's tag. When the page is
 * attached, a vCard file is downloaded and parsed off the UI thread, and setContactInfo fills the
 * contact layout; any other file goes straight to showFile. Callers drive the password flow with
 * setValidatingPassword and then notifyFileUpdated, and each acts only for the file held in the
 * tag.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;

import ezvcard.VCard;
import ezvcard.property.Photo;

import java.util.List;

import org.parceler.Parcels;

public class UnknownFilePage extends PageContainer implements View.OnClickListener {
    private static final String TAG = UnknownFilePage.class.getSimpleName();
    private ImageView fileIcon;
    private TextView fileNameText;
    private TextView fileSizeText;
    private TextView messageText;
    private Button enterPasswordButton;
    private TextView statusText;
    private ProgressBar progressBar;
    private LinearLayout fileInfoLayout;
    private LinearLayout contactInfoLayout;
    private MXAvatarImageView contactAvatar;
    private TextView contactNameText;
    private BrandingBgButton detailsButton;

    public UnknownFilePage(Context context) {
        super(context);
        init();
    }

    /**
     * Switches to the file layout and fills it from the tag, which is cast without a check, so it
     * must be a BinderFile. The message and the password button follow whether the file has a
     * password. When the size view exists it is hidden and the size is appended to the name
     * instead, as "name - size".
     */
    private void showFile(Object tag) {

        if(fileInfoLayout != null)
            fileInfoLayout.setVisibility(VISIBLE);
        if(contactInfoLayout != null)
            contactInfoLayout.setVisibility(GONE);
        BinderFile binderFile = (BinderFile) tag;
        boolean hasPassword = CoreFileUtil.hasPassword(binderFile);
        if(fileSizeText != null) {
            fileSizeText.setVisibility(GONE);
            if(fileNameText != null) {
                fileNameText.setText(String.format("%s - %s", binderFile.getName(), getFileSizeText(binderFile)));
            }
        }
        if(messageText != null)
            messageText.setText(hasPassword ? R.string.Msg_Enter_Password_to_View : R.string.Preview_not_available);
        if (fileIcon != null) {
            int icon = CoreFileUtil.getFileTypeIcon(binderFile, true);
            fileIcon.setImageResource(icon);
        }
        if (enterPasswordButton != null)
            enterPasswordButton.setVisibility(hasPassword ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from the contact load callback. A null card falls back to the file view even when the
     * page is hidden; a real card is applied only while the page is shown on screen.
     */
    final void setContactInfo(VCard vCard)
    {
        if(vCard == null) {
            Object tag = getTag();
            showFile(tag);
            return;
        }
        if (!isShown())
            return;
        // Any name part may be missing, and nulls are passed on to the initials helper and to the
        // name view.
        String formattedName = vCard.getFormattedName() != null ? vCard.getFormattedName().getValue() : null;
        String firstName = vCard.getStructuredName() != null ? vCard.getStructuredName().getGiven() : null;
        String secondName = vCard.getStructuredName() != null ? vCard.getStructuredName().getFamily() : null;
        List<Photo> photos = vCard.getPhotos();
        // Only the first photo is used; with no photos the avatar is drawn from the given-name and
        // family-name initials.
        if(photos != null && !photos.isEmpty()) {
            byte[] data = photos.get(0).getData();
            if(contactAvatar != null)
                contactAvatar.loadImageBytes(data, UserNameUtil.getInitials(firstName, secondName));
        } else {
            if(contactAvatar != null)
                contactAvatar.loadAvatar((String) null, UserNameUtil.getInitials(firstName, secondName));
        }
        if(contactNameText != null)
            contactNameText.setText(formattedName);
    }
    /**
     * Formats the original resource's content length for the current locale; with no original
     * resource it returns an empty string, so the name line reads "name - ".
     */
    private String getFileSizeText(BinderFile binderFile) {
        BinderResource res = binderFile.getOriginalResource();
        if(res != null) {
            long size = res.getContentLength();
            return Formatter.formatFileSize(getContext(), size);
        }
        return "";
    }

    /**
     * Both buttons act only when the tag is a BinderFile, and the password button does nothing
     * without a page control.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_enter_pwd) {
            Object tag = getTag();
            if (tag instanceof BinderFile) {
                IPageControl pageControl = mPageControl;
                if (pageControl != null)
                    pageControl.onEnterPassword((BinderFile) tag);
            }
        } else if (id == R.id.btn_details) {
            Object tag = getTag();
            if(tag instanceof BinderFile) {
                Bundle args = new Bundle();
                BinderFileVO binderFile = new BinderFileVO();
                binderFile.copyFrom((BinderFile) tag);
                // The copy is wrapped with Parceler so it can go into the bundle, and the details
                // fragment gets it under the key "BinderFileVO".
                args.putParcelable("BinderFileVO", Parcels.wrap(binderFile));
                UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class,
                        BinderFileDetailFragment.class.getName(), args);
            }
        }
    }

    /**
     * Runs on every attach, so a vCard file is downloaded again each time the page is reattached.
     * statusText is used without a null check and relies on init having bound it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPageControl != null)
            statusText.setTextColor(mPageControl.getBrandingColor());

        // Try to load the contact
        Object tag = getTag();
        if(tag instanceof BinderFile) {
            if(BinderFileUtil.isVCFFile((BinderFile) tag)) {
                BinderFile binderFile = ((BinderFile) tag);
                BinderResource contactRes = binderFile.getOriginalResource();
                // With no original resource nothing is downloaded and the layout visibility is
                // left unchanged.
                if(contactRes == null)
                    return;
                // The contact layout stays visible until the callback arrives; a download error is
                // ignored by the listener, so the layout stays as it is.
                contactRes.download(new ContactFileDownloadListener(this, contactRes));
                if(fileInfoLayout != null)
                    fileInfoLayout.setVisibility(GONE);
                if(contactInfoLayout != null)
                    contactInfoLayout.setVisibility(VISIBLE);
            } else
                showFile(tag);
        }
    }

    /**
     * The download started on attach keeps running, and a late contact result is dropped by the
     * isShown check in setContactInfo.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * init calls this from the constructor, so an override runs before the subclass's own fields
     * are set and must not depend on them.
     */
    protected int getLayoutRes() {
        return R.layout.layout_unknown_page;
    }

    /**
     * Puts the page in the validating state for this file by swapping the password button for the
     * progress bar and a status message; notifyFileUpdated replaces this state later.
     */
    public void setValidatingPassword(BinderFile binderFile) {
        Object tag = getTag();
        if (tag instanceof BinderFile && tag.equals(binderFile)) {
            if (enterPasswordButton != null)
                enterPasswordButton.setVisibility(GONE);
            if (progressBar != null)
                progressBar.setVisibility(VISIBLE);
            if (statusText != null) {
                statusText.setVisibility(VISIBLE);
                statusText.setText(R.string.Msg_Validating_Password);
            }
        }
    }

    /**
     * The file is compared with equals, so updates for any other file are ignored. The server
     * status picks one of four cases, and the name, size and icon are then refreshed in every
     * case.
     */
    public void notifyFileUpdated(BinderFile binderFile) {
        Object tag = getTag();
        if (tag instanceof BinderFile && tag.equals(binderFile)) {
            int status = binderFile.getServerConvertStatus();
            Log.i(TAG, "notifyFileUpdated: status={}", status);
            // Status 80 brings back the password prompt, with progress and status hidden and the
            // button and message shown.
            if (status == 80) {
                if (progressBar != null)
                    progressBar.setVisibility(GONE);
                if (statusText != null)
                    statusText.setVisibility(GONE);
                if (enterPasswordButton != null)
                    enterPasswordButton.setVisibility(View.VISIBLE);
                if (messageText != null)
                    messageText.setVisibility(VISIBLE);
            } else {
                // Status 20 shows only the progress bar, status 30 leaves these four views as they
                // are, and any other value shows the no-preview message and hides the rest.
                if (binderFile.getServerConvertStatus() == 20) {
                    if (enterPasswordButton != null)
                        enterPasswordButton.setVisibility(GONE);

                    if (progressBar != null)
                        progressBar.setVisibility(VISIBLE);
                    if (statusText != null)
                        statusText.setVisibility(GONE);
                    if (messageText != null)
                        messageText.setVisibility(GONE);
                } else if (binderFile.getServerConvertStatus() != 30) {
                    if (messageText != null) {
                        messageText.setText(R.string.Preview_not_available);
                        messageText.setVisibility(VISIBLE);
                    }
                    if (progressBar != null)
                        progressBar.setVisibility(GONE);
                    if (statusText != null)
                        statusText.setVisibility(GONE);
                    if (enterPasswordButton != null)
                        enterPasswordButton.setVisibility(GONE);
                }
            }
            // Unlike showFile, the size view is made visible here, and the name line is still
            // rewritten as "name - size" from the tag.
            if(fileSizeText != null)
                fileSizeText.setVisibility(VISIBLE);
            if(fileNameText != null)
                fileNameText.setText(String.format("%s - %s", ((BinderFile) tag).getName(), getFileSizeText((BinderFile) tag)));
            if (fileIcon != null) {
                int icon = CoreFileUtil.getFileTypeIcon((BinderFile) tag, true);
                fileIcon.setImageResource(icon);
            }
        }
    }

    /**
     * Inflates the layout, binds its views and sets the default state: no-preview message, with
     * status and progress hidden. The message, password, status, progress and details views are
     * used here without null checks, so the layout must contain them.
     */
    protected void init() {
        inflate(getContext(), getLayoutRes(), this);
        fileNameText = (TextView) this.findViewById(R.id.tv_file_name);
        fileSizeText = (TextView) this.findViewById(R.id.tv_file_size);
        fileIcon = (ImageView) findViewById(R.id.files_unknown_big);
        messageText = (TextView) findViewById(R.id.tv_msg);
        messageText.setText(R.string.Preview_not_available);
        enterPasswordButton = (Button) findViewById(R.id.btn_enter_pwd);
        enterPasswordButton.setOnClickListener(this);

        statusText = (TextView) findViewById(R.id.tv_status);
        statusText.setVisibility(GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(GONE);

        fileInfoLayout = (LinearLayout)findViewById(R.id.layout_file_info);
        contactInfoLayout = (LinearLayout)findViewById(R.id.layout_contact_info);
        contactAvatar = (MXAvatarImageView)findViewById(R.id.iv_contact_avatar);
        contactNameText = (TextView)findViewById(R.id.tv_contact_name);
        detailsButton = (BrandingBgButton)findViewById(R.id.btn_details);
        detailsButton.setOnClickListener(this);
    }
}
