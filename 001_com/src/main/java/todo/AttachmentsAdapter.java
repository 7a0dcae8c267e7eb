/*
 * Shows a to-do's or flow's attachments as a list, with one row per attachment holding a file-type
 * icon, a name and a modified time. The fragment replaces or extends the rows through setData and
 * addData. Each bind unwraps a BinderReference or FlowReference to its first file before filling
 * the row. The holder remembers the file or page it last showed, and a click on the row opens that
 * entity in the attachments page view under the owning flow or to-do.
 */
package todo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.widget.ItemViewHolder;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsAdapter extends RecyclerView.Adapter<AttachmentsAdapter.AttachmentViewHolder> {

    private static final String TAG = "a";

    /**
     * The flow or to-do that owns the attachments; it supplies the binder id on click and picks
     * which navigation variant runs, and when it is null clicks do nothing.
     */
    private final AbsTodo todo;

    /**
     * Raw list of references, files or pages; getItem casts each element to EntityBase, so
     * anything else put here fails when read.
     */
    private List attachments = new ArrayList();

    public AttachmentsAdapter(AbsTodo todo) {
        // Ids are not stable, so every change goes through notifyDataSetChanged and all visible
        // rows are rebound.
        setHasStableIds(false);
        this.todo = todo;
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.mx_item_todo_attachments, parent, false);
        return new AttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @Override
    public int getItemCount() {
        return getAttachmentCount();
    }

    protected int getAttachmentCount() {
        return attachments != null ? attachments.size() : 0;
    }

    /**
     * An out-of-range position returns null instead of throwing; bindItem then passes null to
     * bindEntity, which shows the unknown-file icon with a blank name and date.
     */
    public EntityBase getItem(int position) {
        if (position >= 0 && position < attachments.size()) {
            return (EntityBase) attachments.get(position);
        }
        return null;
    }

    /**
     * Replaces the whole list: a null list is ignored and keeps the current rows, while an empty
     * list clears them.
     */
    public void setData(List list) {
        Log.i(TAG, "setData: data={}", list);

        if (list != null) {
            this.attachments.clear();
            this.attachments.addAll(list);
            AttachmentsAdapter.super.notifyDataSetChanged();
        }
    }

    /**
     * Appends at the end; a null or empty list changes nothing and sends no notification.
     */
    public void addData(List list) {
        if (this.attachments != null && list != null && !list.isEmpty()) {
            this.attachments.addAll(list);
            AttachmentsAdapter.super.notifyDataSetChanged();
        }
    }

    /**
     * List.remove matches by the entity's equals and drops only the first equal element; the view
     * is refreshed only when something was removed.
     */
    public void removeAttachment(EntityBase entity) {
        Log.i(TAG, "removeAttachment");
        if (this.attachments.remove(entity)) {
            Log.i(TAG, "removeAttachment: success");
            AttachmentsAdapter.super.notifyDataSetChanged();
        }
    }

    class AttachmentViewHolder extends ItemViewHolder {


        private final ImageView thumbnailView;
        private final TextView infoView;
        private final TextView dateView;
        /**
         * Set on every bindEntity call and read by onItemClick, so a click acts on whatever this
         * row last bound.
         */
        private EntityBase fileOrPage; //BinderFile or BinderPage

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            infoView = (TextView) itemView.findViewById(R.id.tv_info);
            dateView = (TextView) itemView.findViewById(R.id.tv_date_time);
        }

        /**
         * A file takes its name and time from itself and uses its first page only for a default
         * name. A page takes its own name and time, and its icon comes from the file it belongs to
         * when it has one. A null entity shows the unknown-file icon and blank texts.
         */
        private void bindEntity(EntityBase entity) {
            fileOrPage = entity;
            long time = 0;
            String name = null;
            BinderPage page = null;
            if (fileOrPage != null) {
                boolean isFile;
                if (isFile = fileOrPage instanceof BinderFile) {
                    BinderFile file = (BinderFile) fileOrPage;
                    page = file.getFirstPage();
                    name = file.getName();
                    time = file.getUpdatedTime();
                } else if (fileOrPage instanceof BinderPage) {
                    page = (BinderPage) fileOrPage;
                    time = page.getUpdatedTime();
                    name = page.getName();
                }

                if (isFile) {
                    thumbnailView.setImageResource(CoreFileUtil.getFileTypeIcon((BinderFile) fileOrPage, false));
                } else if (fileOrPage instanceof BinderPage) {
                    page = (BinderPage) fileOrPage;
                    BinderFile file = page.getFile();
                    if (file != null) {
                        thumbnailView.setImageResource(CoreFileUtil.getFileTypeIcon(file, false));
                    } else {
                        thumbnailView.setImageResource(R.drawable.file_unknownfile);
                    }
                }
                // When the entity has no name, one is derived from the page, so a file whose name
                // is empty still gets a label from its first page.
                if (TextUtils.isEmpty(name)) {
                    name = BinderPageUtil.getDefaultFileName(page);
                }
            } else {
                thumbnailView.setImageResource(R.drawable.file_unknownfile);
            }

            if (!TextUtils.isEmpty(name)) {
                infoView.setText(name);
            } else {
                infoView.setText("");
            }

            // A time of zero or less counts as unknown, and the date line is cleared instead of
            // showing a modified date.
            if (time > 0) {
                StringBuffer buf = new StringBuffer();
                buf.append(ApplicationDelegate.getString(R.string.Modified, DateFormatUtil.formatTime(time)));
                dateView.setText(buf.toString());
            } else {
                dateView.setText("");
            }
        }

        /**
         * Only pages and files are opened. The flow check runs first, so a to-do that is a
         * BinderFlow always gets the flow variant of the attachments page view.
         */
        private void navigateToEntity(Context context, BinderObject binder, EntityBase entity) {
            if (binder == null || todo == null) {
                return;
            }

            if (entity instanceof BinderPage || entity instanceof BinderFile) {
                if ((Object) todo instanceof BinderFlow) {
                    Navigator.navigateToAttachmentsPageView(context, binder, (BinderFlow) (Object) todo, entity);
                } else if (todo instanceof BinderTodo) {
                    Navigator.navigateToAttachmentsPageView(context, binder, (BinderTodo) todo, entity);
                }
            }
        }

        @Override
        public void bindItem(int position) {
            // A reference is unwrapped to its first file; any other entity, null included, is
            // bound directly.
            EntityBase entity = getItem(position);
            if (entity instanceof BinderReference) {
                bindReference((BinderReference) entity);
            } else if (entity instanceof FlowReference) {
                bindFlowReference((FlowReference) entity);
            } else {
                bindEntity(entity);
            }
        }

        /**
         * Opens the last bound file or page, passing a fresh BinderObject that holds only the
         * to-do's binder id; nothing happens if the row never bound one or there is no owning
         * to-do.
         */
        @Override
        public void onItemClick(View v, int position) {
            Log.i(TAG, "onItemClick: mFileOrPage={}, mBaseObject={}", fileOrPage, todo);
            if (fileOrPage != null && todo != null) {
                BinderObject binder = new BinderObject();
                binder.setObjectId(todo.getBinderId());
                navigateToEntity(ApplicationDelegate.getContext(), binder, fileOrPage);
            }
        }

        /**
         * Only the first file of a reference is shown, and a reference with no files clears the
         * row. With no reference, the row keeps whatever it was bound to before.
         */
        void bindReference(BinderReference reference) {
            if (reference == null) {
                return;
            }

            List files = reference.getFiles();
            if (files == null || files.isEmpty()) {
                bindEntity(null);
                return;
            }

            EntityBase entity = (EntityBase) files.get(0);
            bindEntity(entity);
        }

        /**
         * Mirrors bindReference for flow references, with the same first-file and empty-list
         * rules.
         */
        void bindFlowReference(FlowReference reference) {
            if (reference == null) {
                return;
            }

            List files = reference.getFiles();
            if (files == null || files.isEmpty()) {
                bindEntity(null);
                return;
            }

            EntityBase entity = (EntityBase) files.get(0);
            bindEntity(entity);
        }

    }
}
