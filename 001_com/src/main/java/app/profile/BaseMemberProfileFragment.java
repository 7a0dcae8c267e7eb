/*
 * Shows one member's profile (avatar, name, organization and title, email, phone numbers, units,
 * shared-binder count) and starts a chat, meet or phone call with that member. onCreate turns the
 * "vo" argument into a UserObject and creates the presenter. onViewCreated binds every view,
 * applies branding colors and wires clicks and copy menus, then hands itself to the presenter,
 * which fills the screen through the MemberProfileView callbacks below. When a call needs the
 * record-audio or call-phone permission, the peer and number are kept in pending fields and
 * replayed by onRequestPermissionsResult once the user grants it. The presenter is detached in
 * onDestroyView and released in onDestroy.
 */
package app.profile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.profile.MemberProfilePresenter;
import com.belrazo.binder.ui.profile.MemberProfileView;
import com.belrazo.binder.ui.profile.SharedBindersFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

/**
 * Abstract base; subclasses can change how the member is built from arguments (toUserObject), how
 * the screen closes (onClose) and how email is shown (setEmail).
 */
public abstract class BaseMemberProfileFragment extends MXFragment implements MemberProfileView, View.OnClickListener, SimpleBarConfigurationFactory {
    private static final String TAG = "member_profile_fragment";
    /**
     * The three SHOW_COPY ids become context-menu item ids in registerCopyMenu and are matched
     * again in onContextItemSelected; the two request codes below are matched in
     * onRequestPermissionsResult.
     */
    private static final int SHOW_COPY_PHONE = 101;
    private static final int SHOW_COPY_WORK_PHONE = 102;
    private static final int SHOW_COPY_EXT_PHONE = 103;
    private static final int RC_RECORD_PERMISSIONS = 104;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 114;
    /**
     * Bundle keys read by the audio and PBX call screens that navigateToCall and navigateToPBXCall
     * open.
     */
    private static final String ARGS_CALL_PEER_NUMBER = "call_peer_number";
    private static final String ARGS_CALL_PEER_USER = "call_peer_user";

    /**
     * Created in onCreate and set to null in onDestroy, which is why every use checks for null
     * first.
     */
    protected MemberProfilePresenter presenter;
    /**
     * Null when the fragment has no "vo" argument; click handlers and openSharedBinders then do
     * nothing.
     */
    private UserObject userObject;

    private TextView removeFromContactsView;
    private MXAvatarImageView avatar;
    private ImageView bigAvatar;
    private TextView nameView;

    private ImageView externalIndicator;

    private TextView statusView;

    private TextView emailView;
    private View emailHolder;

    private View phoneHolder;
    private TextView phoneView;

    private View workPhoneHolder;
    private TextView workPhoneView;

    private View extPhoneHolder;
    private TextView extPhoneView;

    private View unitsHolder;
    private TextView unitsView;

    private AppCompatButton callButton;
    private AppCompatButton messageButton;
    private View callContainer;
    private View chatContainer;

    private View sharedBindersHolder;
    private TextView sharedBinderCountView;

    private View actionLayout;

    /**
     * A PBX call held back while the record-audio permission is requested; an empty pendingNumber
     * tells onRequestPermissionsResult to retry the meet button instead.
     */
    private UserObject pendingPeer;
    private String pendingNumber;

    /**
     * Number that is waiting on the call-phone permission before it is dialled.
     */
    private String pendingDialNumber;

