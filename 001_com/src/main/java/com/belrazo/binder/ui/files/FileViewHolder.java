/*
 * Binds one entry of a files list (a file, a folder or a signature file) to a row or tile layout
 * and routes that entry's clicks. bind is the entry point: it stores the item and view mode that
 * loadThumbnail, bindModifiedTime and onClick read later, then sets the name, page count,
 * checkbox, info and view-mode buttons, thumbnail or folder icon, and finally the signing section.
 * Views are looked up once in the constructor, and since a given layout may lack some of them,
 * most uses are null-checked. Selection state lives in the SelectionManager shared with the
 * adapter; this holder reads it in bind and toggles it in onClick. The locked flag must be set
 * through setLocked before bind, because bind and loadThumbnail read it.
 */
package com.belrazo.binder.ui.files;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.List;

import app.binder.files.SelectableItemViewHolder;
import app.binder.files.SelectionManager;

public class FileViewHolder extends SelectableItemViewHolder implements View.OnClickListener {
    /**
     * Item from the latest bind; stays null until the first bind, and onClick ignores every click
     * while it is null.
     */
    private DecoratedFile file;
    /**
     * Mode from the latest bind; loadThumbnail and bindModifiedTime read this field rather than
     * taking the mode as an argument.
     */
    private FilesAdapter.ViewMode viewMode;
    private final RelativeLayout folderLayout;
    private RelativeLayout fileLayout;
    private final TextView nameText;
    private final TextView pageNumsText;
    public final ImageView icon;
    public final ImageView thumbnail;
    private final ImageView infoButton;
    private final TextView detailsText;
    public final ProgressBar uploadProgress;
    private final ImageView webIndicator;
    private final ImageView groupIndicator;
    private final ImageView whiteboardIndicator;
    private final ImageView signIndicator;
    private final ImageView cancelButton;
    private final ImageView mediaPlayIcon;
    private final CheckBox checkBox;
    private final TextView statusText;
    private final View actionContainer;
    private final LinearLayout signeeList;
    private final Button declineButton;
    private final Button signButton;
    private final ImageView viewModeButton;

    private ImageView gifPlayButton;

    private FilesAdapter.OnFileItemClickListener itemClickListener;
    /**
     * When false, a file's checkbox stays hidden even while the SelectionManager is selectable.
     */
    private final boolean selectable;
    /**
     * When false, tapping a folder opens it through onFileCellClick instead of toggling its
     * selection.
     */
    private final boolean folderSelectable;
    /**
     * When true, the folder layout stays fully opaque in selection mode, and loadThumbnail draws
     * the tile-style image even in list mode.
     */
    private boolean locked = false;
    /**
     * When false, the info button is hidden for plain files and folders; signature files in a
     * handled status still force it visible.
     */
    private boolean infoEnabled;

    /**
     * Passes folderSelectable false and, through the next constructor, selectable true; this is
     * the only constructor that registers a context menu listener on the item view.
     */
    public FileViewHolder(View view, SelectionManager selectionManager,
                          FilesAdapter.OnFileItemClickListener itemClickListener,
                          View.OnCreateContextMenuListener contextMenuListener, boolean infoEnabled) {
        this(view, selectionManager, false, itemClickListener, infoEnabled);
        view.setOnCreateContextMenuListener(contextMenuListener);
    }

    public FileViewHolder(View view, SelectionManager selectionManager, boolean folderSelectable,
                          FilesAdapter.OnFileItemClickListener itemClickListener, boolean infoEnabled) {
        this(view, selectionManager, folderSelectable, true, itemClickListener, infoEnabled);
    }

