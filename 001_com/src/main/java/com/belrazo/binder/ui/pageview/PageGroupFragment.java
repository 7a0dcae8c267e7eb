/*
 * Shows the pages of one binder file as a list of previews and lets the user pick a page or close
 * the screen. onCreate rebuilds a bare BinderFile or SignatureFile from the ids in the fragment
 * arguments and hands it to the presenter. onViewCreated finds the page container and then asks
 * the presenter to push the page list back through setListItems, so the container must exist
 * before presenter.onViewCreate runs. Picking a preview posts an ActionEvent on the shared bus and
 * then tears down the adaptive UI, which is also what the close button does.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.MultiPagesAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MultiPagesContainer;

import java.util.List;

import org.parceler.Parcels;

public class PageGroupFragment extends MXFragment implements
        SimpleBarConfigurationFactory,
        PageGroupView,
        MultiPagesAdapter.OnPreviewClickListener, View.OnClickListener {
    private BinderFile binderFile;
    private PageGroupPresenter presenter;
    private MultiPagesContainer pagesContainer;

    /**
     * Reads the view object wrapped under the "vo" key of the fragment arguments, and returns null
     * when the fragment has no arguments.
     */
    private BinderFileVO getFileVO() {
        Bundle args = getArguments();
        return args == null ? null : (BinderFileVO) Parcels.unwrap(args.getParcelable("vo"));
    }


    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new PageGroupPresenterImpl();
        final BinderFileVO vo = this.getFileVO();
        // The file type is chosen from the flag on the view object, so a sign file becomes a
        // SignatureFile; only the id and the object id are copied onto the new entity.
        if (vo.isSignFile()) {
            this.binderFile = new SignatureFile();
        } else {
            this.binderFile = new BinderFile();
        }
        this.binderFile.setId(vo.getItemId());
        this.binderFile.setObjectId(vo.getObjectId());
        this.presenter.initialize(this.binderFile);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_page_group, container, false);
        // The view is stored in mRootView, a field of the MXFragment base class, as well as being
        // returned to the framework.
        mRootView = view;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.pagesContainer = view.findViewById(R.id.multi_pages_container);
        this.pagesContainer.setOnPreviewClickListener(this);
        // This call must come after the container lookup, because the presenter calls setListItems
        // straight away and that writes to pagesContainer.
        this.presenter.onViewCreate(this);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean landscape) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(final ActionBarView actionBarView) {
                // The title is read from binderFile each time the bar is configured. The left
                // switcher and the Close text are shown in both orientations, since the landscape
                // flag is not read.
                actionBarView.setTitle(binderFile.getName());
                actionBarView.showLeftSwitcher();
                actionBarView.showRightTextRegular(R.string.Close);
            }
        };
    }

    @Override
    public void setListItems(final List<BinderPage> pageList) {
        this.pagesContainer.setListItems(pageList);
    }

    @Override
    public void onPreviewClick(final BinderPage binderPage) {
        // The chosen page is posted with action code 169 to whichever subscriber listens on the
        // bus, and then the adaptive UI hosting this fragment is destroyed.
        final ActionEvent action = new ActionEvent(binderPage, 169);
        BusProvider.getInstance().post(action);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onPreviewSelected(final BinderPage binderPage, final boolean selected) {
    }

    /**
     * Only btn_close is wired to this listener, in onViewCreated, so any click that arrives here
     * closes the screen.
     */
    @Override
    public void onClick(final View v) {
        UIDevice.destroyAdaptiveUI(getActivity());

    }
}
