/*
 * Runs the contact part of global search and sends the answers to a ContactsResultView. Each
 * search clears the view, then asks the global search interactor for contacts and teams. When the
 * user's profile reports membership in an organisation, it also asks for organisation members, and
 * each answer reaches the view through its own callback. A GlobalSearchEvent on the bus starts a
 * search between initialize and cleanup, and the last keyword is kept so a newly attached view
 * gets results again.
 */
package app.globalsearch;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.eventbus.GlobalSearchEvent;
import com.belrazo.binder.ui.search.global.ContactsResultPresenter;
import com.belrazo.binder.ui.search.global.ContactsResultView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The search presenter for the search view.
 *
 */
public class ContactSearchPresenter implements ContactsResultPresenter {

    /**
     * Holds the last searched keyword, which onViewCreate runs again.
     */
    private String keyword;
    private GlobalSearchInteractor globalSearchInteractor;
    private ContactsResultView view;

    /**
     * initialize must have run first, as it creates the interactor. Contact and team errors are
     * ignored and leave the view as it was. Only the organisation search shows progress, and it
     * hides it again on success or error.
     */
    @Override
    public void search(final String keyword) {
        if (this.view != null) {
            this.view.clearLastResults();
        }

        this.keyword = keyword;
        this.globalSearchInteractor.searchContacts(keyword, new Interactor.Callback() {
            public void onResults(List<UserContact> contacts) {
                if (ContactSearchPresenter.this.view != null) {
                    ContactSearchPresenter.this.view.onSearchRequestSuccess(contacts, keyword);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            @Override
            public void onCompleted(Object result) {
                this.onResults((List) result);
            }
        });
        // Reads the stored field, which equals this call's keyword at this point, while the
        // callback reports the captured parameter.
        ContactSearchPresenter.this.globalSearchInteractor.searchTeams(ContactSearchPresenter.this.keyword, new Interactor.Callback() {
            public void onTeamsResults(List<UserTeam> teams) {
                if (ContactSearchPresenter.this.view != null) {
                    ContactSearchPresenter.this.view.onTeamSearchRequestSuccess(teams, keyword);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            @Override
            public void onCompleted(Object result) {
                this.onTeamsResults((List) result);
            }
        });
        MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
        // A missing profile interactor counts as not being an organisation member, so no
        // organisation search is made.
        boolean isOrgMember = myProfileInteractor != null && myProfileInteractor.isOrgMember();
        if (isOrgMember) {
            if (this.view != null) {
                this.view.showProgress();
            }
            ContactSearchPresenter.this.globalSearchInteractor.searchBusinessContacts(ContactSearchPresenter.this.keyword, new Interactor.Callback() {
                public void onOrgResults(List<BizGroupMember> members) {
                    if (ContactSearchPresenter.this.view != null) {
                        ContactSearchPresenter.this.view.hideProgress();
                        ContactSearchPresenter.this.view.onOrgSearchRequestSuccess(members);
                    }

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (ContactSearchPresenter.this.view != null) {
                        ContactSearchPresenter.this.view.hideProgress();
                    }
                }

                @Override
                public void onCompleted(Object result) {
                    this.onOrgResults((List) result);
                }
            });
        }
    }

    /**
     * Only the event's keyword is used here, not its times or scope.
     */
    @Subscribe
    public void onSubscribeEvent(GlobalSearchEvent event) {
        this.search(event.getKeyword());
    }

    @Override
    public void initialize(Void unused) {
        this.globalSearchInteractor = new GlobalSearchInteractorImpl();
        BusProvider.getInstance().register(this);
    }

    /**
     * Only unregisters from the bus; the interactor and the keyword stay.
     */
    @Override
    public void cleanup() {
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Running the keyword again here refills a recreated view. search clears the view first, so
     * results are not doubled.
     */
    @Override
    public void onViewCreate(ContactsResultView v) {
        this.view = v;
        if (!StringUtils.isEmpty(this.keyword)) {
            this.search(this.keyword);
        }

    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    /**
     * Called by the fragment for a tapped organisation member. With no view attached, nothing
     * opens.
     */
    @Override
    public void startConversation(String email, String userId) {
        InviteesVO inviteesVO = new InviteesVO();
        List emails = new ArrayList();
        // An empty email is left out, so that the user id below stands in for it.
        if (!TextUtils.isEmpty(email)) {
            emails.add(email);
        }
        inviteesVO.setEmails(emails);
        if (emails.isEmpty()) {
            List userIds = new ArrayList();
            userIds.add(userId);
            inviteesVO.setUserIds(userIds);
        }

        if (this.view != null) {
            this.view.startConversation(inviteesVO);
        }

    }
}
