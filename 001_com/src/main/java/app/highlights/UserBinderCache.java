/*
 * Looks up user binders by id and keeps each one it finds in an in-memory map, so repeat lookups
 * skip the interactor. invalidateCache empties the map so later lookups fetch again.
 */
package app.highlights;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.highlights.TrackingListProvider;
import com.belrazo.binder.ui.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class UserBinderCache implements TrackingListProvider {
    private UserBindersInteractor userBindersInteractor = new UserBindersInteractorImpl();
    private Map binderCache = new HashMap();

    @Override
    public UserBinder fetchUserBinder(String binderId) {
        UserBinder ub = null;
        // An empty id returns null. A cache hit returns the stored binder without calling the
        // interactor.
        if (!StringUtils.isEmpty(binderId) && (ub = (UserBinder) this.binderCache.get(binderId)) == null && this.userBindersInteractor != null) {
            final AtomicReference binderRef = new AtomicReference();
            this.userBindersInteractor.fetchUserBinder(binderId, new Interactor.Callback() {
                public void onUserBinderFetched(UserBinder _ub) {
                    binderRef.set(_ub);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }

                @Override
                public void onCompleted(Object result) {
                    onUserBinderFetched((UserBinder) result);
                }
            });
            // The reference is read as soon as fetchUserBinder returns, so it holds a binder only
            // if the callback ran before then. Otherwise null is returned and nothing is stored,
            // and a later call can try again.
            ub = (UserBinder) binderRef.get();
            if (ub != null) {
                // Null results are never stored.
                this.binderCache.put(binderId, ub);
            }
        }
        return ub;
    }

    @Override
    public void invalidateCache() {
        this.binderCache.clear();
    }
}
