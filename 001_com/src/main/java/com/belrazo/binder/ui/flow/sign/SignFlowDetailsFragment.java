package com.belrazo.binder.ui.flow.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import app.signing.DeclineSignFragment;

/**
 * Flow screen of a sign file (type 50), opened by Navigator.navigateToFlow and the SDK's
 * TodoController. The header shows the file, its signees and, when it is the user's turn, the
 * sign and decline buttons; below it are the flow's activities and replies.
 */
public class SignFlowDetailsFragment extends AbsFlowDetailsFragment<SignFlowDetailsPresenter, SignatureFile, SignFlowViewHolder>
        implements SignFlowViewHolder.OnSignatureFlowListener {
    public static final String TAG = "SignFlowDetailsFragment";

    /** Same request code and extras as the files list and the page view use for the decline screen. */
    private static final int REQUEST_DECLINE_SIGN = 125;
    private static final String KEY_SIGN_FILE = "KEY_SIGN_FILE";
    private static final String KEY_DECLINE_REASON = "KEY_DECLINE_REASON";

    @Override
    protected SignFlowDetailsPresenter createPresenter() {
        return new SignFlowDetailsPresenter();
    }

    @Override
    protected SignFlowViewHolder createViewHolder() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.layout_flow_sign_details, null, false);
        return new SignFlowViewHolder(getContext(), root, this, this);
    }

    /**
     * The sign header has no long-press menu: its actions are the sign and decline buttons.
     */
    @Override
    protected void populateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public void onSignClick(View v) {
        SignatureFile file = getSignatureFile();
        if (file == null || getActivity() == null) {
            return;
        }
        Navigator.navigateToSignAtFile(getActivity(), getOpenedBinder(), file, false);
    }

    /**
     * Opens the decline screen; the reason it returns is applied in onActivityResult.
     */
    @Override
    public void onDeclineClick(View v) {
        SignatureFile file = getSignatureFile();
        if (file == null || getActivity() == null) {
            return;
        }
        Bundle args = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        args.putParcelable(KEY_SIGN_FILE, file);
        BinderObjectVO vo = new BinderObjectVO();
        vo.copyFrom(getOpenedBinder());
        args.putParcelable("BinderObjectVO", Parcels.wrap(vo));
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_DECLINE_SIGN,
                Navigator.getActivity(Navigator.STACK_ACTIVITY), DeclineSignFragment.class.getName(), args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DECLINE_SIGN) {
            if (resultCode == Activity.RESULT_OK && data != null && mPresenter != null) {
                String reason = data.getStringExtra(KEY_DECLINE_REASON);
                Log.i(TAG, "onActivityResult: decline with reason={}", reason);
                mPresenter.declineSign(getSignatureFile(), reason);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private SignatureFile getSignatureFile() {
        return baseObject instanceof SignatureFile ? baseObject : null;
    }

    /**
     * The binder of the flow, carrying only its id, as the sign view and decline screen take it.
     */
    private BinderObject getOpenedBinder() {
        BinderObject binder = new BinderObject();
        binder.setObjectId(getBinderId());
        return binder;
    }
}
