/*
 * Binds one file entry in a flow list, showing the file's title, a type label, creator and
 * creation time, and a file-type icon that the image loader may replace with the first page's
 * thumbnail. The constructor looks up the views once, and bindItem fills them for each position
 * after the base class has bound its part. Item clicks, thumbnail clicks and to-do switch changes
 * are passed to an OnFileFlowItemListener set through setOnFileFlowItemListener. The to-do option
 * row is shown only when file info is enabled, the holder is editable and a feature flag is on;
 * updateTodoOptionVisibility recomputes this and setEditable calls it.
 */
package com.belrazo.binder.ui.flow.file;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.isdk.util.TextUtils;

public class FileFlowViewHolder extends BaseFlowDetailsViewHolder {
    private ViewGroup fileInfoLayout;
    private RelativeLayout thumbnailContainer;
    private ImageView thumbnailView;
    private TextView titleView2;
    private ImageView playButton;
    private TextView fileInfoView;
    private OnFileFlowItemListener itemListener;
    /**
     * Read by bindItem and updateTodoOptionVisibility each time they run, so a change through
     * setFileInfoEnabled takes effect at the next bind or visibility update.
     */
    private boolean fileInfoEnabled = true;//Show file info by default

    private RelativeLayout todoOptionLayout;
    private BrandingSwitch todoSwitch;
    private TextView todoTitleView;
    private View lineLayout;

    public FileFlowViewHolder(Context context, View itemView,
                              OnItemClickListener itemClickListener,
                              View.OnClickListener avatarClickListener) {
        this(context, itemView, itemClickListener, avatarClickListener, false);
    }

