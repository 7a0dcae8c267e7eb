/*
 * Renders one signature-file entry in a flow details list and routes its button clicks. The
 * constructor looks up the views, hides the header, buttons and thumbnail, and sends clicks to
 * this holder's onClick, which dispatches on view id. bindItem calls updateDetails only when
 * showThumbnail is set. updateDetails fills in the creator and time, file name and file type, then
 * picks the sign buttons from the sign status. It then shows either the waiting button or the full
 * signee list, loads the thumbnail, and finally sets the divider from the resulting visibilities.
 * setShowThumbnail and setSigneesInOrder take effect only at the next bindItem.
 */
package com.belrazo.binder.ui.flow.sign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;

public class SignFlowViewHolder extends BaseFlowDetailsViewHolder {
    private static final String TAG = "SignFlowViewHolder";

    private final View signHeaderView;
    private TextView fileInfoView;
    private final TextView titleView4;
    private final LinearLayout signeeListLayout;
    private final View buttonsLayout;
    private final Button declineButton;
    private final Button signButton;
    private Button waitingToSignButton;
    private final ImageView picSourceView;
    private final View dividerView;
    private final Space spaceView;
    private ViewGroup signInfoLayout;
    private OnSignatureFlowListener signatureFlowListener;
    /**
     * Defaults to true, so bindItem fills in the sign details unless a caller turns this off.
     */
    private boolean showThumbnail = true;
    /**
     * Defaults to true, so updateDetails shows only the waiting button and not the signee rows.
     */
    private boolean signeesInOrder = true;

    /**
     * Receives the clicked button view; onClick calls it only when a listener was supplied.
     */
    public interface OnSignatureFlowListener {
        void onDeclineClick(View v);

        void onSignClick(View v);

    }

    public SignFlowViewHolder(Context context, View itemView, OnItemClickListener listener, OnSignatureFlowListener signatureFlowListener) {
        // Delegates with readFlow set to false.
        this(context, itemView, listener, signatureFlowListener, false);
    }

    public SignFlowViewHolder(Context context, View itemView, OnItemClickListener listener, OnSignatureFlowListener signatureFlowListener, boolean readFlow) {
        super(context, itemView, listener, readFlow);
        signInfoLayout = (ViewGroup) itemView.findViewById(R.id.layout_sign_info);
        signHeaderView = itemView.findViewById(R.id.sign_header);
        // Hidden until bindItem runs with showThumbnail set.
        signHeaderView.setVisibility(View.GONE);
        fileInfoView = (TextView) itemView.findViewById(R.id.tv_file_info);
        titleView4 = (TextView) itemView.findViewById(R.id.tv_title);
        signeeListLayout = (LinearLayout) itemView.findViewById(R.id.layout_signee_list);
        // Consume long clicks on the signee list
        signeeListLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        buttonsLayout = itemView.findViewById(R.id.layout_buttons);
        buttonsLayout.setVisibility(View.GONE);
        picSourceView = (ImageView) itemView.findViewById(R.id.iv_pic_src);
        picSourceView.setVisibility(View.GONE);
        declineButton = (Button) itemView.findViewById(R.id.btn_decline);
        // Both sign buttons and the thumbnail call this holder's onClick, which tells them apart
        // by view id.
        declineButton.setOnClickListener(this);
        signButton = (Button) itemView.findViewById(R.id.btn_sign);
        signButton.setOnClickListener(this);
        waitingToSignButton = (Button) itemView.findViewById(R.id.btn_waiting_to_sign);
        dividerView = itemView.findViewById(R.id.divider1);
        this.signatureFlowListener = signatureFlowListener;
        picSourceView.setOnClickListener(this);
        spaceView = (Space) itemView.findViewById(R.id.space1);
    }

