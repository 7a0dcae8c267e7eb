/*
 * Shows a confirmation screen for starting a private chat with one user. onCreate unwraps the
 * parceled entity from the "vo" argument, builds the local user and creates the presenter.
 * onViewCreated hands the fragment to the presenter, which calls back initViews to fill the avatar
 * and prompt. Tapping the start button calls the presenter's startChat, which calls back
 * startConversation to open the chat. The action bar shows the user's name, a Cancel text button
 * and a Back button.
 */
package chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.contacts.StartChatPresenter;
import com.belrazo.binder.ui.contacts.StartChatView;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import org.parceler.Parcels;

public class StartChatFragment extends MvpFragment<StartChatPresenter> implements StartChatView, View.OnClickListener, SimpleBarConfigurationFactory {
    private MXAvatarImageView avatarView;
    private TextView infoText;
    private UserObject user;

    /**
     * Without arguments, or with no "vo" entry, both the user and the presenter's state stay
     * unset; the presenter's startChat requires initialize to have run and throws
     * IllegalStateException otherwise.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EntityVO entityVO = null;
        if (getArguments() != null) {
            entityVO = Parcels.unwrap(getArguments().getParcelable("vo"));
        }
        if (entityVO != null) {
            // This copy of the user is built from the same object and item ids as the presenter's
            // own copy and is read only for the action bar title.
            this.user = new UserObject(entityVO.getObjectId(), entityVO.getItemId());
        }
        // The presenter is created before any view exists and initialized only when an entity is
        // present. It receives this fragment only in onViewCreated, and initialize reads entityVO directly.
        StartChatPresenterImpl startChatPresenterImpl = new StartChatPresenterImpl();
        this.mPresenter = startChatPresenterImpl;
        if (entityVO != null) {
            startChatPresenterImpl.initialize(entityVO);
        }
    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start_chat, container, false);
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
        this.infoText = (TextView) view.findViewById(R.id.info_tv);
        view.findViewById(R.id.start_chat_btn).setOnClickListener(this);
        // The presenter may be null here, so it is checked before the fragment is attached as its
        // view.
        StartChatPresenter startChatPresenter = this.mPresenter;
        if (startChatPresenter != null) {
            startChatPresenter.onViewCreate(this);
        }
    }

    /**
     * The title is set only when a user was unwrapped in onCreate; the Cancel and Back buttons are
     * shown in every case.
     */
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        return new SimpleBarConfiguration() {
            public void configure(ActionBarView actionBar) {
                if (StartChatFragment.this.user != null) {
                    actionBar.setTitle(UserNameUtil.getDisplayName(StartChatFragment.this.user));
                }
                actionBar.showRightTextRegular(R.string.Cancel);
                actionBar.showBackButton(R.string.Back);
            }
        };
    }

    /**
     * Opens a new private chat for the invitees the presenter built from the user's e-mail or id;
     * only the invitees are passed on.
     */
    public void startConversation(InviteesVO invitees, UserObject owner) {
        Navigator.navigateToNewPrivateChat(getActivity(), invitees);
    }

    /**
     * A null user gets the default avatar with neither picture nor initials, and the info text is
     * not set. An empty picture URL shows the initials only. Otherwise the picture is loaded with
     * the initials as its fallback. The prompt is then formatted with the display name.
     */
    public void initViews(UserObject user) {
        if (user == null) {
            this.avatarView.loadDefaultAvatar(null, null);
            return;
        }
        String url = user.getPicture4x();
        if (TextUtils.isEmpty(url)) {
            this.avatarView.loadDefaultAvatar(null, UserNameUtil.getInitials(user));
        } else {
            this.avatarView.loadDefaultAvatar(url, UserNameUtil.getInitials(user));
        }
        this.infoText.setText(getString(R.string.do_you_want_to_start_chatting_with_x_now, new Object[]{UserNameUtil.getDisplayName(user)}));
    }

    /**
     * The start button goes through the presenter. The right text button destroys the activity's
     * adaptive UI, and the left text button pops this fragment.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_chat_btn) {
            StartChatPresenter startChatPresenter = this.mPresenter;
            if (startChatPresenter != null) {
                startChatPresenter.startChat();
            }
        } else if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        }
    }
}
