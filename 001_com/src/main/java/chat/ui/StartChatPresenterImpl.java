/*
 * Presenter behind the start-chat screen. initialize builds the user from the entity ids and sets
 * up a member-profile interactor with the SDK. onViewCreate attaches the view and pushes the user
 * to it. startChat turns the user into invitees and hands them back to the view. initialize must
 * run before startChat.
 */
package chat.ui;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.binder.model.interactor.MemberProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.contacts.StartChatPresenter;
import com.belrazo.binder.ui.contacts.StartChatView;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;
import java.util.List;

public class StartChatPresenterImpl implements StartChatPresenter {
    private MemberProfileInteractor interactor;
    private StartChatView view;
    private UserObject user;

    public void initialize(EntityVO entityVO) {
        this.user = new UserObject(entityVO.getObjectId(), entityVO.getItemId());
        MemberProfileInteractorImpl memberProfileInteractorImpl = new MemberProfileInteractorImpl();
        this.interactor = memberProfileInteractorImpl;
        memberProfileInteractorImpl.init(SdkFactory.getBinderSdk(), this.user);
    }

    /**
     * A null view is stored but not called back; onViewDestroy later clears it.
     */
    public void onViewCreate(StartChatView view) {
        this.view = view;
        if (view != null) {
            view.initViews(this.user);
        }
    }

    public void onViewDestroy() {
        this.view = null;
    }

    /**
     * cleanup releases the interactor and nulls it, so a later startChat throws.
     */
    public void cleanup() {
        MemberProfileInteractor memberProfileInteractor = this.interactor;
        if (memberProfileInteractor != null) {
            memberProfileInteractor.cleanup();
            this.interactor = null;
        }
    }

    public void startChat() {
        if (this.interactor != null) {
            if (this.view != null) {
                this.view.showProgress();
            }
            InviteesVO invitees = new InviteesVO();
            List<String> emails = new ArrayList();
            String email = this.user.getEmail();
            if (!StringUtils.isEmpty(email)) {
                emails.add(email);
                invitees.setEmails(emails);
            }
            // Fall back to the user id only when no e-mail is known
            String userId = this.user.getUserId();
            if (emails.isEmpty() && !StringUtils.isEmpty(userId)) {
                ArrayList<String> userIds = new ArrayList();
                userIds.add(userId);
                invitees.setUserIds(userIds);
            }
            if (this.view != null) {
                this.view.startConversation(invitees, this.user);
                return;
            }
            return;
        }
        throw new IllegalStateException("mInteractor must not be null");
    }
}
