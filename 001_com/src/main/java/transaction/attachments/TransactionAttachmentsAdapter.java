/*
 * Shows the attachments of one transaction as a list, with one row per reference in the adapter's
 * list. Each row shows the first file of its reference: a file-type icon, a name and a "Modified"
 * date. setData copies a new list into the adapter and redraws every row. A row's view holder
 * remembers the entity it last bound, and a click on the row opens that entity in the attachment
 * page view, keyed by the transaction's object id.
 */
package transaction.attachments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.widget.ItemViewHolder;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TransactionAttachmentsAdapter extends RecyclerView.Adapter {

    private static final String TAG = "a";

    /**
     * Owned by the adapter and never reassigned. setData copies into it, so later changes to the
     * caller's list do not reach the adapter.
     */
    private List data = new ArrayList();
    private final BinderTransaction transaction;

    public TransactionAttachmentsAdapter(BinderTransaction transaction) {
        // Without stable ids, notifyDataSetChanged in setData rebinds every visible row.
        setHasStableIds(false);
        this.transaction = transaction;
    }

    class AttachmentViewHolder extends ItemViewHolder {

        private final ImageView icon;
        private final TextView infoText;
        private final TextView dateText;

        /**
         * The entity last shown by this row. onItemClick reads this field instead of looking up
         * the position again, so a click opens what is on screen.
         */
        private EntityBase item;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            infoText = (TextView) itemView.findViewById(R.id.tv_info);
            dateText = (TextView) itemView.findViewById(R.id.tv_date_time);
        }

        /**
         * A file supplies its own name, time and first page. A page supplies its name and time,
         * and its parent file decides the icon. A null item gives the unknown-file icon, an empty
         * name and an empty date. An entity that is neither a file nor a page gets no new icon
         * here.
         */
        private void bindItem(EntityBase item) {
            this.item = item;
            String fileName = null;
            long updateTime = 0;
            BinderPage page = null;
            if (item != null) {
                boolean isFile = item instanceof BinderFile;
                if (isFile) {
                    BinderFile file = (BinderFile) item;
                    page = file.getFirstPage();
                    fileName = file.getName();
                    updateTime = file.getUpdatedTime();
                } else if (item instanceof BinderPage) {
                    page = (BinderPage) item;
                    updateTime = page.getUpdatedTime();
                    fileName = page.getName();
                }
                // set icon
                if (isFile) {
                    boolean isPPT = false;
                    icon.setImageResource(CoreFileUtil.getFileTypeIcon((BinderFile) item, isPPT));
                } else if (item instanceof BinderPage) {
                    // A page with no parent file cannot pick a type icon, so it falls back to the
                    // unknown-file icon.
                    page = (BinderPage) item;
                    BinderFile file = page.getFile();
                    if (file != null) {
                        boolean isPPT = false;
                        icon.setImageResource(CoreFileUtil.getFileTypeIcon(file, isPPT));
                    } else {
                        icon.setImageResource(R.drawable.file_unknownfile);
                    }
                }
                // set file name
                if (TextUtils.isEmpty(fileName)) {
                    fileName = BinderPageUtil.getDefaultFileName(page);
                }
            } else {
                icon.setImageResource(R.drawable.file_unknownfile);
            }
            // set title
            if (!TextUtils.isEmpty(fileName)) {
                infoText.setText(fileName);
            } else {
                infoText.setText("");
            }
            // set date
            if (updateTime > 0) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(ApplicationDelegate.getString(R.string.Modified, DateFormatUtil.formatTime(updateTime)));
                dateText.setText(buffer.toString());
            } else {
                dateText.setText("");
            }
        }

        private void openItem(Context context, BinderObject obj, EntityBase item) {
            // Both the target object and the transaction are needed for navigation. Only pages and
            // files open; other entity types are ignored.
            if (obj == null || transaction == null) {
                return;
            }
            if (item instanceof BinderPage || item instanceof BinderFile) {
                Navigator.navigateToAttachmentsPageView(context, obj, transaction, item);
            }
        }

        @Override
        public void bindItem(int position) {
            // Only BinderReference entries are bound. For an entry of any other type, or an
            // out-of-range position, the holder keeps what it showed before.
            EntityBase obj = TransactionAttachmentsAdapter.this.getItem(position);
            if (obj instanceof BinderReference) {
                bindReference((BinderReference) obj);
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            Log.i(TAG, "onItemClick: mFileOrPage={}, mBaseObject={}", item, transaction);
            if (item != null && transaction != null) {
                // A fresh BinderObject that carries only the transaction's object id is enough for
                // the page view to find the binder.
                BinderObject obj = new BinderObject();
                obj.setObjectId(transaction.getObjectId());
                openItem(ApplicationDelegate.getContext(), obj, item);
            }
        }

        /**
         * Only the first file of a reference is shown. A null reference or an empty file list
         * binds null, which gives a blank row with the unknown icon.
         */
        void bindReference(BinderReference reference) {
            EntityBase first = null;
            if (reference != null) {
                List files = reference.getFiles();
                if (files != null && !files.isEmpty()) {
                    first = (EntityBase) files.get(0);
                }
            }
            bindItem(first);
        }
    }

    /**
     * viewType is ignored, so every row uses the same layout and holder type.
     */
    public AttachmentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_todo_attachments, parent, false);
        return new AttachmentViewHolder(view);
    }

    public void bindItemViewHolder(AttachmentViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @Override
    public int getItemCount() {
        return count();
    }

    protected int count() {
        return data != null ? data.size() : 0;
    }

    /**
     * Bounds-checked: a position outside 0..size-1 returns null instead of throwing.
     */
    public EntityBase getItem(int position) {
        if (position >= 0 && position < data.size()) {
            return (EntityBase) data.get(position);
        }
        return null;
    }

    /**
     * Set the content data.
     *
     * @param data The data
     */
    public void setData(List data) {
        Log.i(TAG, "setData: data={}", data);
        // A null list is ignored, so the current rows stay. A non-null list, even an empty one,
        // replaces all rows and then notifies.
        if (data != null) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AttachmentViewHolder
        // instances.
        this.bindItemViewHolder((AttachmentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }
}
