/*
 * Fills a flow-item row or grid cell that wraps a page: a file-type icon, a title, the creator and
 * creation time, a file-type label and an optional to-do switch. Common binding and edit state
 * come from the base class, and this holder fills the page views only while file info is shown.
 * Thumbnail and item clicks go to an OnPageFlowItemListener set after construction. Switch changes
 * also go to that listener and recolor the switch title. The to-do row's visibility depends on
 * showFileInfo, editable and a feature flag, so it is recomputed whenever editable changes.
 */
package com.belrazo.binder.ui.flow.page;

import android.content.Context;
import android.text.TextUtils;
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
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.util.Log;

public class PageFlowViewHolder extends BaseFlowDetailsViewHolder {

    private static final String LOG_TAG = "PageFlowViewHolder";

    private TextView titleView3;
    private ImageView thumbnailView;
    private ImageView playButton;
    private RelativeLayout picContainer;

    private ViewGroup fileInfoLayout;
    private TextView fileInfoView;
    /**
     * Defaults to true. A change only takes effect on the next bindItem or
     * updateTodoOptionVisibility call, because setInfoVisible does not refresh any views itself.
     */
    private boolean showFileInfo = true;
    private BrandingSwitch todoSwitch;
    private RelativeLayout todoOptionLayout;
    /**
     * May stay null. Every callback site checks it before use.
     */
    private OnPageFlowItemListener itemListener;
    private TextView todoTitleView;
    private View lineLayout;

    public PageFlowViewHolder(Context context, View v, OnItemClickListener listener,
                              View.OnClickListener clickListener) {
        this(context, v, listener, clickListener, false);
    }

