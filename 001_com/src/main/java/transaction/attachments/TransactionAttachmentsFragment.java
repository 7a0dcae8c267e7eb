/*
 * Hosts the attachment list screen and connects the presenter to TransactionAttachmentsAdapter.
 * onCreate builds the presenter and initializes it with the transaction unwrapped from the
 * fragment arguments. onViewCreated then sets up the RecyclerView and adapter, and only after that
 * tells the presenter the view exists, which starts a fetch. Fetched lists come back through
 * showAttachmentList into adapter.setData. A back tap on the bar or the left text button pops the
 * fragment.
 */
package transaction.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.flow.transaction.TransactionAttachmentsView;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.parceler.Parcels;

public class TransactionAttachmentsFragment extends MvpFragment<TransactionAttachmentsPresenter> implements TransactionAttachmentsView, View.OnClickListener,
        SimpleBarConfigurationFactory {
    public static final String TAG = "b";
    private RecyclerView recyclerView;
    private TransactionAttachmentsAdapter adapter;
    private RecyclerView.AdapterDataObserver dataObserver;

    /**
     * Returns null when there are no arguments, when the arg_binder_transaction key is missing, or
     * when unwrapping yields null. It is called in onCreate for the presenter and again in
     * onViewCreated for the adapter.
     */
    private BinderTransaction getTransaction() {
        if (getArguments() == null) {
            return null;
        }
        if (getArguments().containsKey("arg_binder_transaction")) {
            BinderTransactionVO vo = Parcels.unwrap(getArguments().getParcelable("arg_binder_transaction"));
            if (vo != null) {
                return vo.toBinderTransaction();
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransactionAttachmentsPresenter presenter = new TransactionAttachmentsPresenter();
        this.mPresenter = presenter;
        // initialize must run before onViewCreate, because it creates the interactor that refresh
        // uses to fetch.
        presenter.initialize(getTransaction());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction_attachments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Paired with unregisterForContextMenu in onDestroyView.
        super.registerForContextMenu(recyclerView);

        adapter = new TransactionAttachmentsAdapter(getTransaction());
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {

            }
        };
        // Unregistered in onDestroyView, so the adapter stops holding this observer once the view
        // is gone.
        adapter.registerAdapterDataObserver(dataObserver);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // The presenter is told about the view only after the adapter is attached, so the first
        // fetched list has somewhere to go.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.unregisterForContextMenu(recyclerView);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            onClose();
        }
    }

    @Override
    public void showAttachmentList(List data) {
        // Data that arrives while there is no adapter is dropped.
        if (adapter != null) {
            adapter.setData(data);
        }
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }

    /**
     * isEditMode does not change the bar: it always shows a back button, hides the right flipper
     * and sets the Attachments title.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isEditMode) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView barView) {
                barView.showBackButton(0);
                barView.hideRightFlipper();
                barView.setTitle(getString(R.string.Attachments));
            }
        };
    }
}
