/*
 * A process-wide singleton that looks up contacts for the call screens, backed by a contact
 * interactor, a team interactor and a group interactor. initialize must run before use: it creates
 * the interactors and subscribes to contact and team loads, whose callbacks only log the outcome.
 * A local search asks the contact interactor first and, through the nested callbacks, falls back
 * to a team search when nothing matches. Phone-number and user-id lookups follow the same
 * contact-then-team order. The search and lookup methods do nothing, or return null, while the
 * interactor they need is unset.
 */
package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BizGroupInteractor;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.List;

public class ContactsSearchApi implements UserContactsInteractor.OnUserContactCallback {

    private final static String TAG = "ContactsSearchApi";

    /**
     * This field is package-visible so that the nested SearchCallback can run its team fallback
     * search through it.
     */
    UserTeamsInteractor teamsInteractor;
    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private volatile static ContactsSearchApi instance;
    private UserContactsInteractor contactsInteractor;
    private BizGroupInteractor groupInteractor;

    private ContactsSearchApi() {
    }

    public static ContactsSearchApi getInstance() {
        // The first check skips locking once the instance exists. The second check, made under the
        // class lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ContactsSearchApi.class) {
                if (instance == null) {
                    instance = new ContactsSearchApi();
                }
            }
        }

        return instance;
    }

    public void initialize() {
        contactsInteractor = new UserContactsInteractorImpl();
        // The singleton itself is passed as the contact change listener, and its three change
        // callbacks are empty.
        contactsInteractor.init(SdkFactory.getBinderSdk(), this);
        contactsInteractor.subscribe(new Interactor.Callback<Collection<UserContact>>() {
            @Override
            public void onCompleted(Collection<UserContact> contacts) {
                handleContacts(contacts);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "retrieveContacts(), errorCode={}, message={}", errorCode, message);
            }

            private void handleContacts(Collection<UserContact> contacts) {
                Log.i(TAG, "retrieveContacts(), completed.");
            }
        });
        groupInteractor = new BizGroupInteractorImpl();
        teamsInteractor = new UserTeamsInteractorImpl();
        teamsInteractor.subscribe(new Interactor.Callback() {
            @Override
            public void onCompleted(Object teams) {
                handleTeams((Collection) teams);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "retrieveTeams(), errorCode={}, message={}", errorCode, message);
            }

            private void handleTeams(Collection teams) {
                Log.i(TAG, "retrieveTeams: completed");
            }
        });
    }

    /**
     * Only the contact interactor is released and nulled. Afterwards search and
     * addContactWithUserId do nothing, contact lookups go straight to teams, and searchOnline
     * still uses the group interactor.
     */
    public void cleanup() {
        if (contactsInteractor != null) {
            contactsInteractor.cleanup();
            contactsInteractor = null;
        }
    }

    @Override
    public void onContactsCreated(List<UserContact> contacts) {

    }

    @Override
    public void onContactsUpdated(List<UserContact> contacts) {

    }

    @Override
    public void onContactsDeleted(List<UserContact> contacts) {

    }

    public void addContactWithUserId(String userId, Interactor.Callback<UserContact> callback) {
        if (contactsInteractor != null) {
            contactsInteractor.addContactWithUserId(userId, callback);
        }
    }

    /**
     * The method is synchronized on the singleton, so searches start one at a time. Results still
     * arrive asynchronously through SearchCallback.
     */
    public synchronized void search(String text, Interactor.Callback<List<UserContactSearchItem>>
            callback) {
        if (contactsInteractor != null) {
            contactsInteractor.search(text, new SearchCallback(this, text, callback));
        }
    }

    public void searchOnline(String keyword, Interactor.Callback<List<BizGroupMember>> callback) {
        if (groupInteractor != null) {
            // The method passes null and the fixed values 0 and 100 along with the keyword, and
            // results go directly to the caller's callback.
            groupInteractor.searchGroupMembers(null, keyword, 0, 100, callback);
        }
    }

    /**
     * Returns the first non-null match, so a number known to both interactors resolves to the
     * contact entry. A null result means neither interactor knows the number.
     */
    public UserObject getContactByPhoneNum(String phoneNum) {
        UserObject contact = null;
        if (contactsInteractor != null) {
            contact = contactsInteractor.getContactByPhoneNum(phoneNum);
        }
        if (contact == null && teamsInteractor != null) {
            contact = teamsInteractor.getContactByPhoneNum(phoneNum);
        }
        return contact;
    }

    public UserObject getContactByUserId(String userId) {
        UserObject contact = null;
        if (contactsInteractor != null) {
            contact = contactsInteractor.getContactByUserId(userId);
        }
        if (contact == null && teamsInteractor != null) {
            contact = teamsInteractor.getContactByUserId(userId);
        }
        return contact;
    }

    /**
     * Wraps the caller's callback for one query and keeps the query text, so that an empty local
     * result can be retried against teams.
     */
    static class SearchCallback implements Interactor.Callback<List<UserContactSearchItem>> {
        final ContactsSearchApi api;
        final String query;
        final Interactor.Callback callback;

        SearchCallback(ContactsSearchApi api, String query, Interactor.Callback callback) {
            this.api = api;
            this.query = query;
            this.callback = callback;
        }

        public void handleResults(List<UserContactSearchItem> list) {
            // For example, a query that matches two local contacts delivers that list at once. A
            // null or empty list instead starts a team search with the same text, and the caller
            // sees only the team result.
            if (list != null && !list.isEmpty()) {
                if (callback != null) {
                    callback.onCompleted(list);
                }
            } else {
                // no local contact matched, fall back to searching teams
                if (api.teamsInteractor != null) {
                    api.teamsInteractor.search(this.query, new ForwardingCallback(this));
                }
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            // Errors from the local search go to the caller without a team search being tried.
            if (callback != null) {
                callback.onError(errorCode, message);
            }
        }

        @Override
        public void onCompleted(List<UserContactSearchItem> list) {
            this.handleResults(list);
        }

        /**
         * Relays the team search outcome, empty or not, and any error to the original caller held
         * by the enclosing SearchCallback.
         */
        static class ForwardingCallback implements Interactor.Callback<List<UserContactSearchItem>> {
            final SearchCallback searchCallback;

            ForwardingCallback(SearchCallback searchCallback) {
                this.searchCallback = searchCallback;
            }

            public void handleResults(List<UserContactSearchItem> list) {
                if (searchCallback.callback != null) {
                    searchCallback.callback.onCompleted(list);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (searchCallback.callback != null) {
                    searchCallback.callback.onError(errorCode, message);
                }
            }

            @Override
            public void onCompleted(List<UserContactSearchItem> list) {
                handleResults(list);
            }
        }
    }
}
