/*
 * Connects the position comment screen to a page-profile interactor that creates, updates and
 * deletes comments. When the view is created, the presenter reads the page from its base object,
 * which must already be a BinderPositionComment, and sets up one interactor for that page that
 * subscribes to position comments; onViewDestroy cleans it up. Each action method runs only while
 * an interactor exists and reports back through mView. A position-comment update refreshes the
 * items, a position-comment deletion or a page deletion closes the view, and page-comment results
 * are only logged.
 */
package calrizo;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.flow.position.PositionFlowDetailsView;
import com.belrazo.util.Log;

import java.util.List;

import app.flow.checklist.FlowDetailsPresenter;

public class PositionCommentPresenter extends FlowDetailsPresenter<PositionFlowDetailsView> {

    private static final String TAG = "b";

    private PageProfileInteractor interactor;

    /**
     * Creates the interactor once: a call while one exists, or with a null page, does nothing, and
     * with a null page every action method below then quietly does nothing. Of the page callbacks,
     * only page deletion and position-comment updates reach the view; all the others have empty
     * bodies.
     */
    private void initInteractor(BinderPage page) {
        if (interactor == null && page != null) {
            interactor = new PageProfileInteractorImpl();
            interactor.init(page, new PageProfileInteractor.OnBinderPageCallback() {
                @Override
                public void onPageElementsCreated(List elements) {

                }

                @Override
                public void onPageElementsUpdated(List newElements) {

                }

                @Override
                public void onPageElementsDeleted(List elementIds) {

                }

                @Override
                public void onPageUpdated() {

                }

                @Override
                public void onPageVectorUpdated() {

                }

                @Override
                public void onPageDeleted() {
                    // The null check covers events that arrive when no view is set.
                    if (mView != null) {
                        mView.onClose();
                    }
                }

                @Override
                public void onPageCommentsCreated(List comments) {

                }

                @Override
                public void onPageCommentsUpdated(List comments) {

                }

                @Override
                public void onPageCommentsDeleted(List commentIds) {

                }

                @Override
                public void onPositionCommentsCreated(List comments) {
                }

                @Override
                public void onPositionCommentsUpdated(List comments) {
                    // Any position-comment update, whatever list it carries, makes the view
                    // refresh its base object.
                    if (mView != null) {
                        mView.notifyBaseObjectUpdate();
                    }
                }

                @Override
                public void onPositionCommentsDeleted(List commentIds) {

                }

                @Override
                public void onPageActivitiesCreated(List dtes) {

                }

                @Override
                public void onPageActivitiesUpdated(List dtes) {

                }

                @Override
                public void onPageActivitiesDeleted(List eventIds) {

                }
            });
            interactor.subscribePositionComments(null);
        }
    }

    @Override
    public void onViewCreate(PositionFlowDetailsView view) {
        super.onViewCreate(view);

        // Assigned directly so the callbacks below can reach the view. The cast on the next line
        // needs setBaseObject to have been called with a BinderPositionComment before the view is
        // created.
        mView = view;
        BinderPage p = ((BinderPositionComment)baseObject).getPage();
        initInteractor(p);
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
        if (interactor != null) {
            // Nulling after cleanup lets a later onViewCreate pass the null check in
            // initInteractor and build a fresh interactor.
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void sendTextMessage(String content, List mentionedUserIds) {
        if (interactor != null) {
            interactor.createComment(content, mentionedUserIds, null, 0, (BinderComment) baseObject, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment binderComment) {
                    onCreated(binderComment);
                }

                private void onCreated(BinderComment comment) {
                    Log.i(TAG, "PAGE createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "PAGE createComment(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Sends new text for the base comment with no mentioned user ids. A null base object only logs
     * a warning. On success the view is told to refresh its items (a null list); a failure is only
     * logged.
     */
    public void updatePositionComment(String content) {
        final BinderComment comment = (BinderComment) baseObject;
        if (comment == null) {
            Log.w(TAG, "updatePositionComment: no base object!");
            return;
        }
        if (interactor != null) {
            interactor.updateComment(comment, content, null, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    onUpdated(result);
                }

                private void onUpdated(Void result) {
                    if (mView != null) {
                        mView.notifyItemsUpdated(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "updateComment - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * On success the screen closes because the comment it shows is gone; a failure is logged and
     * the screen stays open.
     */
    public void deletePositionComment(){
        final BinderComment comment = (BinderComment) baseObject;
        if (comment == null) {
            Log.w(TAG, "deletePositionComment: no base object!");
            return;
        }
        if(interactor != null) {
            interactor.deleteComment(comment, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    onDeleted(result);
                }

                private void onDeleted(Void result) {
                    if (mView != null) {
                        mView.onClose();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                    Log.e(TAG,"onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Deletes the page comment inside a row's feed. A null feed, or a feed with no page comment,
     * returns without any log. The result is only logged; nothing in the view is updated from
     * here.
     */
    protected void deletePageComment(final BinderFeed feed) {
        if (feed == null) {
            return;
        }

        final BinderComment c = feed.getPageComment();
        if (c == null) {
            return;
        }
        if (interactor != null) {
            interactor.deleteComment(c, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    onDeleted(result);
                }

                private void onDeleted(Void result) {
                    Log.i(TAG, "PAGE deleteComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "PAGE deleteComment(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Same guards as deletePageComment, with the mentioned user ids sent along with the new text.
     * The page comment is read from the feed before any asynchronous call, so the caller may drop
     * its feed reference right after this returns.
     */
    public void updatePageComment(final BinderFeed feed, String content, List<String> mentionedUserIds) {
        if (feed == null) {
            return;
        }
        final BinderComment c = feed.getPageComment();
        if (c == null) {
            return;
        }
        if (interactor != null) {
            interactor.updateComment(c, content, mentionedUserIds, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    onUpdated(result);
                }

                private void onUpdated(Void result) {
                    Log.i(TAG, "PAGE updateComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "PAGE updateComment(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }
}
