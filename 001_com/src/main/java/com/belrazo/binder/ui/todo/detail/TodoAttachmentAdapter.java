/*
 * Shows a task's attachments in a list: a header row that starts adding a file, followed by one
 * row per attachment reference. setAttachments copies the caller's list and refreshes the list.
 * getView reuses or creates a row with createView, then fills it with bindView, picking the layout
 * by getItemViewType. Clicks go to the OnActionsListener given at construction, and its
 * isCompleted answer, with readOnly, decides which rows look enabled.
 */
package com.belrazo.binder.ui.todo.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;

import java.util.ArrayList;
import java.util.List;

public class TodoAttachmentAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    /**
     * Receives header clicks and item clicks. bindView also reads its isCompleted to enable or
     * disable text.
     */
    private OnActionsListener listener;

    /**
     * Holds only attachments, never the header. The header exists only as the extra row counted in
     * getCount.
     */
    private List attachments = new ArrayList();

    private boolean readOnly;

    private final View.OnClickListener addFileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAddFileClick(v);
            }
        }
    };

    /**
     * One listener is shared by every item row, so it finds the clicked row through the
     * FileViewHolder stored as the view's tag.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            ViewHolder holder = (FileViewHolder) view.getTag();

            // holder.position is rewritten on every bind, so a reused view resolves to the row it
            // currently shows and not the one it was created for.
            BinderReference reference = (BinderReference) getItem(holder.position);

            if (reference != null && reference.getFiles() != null && !reference.getFiles()
                    .isEmpty()) {

                // Only the first entity of a reference is opened. A reference with a null or empty
                // file list ignores the click.
                EntityBase entity = reference.getFiles().get(0);

                if (entity != null && listener != null) {

                    if (entity instanceof BinderFile) {
                        listener.onItemClicked((BinderFile) entity);
                    } else if (entity instanceof BinderPage) {
                        listener.onItemClicked((BinderPage) entity);
                    }
                }
            }
        }
    };

    private final View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long click unconsumed.
            return false;
        }
    };

    public interface OnActionsListener {
        boolean isCompleted();

        void onAddFileClick(View view);

        void onItemClicked(BinderFile file);

        void onItemClicked(BinderPage page);

    }

    public TodoAttachmentAdapter(OnActionsListener listener) {
        this.listener = listener;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Clears first and then copies, so a null list leaves the adapter with only the header row.
     * Later changes to the caller's list are not seen until this is called again.
     */
    public void setAttachments(List list) {
        this.attachments.clear();
        if (list != null) {
            this.attachments.addAll(list);
        }

        this.notifyDataSetChanged();
    }

    private void bindView(View view, Context context, int position) {
        switch (getItemViewType(position)) {

            case TYPE_ITEM:

                // The tag set in createView is reused here. A convertView of the item type always
                // carries a FileViewHolder.
                FileViewHolder holder = (FileViewHolder) view.getTag();
                holder.position = position;

                BinderReference ref = (BinderReference) getItem(position);

                // If the file list is null or empty, none of the row's views is updated, so a
                // reused view keeps what it showed before.
                if (ref.getFiles() != null && ref.getFiles().size() > 0) {
                    String defaultFileName = null;

                    EntityBase entity = ref.getFiles().get(0);
                    if (entity != null) {
                        BinderPage page = null;
                        if (entity instanceof BinderFile) {
                            BinderFile file = (BinderFile) entity;
                            // A BinderFile's name wins. Its first page is kept only so the
                            // fallback name below can be derived from it.
                            page = file.getFirstPage();
                            defaultFileName = file.getName();
                        } else if (entity instanceof BinderPage) {
                            page = (BinderPage) entity;
                            defaultFileName = page.getName();
                        }

                        // The icon always comes from a BinderFile: either the entity itself or,
                        // for a page, the file that owns the page. The unknown-file drawable is
                        // used when a page has no file.
                        if (entity instanceof BinderFile) {
                            holder.thumbnailView.setImageResource(
                                    CoreFileUtil.getFileTypeIcon((BinderFile) entity, false));
                        } else if (entity instanceof BinderPage) {
                            page = (BinderPage) entity;
                            BinderFile file = page.getFile();
                            if (file != null) {
                                holder.thumbnailView.setImageResource(
                                        CoreFileUtil.getFileTypeIcon(file, false));
                            } else {
                                holder.thumbnailView.setImageResource(R.drawable.file_unknownfile);
                            }
                        }

                        // If the entity's own name is empty, the name is derived from the page.
                        // For a BinderFile whose getFirstPage returns null, that null page is
                        // passed on.
                        if (TextUtils.isEmpty(defaultFileName)) {
                            defaultFileName = BinderPageUtil.getDefaultFileName(page);
                        }
                    } else {
                        holder.thumbnailView.setImageResource(R.drawable.file_unknownfile);
                    }

                    if (!TextUtils.isEmpty(defaultFileName)) {
                        holder.nameView.setText(defaultFileName);
                    } else {
                        // Setting an explicit empty string clears text left over from a reused
                        // view.
                        holder.nameView.setText("");
                    }

                    holder.nameView.setEnabled(!listener.isCompleted());
                }
                break;

            case TYPE_HEADER:

                // The whole header row is disabled in read-only mode. The "add file" text is also
                // disabled there, or when the listener reports the task completed. With no
                // listener, the text keeps its previous enabled state.
                view.setEnabled(!readOnly);

                TextView tv = ((HeaderViewHolder) view.getTag()).addFileText;
                if (tv != null) {
                    if (listener != null) {
                        if (readOnly) {
                            tv.setEnabled(false);
                        } else {

                            tv.setEnabled(!listener.isCompleted());
                        }
                    }
                }

                break;
        }

    }

    private View createView(Context context, int position, ViewGroup parent) {
        final View newView;
        switch (getItemViewType(position)) {

            case TYPE_ITEM:

                // Each view type gets its own layout and holder, so the tag type always matches
                // the layout.
                newView = LayoutInflater.from(context).inflate(R.layout.task_attachment_file, null);
                ViewHolder viewHolder =
                        new TodoAttachmentAdapter.FileViewHolder(newView, itemClickListener,
                                itemLongClickListener);
                viewHolder.position = position;
                newView.setTag(viewHolder);

                break;

            case TYPE_HEADER:

                newView = LayoutInflater.from(context)
                        .inflate(R.layout.task_attachment_file_header, null);
                HeaderViewHolder holder = new HeaderViewHolder(newView, addFileClickListener);
                newView.setTag(holder);

                break;
            default:
                newView = null;
                break;
        }

        return newView;
    }

    @Override
    public int getCount() {
        // The extra row is the header. For example, 3 attachments give a count of 4, with position
        // 0 as the header and positions 1 to 3 as rows.
        return attachments.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (attachments == null) {
            return null;
        }

        // Position 0 is the header row, attachments start at position 1.
        int index = position - 1;
        // For the example above, positions 1 to 3 map to indexes 0 to 2. Position 0, the header,
        // and anything beyond the list return null.
        if (index >= 0 && index < attachments.size()) {
            return attachments.get(index);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // A view is created only when none is offered for reuse. Binding then always runs, so
            // every displayed row is refreshed.
            view = createView(parent.getContext(), position, parent);
        } else {
            view = convertView;
        }

        bindView(view, parent.getContext(), position);

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, so the header stays at the top whatever the list holds.
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1), because the
        // list uses these values to keep its reusable views apart.
        return 2;
    }

    abstract static class ViewHolder {

        /**
         * Set by createView and again on each bind, and read by itemClickListener to look up the
         * clicked reference.
         */
        public int position;

        public ImageView thumbnailView;

        public TextView nameView;

        /**
         * The private constructor means only classes nested in this adapter can extend ViewHolder.
         */
        private ViewHolder() {
        }

    }

    public class FileViewHolder extends TodoAttachmentAdapter.ViewHolder {

        public FileViewHolder(View view, View.OnClickListener clickListener,
                              View.OnLongClickListener longClickListener) {

            thumbnailView = (ImageView) view.findViewById(R.id.iv_file_thumbnail);
            nameView = (TextView) view.findViewById(R.id.tv_file_name);

            // Clicks are attached to the whole row view, not to the thumbnail or the name.
            view.setOnClickListener(clickListener);
            view.setOnLongClickListener(longClickListener);
        }
    }

    private static class HeaderViewHolder {

        public TextView addFileText;
        public ImageView thumbnail;

        public HeaderViewHolder(View view, View.OnClickListener clickListener) {
            addFileText = (TextView) view.findViewById(R.id.add_file_text_view);
            // The whole header row triggers addFileClickListener. readOnly disables the row in
            // bindView.
            view.setOnClickListener(clickListener);

            thumbnail = (ImageView) view.findViewById(R.id.iv_file_thumbnail);
        }
    }
}
