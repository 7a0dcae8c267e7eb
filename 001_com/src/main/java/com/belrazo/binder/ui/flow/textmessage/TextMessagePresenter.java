/*
 * Presenter for the text-message detail screen, tracking the feed that holds the base comment and
 * acting on it. It takes the feed from setBaseFeed or, failing that, from subscribeFeeds, which
 * matches feeds to the base comment and reports the match back to the view. The feed's id then
 * filters update and delete notifications down to this message. It also runs bot actions, deletion
 * of the comment or its URL preview, and, through an event-bus ActionEvent, forwarding the text to
 * another binder.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import app.chat.BotPostBackTask;
import app.flow.checklist.FlowDetailsPresenter;

import java.util.Collection;
import java.util.List;

public class TextMessagePresenter extends FlowDetailsPresenter<TextMessageFlowDetailsView> {
    static final String TAG = "b";
    /**
     * Set by setBaseFeed or found in subscribeFeeds, cleared in cleanup; while null, feed updates
     * and deletions are ignored.
     */
    private BinderFeed feed;

    protected void setBaseFeed(BinderFeed feed) {
        this.feed = feed;
    }

    @Override
    public void onBinderLoadSuccess(boolean isOnline) {
        super.onBinderLoadSuccess(isOnline);
    }

    public void subscribeFeeds() {
        if (feedsInteractor != null) {
            feedsInteractor.subscribeAllFeeds(new Interactor.Callback() {
                @Override
                public void onCompleted(Object data) {
                    // The search runs only when no feed is known yet; data is cast to a collection
                    // of feeds, and errors are dropped.
                    if (feed == null) {
                        Collection<BinderFeed> feeds = (Collection<BinderFeed>) data;
                        if (feeds != null && !feeds.isEmpty()) {
                            for (BinderFeed f : feeds) {
                                BinderComment comment = f.getBinderComment();
                                if (comment != null && baseObject != null) {
                                    // A feed matches when its comment is the base object itself or
                                    // has the same id; the first match wins and ends the search.
                                    if (comment == baseObject
                                            || TextUtils.equals(comment.getId(), ((BinderComment) baseObject).getId())) {
                                        feed = f;
                                        if (mView != null) {
                                            mView.setFeed(feed);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        } else {
            // Reached when there is no feeds interactor, so no subscription is made.
            Log.w(TAG, "subscribeFeeds: no base object!");
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        feed = null;
    }

    public void createWebAppToken(BinderFeed feed) {
        // The progress shown here is hidden in both callbacks.
        showProgress();
        if (feedsInteractor != null) {
            feedsInteractor.createWebAppToken(feed, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String link) {
                    hideProgress();
                    if (mView != null) {
                        mView.navigateToBotAutoLink(link);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideProgress();
                }
            });
        }
    }

    public void botPostBack(BinderFeed feed, String session_id, String text, String callback_id, String domain) {
        showProgress();
        // The task is given the view along with the feed, session id, text, callback id and
        // domain.
        new BotPostBackTask(feed, session_id, text, callback_id, domain, mView).execute();
    }

    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feedUUIDs) {

    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feedUUIDs) {
        if (feedUUIDs == null || feed == null) {
            return;
        }
        // Each entry with the tracked feed's id triggers a notification, so a repeated id notifies
        // more than once.
        for (BinderFeed updateFeed : feedUUIDs) {
            if (TextUtils.equals(updateFeed.getId(), feed.getId()) && mView != null) {
                mView.notifyBaseObjectUpdate();
            }
        }
    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {
        if (feeds == null || feed == null) {
            return;
        }
        for (BinderFeed deleteFeed : feeds) {
            if (TextUtils.equals(deleteFeed.getId(), feed.getId()) && mView != null) {
                mView.notifyBaseObjectDelete();
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // This is the action id the fragment passes to the forward chooser.
        if (event.getId() == ActionEvent.ACTION_FLOW_COPY_CHAT_TO) {
            // The event source is the destination binder, and the tag Bundle carries the text and
            // preview; Bundle.getString returns null when a key is absent.
            final UserBinder userBinder = (UserBinder) event.getSource();
            String msg = null;
            String urlPreview = "";
            Bundle strArray = (Bundle) event.getTag();
            if (strArray != null) {
                msg = strArray.getString("data");
                urlPreview = strArray.getString("url_preview");
            }

            // A missing or empty message ends here, before any binder is loaded.
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            Log.d(TAG, "chat copy \"{}\" to binder {}:", msg, userBinder.getName());
            // forward message
            BinderObject toBinder = new BinderObject();
            toBinder.setObjectId(userBinder.getBinderId());

            // first load binder
            final BinderInteractor binderInteractor = new BinderInteractorImpl();
            binderInteractor.init(null);
            binderInteractor.load(userBinder.getBinderId(), null);

            final BinderFeedsInteractor feedsInteractor = new BinderFeedsInteractorImpl();
            feedsInteractor.init(toBinder, null);
            showProgress();
            feedsInteractor.forwardTextMessage(msg, null, urlPreview, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    hideProgress();

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "forwardTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
                    hideProgress();
                }

            });
            binderInteractor.cleanup();
        }
    }

    /**
     * Needs a base object and a feeds interactor; the outcome is only logged.
     */
    public void deleteComment() {
        if (baseObject == null) {
            return;
        }
        if (feedsInteractor != null) {
            feedsInteractor.deleteComment((BinderComment) baseObject, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    Log.i(TAG, "deleteComment: success");
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "deleteComment: errorCode = {}, message = {}", i, s);
                }
            });
        }
    }

    /**
     * Follows the same pattern as deleteComment, removing only the URL preview of the base
     * comment.
     */
    public void deleteURLPreview() {
        if (baseObject == null) {
            return;
        }
        if (feedsInteractor != null) {
            feedsInteractor.deleteURLPreview((BinderComment) baseObject, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    Log.i(TAG, "deleteURLPreview: success");
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "deleteURLPreview: errorCode = {}, message = {}", i, s);
                }
            });
        }
    }
}
