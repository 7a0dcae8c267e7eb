/*
 * Shows read-only details of one binder file (name, uploader, type and creation time) in a view
 * driven by a presenter. onCreate rebuilds the file from the parcelled "vo" argument and hands it
 * to a new FileInfoPresenter. onViewCreated binds the text views and then calls the presenter,
 * which at once calls back showFileInfo, so the views must be looked up first. The action bar
 * offers a Close text button, and clicking it tears down the adaptive UI.
 */
package com.belrazo.binder.ui.files2;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.parceler.Parcels;

public class FileInfoFragment extends MvpFragment<FileInfoContract.Presenter> implements
    SimpleBarConfigurationFactory, FileInfoContract.View, View.OnClickListener {
    private ImageView iconView;
    private TextView nameView;
    private TextView uploaderView;
    private TextView typeView;
    private TextView createdView;
    private TextView modifiedView;

    /**
     * Returns null when there are no arguments or the "vo" entry unwraps to null. A value object
     * flagged as a sign file becomes a signature file; any other becomes a plain binder file.
     */
    private BinderFile getArgumentFile() {
        if (getArguments() == null) {
            return null;
        }

        Parcelable parcelable = getArguments().getParcelable("vo");
        BinderFileVO fileVO = (BinderFileVO) Parcels.unwrap(parcelable);
        if (fileVO != null) {
            return fileVO.isSignFile() ? fileVO.toSignatureFile() : fileVO.toBinderFile();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BinderFile file = getArgumentFile();
        // The presenter is created here, before any view exists, and only stores the file until
        // onViewCreated.
        mPresenter = new FileInfoPresenter();
        mPresenter.initialize(file);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_file_info, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iconView = view.findViewById(R.id.iv_icon);
        nameView = view.findViewById(R.id.tv_name);
        uploaderView = view.findViewById(R.id.tv_uploaded_by);
        typeView = view.findViewById(R.id.tv_type);
        createdView = view.findViewById(R.id.tv_created);
        modifiedView = view.findViewById(R.id.tv_modified);
        // The modified-time row is hidden and showFileInfo never fills it.
        modifiedView.setVisibility(View.GONE);

        // Must come after the findViewById calls, because the presenter calls showFileInfo
        // synchronously.
        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isMXUI) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView bar) {
                bar.setTitle(R.string.File_Info);
                bar.showLeftText(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the bar's left text button (Close) reacts; other clicks are ignored.
        if (v.getId() == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void showFileInfo(BinderFile file) {
        nameView.setText(BinderFileUtil.getFileName(file));
        // A file with no creator sets the uploader text to empty, so no earlier text remains.
        if (file.getCreator() != null) {
            uploaderView.setText(file.getCreator().getName());
        } else {
            uploaderView.setText("");
        }
        String type = BinderFileUtil.getFileType(file);
        // An empty or null type string falls back to the Unknown label.
        if (!TextUtils.isEmpty(type)) {
            typeView.setText(type);
        } else {
            typeView.setText(R.string.Unknown);
        }

        createdView.setText(DateFormatUtil.formatTime(file.getCreatedTime()));
    }
}