    /**
     * Passes the member's object id and item id under "vo", the same key onCreate reads, so the
     * shared-binders screen can rebuild the entity.
     */
    private void openSharedBinders() {
        if (userObject != null) {
            Bundle args = new Bundle();
            EntityVO entity = new EntityVO();
            entity.setObjectId(userObject.getObjectId());
            entity.setItemId(userObject.getId());
            args.putParcelable("vo", Parcels.wrap(entity));
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    SharedBindersFragment.class.getName(), args, "shared_binders_fragment");
        }
    }

    /**
     * Meet button path: a non-null result from checkMeetPreconditions stops here. If the record
     * permission still has to be asked, the pending call fields are cleared so that a later grant
     * re-enters this method instead of replaying an old PBX call.
     */
    private void callButtonClicked(View v) {
        if (userObject == null) {
            Log.w(TAG, "clickOnCall: mUserObject is null!");
            return;
        }

        if (LiveMeetManager.getInst().checkMeetPreconditions(null) != null) {
            return;
        }
        if (!AndroidUtils.requestAudioRecordPermission(getActivity(), this, RC_RECORD_PERMISSIONS)) {
            pendingNumber = null;
            pendingPeer = null;
            return;
        }

        if (presenter != null) {
            presenter.startMeet(true);
        }
    }

    /**
     * GONE removes both containers from the layout; showMemberProfile passes isMyself, so a user's
     * own profile shows no call or chat actions.
     */
    private void setContainersHidden(boolean hidden){
        callContainer.setVisibility(hidden?View.GONE:View.VISIBLE);
        chatContainer.setVisibility(hidden?View.GONE:View.VISIBLE);
    }

    /**
     * Mobile-number tap: with SIP configured the call goes through the PBX path with no peer, so
     * the call screen gets only the number; without SIP the device dialer is used.
     */
    private void makePhoneCall(){
        if(MyProfileInteractorImpl.getInstance().isSIPConfigured()){
            makeCall(null,userObject.getPhoneNum());
        }else{
            Log.w(TAG, "onMakeAPhoneCall: SIP disabled!");
            dialNumber(userObject.getPhoneNum());
        }
    }
    /**
     * Null member clears the avatar; with no picture URL only initials are drawn. The large avatar
     * is set only when a URL exists, with its background cleared first so the image is not
     * covered.
     */
    private void showAvatar(UserObject obj) {
        if (avatar == null) return;

        if (obj == null) {
            avatar.loadAvatar(null, null);
        } else {
            String avatarUrl = obj.getPicture4x();

            if (TextUtils.isEmpty(avatarUrl)) {
                avatar.loadAvatar(null, UserNameUtil.getInitials(obj));
            } else {
                avatar.loadAvatar(avatarUrl, UserNameUtil.getInitials(obj));
                bigAvatar.setBackgroundDrawable(null);
                bigAvatar.setImageURI(Uri.parse(avatarUrl));
            }
        }
    }

    /**
     * The indicator is made visible only when the presenter allows it for this peer and the
     * enable_external_indicator flag is on; in every other non-null case its visibility is left as
     * it is.
     */
    private void updateExternalIndicator(UserObject peer) {
        if (externalIndicator == null) {
            return;
        }
        if (peer == null) {
            externalIndicator.setVisibility(View.GONE);
        } else {
            if (presenter.canShowExt(peer) && Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator)) {
                externalIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A disabled member's name is formatted through R.string.disabled and drawn in the mxCommon5
     * color.
     */
    private void setDisplayName(String username, boolean disabled) {
        if (nameView != null) {
            if (disabled) {
                nameView.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon5));
                nameView.setText(getResources().getString(R.string.disabled, username));
            } else {
                nameView.setText(username);
            }
        }
    }

    /**
     * Both parts give title first, e.g. title "Lead" and org "Sales" give "Lead | Sales"; only org
     * gives "Sales"; both empty hides the view.
     */
    private void setOrgAndTitle(String org, String title) {
        if (statusView == null) return;
        if (TextUtils.isEmpty(org) && TextUtils.isEmpty(title)) {
            statusView.setVisibility(View.GONE);
        } else {
            String status;
            if (!TextUtils.isEmpty(org) && !TextUtils.isEmpty(title)) {
                status = String.format("%s | %s", title, org);
            } else if (!TextUtils.isEmpty(org)) {
                status = String.format("%s", org);
            } else {
                status = String.format("%s", title);
            }
            statusView.setText(status);
            statusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or empty number hides the whole row; otherwise the row is shown with the text.
     * setWorkPhone and setExtPhone follow the same rule for their rows.
     */
    private void setPhone(String phone) {
        if (phoneHolder == null) return;
        if (TextUtils.isEmpty(phone)) {
            phoneHolder.setVisibility(View.GONE);
        } else {
            phoneHolder.setVisibility(View.VISIBLE);
            phoneView.setText(phone);
        }
    }

    private void setWorkPhone(String workPhone) {
        if (workPhoneHolder == null) return;
        if (TextUtils.isEmpty(workPhone)) {
            workPhoneHolder.setVisibility(View.GONE);
        } else {
            workPhoneHolder.setVisibility(View.VISIBLE);
            workPhoneView.setText(workPhone);
        }
    }

    private void setExtPhone(String extPhone) {
        if (extPhoneHolder == null) return;
        if (TextUtils.isEmpty(extPhone)) {
            extPhoneHolder.setVisibility(View.GONE);
        } else {
            extPhoneHolder.setVisibility(View.VISIBLE);
            extPhoneView.setText(extPhone);
        }
    }

    /**
     * Visibility is decided by the caller, which requires both the member's online state and the
     * feature config.
     */
    private void setAvatarOnlineIndicator(boolean isOnline) {
        if (avatar != null) {
            avatar.setIndicatorVisible(isOnline);
        }
    }

    /**
     * Reached from every back or close button and after a successful removal.
     */
    protected void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Null or empty email hides the email row.
     */
    protected void setEmail(String email) {
        if (emailHolder == null) return;
        if (TextUtils.isEmpty(email)) {
            emailHolder.setVisibility(View.GONE);
        } else {
            emailHolder.setVisibility(View.VISIBLE);
            emailView.setText(email);
        }
    }

    private void onLookupError(int type){

    }

    private void onLookupResult(boolean useSip) {
    }

    /**
     * Opens a new private chat built from the invitees the presenter prepared.
     */
    @Override
    public void navigateToChat(InviteesVO invitees, UserObject peer) {
        Navigator.navigateToNewPrivateChat(getActivity(), invitees);
    }

    /**
     * The peer is wrapped in a UserImpl so it can travel in the Bundle under ARGS_CALL_PEER_USER.
     */
    @Override
    public void navigateToCall(UserObject peer) {
        Bundle args = new Bundle();
        args.putParcelable(ARGS_CALL_PEER_USER, new UserImpl(peer));
        Navigator.navigateToAudioCall(getContext(), null, args);
    }
    @Override
    public void navigateToMeet() {
        Navigator.navigateToMeet(getContext(), null);
    }

    /**
     * With CALL_PHONE granted, ACTION_CALL dials at once, e.g. " 555 0100 " becomes "tel:555
     * 0100". Otherwise the number is kept in pendingDialNumber and the permission is requested;
     * the grant handler calls this method again, which then passes the check.
     */
    private void dialNumber(String phoneNumber) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNumber.trim())));
        } else {
            pendingDialNumber = phoneNumber;
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
        }
    }

    /**
     * PBX call path: same meet precondition and record-permission gates as the meet button, but
     * here the peer and number are stored so a later grant can replay this exact call.
     */
    private void makeCall(UserObject peer, String phoneNumber) {
        if (LiveMeetManager.getInst().checkMeetPreconditions(null) != null) {
            return;
        }
        if (!AndroidUtils.requestAudioRecordPermission(getActivity(), this, RC_RECORD_PERMISSIONS)) {
            pendingPeer = peer;
            pendingNumber = phoneNumber;
            return;
        }

        Log.i(TAG, "makeCall(), peer={}, number={}", peer, phoneNumber);

        if (presenter != null) {
            presenter.startPBXCall(peer, phoneNumber);
        }

    }

    /**
     * Extras are added only when present, so a mobile-number call carries just the number and a
     * work or extension call carries both.
     */
    @Override
    public void navigateToPBXCall(UserObject peer, String phoneNumber) {
        Bundle args = new Bundle();
        if (peer != null) {
            args.putParcelable(ARGS_CALL_PEER_USER, new UserImpl(peer));
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            args.putString(ARGS_CALL_PEER_NUMBER, phoneNumber);
        }
        Navigator.navigateToPBXCall(getContext(), null, args);
    }

    @Override
    public void showCallFailedAlert() {
        UIDevice.showCallFailedAlert(getContext());
    }

    /**
     * Recolors the background drawable in place for shape, gradient and plain color drawables; any
     * other background type keeps its color.
     */
    private void setBackgroundTint(View view, int color) {
        Drawable background = view.getBackground();
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint().setColor(color);
        } else if(background instanceof GradientDrawable){
            ((GradientDrawable) background).setColor(color);
        } else if(background instanceof ColorDrawable){
            ((ColorDrawable) background).setColor(color);
        }
    }

    /**
     * Tints each of the four compound drawables (left, top, right, bottom) that is set, with the
     * given color when enabled and mxCommon5 otherwise.
     */
    private void tintCompoundDrawables(Button button, int color) {
        Drawable[] drawables = button.getCompoundDrawables();
        if (drawables != null) {
            // The empty state set matches every state, so it must come after state_enabled; the
            // first matching entry wins.
            ColorStateList stateList = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{}
            }, new int[] {
                    color,
                    ContextCompat.getColor(getContext(), R.color.mxCommon5)
            });
           if (drawables.length > 0) {
                Drawable drawable = drawables[0];
                if (drawable != null) {
                    AndroidUtils.tint(drawable, stateList);
                }
            }
            if (drawables.length > 1) {
                Drawable drawable = drawables[1];
                if (drawable != null) {
                    AndroidUtils.tint(drawable, stateList);
                }
            }
            if (drawables.length > 2) {
                Drawable drawable = drawables[2];
                if (drawable != null) {
                    AndroidUtils.tint(drawable, stateList);
                }
            }
            if (drawables.length > 3) {
                Drawable drawable = drawables[3];
                if (drawable != null) {
                    AndroidUtils.tint(drawable, stateList);
                }
            }
        }
    }

    /**
     * Builds the member and the presenter before any view exists, so the presenter is ready when
     * onViewCreated hands the view over.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EntityVO vo = null;
        if (getArguments() != null) {
            vo = Parcels.unwrap(getArguments().getParcelable("vo"));
        }
        userObject = toUserObject(vo);
        presenter = new MemberProfilePresenterImpl();
        presenter.initialize(userObject);
    }

    /**
     * Builds a UserObject from the entity's object id and item id; returns null when there is no
     * entity.
     */
    protected UserObject toUserObject(EntityVO vo) {
        if (vo != null) {
            return new UserObject(vo.getObjectId(), vo.getItemId());
        }
        return null;
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is kept so onViewCreated can look up all child views from it.
        mRootView = inflater.inflate(R.layout.fragment_member_profile, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callContainer = mRootView.findViewById(R.id.call_container);
        setBackgroundTint(callContainer, OrgBranding.getInstance().getMeetColor());

        chatContainer = mRootView.findViewById(R.id.chat_container);
        setBackgroundTint(chatContainer, OrgBranding.getInstance().getBrandingColor());

        avatar = mRootView.findViewById(R.id.iv_avatar);
        bigAvatar = view.findViewById(R.id.iv_big_avatar);
        nameView = mRootView.findViewById(R.id.tv_name);
        externalIndicator = mRootView.findViewById(R.id.external_indicator);
        statusView = mRootView.findViewById(R.id.tv_status);
        emailView = mRootView.findViewById(R.id.tv_email);
        // This intent only tests whether something can handle a mailto link; if so, email text is
        // auto-linked so a tap opens it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mailto:xxxxxxxxxx@xxxxxxx.xxx"));

        if (UIDevice.isIntentAvailable(getActivity(), intent)) {
            emailView.setLinksClickable(true);
            emailView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
            emailView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            emailView.setLinksClickable(false);
        }
        emailHolder = mRootView.findViewById(R.id.email_holder);

        phoneHolder = mRootView.findViewById(R.id.phone_holder);
        phoneHolder.setOnClickListener(this);
        // Each phone row both dials on tap and offers Copy on long press.
        registerCopyMenu(phoneHolder, SHOW_COPY_PHONE);

        workPhoneHolder = mRootView.findViewById(R.id.work_phone_holder);
        workPhoneHolder.setOnClickListener(this);
        registerCopyMenu(workPhoneHolder, SHOW_COPY_WORK_PHONE);

        extPhoneHolder = mRootView.findViewById(R.id.ext_phone_holder);
        extPhoneHolder.setOnClickListener(this);
        registerCopyMenu(extPhoneHolder, SHOW_COPY_EXT_PHONE);

        unitsHolder = mRootView.findViewById(R.id.units_holder);
        unitsView =  mRootView.findViewById(R.id.tv_units);
        phoneView = mRootView.findViewById(R.id.tv_phone);
        workPhoneView = mRootView.findViewById(R.id.tv_work_phone);
        extPhoneView = mRootView.findViewById(R.id.tv_ext_phone);

        // Hidden by default; subclasses reveal it through setRemoveButtonVisibility.
        removeFromContactsView = mRootView.findViewById(R.id.tv_remove_from_contacts);
        removeFromContactsView.setVisibility(View.GONE);

        sharedBinderCountView = mRootView.findViewById(R.id.tv_shared_binder_count);

        // Text turns the meet foreground color when enabled and mxCommon5 when disabled, matching
        // the icon tint below.
        callButton = mRootView.findViewById(R.id.btn_call);
        callButton.setText(ApplicationDelegate.getString(R.string.Meet));
        callButton.setTextColor(AndroidUtils.createTextColorSelector(OrgBranding.getInstance().getMeetForegroundColor(),
                ContextCompat.getColor(getContext(),R.color.mxCommon5)
        ));
        tintCompoundDrawables(callButton, OrgBranding.getInstance().getMeetForegroundColor());
        callButton.setOnClickListener(this);

        messageButton = mRootView.findViewById(R.id.btn_message);
        messageButton.setTextColor(AndroidUtils.createTextColorSelector(OrgBranding.getInstance().getBrandingForegroundColor(),
                ContextCompat.getColor(getContext(),R.color.mxCommon5)
        ));
        tintCompoundDrawables(messageButton, OrgBranding.getInstance().getBrandingForegroundColor());
        messageButton.setOnClickListener(this);

        actionLayout = mRootView.findViewById(R.id.contact_profile_action_layout);
        // Own profile hides the whole action area.
        if (userObject != null && userObject.isMyself()) {
            actionLayout.setVisibility(View.GONE);
        }
        sharedBindersHolder = mRootView.findViewById(R.id.rl_shared_binders);
        sharedBindersHolder.setOnClickListener(this);

        // Called last so that every view is bound before the presenter starts calling back.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * Adds one Copy item whose id tells onContextItemSelected which phone text to copy.
     */
    private void registerCopyMenu(View view, final int id) {
        view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                contextMenu.add(Menu.NONE, id, Menu.NONE, R.string.Copy);
            }
        });
    }

    /**
     * Copies the text currently shown in the matching phone view; other ids go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case SHOW_COPY_PHONE:
                ClipboardUtil.copyToClipboard(getContext(), phoneView.getText());
                return false;
            case SHOW_COPY_WORK_PHONE:
                ClipboardUtil.copyToClipboard(getContext(), workPhoneView.getText());
                return false;
            case SHOW_COPY_EXT_PHONE:
                ClipboardUtil.copyToClipboard(getContext(), extPhoneView.getText());
                return false;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The presenter detaches from the view here but lives on until onDestroy, so it survives the
     * view being recreated.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    /**
     * Title "Profile", a back button and no right-hand controls.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Profile);
                actionBarView.showBackButton(R.string.Back);
                actionBarView.hideRightFlipper();
            }
        };
    }

    /**
     * Dispatches on view id. The meet button checks meet preconditions but requests no permission
     * and calls startMeet(false); the call button goes through callButtonClicked. The three phone
     * rows ignore taps on one's own profile.
     */
    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (R.id.btn_left_image == viewId) {
            onClose();
        } else if (R.id.btn_right_text == viewId) {
            onClose();
        } else if (R.id.btn_left_text == viewId) {
            onClose();
        } else if (R.id.btn_message == viewId) {
            if (presenter != null) {
                presenter.startChat();
            }
        } else if (R.id.btn_meet == viewId) {
            if (LiveMeetManager.getInst().checkMeetPreconditions(null) != null) {
                return;
            }
            if (presenter != null) {
                presenter.startMeet(false);
            }
        }else if(R.id.phone_holder==viewId){//mobile number
            if(userObject!=null&&!userObject.isMyself()){
                makePhoneCall();
            }
        } else if(R.id.btn_call == viewId){
            callButtonClicked(v);
        } else if(R.id.work_phone_holder == viewId){
            if(userObject!=null&&!userObject.isMyself()) {
                // Work and extension numbers decide SIP versus dialer through PBXCallManager for
                // this member, while the mobile number uses the user's SIP configuration.
                if (PBXCallManager.getInstance().isSIPCallEnabled(this.userObject)) {
                    makeCall(userObject, userObject.getWorkPhoneNum());
                }else{
                    dialNumber(userObject.getWorkPhoneNum());
                }
            }
        } else if(R.id.ext_phone_holder == viewId){
            if(userObject!=null&&!userObject.isMyself()) {
                if (PBXCallManager.getInstance().isSIPCallEnabled(this.userObject)) {
                    makeCall(userObject, userObject.getExtPhoneNum());
                }else{
                    dialNumber(userObject.getExtPhoneNum());
                }
            }
        } else if (R.id.rl_shared_binders == viewId) {
            openSharedBinders();
        }
    }

    /**
     * Takes a View visibility constant; does nothing before the view is bound.
     */
    public void setRemoveButtonVisibility(int vis) {
        if (removeFromContactsView != null) {
            removeFromContactsView.setVisibility(vis);
        }
    }

    /**
     * A null listener is ignored, so the current listener stays.
     */
    public void setRemoveClickListener(View.OnClickListener listener) {
        if (removeFromContactsView != null && listener != null) {
            removeFromContactsView.setOnClickListener(listener);
        }
    }

    /**
     * The peer is dereferenced without a check, so the presenter must pass a non-null member.
     */
    @Override
    public void showMemberProfile(UserObject peer) {
        showAvatar(peer);
        updateExternalIndicator(peer);
        setDisplayName(UserNameUtil.getDisplayName(peer), peer.isDisabled());
        setOrgAndTitle(peer.getOrgName(), peer.getJobTitle());
        setContainersHidden(peer.isMyself());
        // Disabled members lose both buttons; otherwise only the call button changes, enabled only
        // when the member has a user id.
        if(peer.isDisabled()){
            messageButton.setEnabled(false);
            callButton.setEnabled(false);
        }else{
            boolean hasUserId = !TextUtils.isEmpty(peer.getUserId());
            if (callButton != null) {
                callButton.setEnabled(hasUserId);
            }
        }
        setEmail(peer.getEmail());
        setPhone(peer.getPhoneNum());
        setWorkPhone(peer.getWorkPhoneNum());
        // The extension row appears only for a member of the user's own organization while SIP is
        // configured.
        if(!TextUtils.isEmpty(peer.getOrgId())
                &&TextUtils.equals(peer.getOrgId(), MyProfileInteractorImpl.getInstance().getOrgId())
                &&MyProfileInteractorImpl.getInstance().isSIPConfigured()){
            setExtPhone(peer.getExtPhoneNum());
        }else{
            // for external users or sip is not enabled
            if(this.extPhoneHolder != null){
                this.extPhoneHolder.setVisibility(View.GONE);
            }
        }
        
        // Both conditions are needed: the member is online and the online indicator feature is
        // present.
        boolean isOnline = peer.isOnline() && MXUIFeatureConfig.hasOnLineIndicator();
        setAvatarOnlineIndicator(isOnline);
        onLookupError(peer.getType());
    }

    @Override
    public void onRemoveSuccess() {
        onClose();
    }

    @Override
    public void onLookupEmailSuccess(boolean isNormalUser) {
        this.onLookupResult(isNormalUser);
    }

    /**
     * A failed email lookup is handled as if the lookup found a normal user.
     */
    @Override
    public void onLookupEmailFailed(int code) {
        this.onLookupResult(true);
    }

    /**
     * Empty units leave the row as it was.
     */
    @Override
    public void showUnits(String units) {
        Log.i(TAG, "showUnits() called with: units = {}", units);
        if (!TextUtils.isEmpty(units)) {
            unitsHolder.setVisibility(View.VISIBLE);
            if (unitsView != null) unitsView.setText(units);
        }
    }

    /**
     * Null counts as zero, e.g. null shows "0" with the row hidden, and three binders show "3"
     * with the row visible.
     */
    @Override
    public void showSharedBinders(List binders) {
        if (sharedBindersHolder != null) {
            boolean visibility = binders != null && !binders.isEmpty();
            sharedBindersHolder.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
        if (sharedBinderCountView != null) {
            sharedBinderCountView.setText("" + (binders == null ? 0 : binders.size()));
        }
    }

    /**
     * Only grants act; a denial leaves the pending fields as they are. A record-audio grant
     * replays the stored PBX call if a number is pending, or else the meet button.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case RC_RECORD_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!TextUtils.isEmpty(pendingNumber)) {
                        makeCall(pendingPeer, pendingNumber);
                        pendingNumber = null;
                        pendingPeer = null;
                    } else {
                        callButtonClicked(callButton);
                    }
                }
            }
            break;
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant dials the number that was tapped when the permission was asked for.
                    if (pendingDialNumber != null) {
                        // Cleared before dialing so that dialNumber can store the number again if
                        // the permission is asked once more.
                        String number = pendingDialNumber;
                        pendingDialNumber = null;
                        dialNumber(number);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Progress HUD shown while a meet is starting.
     */
    @Override
    public void showStartMeetProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Starting));
    }

    /**
     * Progress HUD shown while an audio call connects.
     */
    @Override
    public void showAudioCallProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Connecting));
    }

}
