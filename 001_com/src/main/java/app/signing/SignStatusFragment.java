/*
 * Shows who must sign a signature file and where each signee stands, and closes itself if the file
 * is deleted. onCreate reads the file and an optional binder from the fragment arguments, hands
 * both to a SignStatusPresenterImpl, and keeps the SignatureFile for the title and the list.
 * onViewCreated attaches this view to the presenter, which then starts watching the binder's
 * signature files, and fills a list adapter once with the signees in signing order. When the
 * presenter reports the file deleted, showFileWasDeletedError shows an alert naming the creator,
 * and dismissing it closes the screen.
 */
package app.signing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BasePresenterFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.files.sign.SignStatusPresenter;
import com.belrazo.binder.ui.files.sign.SignStatusView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import org.parceler.Parcels;

public class SignStatusFragment extends BasePresenterFragment<SignStatusPresenter>
        implements SimpleBarConfigurationFactory,
                View.OnClickListener,
                SignStatusView {

    /**
     * Full name of the signature's creator, computed in onCreate and formatted into the deletion
     * alert.
     */
    private String creatorName;
    /**
     * Signature built from the argument file; it supplies the action bar title and the signee
     * rows.
     */
    private SignatureFile signature;
    private SigneeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the arguments are read, because setBinderObject and
        // initialize below both need it.
        presenter = new SignStatusPresenterImpl();

        BinderFileVO file = null;
        Bundle args = getArguments();
        if (args != null) {
            // The file arrives wrapped with Parceler under the key "BinderFileVO", and unwrap
            // restores the value object.
            file = Parcels.unwrap(args.getParcelable("BinderFileVO"));
            signature = file.toSignatureFile();
            creatorName = UserNameUtil.getActorFullName(signature.getCreator());
        }

        // The binder is optional; only its id is copied into a fresh BinderObject, which the
        // presenter passes to its interactor once the view is created.
        UserBinderVO userBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if(userBinderVO != null){
            UserBinder binder = userBinderVO.toUserBinder();
            BinderObject object = new BinderObject();
            object.setObjectId(binder.getBinderId());
            presenter.setBinderObject(object);
        }
        // The presenter converts the same file into its own SignatureFile, which it looks for in
        // lists of deleted files.
        if (file != null) {
            presenter.initialize(file);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_sign_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attaching the view starts the presenter's subscription with the binder set in onCreate,
        // so onCreate must have run first.
        presenter.onViewCreate(this);

        // The adapter is filled only here, with the signees in signing order.
        adapter = new SigneeAdapter(getContext());
        adapter.addAll(signature.getOrderedSigneesToSign());
        setListAdapter(adapter);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isNavBar) {
        // isNavBar is ignored; the bar shows the signature name as title, a back button and the
        // right flipper.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView ab) {
                ab.setTitle(signature.getName());
                ab.showBackButton(0);
                ab.showRightFlipper();
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the left text button is handled; it closes the screen, and other ids are ignored.
        int id = v.getId();

        if (id == R.id.btn_left_text) {
            closeView();
        }
    }

    /**
     * Closes this screen by asking UIDevice to tear down the adaptive UI of the hosting activity.
     */
    private void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void showFileWasDeletedError() {
        // The alert text is formatted with the creator's name, and cancelling the alert closes the
        // screen, since the file it shows is gone.
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
                closeView();
            }
        });
    }

    /**
     * Builds one row per BinderSignee: newView inflates the row and caches its views in a
     * ViewHolder stored as the tag, and bindView fills that holder for the item at the position.
     */
    private class SigneeAdapter extends EnhancedArrayAdapter {

        public SigneeAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            BinderSignee signee = (BinderSignee) getItem(position);
            // The tag is the holder that newView always sets on the views it creates.
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.bind(signee);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int viewType) {
            ViewHolder holder = new ViewHolder();
            // Inflated without a parent, so layout parameters from a parent are not applied to the
            // row root.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_signee_item, null);

            holder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.subtitleView = (TextView) view.findViewById(R.id.tv_sub_title);
            holder.declineReasonView = (TextView) view.findViewById(R.id.tv_decline_reason);
            holder.statusView = (TextView) view.findViewById(R.id.tv_status);

            view.setTag(holder);
            return view;
        }

        private class ViewHolder {
            MXAvatarImageView avatar;
            TextView nameView;
            TextView subtitleView;
            TextView declineReasonView;
            TextView statusView;

            /**
             * Fills the row from the signee's actor and maps the status code to a label: 1
             * waiting, 2 your turn for the current user or signing for others, 3 declined, 4
             * signed, 5 canceled, 0 void; other codes leave the status text unchanged.
             */
            void bind(BinderSignee signee) {
                avatar.setShapeType(0);
                avatar.loadAvatar(signee.getActor().getPicture(), UserNameUtil.getInitials(signee.getActor()));
                nameView.setText(UserNameUtil.getActorFullName(signee.getActor()));

                // Both extra lines start hidden, so only the declined and signed cases show them.
                subtitleView.setVisibility(View.GONE);
                declineReasonView.setVisibility(View.GONE);
                switch (signee.getStatus()) {
                    case 1:
                        statusView.setText(R.string.WAITING_TO_SIGN);
                        break;
                    case 2:
                        if (signee.getActor().isMyself()) {
                            statusView.setText(R.string.YOUR_TURN);
                        } else {
                            statusView.setText(R.string.SIGNING);
                        }
                        break;
                    case 3:
                        statusView.setText(R.string.DECLINED);
                        subtitleView.setVisibility(View.VISIBLE);
                        declineReasonView.setVisibility(View.VISIBLE);
                        // The subtitle joins the declined label, two spaces and the relative time
                        // of the signee's last update.
                        String declinedText = statusView.getContext().getString(R.string.Declined_to_sign) + "  " + AndroidUtils.formatRelativeTimeStampString(subtitleView.getContext(), signee.getUpdatedTime());
                        subtitleView.setText(declinedText);
                        // The reason is shown in double quotes, so Too late becomes "Too late"; an
                        // empty or null reason hides its view again.
                        if (!TextUtils.isEmpty(signee.getDeclineReason())) {
                            declineReasonView.setText("\"" + signee.getDeclineReason() + "\"");
                        } else {
                            declineReasonView.setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        statusView.setText(R.string.Signed);
                        subtitleView.setVisibility(View.VISIBLE);
                        // Here the label and the relative time are separated by one space, and no
                        // decline reason is shown.
                        String signedText = statusView.getContext().getString(R.string.Signed) + " " + AndroidUtils.formatRelativeTimeStampString(subtitleView.getContext(), signee.getUpdatedTime());
                        subtitleView.setText(signedText);
                        break;
                    case 5:
                        statusView.setText(R.string.CANCELED);
                        break;
                    case 0:
                        statusView.setText(R.string.VOID);
                        break;
                    default:
                        break;
                }

            }
        }
    }

}