    public FileFlowViewHolder(Context context, View itemView,
                              OnItemClickListener itemClickListener,
                              View.OnClickListener avatarClickListener,
                              boolean isNotification) {
        // A notification holder passes true as isNotification and false as the base class's last
        // argument; a regular holder passes the reverse.
        super(context, itemView, itemClickListener, isNotification, !isNotification);

        fileInfoLayout = itemView.findViewById(R.id.layout_file_info);

        thumbnailView = itemView.findViewById(R.id.iv_pic_src);
        thumbnailView.setOnClickListener(this);
        // Starts hidden; showFileIcon makes it visible when a file is bound.
        thumbnailView.setVisibility(View.GONE);
        titleView2 = itemView.findViewById(R.id.tv_title);
        playButton = itemView.findViewById(R.id.iv_play_btn);
        playButton.setOnClickListener(this);
        thumbnailContainer = itemView.findViewById(R.id.l_pic_container);
        fileInfoView = itemView.findViewById(R.id.tv_file_info);

        todoSwitch = itemView.findViewById(R.id.btn_todo_switch);
        todoOptionLayout = itemView.findViewById(R.id.layout_todo_option);
        updateTodoOptionVisibility();
        todoTitleView = itemView.findViewById(R.id.switch_todo_title);
        if (todoSwitch != null) {
            if (todoTitleView != null) {
                // Sets the title colour from the switch's initial state, since the change listener
                // below only fires on later changes.
                todoTitleView.setTextColor(todoSwitch.isChecked() ?
                        ApplicationDelegate.getColor(R.color.flow_todo_title_enable) : ApplicationDelegate.getColor(R.color.flow_todo_title_disable));
            }
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // A touch on the switch clears the base class's titleAlertEnabled before the
                    // check change fires; returning false leaves the touch to the switch so it
                    // still toggles.
                    titleAlertEnabled = false;
                    return false;
                }
            });
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener is read when the change happens, so one set after construction
                    // still receives it; changes made through setTodoChecked reach it too.
                    if (itemListener != null) {
                        itemListener.onSwitchCheckedChange(buttonView, isChecked);
                    }
                    if (todoTitleView != null) {
                        todoTitleView.setTextColor(isChecked ?
                                ApplicationDelegate.getColor(R.color.flow_todo_title_enable) : ApplicationDelegate.getColor(R.color.flow_todo_title_disable));
                    }
                }
            });
        }
        lineLayout = itemView.findViewById(R.id.line_layout);
    }

    /**
     * Shows the file-type icon until the first page's thumbnail is downloaded, and hides the play
     * button. The argument is not read.
     */
    private void showFileIcon(boolean showTextIcon) {
        final BinderFile binderFile = (BinderFile) entity;
        // With no bound entity nothing is changed and the thumbnail keeps its previous state.
        if (binderFile == null) return;

        final BinderPage firstPage = binderFile.getFirstPage();

        if (thumbnailView != null) {
            thumbnailView.setVisibility(View.VISIBLE);
        }
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }

        // The icon is set directly so it shows at once, the image tag is reset, and the same icon
        // is also handed to the loader along with the first page, which may be null.
        thumbnailView.setImageResource(CoreFileUtil.getFileTypeIcon(binderFile, false));
        thumbnailView.setTag(R.id.glide_image_view_tag, "");
        MXImageLoader.loadPageThumbnailForSmallIcon(firstPage, thumbnailView, CoreFileUtil.getFileTypeIcon(binderFile, false));
        if (thumbnailContainer != null) {
            thumbnailContainer.setBackgroundDrawable(null);
        }
    }

    public void setFileInfoEnabled(boolean enabled) {
        fileInfoEnabled = enabled;
    }

    @Override
    public void bindItem(int position) {
        // While input is focused, position 0 is not rebound at all, not even by the base class, so
        // that row keeps its current views.
        if (inputFocused && position == 0) return;
        super.bindItem(position);
        if (fileInfoEnabled) {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.VISIBLE);
            }
            showFileIcon(false);

            BinderFile binderFile = (BinderFile) entity;
            String title = BinderPageUtil.getPageName(binderFile);
            long createdTime = binderFile.getCreatedTime();
            UserObject creator;
            BinderPage firstPage = binderFile.getFirstPage();
            // The creator comes from the first page; when there is no first page or it has no
            // creator, the original resource's creator is used, and if both are absent null is
            // passed to setActorAndTime.
            if (firstPage != null) {
                creator = firstPage.getCreator();
            } else {
                creator = null;
            }
            BinderResource originalResource;
            if (creator == null && (originalResource = binderFile.getOriginalResource()) != null) {
                creator = originalResource.getCreator();
            }
            titleView2.setText(title);

            String fileType = BinderFileUtil.getFileType((BinderFile) entity);
            // For a type such as "pdf" the label uses the x_file string with "PDF"; an empty type
            // shows the Unknown string, and either way the label is made visible.
            if (!TextUtils.isEmpty(fileType)) {
                fileInfoView.setVisibility(View.VISIBLE);
                fileInfoView.setText(context.getString(R.string.x_file, fileType.toUpperCase()));
            } else {
                fileInfoView.setVisibility(View.VISIBLE);
                fileInfoView.setText(context.getString(R.string.Unknown));
            }
            setActorAndTime(creator, createdTime);
        } else {
            // Only the info layout is hidden here; the base class bind has already run.
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // A click on the item is reported as a thumbnail click with the bound flow and file; the
        // position is not used.
        if (itemListener != null) {
            itemListener.onThumbnailClick(view, flow, (BinderFile) entity);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_play_btn) {
            // The page and thumbnail are read from the button's tags under tag_key_1 and
            // tag_key_2. With no page or a non-GIF page nothing happens, while for a GIF the
            // original resource is shown in the thumbnail and the button hides itself.
            BinderPage binderPage = (BinderPage) view.getTag(R.id.tag_key_1);
            ImageView thumbnail = (ImageView) view.getTag(R.id.tag_key_2);
            if (binderPage != null && binderPage.isGif()) {
                BinderPageUtil.showOriginalResource(binderPage, thumbnail);
                view.setVisibility(View.GONE);
            }
        } else if (id == R.id.iv_pic_src) {
            if (itemListener != null) {
                itemListener.onThumbnailClick(view, flow, (BinderFile) entity);
            }
        } else {
            // Any other view id falls through to the base class's click handling.
            super.onClick(view);
        }
    }

    @Override
    protected boolean isEnabled() {
        // For example, a completed flow gives false even when the holder is editable.
        return editable && flow != null && !flow.isCompleted();
    }

    public void setOnFileFlowItemListener(OnFileFlowItemListener listener) {
        itemListener = listener;
    }

    protected void showLineOnly() {
        // A later call to updateTodoOptionVisibility, such as one made by setEditable, can show
        // the to-do row again.
        if (todoOptionLayout != null) todoOptionLayout.setVisibility(View.GONE);
        if (lineLayout != null) lineLayout.setVisibility(View.VISIBLE);
    }

    protected void setTodoChecked(boolean isChecked) {
        if (todoSwitch != null)
            todoSwitch.setChecked(isChecked);
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // Called after super so the visibility check reads the new editable value.
        updateTodoOptionVisibility();
    }

    public void updateTodoOptionVisibility() {
        if (todoOptionLayout != null) {
            // The flag is read from Flaggr on every call; for example, with file info enabled, the
            // holder editable and the flag off, the row is GONE.
            int visibility = fileInfoEnabled && editable &&
                    Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE;
            todoOptionLayout.setVisibility(visibility);
        }
    }

    /**
     * Receives the thumbnail or item click with the bound flow and file, and each to-do switch
     * change with its new checked state.
     */
    public interface OnFileFlowItemListener {
        void onThumbnailClick(View view, BinderFlow flow, BinderFile file);
        void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked);
    }
}
