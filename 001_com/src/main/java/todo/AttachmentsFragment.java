/*
 * A screen that lists a flow's or to-do's attachments, with an add button and a long-press Delete.
 * It rebuilds the flow or to-do from its arguments and hands it to an AttachmentsPresenter in
 * onCreate. Once the view exists, the presenter fills the adapter through showAttachmentList. A
 * delete goes from the context menu through a confirmation dialog whose arguments carry the ids,
 * then removes the row locally and asks the presenter to delete it. Adding is passed on to the
 * flow screen that opened this one.
 */
package todo;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.flow.todo.TodoAttachmentsView;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.meet.participant.meetingroom.ContextMenuRecyclerView;

import java.util.List;

import org.parceler.Parcels;

public class AttachmentsFragment extends MvpFragment<AttachmentsPresenter> implements TodoAttachmentsView, View.OnClickListener, SimpleBarConfigurationFactory {

    public static final String TAG = "b";

    private RecyclerView.AdapterDataObserver dataObserver;
    private AttachmentsAdapter adapter;
    private ContextMenuRecyclerView recyclerView;
    /**
     * True after getTodo reads a to-do argument and false after a flow argument; onClickPositive
     * uses it to choose the reference type, so it only means something once getTodo has run, as it
     * does in onCreate.
     */
    private boolean isTodo = false; // Flow or Todo

    /**
     * Builds a new entity from the arguments on each call, so the presenter and the adapter each
     * hold their own instance. The flow key wins when both keys are present; with neither key or
     * no arguments it returns null and leaves isTodo as it was.
     */
    private AbsTodo getTodo() {
        if (getArguments() == null) {
            return null;
        }

        EntityBase todo = null;
        if (getArguments().containsKey("arg_base_object")) {
            BinderFlowVO flow = Parcels.unwrap(getArguments().getParcelable("arg_base_object"));
            if (flow != null) {
                todo = flow.toBinderFlow();
            }
            isTodo = false;
        } else if (getArguments().containsKey("arg_todo")) {
            BinderTodoVO binderTodoVO = Parcels.unwrap(getArguments().getParcelable("arg_todo"));
            if (binderTodoVO != null) {
                todo = binderTodoVO.toBinderTodo();
            }
            isTodo = true;
        }

        return (AbsTodo) todo;
    }

    /**
     * Files are added the way the flow screen adds them: this list closes and the flow screen it
     * was opened from (the target fragment) shows its file selector. What the user picks is posted
     * to the flow, and its attachments, this list's source, refresh from the flow's updates.
     */
    private void onAddClicked() {
        Fragment target = getTargetFragment();
        if (target instanceof AbsFlowDetailsFragment) {
            View anchor = getView();
            onClose();
            ((AbsFlowDetailsFragment) target).onAddButtonClicked(anchor);
        }
    }

    /**
     * The row leaves the adapter before the presenter's delete starts, so the list changes without
     * waiting for it; with no adapter, the presenter is not called either.
     */
    private void deleteAttachment(EntityBase entity) {
        if (adapter != null) {
            adapter.removeAttachment(entity);
            if (mPresenter != null) {
                mPresenter.deleteAttachment(entity);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and initialized before any view exists, so its interactor is
        // ready when onViewCreated asks it to load.
        mPresenter = new AttachmentsPresenter();
        mPresenter.initialize(getTodo());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo_attachments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        registerForContextMenu(recyclerView);
        // The adapter gets its own copy of the to-do, which it uses for click navigation.
        adapter = new AttachmentsAdapter(getTodo());
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {

            }
        };

        adapter.registerAdapterDataObserver(dataObserver);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // This must come after the adapter is set, because the presenter loads the attachments and
        // pushes them through showAttachmentList, which drops them while adapter is null.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations made in onViewCreated before the view goes away.
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }

        unregisterForContextMenu(recyclerView);

        super.onDestroyView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The Delete entry appears only when a BinderObject carrying the to-do's binder id reports
        // write access; the arguments must yield a to-do here, since its binder id is read
        // directly.
        AbsTodo todo = getTodo();

        BinderObject binder = new BinderObject();
        binder.setObjectId(todo.getBinderId());

        boolean canDelete = binder.canWrite();
        if (canDelete) {
            // Item id 256 is the value onContextItemSelected matches to start a delete.
            menu.add(Menu.NONE, 256, Menu.NONE, R.string.Delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Every context item is consumed by returning true. The position from the
        // ContextMenuRecyclerView menu info picks the entity, and an invalid one yields null,
        // which confirmDelete ignores.
        if (itemId == 256) {
            ContextMenuRecyclerView.ChildMenuInfo info = (ContextMenuRecyclerView.ChildMenuInfo) item.getMenuInfo();
            if (adapter != null) {
                int position = info.position;
                EntityBase entity = adapter.getItem(position);
                confirmDelete(entity);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // btn_right_image starts adding attachments and btn_left_text closes the screen.
        int id = v.getId();
        if (id == R.id.btn_right_image) {
            onAddClicked();
        } else if (R.id.btn_left_text == id) {
            onClose();
        }
    }

    /**
     * Replaces the adapter's rows; an empty list clears them and a null one is ignored by the
     * adapter.
     */
    @Override
    public void showAttachmentList(List list) {
        if (adapter != null) {
            adapter.setData(list);
        }
    }

    @Override
    public void notifyAttachmentsAdded(List list) {
        if (adapter != null) {
            adapter.addData(list);
        }
    }

    @Override
    public void notifyAttachmentsChanged(List entities, List realIds, List dummyIds) {
        getTargetFragment();
    }

    /**
     * The action bar shows a back button, the add image and the Attachments title.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isMenuOpen) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.showBackButton(0);
                actionBarView.showRightImage(android.R.drawable.ic_input_add, 0);
                actionBarView.setTitle(getString(R.string.Attachments));
            }
        };
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());

    }

    /**
     * Only the entity's object id and item id go into the dialog, under "objectId" and "itemId",
     * and onClickPositive reads them back once it recognises the dialog tag. This fragment listens
     * to both buttons, but only the positive one deletes.
     */
    protected void confirmDelete(EntityBase entity) {
        if (entity == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String confirmTxt = ApplicationDelegate.getString(R.string.Are_you_sure_to_remove_this_attachment);

        builder.setMessage(confirmTxt);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", entity.getObjectId());
        args.putString("itemId", entity.getId());
        builder.setExtras(args);

        showDialog(builder.create(), "delete_flow_attachment_dlg");
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("delete_flow_attachment_dlg".equals(tag)) {
            if (mPresenter == null) {
                return;
            }

            Bundle args = dialog.getArguments();
            String objectId = args.getString("objectId");
            String itemId = args.getString("itemId");
            EntityBase entity = null;
            if (isTodo) {
                entity = new BinderReference();
                entity.setObjectId(objectId);
                entity.setId(itemId);
            } else {
                entity = new FlowReference();
                entity.setObjectId(objectId);
                entity.setId(itemId);
            }
            deleteAttachment(entity);
        }
    }
}