    private View createSigneeView(BinderSignee signee) {
        // Inflating with the list as parent but without attaching gives the row the list's layout
        // params; setSigneeList adds it afterwards.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_flow_signee_item, signeeListLayout, false);

        MXAvatarImageView iconView = (MXAvatarImageView) view.findViewById(R.id.iv_icon);
        iconView.setShapeType(0);
        iconView.loadAvatar(signee.getActor().getPicture(), UserNameUtil.getInitials(signee.getActor()));

        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        nameView.setText(UserNameUtil.getActorFullName(signee.getActor()));

        TextView tvStatus = (TextView) view.findViewById(R.id.tv_status);
        // Status codes 0 to 5 map to labels, and 2 reads "your turn" only for the current user.
        // Any other code leaves the label as inflated.
        switch (signee.getStatus()) {
            case 1:
                tvStatus.setText(R.string.WAITING_TO_SIGN);
                break;
            case 5:
                tvStatus.setText(R.string.CANCELED);
                break;
            case 3:
                tvStatus.setText(R.string.DECLINED);
                break;
            case 4:
                tvStatus.setText(R.string.Signed);
                break;
            case 2:
                if (signee.getActor().isMyself()) {
                    tvStatus.setText(R.string.YOUR_TURN);
                } else {
                    tvStatus.setText(R.string.SIGNING);
                }
                break;
            case 0:
                tvStatus.setText(R.string.VOID);
                break;

        }
        return view;
    }

    private void updateSignButtons() {
        if (declineButton != null) {
            // Both buttons follow editable. The decline text uses mxCommon3 when editable and
            // mxCommon5 when not.
            declineButton.setEnabled(editable);
            ((TextView) declineButton).setTextColor(ApplicationDelegate.getColor(R.color.mxCommon3));
            int color = editable ? ApplicationDelegate.getColor(R.color.mxCommon3) : ApplicationDelegate.getColor(R.color.mxCommon5);
            ((TextView) declineButton).setTextColor(color);
        }

        if (signButton != null) {
            signButton.setEnabled(editable);
        }
    }

    /**
     * Read only by bindItem, so the holder must be rebound for a change to show.
     */
    public void setShowThumbnail(boolean showThumbnail) {
        this.showThumbnail = showThumbnail;
    }

