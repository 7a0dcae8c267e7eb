package app.signing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.sign.DeclineSignPresenter;
import com.belrazo.binder.ui.files.sign.DeclineSignView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import android.os.Parcelable;

/**
 * Collects a decline reason and hands it back through the activity result. It does not call
 * declineSign itself.
 */
public class DeclineSignFragment extends MvpFragment<DeclineSignPresenter> implements
        SimpleBarConfigurationFactory, View.OnClickListener, DeclineSignView {
    private EditText reasonInput;
    private SignatureFile signFile;
    private String creatorName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists even without arguments, but initialize and setSignFile run only
        // when a BinderObjectVO was passed.
        mPresenter = new DeclineSignPresenterImpl();
        signFile = getArguments().getParcelable("KEY_SIGN_FILE");
        if (signFile != null) {
            creatorName = UserNameUtil.getActorFullName(signFile.getCreator());
        }
        BinderObjectVO bVO = null;
        if (null != getArguments()) {
            // The VO travels wrapped by Parceler and must be unwrapped before use.
            bVO = org.parceler.Parcels.unwrap(getArguments()
                    .getParcelable("BinderObjectVO"));
        }
        if (null != bVO) {
            mPresenter.initialize(bVO);
            mPresenter.setSignFile(signFile);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_decline_reason, container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reasonInput = (EditText) view.findViewById(R.id.et_reason);
        // Used only in the label text, e.g. "(" + the text for 100 + ")". Nothing here limits what
        // can be typed.
        int maxCount = 100;
        TextView maxCountTextView = (TextView) view.findViewById(R.id.tv_max_characters);
        maxCountTextView.setText("(" + getString(R.string.Max_number_characters, maxCount) + ")");

        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isAtTop) {
        SimpleBarConfiguration configuration = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(signFile.getName());
                actionBarView.showLeftText(R.string.Cancel);
                actionBarView.showRightTextRegular(R.string.Decline);
            }
        };

        return configuration;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (viewId == R.id.btn_right_text) {
            // When the network check fails, no result is set and the screen stays open.
            if (!AndroidUtils.checkNetwork(getContext())) {
                return;
            }
            // Hand the reason and the signed file back to the caller.
            Intent data = new Intent();
            // toString gives the typed text; an empty field yields "".
            data.putExtra("KEY_DECLINE_REASON", reasonInput.getText().toString());
            // The arguments go back under their original keys, so the caller reads the result like
            // this fragment's arguments.
            data.putExtra("BinderObjectVO",
                    (Parcelable) getArguments().getParcelable("BinderObjectVO"));
            data.putExtra("KEY_SIGN_FILE", (Parcelable) getArguments().getParcelable
                    ("KEY_SIGN_FILE"));
            // The result is set before the UI is destroyed so it goes out with RESULT_OK.
            getActivity().setResult(Activity.RESULT_OK, data);
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onFileDeleted() {
        // Dismissing this alert closes the screen, because the file is gone.
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName),
                R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                    @Override
                    public void onCancelled() {
                        UIDevice.destroyAdaptiveUI(getActivity());
                    }
                });
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showFileWasDeletedError() {
        // Same message as onFileDeleted, but dismissing leaves the screen open.
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName),
                R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                    @Override
                    public void onCancelled() {
                    }
                });
    }

    @Override
    public void declineSignSuccess() {
        Bundle bundle = new Bundle();
        // true makes AnonymousSignSuccessFragment show the decline variant.
        bundle.putBoolean("key_sign_or_decline", true);
        Navigator.navigateToStack(getActivity(), AnonymousSignSuccessFragment.class, bundle);
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
