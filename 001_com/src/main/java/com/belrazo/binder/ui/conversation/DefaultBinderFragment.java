/*
 * Builds the header of the binder conversation screen on top of BinderFragment: back/expand
 * button, title, cover, member count, external marker, and search and call buttons. onViewCreated
 * finds the views, makes this fragment their single click listener and tints them with
 * organisation branding. The presenter then pushes data in through the BinderView callbacks
 * implemented here. The call button opens a cached popup whose items route back into onClick, and
 * an audio call starts only after the meet preconditions and the audio-record permission pass. The
 * expand state survives recreation through Icepick, saved in onSaveInstanceState and restored in
 * onCreate.
 */
package com.belrazo.binder.ui.conversation;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.Navigator;
import app.bitmap.UriScheme;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXTypefaceUtils;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.util.Log;

import icepick.Icepick;
import icepick.State;

public class DefaultBinderFragment extends BinderFragment {
    private ImageButton backButton;
    private RelativeLayout titleLayout;
    private BinderCoverContainer coverContainer;
    private ImageView externalIcon;
    private TextView membersCountView;
    private TextView titleView;
    private ImageButton callButton;

    private ChatPageFragmentLeftBtnCallback leftBtnCallback;
    @State
    boolean mIsExpanded;
    private PopupWindow meetPopup;

    /**
     * Chooses one of three behaviours. A customizer listener, when set, takes over and receives a
     * new View, not the clicked one. Otherwise a phone that is not embedded, or a host with no
     * left-button callback, finishes the activity. In the remaining case the button toggles
     * mIsExpanded and tells the callback.
     */
    private void onBackButtonClick(View v) {
        View.OnClickListener onClickListener = MXUICustomizer.getOnChatExpandButtonListener();

        AndroidUtils.hideSoftKeyboard(v.getContext(), v);
        if (onClickListener != null) {
            onClickListener.onClick(new View(getActivity()));
        } else if ((AndroidUtils.isPhone(getActivity()) && !isEmbedded()) || (onClickListener == null
                && leftBtnCallback == null)) {
            AndroidUtils.hideSoftKeyboard(v.getContext(), v);
            // When the provider's user agent equals this literal and the activity is the task
            // root, the timeline opens before finishing, so the task still has a screen.
            if ("Belrazo Android".equals(ApplicationDelegate.getInstance().getBizServerFactory()
                    .getProvider().getUserAgent()) && getActivity().isTaskRoot()) {
                Navigator.navigateToTimeline(getContext(), null);
            }
            getActivity().finish();
        } else {
            // The tablet icon always shows what the next click will do. Expanded switches to
            // collapsed and shows the expand icon; collapsed switches to expanded and shows the
            // collapse icon.
            if (mIsExpanded) {
                if (leftBtnCallback != null) {
                    leftBtnCallback.onLeftBtnClickedCollapse();
                }

                if (AndroidUtils.isTablet(getActivity())) {
                    setBackIcon(R.drawable.pages_thumb_expand);
                }
                mIsExpanded = false;
            } else {
                if (leftBtnCallback != null) {
                    leftBtnCallback.onLeftBtnClickedExpand();
                }

                if (AndroidUtils.isTablet(getActivity())) {
                    setBackIcon(R.drawable.pages_thumb_collapse);
                }
                mIsExpanded = true;
            }
        }

    }

    public void setLeftBtnCallback(ChatPageFragmentLeftBtnCallback callback) {
        this.leftBtnCallback = callback;
    }

    /**
     * Ignores calls made before onViewCreated has set backButton, and any non-positive resource
     * id.
     */
    private void setBackIcon(int resId) {
        if (null != backButton && resId > 0) {
            backButton.setImageResource(resId);
        }
    }