    public PageFlowViewHolder(Context context, View v, OnItemClickListener listener,
                              View.OnClickListener clickListener, boolean isGridMode) {
        super(context, v, listener, isGridMode, !isGridMode);
        fileInfoLayout = v.findViewById(R.id.layout_file_info);
        thumbnailView = v.findViewById(R.id.iv_pic_src);
        // Starts hidden. setThumbnail makes it visible during bindItem.
        thumbnailView.setVisibility(View.GONE);
        thumbnailView.setOnClickListener(this);
        titleView3 = v.findViewById(R.id.tv_title);
        playButton = v.findViewById(R.id.iv_play_btn);
        playButton.setOnClickListener(this);
        picContainer = v.findViewById(R.id.l_pic_container);
        fileInfoView = v.findViewById(R.id.tv_file_info);
        todoSwitch = v.findViewById(R.id.btn_todo_switch);
        todoOptionLayout = v.findViewById(R.id.layout_todo_option);
        // Runs before any entity is bound, using the default showFileInfo and the editable state
        // the base constructor left.
        updateTodoOptionVisibility();
        todoTitleView = v.findViewById(R.id.switch_todo_title);
        if (todoSwitch != null) {
            if (todoTitleView != null) {
                // Sets the initial title color from the switch's current checked state, so it is
                // right before any change event fires.
                todoTitleView.setTextColor(todoSwitch.isChecked() ? ApplicationDelegate.getColor(
                        R.color.flow_todo_title_enable) : ApplicationDelegate.getColor(
                        R.color.flow_todo_title_disable));
            }
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Clears the base-class flag titleAlertEnabled on touch. Returning false lets
                    // the switch still handle the touch and toggle.
                    titleAlertEnabled = false;
                    return false;
                }
            });
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Fires on user toggles and also on programmatic changes through
                    // setTodoChecked, as long as the checked state actually changes.
                    if (itemListener != null) {
                        itemListener.onSwitchCheckedChange(buttonView, isChecked);
                    }
                    if (todoTitleView != null) {
                        todoTitleView.setTextColor(isChecked ? ApplicationDelegate.getColor(
                                R.color.flow_todo_title_enable) : ApplicationDelegate.getColor(
                                R.color.flow_todo_title_disable));
                    }
                }
            });
        }
        lineLayout = v.findViewById(R.id.line_layout);
    }

    /**
     * Shows the icon view and hides the play button. The icon is chosen by the page file's type,
     * or the default file icon when the page or its file is null.
     */
    private void setThumbnail(boolean hd) {
        BinderPage page = (BinderPage) entity;

        thumbnailView.setVisibility(View.VISIBLE);
        if (null != playButton) {
            playButton.setVisibility(View.GONE);
        }
        BinderFile file = page != null ? page.getFile() : null;
        if (file != null) {
            thumbnailView.setImageResource(CoreFileUtil.getFileTypeIcon(file, false));
        } else {
            thumbnailView.setImageResource(R.drawable.file_type_default);
        }
        // remove the background.
        thumbnailView.setTag(R.id.glide_image_view_tag, "");
        if (picContainer != null) {
            picContainer.setBackgroundDrawable(null);
        }
    }

    public void setInfoVisible(boolean show) {
        showFileInfo = show;
    }

    @Override
    public void bindItem(int position) {
        // While inputFocused is set, position 0 is not rebound at all, so its views keep their
        // current content.
        if (inputFocused && position == 0) {
            return;
        }
        super.bindItem(position);
        // When file info is off, only the info layout is hidden. The thumbnail and title keep
        // whatever they showed before.
        if (showFileInfo) {
            if (null != fileInfoLayout) {
                fileInfoLayout.setVisibility(View.VISIBLE);
            }
            setThumbnail(true);
            String fileName = null;
            BinderPage page = (BinderPage) entity;
            if (page != null) {
                BinderFile file = page.getFile();
                if (file != null) {
                    // Uses the file type when the page has a file, otherwise the page's default
                    // name. This value is the title fallback and, upper-cased, feeds the label.
                    // For example, a type of "pdf" formats x_file with "PDF".
                    fileName = BinderFileUtil.getFileType(file);
                } else {
                    fileName = BinderPageUtil.getDefaultFileName(page);
                }
                String pageName = BinderPageUtil.getPageName(page);
                if (TextUtils.isEmpty(pageName)) {
                    pageName = fileName;
                }
                titleView3.setText(pageName);
                long date = page.getCreatedTime();
                setActorAndTime(page.getCreator(), date);

                // A null or empty fileName shows the Unknown string instead.
                if (!TextUtils.isEmpty(fileName)) {
                    fileInfoView.setText(context.getString(R.string.x_file, fileName.toUpperCase()));
                } else {
                    fileInfoView.setText(context.getString(R.string.Unknown));
                }
            } else {
                // With no page entity, only a warning is logged. The title and info views keep the
                // values from an earlier bind of this recycled holder.
                Log.w(LOG_TAG, "onBindViewHolder: no base object!");
            }
        } else {
            if (null != fileInfoLayout) {
                fileInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callbacks for clicks on the page thumbnail and changes of the to-do switch
     */
    public interface OnPageFlowItemListener {
        void onThumbnailClick(View v, BinderFlow flow, BinderPage page);

        void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked);
    }

    public void setItemListener(OnPageFlowItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * An item click reports the same thing as a thumbnail tap: the current flow and the bound
     * page.
     */
    @Override
    public void onItemClick(View v, int position) {
        if (itemListener != null) {
            itemListener.onThumbnailClick(v, flow, (BinderPage) entity);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.iv_play_btn) {
            // Reads the page and the target image view from the button's tags. Only GIF pages
            // switch to the original resource, and the button then hides itself.
            BinderPage page = (BinderPage) v.getTag(R.id.tag_key_1);
            ImageView imageView = (ImageView) v.getTag(R.id.tag_key_2);
            if (page != null && page.isGif()) {
                BinderPageUtil.showOriginalResource(page, imageView);
                v.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.iv_pic_src) {
            if (itemListener != null) {
                itemListener.onThumbnailClick(v, flow, (BinderPage) entity);
            }
        } else {
            // Any other view id falls through to the base class handling.
            super.onClick(v);
        }
    }

    @Override
    protected boolean isEnabled() {
        // Enabled only when editable is set and a flow exists that is not completed.
        return editable && flow != null && !flow.isCompleted();
    }

    /**
     * When the to-do row is hidden, the divider line is shown in its place.
     */
    protected void hideTodoOption() {
        if (todoOptionLayout != null) {
            todoOptionLayout.setVisibility(View.GONE);
        }
        if (lineLayout != null) {
            lineLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void setTodoChecked(boolean on) {
        if (todoSwitch != null) {
            // setChecked fires the change listener when the state changes, so itemListener and the
            // title color update too.
            todoSwitch.setChecked(on);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // Refreshes the to-do row because its visibility depends on editable.
        updateTodoOptionVisibility();
    }

    public void updateTodoOptionVisibility() {
        if (todoOptionLayout != null) {
            // Visible only when all three hold: showFileInfo, editable and the enable_todo_option
            // flag. Otherwise the row is GONE.
            todoOptionLayout.setVisibility(
                    showFileInfo && editable && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ?
                            View.VISIBLE : View.GONE);
        }
    }
}