    public void setSigneesInOrder(boolean signeesInOrder) {
        this.signeesInOrder = signeesInOrder;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_decline) {
            if (signatureFlowListener != null) {
                signatureFlowListener.onDeclineClick(v);
            }
        } else if (id == R.id.btn_sign) {
            if (signatureFlowListener != null) {
                signatureFlowListener.onSignClick(v);
            }
        } else if (id == R.id.iv_pic_src) {
            // Tapping the thumbnail does nothing for a deleted signature file. Otherwise it opens
            // the sign view with a BinderObject carrying only the flow's binder id, without a new
            // task.
            SignatureFile sigature = (SignatureFile) entity;
            if (((SignatureFile) entity).isDeleted()) {
                return;
            }

            BinderObject binder = new BinderObject();
            binder.setObjectId(flow.getBinderId());
            boolean newTask = false;
            Navigator.navigateToViewSignAtFile(context, binder, sigature, newTask);
        } else {
            super.onClick(v);
        }
    }

    public void updateDetails() {
        // Nothing is updated without an entity, and the entity is treated as a SignatureFile
        // throughout.
        if (entity == null)
            return;

        setActorAndTime(((SignatureFile) entity).getCreator(), ((SignatureFile) entity).getCreatedTime());
        setFileName(BinderFileUtil.getFileName(entity));

        updateFileInfo();
        // Only status 20 can show the buttons, and only when the current signee is the user.
        // Statuses 30, 40 and 0 hide them. Any other value leaves the buttons as they were and
        // skips the enabled refresh.
        switch (((SignatureFile) entity).getSignStatus()) {
            case 30:
                showSignButtons(false);
                break;
            case 20:
                boolean current = ((SignatureFile) entity).getCurrentSignee().getActor().isMyself();
                showSignButtons(current);
                break;
            case 40:
                showSignButtons(false);
                break;
            case 0:
                showSignButtons(false);
                break;
        }

        // In ordered mode setSigneeList is not called, so the signee list keeps its earlier rows
        // and visibility.
        if (signeesInOrder) {
            showWaitingButton(((SignatureFile) entity).getOrderedSigneesToSign());
        } else {
            setSigneeList(((SignatureFile) entity).getOrderedSigneesToSign());
        }

        // The thumbnail and divider are set last, because the divider reads the visibility set by
        // the steps above.
        showPageThumbnail();

        // The divider follows the visibility of the button and signee sections themselves, so it
        // appears whenever either section is set visible.
        if (buttonsLayout.getVisibility() == View.VISIBLE || signeeListLayout.getVisibility() == View.VISIBLE) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindItem(int itemPosition) {
        super.bindItem(itemPosition);
        // With showThumbnail off, the whole sign info block is hidden and updateDetails is
        // skipped, so no sign fields are refreshed.
        if (showThumbnail) {
            if (signHeaderView != null) {
                signHeaderView.setVisibility(View.VISIBLE);
            }
            if (nameAndTimeView != null) {
                nameAndTimeView.setVisibility(View.VISIBLE);
            }
            if (spaceView != null) {
                spaceView.setVisibility(View.VISIBLE);
            }
            updateDetails();
        } else {
            if (signInfoLayout != null) {
                signInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Overridden with an empty body so item clicks on this row do nothing.
     */
    @Override
    public void onItemClick(View v, int itemPosition) {
        //Do nothing
    }

    protected void updateFileInfo() {
        if (entity == null) {
            fileInfoView.setVisibility(View.GONE);
        } else {
            // The entity is cast to BinderFile. For type "pdf" the label is x_file formatted with
            // "PDF", and an empty type shows Unknown.
            String type = BinderFileUtil.getFileType((BinderFile) entity);
            if (!TextUtils.isEmpty(type)) {
                fileInfoView.setVisibility(View.VISIBLE);
                fileInfoView.setText(context.getString(R.string.x_file, type.toUpperCase()));
            } else {
                fileInfoView.setVisibility(View.VISIBLE);
                fileInfoView.setText(context.getString(R.string.Unknown));
            }
        }
    }

    void setFileName(String fileName) {
        Log.i(TAG, "setFileName: fileName={}", fileName);
        if (titleView4 != null) {
            // A null or empty name is shown as an empty title.
            titleView4.setText(TextUtils.isEmpty(fileName) ? "" : fileName);
        }
    }

    void setSigneeList(List signeeList) {
        Log.i(TAG, "setSigneeList: signeeList={}", signeeList);
        if (signeeListLayout == null)
            return;

        // Old rows are removed before rebuilding. The list is visible only when non-empty, so an
        // empty list leaves it hidden with no rows.
        signeeListLayout.removeAllViews();

        signeeListLayout.setVisibility(signeeList == null || signeeList.isEmpty() ? View.GONE : View.VISIBLE);
        if (signeeList != null) {
            for (Iterator iterator = signeeList.iterator(); iterator.hasNext(); ) {
                BinderSignee signee = (BinderSignee) iterator.next();
                View signeeView = createSigneeView(signee);
                signeeListLayout.addView(signeeView);
            }
        }
    }

    void showWaitingButton(List signeeList) {
        Log.i(TAG, "showWaitingBtn: signeeList={}", signeeList);
        boolean show = false;
        // The button shows only if some signee is the user with status 1, the waiting-to-sign
        // code. For [other user/2, me/1], the second entry matches and the loop stops.
        if (signeeList != null && signeeList.size() > 0) {
            Iterator iterator = signeeList.iterator();
            while (iterator.hasNext()) {
                BinderSignee signee = (BinderSignee) iterator.next();
                if (signee.getActor().isMyself() && signee.getStatus() == 1) {
                    show = true;
                    break;
                }
            }
        }
        waitingToSignButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void showSignButtons(boolean show) {
        Log.i(TAG, "showSignButtons: show={}", show);
        if (buttonsLayout != null) {
            buttonsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        // The enabled state is refreshed every time visibility is set, so it always matches the
        // current editable value.
        updateSignButtons();
    }

    /**
     * Returns early when there is no entity. Otherwise the icon is chosen from the file type, and
     * the first page's thumbnail takes its place once downloaded.
     */
    void showPageThumbnail() {
        if (entity == null) {
            Log.w(TAG, "showPageThumbnail: no base object!");
            return;
        }
        if (picSourceView != null) {
            picSourceView.setVisibility(View.VISIBLE);
        }

        ((SignatureFile) entity).getFirstPage();
        if (entity != null) {
            picSourceView.setImageResource(CoreFileUtil.getFileTypeIcon((BinderFile) entity, true));
            // The same file-type icon is also given to the loader as its fallback image.
            MXImageLoader.loadPageThumbnailForSmallIcon(((SignatureFile) entity).getFirstPage(), picSourceView, CoreFileUtil.getFileTypeIcon((BinderFile) entity, true));
        } else {
            picSourceView.setImageResource(R.drawable.file_type_default);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // The sign buttons read editable, so they are refreshed after the base class stores the
        // new value.
        updateSignButtons();
    }
}