    /**
     * Only tablets change the icon. A standalone screen always shows the collapse icon; an
     * embedded one shows the icon that matches mIsExpanded, as onBackButtonClick does.
     */
    private void updateBackIcon() {
        if (AndroidUtils.isTablet(getActivity())) {
            if (!isEmbedded()) {
                setBackIcon(R.drawable.pages_thumb_collapse);
            } else {
                if (mIsExpanded) {
                    setBackIcon(R.drawable.pages_thumb_collapse);
                } else {
                    setBackIcon(R.drawable.pages_thumb_expand);
                }
            }
        }
    }

    private void updateTitle() {
        if (null != userBinder && null != titleView) {
            titleView.setText(BinderUtil.getDisplayTitle(userBinder));
        }
    }

    /**
     * Two checks run in order. A non-null error from checkMeetPreconditions stops here silently. A
     * false result from requestAudioRecordPermission also stops, and a grant for request code 104
     * later re-enters this method from onRequestPermissionsResult, which repeats both checks.
     */
    private void startAudioCallWithPermission(View v) {
        Object errMsg = LiveMeetManager.getInst().checkMeetPreconditions(null);
        if (errMsg != null) {
            return;
        }

        //check permission:
        if (!AndroidUtils.requestAudioRecordPermission(getActivity(), this, 104)) {
            return;
        }
        if (mPresenter != null) {
            mPresenter.startAudioCall();
        }
    }

    @Override
    public void initView() {
        super.initView();
        updateViews();
    }

