/*
 * Shows who has read one feed, taken from the "BinderFeedVO" argument, in a vertical RecyclerView.
 * A new ReadReceiptsPresenterImpl is made for each view. onViewCreated initializes it with the
 * feed's binder, attaches this view and asks for the read statuses, in that order. Results replace
 * the adapter's statuses, and onUserEnterBinder updates them one reader at a time.
 */
package app.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chat.ReadReceiptsPresenter;
import com.belrazo.binder.ui.chat.ReadReceiptsView;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.parceler.Parcels;

public class ReadReceiptsFragment extends MXFragment implements ReadReceiptsView, SimpleBarConfigurationFactory, View.OnClickListener {
    private ReadReceiptsPresenter presenter;
    private RecyclerView receiptsList;
    private ReadReceiptsAdapter adapter;
    private BinderFeed feed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_read_receipts_detail, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new ReadReceiptsPresenterImpl();

        receiptsList = (RecyclerView) mRootView.findViewById(R.id.read_receipts_list);
        receiptsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ReadReceiptsAdapter(getActivity());
        // The adapter is attached before the presenter starts, so setReadStatus finds it non-null.
        receiptsList.setAdapter(adapter);

        Bundle args = getArguments();
        BinderFeedVO feedVO = Parcels.unwrap(args.getParcelable("BinderFeedVO"));
        if (feedVO != null) {
            feed = feedVO.toBinderFeed();
            // Order matters: initialize stores the binder that onViewCreate needs to build the
            // interactor, and fetchReadReceipts does nothing until that interactor exists. If the
            // argument or its feed is missing, none of this runs and the list stays empty.
            if (feed != null) {
                presenter.initialize(feed.getBinderObject());
                presenter.onViewCreate(this);
                presenter.fetchReadReceipts(feed);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is made with the view, so it goes with it: its binder listener stops.
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroyView();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isNullChat) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Info);
                actionBar.showLeftImage(R.drawable.ic_chevron_left);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_image) {
            // Back finishes the whole hosting activity, not only this fragment.
            getActivity().finish();
        }
    }

    @Override
    public void setReadStatus(List readUsers) {
        if (adapter != null) {
            // The statuses are replaced as a whole, then the list is redrawn.
            adapter.setReadStatuses(readUsers);
            adapter.notifyDataChanged();
        }
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (adapter != null) {
            // A single reader's status is updated without fetching the whole list again.
            adapter.updateReadStatus(readStatus);
        }
    }
}
