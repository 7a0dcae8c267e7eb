/*
 * Shows a searchable list of existing checklist templates for the binder flow passed in the
 * fragment arguments, and closes once one is picked. onCreate builds the adapter and a presenter
 * initialized from that flow. onViewCreated binds the list and search field, then hands the
 * fragment to the presenter, which fills the list through setListData. A selected item goes to the
 * presenter, and then the fragment is popped.
 */
package com.belrazo.binder.ui.flow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.flow.checklist.ChecklistPresenter;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;

import java.util.List;

import org.parceler.Parcels;

public class ExistChecklistFragment extends MvpFragment<ExistChecklistPresenter> implements ExistChecklistView, SimpleBarConfigurationFactory, ExistChecklistAdapter.OnViewsClickListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private ExistChecklistAdapter adapter;
    private ClearableEditText searchField;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built before any view exists so that setListData and filterList can reach
        // it; the fragment is passed as its click listener, so taps arrive in onItemClick.
        adapter = new ExistChecklistAdapter(this);
        // The presenter is initialized from the flow carried under the "BinderFlowVO" argument
        // key, so callers must supply that parcel.
        BinderFlowVO binderFlowVO = Parcels.unwrap(super.getArguments().getParcelable("BinderFlowVO"));
        mPresenter = new ChecklistPresenter();
        mPresenter.initialize(binderFlowVO.toBinderFlow());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exist_checklist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        searchField = (ClearableEditText) view.findViewById(R.id.search_query);
        searchField.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextChanged(String text) {
                filterList(text);
            }

            @Override
            public void onTextCleared() {

            }
        });

        // The presenter is attached only after the list has its adapter, so data it pushes through
        // setListData lands in a bound list.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    /**
     * Each text change stores the filter text and then reapplies the filter, so the list is
     * narrowed again on every keystroke.
     */
    private void filterList(String filterText) {
        if (adapter != null) {
            adapter.setFilterText(filterText);
            adapter.applyFilter();
        }
    }

    @Override
    public void setListData(List<ChecklistTemplate> checklistTemplates) {
        if (adapter != null) {
            adapter.setChecklists(checklistTemplates);
            // A full refresh is used because the whole template list is replaced.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isInFragment) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.showBackButton(0);
                actionBarView.hideRightFlipper();
                actionBarView.setTitle(ExistChecklistFragment.this.getString(R.string.Existing_List));
            }
        };
    }

    @Override
    public void onItemClick(ChecklistTemplate template) {
        // A null template is ignored and the fragment stays open.
        if (template == null) {
            return;
        }
        if (mPresenter != null) {
            mPresenter.onTemplateSelect(template);
        }
        // The fragment closes even when no presenter is set.
        onClose();
    }

    @Override
    public void onClick(View v) {
        // Only the left text button closes the fragment; other clicks are ignored.
        if (v.getId() == R.id.btn_left_text) {
            onClose();
        }
    }

    protected void onClose() {
        // Item selection and the left button both close through this method, so a subclass can
        // override how closing happens.
        UIDevice.popFragment(getActivity());
    }
}