    @Override
    public void updateViews() {
        super.updateViews();
        updateTitle();
        updateCover();

        // Conversations hide the member count and other binders show it. A null binder leaves the
        // count view unchanged.
        if (userBinder != null) {
            if (userBinder.isConversation()) {
                if (membersCountView != null) {
                    membersCountView.setVisibility(View.GONE);
                }
            } else {
                updateMembersCount(userBinder.getMemberCount());
            }
        }

        // The external marker shows only for a loaded binder marked external.
        if (null != externalIcon) {
            externalIcon.setVisibility((null != userBinder && userBinder.isExternal())
                    ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateCallButton(boolean visible) {
        if (callButton != null) {
            callButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateMembersCount(int membersCount) {
        if (membersCountView != null) {
            membersCountView.setVisibility(View.VISIBLE);
            membersCountView.setText(getResources()
                    .getQuantityString(R.plurals.members, membersCount, membersCount));
        }
    }

    public void updateCover() {
        if (null != coverContainer) {
            coverContainer.showBorder(false);
            coverContainer.showCover(userBinder);
        }
    }

    @Override
    public void setTitle(String title) {
        if (null != titleView) {
            titleView.setText(title);
        }

    }

    @Override
    public void showBinderSetting(boolean binderSetting) {
        // Title taps open settings only while this is enabled. The listener is this fragment,
        // whose onClick routes layout_title to openSettings; passing null removes the tap.
        if (null != titleLayout) {
            titleLayout.setOnClickListener(binderSetting ? this : null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the mIsExpanded value written by onSaveInstanceState, before the views read it
        // in updateBackIcon.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On tablets, or when embedded, the layout is inflated through a context wrapped in
        // MXTheme, so its styled attributes resolve against MXTheme rather than the host
        // activity's theme.
        if (AndroidUtils.isTablet(getActivity()) || isEmbedded()) {
            LayoutInflater themedInflater = inflater.cloneInContext(
                    new ContextThemeWrapper(getActivity(), R.style.MXTheme));

            mRootView = themedInflater.inflate(R.layout.fragment_binder_default, container, false);
        } else {
            mRootView = inflater.inflate(R.layout.fragment_binder_default, container, false);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleLayout = view.findViewById(R.id.layout_title);
        callButton = view.findViewById(R.id.btn_call);
        // All header buttons share this fragment as their click listener, and onClick dispatches
        // on the view id.
        callButton.setOnClickListener(this);
        ImageButton searchButton = view.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        titleView = view.findViewById(R.id.tv_title);
        // Together with setLines(1), this keeps the title on a single line, cut with an ellipsis
        // at the end.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setHorizontallyScrolling(true);
        MXTypefaceUtils.applyBoldFont(getContext(), titleView);
        titleView.setLines(1);
        if (AndroidUtils.isTablet(getActivity())) {
            titleView.setGravity(Gravity.CENTER);
        }
        backButton = view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        coverContainer = view.findViewById(R.id.binder_cover);
        externalIcon = view.findViewById(R.id.iv_external);
        membersCountView = view.findViewById(R.id.tv_members_count);
        ImageView arrowRight = view.findViewById(R.id.iv_arrow_right);
        // When enabled, custom navigation colours replace the branding colours for the bar
        // background, icon tints and title text. In the default branch the title colour is left as
        // the layout sets it.
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            view.findViewById(R.id.action_bar)
                    .setBackgroundColor(OrgBranding.getInstance().getNavBgColor());
            backButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            titleView.setTextColor(OrgBranding.getInstance().getNavFgColor());
            searchButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            callButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            arrowRight.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
        } else {
            view.findViewById(R.id.action_bar)
                    .setBackgroundColor(OrgBranding.getInstance().getBrandingForegroundColor());
            backButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            searchButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            callButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            arrowRight.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
        // Must run after backButton is found, since setBackIcon ignores a null button. It applies
        // any mIsExpanded value restored in onCreate.
        updateBackIcon();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 104 is the code used by startAudioCallWithPermission. Only the first result is checked,
        // and a denial does nothing. Other codes go to BinderFragment.
        switch (requestCode) {
            case 104:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startAudioCallWithPermission(callButton);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        final int vid = v.getId();
        if (R.id.btn_back == vid) {
            onBackButtonClick(v);
        } else if (R.id.layout_title == vid) {
            AndroidUtils.hideSoftKeyboard(v.getContext(), v);
            super.openSettings();
        } else if (R.id.btn_search == vid) {
            super.openBinderSearch();
        } else if (R.id.btn_call == vid) {
            // The popup is built once and then reused. Its meet-now and schedule flags are read
            // from the presenter at that moment, and are false when there is no presenter. Its
            // items use this fragment as their listener, which is why item_meet_now and
            // item_schedule_meet are handled below.
            if (null == meetPopup) {
                meetPopup = AndroidUtils.getMeetPopupWindows(getActivity(),
                        mPresenter != null && mPresenter.isMeetNowEnable(),
                        mPresenter != null && mPresenter.isScheduleMeetEnable(),
                        false, this);
            }
            if (null != meetPopup) {
                // Dims the activity to half alpha while the popup is shown.
                AndroidUtils.backgroundAlpha(getActivity(), 0.5f);
                meetPopup.showAsDropDown(v);
            }
        } else if (R.id.item_meet_now == vid) {
            Log.d("binder_fragment", "sip call");
            if (null != meetPopup) {
                // The popup is dismissed before acting on the chosen item.
                meetPopup.dismiss();
            }
            startAudioCallWithPermission(v);
        } else if (R.id.item_schedule_meet == vid) {
            if (null != meetPopup) {
                meetPopup.dismiss();
            }
            super.requestScheduleMeet();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A popup still showing is dismissed as the fragment is destroyed. Clearing the field
        // means a later onClick builds a new one.
        if (null != meetPopup && meetPopup.isShowing()) {
            meetPopup.dismiss();
        }
        meetPopup = null;
    }

    @Override
    public void setBinderCover(String uri) {
        if (null != coverContainer) {
            coverContainer.showBorder(false);
            // The uri is treated as a local path, wrapped with the FILE scheme, and then parsed
            // into a Uri.
            coverContainer.showThumbnail(Uri.parse(UriScheme.FILE.wrap(uri)));
        }
    }

    /**
     * The host is told when the back button toggles: expand when clicked while collapsed, collapse
     * when clicked while expanded.
     */
    public interface ChatPageFragmentLeftBtnCallback {
        void onLeftBtnClickedExpand();

        void onLeftBtnClickedCollapse();
    }
}