    /**
     * The holder itself is the click listener for the item view and for every button found, so
     * onClick tells them apart by view id.
     */
    public FileViewHolder(View view, SelectionManager selectionManager, final boolean folderSelectable, final boolean selectable,
                          final FilesAdapter.OnFileItemClickListener itemClickListener, boolean infoEnabled) {
        super(view, selectionManager);
        this.folderSelectable = folderSelectable;
        this.selectable = selectable;
        this.itemClickListener = itemClickListener;
        this.infoEnabled = infoEnabled;
        view.setOnClickListener(this);

        fileLayout = view
                .findViewById(R.id.file_layout);
        folderLayout = view.findViewById(R.id.folder_layout);
        nameText = view.findViewById(R.id.tv_name);
        pageNumsText = view.findViewById(R.id.file_page_nums);
        viewModeButton = view.findViewById(R.id.iv_view_mode);
        if (viewModeButton != null) {
            viewModeButton.setOnClickListener(this);
        }

        icon = view.findViewById(R.id.iv_icon);
        checkBox = view.findViewById(R.id.checkbox);
        thumbnail = view.findViewById(R.id.iv_thumbnail);
        infoButton = view.findViewById(R.id.iv_info);
        if (infoButton != null) {
            infoButton.setOnClickListener(this);
        }
        detailsText = view.findViewById(R.id.tv_details);
        groupIndicator = view.findViewById(R.id.group_indicator_container);
        uploadProgress = view.findViewById(R.id.pb_uploading);
        webIndicator = view.findViewById(R.id.web_indicator);
        // Indicators start hidden; bind later toggles only signIndicator, and only for folders.
        if (webIndicator != null) {
            webIndicator.setVisibility(View.GONE);
        }

        whiteboardIndicator = view.findViewById(R.id.whiteboard_indicator);
        if (whiteboardIndicator != null) {
            whiteboardIndicator.setVisibility(View.GONE);
        }

        cancelButton = view.findViewById(R.id.iv_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        mediaPlayIcon = view.findViewById(R.id.iv_media_play);

        gifPlayButton = view.findViewById(R.id.iv_gif_play_btn);
        if (gifPlayButton != null) {
            gifPlayButton.setOnClickListener(this);
        }

        statusText = view.findViewById(R.id.tv_file_status);

        actionContainer = view.findViewById(R.id.action_container);
        signeeList = view.findViewById(R.id.list_signee);
        declineButton = view.findViewById(R.id.btn_decline);
        signButton = view.findViewById(R.id.btn_sign);
        if (declineButton != null) {
            declineButton.setOnClickListener(this);
        }
        if (signButton != null) {
            signButton.setOnClickListener(this);
        }

        signIndicator = view.findViewById(R.id.iv_sign_indicator);
        if (signIndicator != null) {
            signIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the signee rows from scratch in the order getOrderedSigneesToSign returns, one
     * inflated layout_signee_item per signee.
     */
    private void bindSignees(SignatureFile sign) {
        // Clears rows left by an earlier bind, so a recycled holder does not pile up a second copy
        // of the list.
        signeeList.removeAllViews();
        List<BinderSignee> signees = sign.getOrderedSigneesToSign();
        for (BinderSignee signee : signees) {
            View item = LayoutInflater.from(signeeList.getContext())
                    .inflate(R.layout.layout_signee_item, signeeList, false);
            MXAvatarImageView avatarView = item.findViewById(R.id.iv_icon);
            avatarView.setShapeType(0);
            avatarView.loadAvatar(signee.getActor().getPicture(), UserNameUtil.getInitials(signee.getActor()));

            TextView nameView = item.findViewById(R.id.tv_name);
            nameView.setText(UserNameUtil.getActorFullName(signee.getActor()));

            TextView statusView = item.findViewById(R.id.tv_status);
            TextView subTitle = item.findViewById(R.id.tv_sub_title);
            TextView reasonView = item.findViewById(R.id.tv_decline_reason);
            // Subtitle and reason are hidden on every new row and only shown by the status
            // branches that fill them.
            subTitle.setVisibility(View.GONE);
            reasonView.setVisibility(View.GONE);

            // Maps each status code to a label; a code outside 0 to 5 leaves the status text as
            // the inflated layout had it.
            switch (signee.getStatus()) {
                case 0:
                    statusView.setText(R.string.VOID);
                    break;
                case 1:
                    statusView.setText(R.string.WAITING_TO_SIGN);
                    break;
                case 2:
                    // Status 2 shows YOUR_TURN when the signee's actor is the current user,
                    // otherwise SIGNING.
                    statusView.setText(signee.getActor().isMyself() ? R.string.YOUR_TURN : R.string.SIGNING);
                    break;
                case 3:
                    statusView.setText(R.string.DECLINED);
                    subTitle.setVisibility(View.VISIBLE);
                    reasonView.setVisibility(View.VISIBLE);
                    subTitle.setText(signeeList.getContext().getString(R.string.Declined_to_sign) + " "
                            + AndroidUtils.formatRelativeTimeStampString(subTitle.getContext(), signee.getUpdatedTime()));
                    // The reason is wrapped in literal double quotes, so a reason of abc shows as
                    // "abc".
                    reasonView.setText("\"" + signee.getDeclineReason() + "\"");
                    break;
                case 4:
                    statusView.setText(R.string.Signed);
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(signeeList.getContext().getString(R.string.Signed) + " "
                            + AndroidUtils.formatRelativeTimeStampString(subTitle.getContext(), signee.getUpdatedTime()));
                    break;
                case 5:
                    statusView.setText(R.string.CANCELED);
                    break;
            }

            signeeList.addView(item);
        }
    }

    /**
     * Picks the image for one view of a file row; isIcon is not read, and the choice depends only
     * on view mode, the locked flag and the bound file's page.
     */
    private void loadThumbnail(ImageView view, boolean isIcon) {
        BinderPage page = file.getPage();
        // Hidden up front so a recycled holder doesn't keep a play button from a GIF it showed
        // before.
        if (gifPlayButton != null) {
            gifPlayButton.setVisibility(View.GONE);
        }
        // Tile mode, or a locked holder, gets the page-based image; list mode on an unlocked
        // holder falls to the small file-type icon below.
        if (viewMode == FilesAdapter.ViewMode.TILE || locked) {
            if (page == null) {
                // Resets the glide_image_view_tag so this view no longer carries the tag from an
                // earlier load, before a static resource replaces the image.
                view.setTag(R.id.glide_image_view_tag, null);
                EntityBase source = file.getSource();
                view.setScaleType(ImageView.ScaleType.CENTER);
                if (source instanceof BinderFile) {
                    // The true argument asks getFileTypeIcon for the large icon variant; the list
                    // branch below passes false.
                    view.setImageResource(CoreFileUtil.getFileTypeIcon((BinderFile) source, true));
                } else {
                    view.setImageResource(R.drawable.file_type_default_large);
                }
            } else if (page.getType() == 0) {
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                MXImageLoader.loadPageThumbnail(page, view);
            } else {
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (page.isGif()) {
                    // Large GIFs off Wi-Fi wait for the play button before loading the original
                    if (!AndroidUtils.isWifiConnected() && !page.existOriginalImage()
                            && page.getOriginalResource() != null
                            && page.getOriginalResource().getContentLength() > 2 * 1024 * 1024) {
                        if (gifPlayButton != null) {
                            gifPlayButton.setVisibility(View.VISIBLE);
                            // The page and target view ride on the button's tags so onClick can
                            // start the deferred load without reading file again.
                            gifPlayButton.setTag(R.id.tag_key_1, page);
                            gifPlayButton.setTag(R.id.tag_key_2, view);
                        }
                    } else {
                        if (gifPlayButton != null) {
                            gifPlayButton.setVisibility(View.GONE);
                        }
                        BinderPageUtil.showOriginalResource(page, view);
                    }
                } else {
                    // A type-60 page with no thumbnail gets a fixed drawable instead of a loader
                    // call.
                    if (page.getType() == 60 && !page.hasThumbnail()) {
                        view.setTag(R.id.glide_image_view_tag, null);
                        view.setImageResource(R.drawable.file_type_url_large);
                    } else {
                        MXImageLoader.loadPageThumbnail(page, view);
                    }
                }
            }
        } else {
            if (gifPlayButton != null) {
                gifPlayButton.setVisibility(View.GONE);
            }
            if (view != null) {
                EntityBase source = file.getSource();
                if (source instanceof BinderFile) {
                    view.setImageResource(CoreFileUtil.getFileTypeIcon((BinderFile) source, false));
                } else {
                    view.setImageResource(R.drawable.file_type_default);
                }
            }
        }
    }

    /**
     * Shows the Modified line, formatted with the year, in list mode; in tile mode the text is
     * still set but the view is hidden. Called from bind after viewMode is assigned, because it
     * reads that field.
     */
    public void bindModifiedTime(DecoratedFile item) {
        if (detailsText == null || item == null) {
            return;
        }

        StringBuffer detail = new StringBuffer();

        String modifiedTime = ApplicationDelegate.getString(R.string.Modified, AndroidUtils
                .formatFileModifiedTimeAddYear(ApplicationDelegate.getContext(),
                        item.getUpdatedTime()));
        detail.append(modifiedTime);

        String text = detail.toString();
        detailsText.setText(text);
        detailsText.setVisibility(!TextUtils.isEmpty(text) && viewMode != FilesAdapter.ViewMode.TILE ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills every view for one item. The steps run in order and later ones can override earlier
     * ones: the signing section at the end forces the info button visible for the sign statuses it
     * handles, whatever the general rule chose.
     */
    public void bind(DecoratedFile item, int position, boolean showDetails, FilesAdapter.ViewMode viewMode, BinderMemberPrivileges privileges) {
        file = item;
        // Set before any helper call, since bindModifiedTime and loadThumbnail read the field
        // instead of a parameter.
        this.viewMode = viewMode;

        if (nameText != null) {
            // A folder of type 10 shows the Emails_Folder string in place of its own name, and
            // later gets the email folder icon.
            if (item.getFolderType() == 10) {
                nameText.setText(R.string.Emails_Folder);
            } else {
                nameText.setText(item.getName());
            }
        }
        if (pageNumsText != null) {
            if (item.getPage() != null && item.getPage().getFile() != null) {
                int pageCount = item.getPage().getFile().getPageCount();
                // Single-page files show no count. Example: a page whose file has 5 pages shows
                // the _Pages string formatted with 5 at 60% opacity, while 1 page hides the view.
                if (pageCount >= 2) {
                    pageNumsText.setText(ApplicationDelegate.getContext().getString(R.string._Pages, pageCount));
                    pageNumsText.setAlpha(0.6f);
                    pageNumsText.setVisibility(View.VISIBLE);
                } else {
                    pageNumsText.setVisibility(View.GONE);
                }
            } else {
                pageNumsText.setVisibility(View.GONE);
            }
        }
        bindModifiedTime(item);

        if (viewModeButton != null) {
            viewModeButton.setImageResource(this.viewMode == FilesAdapter.ViewMode.LIST ? R.drawable.file_action_collection : R.drawable.file_action_list);
        }
        if (this.viewMode == FilesAdapter.ViewMode.LIST) {
            if (folderLayout != null) {
                folderLayout.setBackgroundResource(0);
            }
        } else {
            if (folderLayout != null) {
                folderLayout.setBackgroundResource(R.drawable.list_selector);
            }
        }

        if (folderLayout != null) {
            // Folders fade to 30% opacity while selection is possible, unless the holder is
            // locked.
            folderLayout.setAlpha((selectionManager.isSelectable() && !locked) ? .3f : 1.0f);
        }

        if (checkBox != null) {
            if (item.isFolder()) {
                // A folder's checkbox needs both folderSelectable and a selectable manager; files
                // also need the holder's selectable flag and either finished progress or an active
                // selection.
                checkBox.setVisibility(folderSelectable && selectionManager.isSelectable() ? View.VISIBLE : View.GONE);
            } else {
                boolean showCheck = selectionManager.isSelectable() &&
                        selectable &&
                        (item.isProgressDone() || selectionManager.isActive());
                checkBox.setVisibility(!showCheck ? View.GONE : View.VISIBLE);

                if (fileLayout != null) {
                    // The border follows the selection state for this position, so a recycled row
                    // does not keep the previous item's highlight.
                    fileLayout.setBackgroundResource(
                            selectionManager.isSelected(position, 0L) ? R.drawable.file_item_border_selected : R.drawable.item_border);
                }
            }
            // Checked state comes from the manager for every item, including one whose box is
            // hidden.
            checkBox.setChecked(selectionManager.isSelected(position, 0L));
        }

        if (infoButton != null) {
            // isVisible being true hides the button: selection mode, unfinished progress or a sign
            // folder each hide it.
            boolean isVisible = selectionManager.isSelectable() || !item.isProgressDone() || item.isSignFolder();

            if (!infoEnabled) {
                isVisible = true;
            }

            if (item.isFolder()) {
                // A folder whose source type is 20 never shows the button. For other folders the
                // button appears only when showDetails is true and nothing above hid it; for files
                // only the isVisible flag decides.
                if (((BinderFolder) item.getSource()).getType() == 20) {
                    isVisible = true;
                }
                infoButton.setVisibility(showDetails && !isVisible ? View.VISIBLE : View.GONE);
            } else {
                infoButton.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            }
        }
        if (viewModeButton != null) {
            // Hidden during selection mode or when the item does not ask for the icon.
            viewModeButton.setVisibility(selectionManager.isSelectable() || !file.isViewModeIconVisible() ? View.GONE : View.VISIBLE);
        }
        if (mediaPlayIcon != null) {
            mediaPlayIcon.setVisibility(item.isProgressDone() ? View.VISIBLE : View.GONE);
        }
        // Folders skip loadThumbnail; their icon is set in the folder branch further down.
        if (!item.isFolder()) {
            if (icon != null) {
                loadThumbnail(icon, true);
            }
            if (thumbnail != null) {
                loadThumbnail(thumbnail, false);
            }
        }

        if (uploadProgress != null) {
            // Every bind resets the bar and cancel button to hidden and tags the bar with the
            // bound item.
            uploadProgress.setVisibility(View.GONE);
            uploadProgress.setTag(item);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
        if (item.isFolder()) {
            if (icon != null) {
                if (item.isSignFolder()) {
                    if (this.viewMode == FilesAdapter.ViewMode.LIST) {
                        icon.setImageResource(R.drawable.sign_folder);
                    } else {
                        icon.setImageResource(R.drawable.folder_sign_small);
                    }
                    // For sign folders the indicator follows isShowSignIndicator; for other
                    // folders it is hidden, so a recycled holder never keeps a stale indicator.
                    signIndicator.setVisibility(item.isShowSignIndicator() ? View.VISIBLE : View.GONE);
                } else {
                    int folderType = item.getFolderType();
                    if (this.viewMode == FilesAdapter.ViewMode.LIST) {
                        icon.setImageResource(folderType == 10 ? R.drawable.folder_email : R.drawable.file_folder_indicator_large);
                    } else {
                        icon.setImageResource(folderType == 10 ? R.drawable.folder_email_small : R.drawable.folder_small);
                    }
                    signIndicator.setVisibility(View.GONE);
                }
            }
        }

        // Signature files override the generic rows according to sign status; a status not listed
        // here leaves the views as the earlier steps set them.
        if (item.isSignFile()) {
            SignatureFile sign = (SignatureFile) item.getSource();

            // Status 30 shows the Signed label alone; 20 shows the signee list and, when it is the
            // current user's turn, the sign and decline buttons; 0 and 40 share the VOID label.
            switch (sign.getSignStatus()) {
                case 30:
                    if (statusText != null) {
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.Signed);
                    }
                    if (infoButton != null) {
                        infoButton.setVisibility(View.VISIBLE);
                    }
                    if (signeeList != null) {
                        signeeList.setVisibility(View.GONE);
                    }
                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;
                case 20:
                    if (signeeList != null) {
                        signeeList.setVisibility(View.VISIBLE);
                        bindSignees(sign);
                    }
                    if (statusText != null) {
                        statusText.setVisibility(View.INVISIBLE);
                    }
                    if (infoButton != null) {
                        infoButton.setVisibility(View.VISIBLE);
                    }
                    if (actionContainer != null) {
                        // Sign and decline appear only when the current signee's actor is the
                        // current user; getCurrentSignee is expected to return a signee whenever
                        // the status is 20.
                        boolean myTurn = sign.getCurrentSignee().getActor().isMyself();
                        actionContainer.setVisibility(myTurn ? View.VISIBLE : View.GONE);
                        if (myTurn) {
                            // With privileges, canSignFile enables both buttons; without them (the
                            // bindWithoutPrivileges path) showDetails decides. The decline text
                            // takes mxColorDanger when enabled and mxCommon5 when disabled.
                            if (privileges != null) {
                                signButton.setEnabled(privileges.canSignFile());
                                declineButton.setEnabled(privileges.canSignFile());
                                declineButton.setTextColor(ContextCompat.getColor(declineButton.getContext(), privileges.canSignFile() ? R.color.mxColorDanger : R.color.mxCommon5));
                            } else {
                                signButton.setEnabled(showDetails);
                                declineButton.setEnabled(showDetails);
                                declineButton.setTextColor(ContextCompat.getColor(declineButton.getContext(), showDetails ? R.color.mxColorDanger : R.color.mxCommon5));
                            }

                        }
                    }
                    break;
                case 0:
                case 40:
                    if (signeeList != null) {
                        signeeList.setVisibility(View.GONE);
                    }
                    if (statusText != null) {
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.VOID);
                    }
                    if (infoButton != null) {
                        infoButton.setVisibility(View.VISIBLE);
                    }
                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Same as bind with null privileges, so the sign and decline buttons are enabled by
     * showDetails alone.
     */
    public void bindWithoutPrivileges(DecoratedFile item, int position, boolean showDetails, FilesAdapter.ViewMode viewMode) {
        bind(item, position, showDetails, viewMode, null);
    }

    @Override
    public void setActivated(boolean activated) {
        // Keeps the checkbox in step with activation when the selection code changes it directly,
        // not only through a click.
        super.setActivated(activated);
        if (checkBox != null) {
            checkBox.setChecked(activated);
        }
    }

    /**
     * Button ids are checked first and each returns early; only a tap on the item view itself
     * reaches the folder and selection logic at the end.
     */
    @Override
    public void onClick(View view) {
        if (file == null) {
            return;
        }

        int i = view.getId();
        if (i == R.id.iv_info) {
            if (itemClickListener != null) {
                itemClickListener.onFileInfoClick(infoButton, getLayoutPosition(), getItemId());
            }
            return;
        } else if (i == R.id.iv_cancel) {
            if (itemClickListener != null) {
                itemClickListener.onFileUploadCanceled(itemView, getLayoutPosition(), getItemId());
            }
            return;
        } else if (i == R.id.iv_gif_play_btn) {
            // The play button hides itself and loads the original GIF using the page and view that
            // loadThumbnail stored in its tags.
            view.setVisibility(View.GONE);
            BinderPage binderPage = (BinderPage) view.getTag(R.id.tag_key_1);
            ImageView imageView = (ImageView) view.getTag(R.id.tag_key_2);
            BinderPageUtil.showOriginalResource(binderPage, imageView);
            return;
        } else if (i == R.id.iv_view_mode) {
            if (itemClickListener != null) {
                itemClickListener.onViewModeClick(viewModeButton, getLayoutPosition(), getItemId());
            }
            return;
        } else if (i == R.id.btn_decline) {
            if (itemClickListener != null) {
                itemClickListener.declineSignFile(getLayoutPosition());
            }
            return;
        } else if (i == R.id.btn_sign) {
            if (itemClickListener != null) {
                itemClickListener.signFile(getLayoutPosition());
            }
            return;
        } else if (file.isFolder() && !folderSelectable) {
            if (itemClickListener != null) {
                itemClickListener.onFileCellClick(itemView, getLayoutPosition(), getItemId());
            }
            return;
        }
        // toggleSelected runs first and is called on every tap that reaches here. Only when it
        // returns true and the file is finished, or a selection is already active, do the
        // checkbox, border and onFileCellSelected follow the new activation; any other case is
        // treated as a plain open through onFileCellClick.
        if (selectionManager.toggleSelected(this) &&
                (file.isProgressDone() || selectionManager.isActive())) {
            if (checkBox != null) {
                checkBox.setChecked(isActivated());
            }
            if (fileLayout != null) {
                fileLayout.setBackgroundResource(
                        isActivated() ? R.drawable.file_item_border_selected : R.drawable.item_border);
            }

            if (itemClickListener != null) {
                itemClickListener.onFileCellSelected(itemView, getLayoutPosition(), getItemId(), isActivated());
            }
        } else {
            if (itemClickListener != null) {
                itemClickListener.onFileCellClick(itemView, getLayoutPosition(), getItemId());
            }
        }
    }

    /**
     * Only stores the flag; it takes effect on the next bind, which reads it for the folder
     * opacity and in loadThumbnail.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
