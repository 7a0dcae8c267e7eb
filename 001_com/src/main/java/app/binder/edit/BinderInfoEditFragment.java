/*
 * Binder edit screen: shows the cover, name and description of a binder passed as a parceled
 * UserBinderVO under "vo", and opens a sub-screen for each with this fragment as target. The
 * description and name editors report back by calling setDescription and renameBinder directly.
 * The cover picker reports through onActivityResult with request code 103, which leads to
 * updateBinderCover. All three forward to BinderInfoEditPresenterImpl, which is created in
 * onCreate and attached in onViewCreated; the presenter in turn calls updateViews and
 * showUploadCoverErrorDialog.
 */
package app.binder.edit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import app.bitmap.UriScheme;
import com.belrazo.binder.ui.conversation.settings.BinderInfoEditPresenter;
import com.belrazo.binder.ui.conversation.settings.BinderInfoEditView;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import bindercover.BinderCoverPickerFragment;

public class BinderInfoEditFragment extends MvpFragment<BinderInfoEditPresenter>
        implements BinderInfoEditView, View.OnClickListener, SimpleBarConfigurationFactory {
    private static final String TAG = "binder_info_edit_fragment";
    private TextView nameText;
    private TextView descriptionText;
    protected BinderCoverContainer coverContainer;
    private RelativeLayout coverLayout;
    /**
     * Stays null when the arguments hold no UserBinderVO; the presenter then gets no interactor,
     * so onViewCreated's onViewCreate call throws IllegalStateException, and openNameEditor would
     * fail on binder.getName().
     */
    private UserBinder binder;

    private void openCoverPicker() {
        Fragment fragment = Fragment.instantiate(getActivity(), BinderCoverPickerFragment.class.getName(), (Bundle) null);
        // Request code 103 is one of the three codes that handleChooseCoverResult accepts.
        fragment.setTargetFragment(this, 103);
        // On the back stack, as the result handling pops it and this screen waits below it.
        UIDevice.pushFragment(getActivity(), fragment, null, true);
    }

    /**
     * The description is read from the presenter (the interactor's binder), not from the binder
     * field; null or empty becomes "". Request code 0 is used because the editor returns its text
     * through setDescription rather than a result.
     */
    private void openDescriptionEditor() {
        String description = mPresenter.getDescription();
        if (TextUtils.isEmpty(description)) {
            description = "";
        }
        BinderDescriptionFragment fragment = new BinderDescriptionFragment();
        Bundle arguments = new Bundle();
        arguments.putString("description", description);
        fragment.setTargetFragment(this, 0);
        UIDevice.pushFragment(getActivity(), fragment, arguments, true, "BinderDescriptionEditorFragment");
    }

    /**
     * Unlike the description, the name comes from the binder field that was unwrapped in onCreate.
     */
    private void openNameEditor() {
        BinderNameFragment fragment = new BinderNameFragment();
        Bundle arguments = new Bundle();
        arguments.putString("binder_name", binder.getName());
        fragment.setTargetFragment(this, 0);
        UIDevice.pushFragment(getActivity(), fragment, arguments, true, "BinderNameEditorFragment");
    }

    private void handleChooseCoverResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            Log.e(TAG, "onChooseBinderCoverResult(), requestCode={}, resultCode={}, data={}", requestCode, resultCode, data);
            return;
        }

        // Codes 101, 102 and 103 are accepted; the top fragment (the cover picker) is popped
        // before the returned Uri is read.
        if (requestCode == 101 || requestCode == 102 || requestCode == 103) {
            UIDevice.popFragment(getActivity());
            Uri uri = data.getData();
            // A result without a Uri is reported as error 2050, which showUploadCoverErrorDialog
            // turns into a file-not-supported alert.
            if (uri == null) {
                showUploadCoverErrorDialog(2050, "");
                return;
            }

            String path = null;
            String scheme = uri.getScheme();
            Log.i(TAG, "onActivityResult(), scheme = " + scheme);

            if (scheme != null) {
                if (scheme.equals("content")) {
                    path = GalleryUtil.getFilePathFromContent(ApplicationDelegate.getContext(), uri);
                } else {
                    path = uri.getPath();
                }
            } else {
                path = uri.getPath();
            }
            Log.i(TAG, "onActivityResult(), path = " + path);
            // The thumbnail is shown from the local file at once, before the upload. The upload
            // then gets the path plus the "binder_cover_image" extra of the result. An empty path
            // is only logged, and nothing is uploaded.
            if (!TextUtils.isEmpty(path)) {
                coverContainer.showThumbnail(Uri.parse(UriScheme.FILE.wrap(path)));
                updateBinderCover(path, data.getStringExtra("binder_cover_image"));
            } else {
                Log.w(TAG, "onActivityResult(), path is empty");
            }
        }
    }

    private void onClose() {
        UIDevice.popFragment(getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean root) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.showBackButton(R.string.Back);
                actionBarView.setTitle(BinderInfoEditFragment.this.getString(R.string.Edit));
                actionBarView.hideRightFlipper();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Any other type, or a missing "vo" entry, leaves binder null.
            Object o = Parcels.unwrap(getArguments().getParcelable("vo"));
            if (o instanceof UserBinderVO) {
                binder = ((UserBinderVO)o).toUserBinder();
            }
        }
        // A new presenter is made in each onCreate and initialized before any view exists; it
        // first reaches the view in onViewCreated.
        this.mPresenter = new BinderInfoEditPresenterImpl();
        mPresenter.initialize(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_binder_info_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coverLayout = (RelativeLayout) view.findViewById(R.id.layout_binder_cover);
        coverLayout.setOnClickListener(this);
        coverContainer = (BinderCoverContainer) view.findViewById(R.id.binder_cover);
        nameText = (TextView) view.findViewById(R.id.tv_binder_name);
        view.findViewById(R.id.layout_binder_name).setOnClickListener(this);
        descriptionText = (TextView) view.findViewById(R.id.tv_description);
        view.findViewById(R.id.layout_description).setOnClickListener(this);
        // onViewCreate makes the presenter start loading the binder, and a successful load comes
        // back here as updateViews.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved; on recreation the binder is read again from the fragment
        // arguments.
        super.onSaveInstanceState(outState);
    }

    /**
     * The cover and name come from the given binder, but the description comes from the presenter;
     * an empty description shows the "Description" placeholder text. Null checks let this run
     * before the views are bound.
     */
    @Override
    public void updateViews(UserBinder binder) {
        if (coverContainer != null) {
            coverContainer.showBorder(false);
            coverContainer.showCover(binder);
        }
        if (nameText != null) {
            nameText.setText(BinderUtil.getDisplayTitle(binder));
        }
        String description = mPresenter.getDescription();
        if (descriptionText != null) {
            if (!TextUtils.isEmpty(description)) {
                descriptionText.setText(description);
            } else {
                descriptionText.setText(getString(R.string.Description));
            }
        }
    }

    @Override
    public void showUploadCoverErrorDialog(int errorCode, String message) {
        // Only error 2050 shows an alert; every other code is dropped without feedback.
        if (errorCode == 2050) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.file_not_support), null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_binder_cover) {
            openCoverPicker();
        } else if (id == R.id.layout_binder_name) {
            openNameEditor();
        } else if (id == R.id.layout_description) {
            openDescriptionEditor();
        } else if (R.id.btn_left_text == id) {
            onClose();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored here.
        if (resultCode == Activity.RESULT_OK) handleChooseCoverResult(requestCode, resultCode, data);
    }

    /**
     * The description label is not changed here; it changes only when the presenter later calls
     * updateViews.
     */
    public void setDescription(String description) {
        if (mPresenter != null)
            mPresenter.updateDescription(description);
    }

    /**
     * The name label is set at once; if the rename fails, the presenter calls updateViews, which
     * sets the label back from the binder's display title.
     */
    public void renameBinder(String name) {
        if (mPresenter != null)
            mPresenter.updateBinderName(name);
        if (nameText != null)
            nameText.setText(name);
    }

    /**
     * The presenter ignores an empty path.
     */
    public void updateBinderCover(String binderCoverPath, String updateBinderCoverJson) {
        if (mPresenter != null)
            mPresenter.updateBinderCover(binderCoverPath, updateBinderCoverJson);
    }
}
