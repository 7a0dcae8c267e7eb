/*
 * Sends a bot postback for one chat feed entry and reports the outcome to a view. doInBackground
 * calls sendBotPostBack. That method builds a JSON body from the nested Request2, Event, Actor,
 * Resource and Content objects, then enqueues an OkHttp POST and returns a code right away.
 * onPostExecute hides progress and shows an uninstalled-bot warning when the code is 20. Because
 * the POST is enqueued, the returned code reflects only the token check and never the HTTP result,
 * which is only logged.
 */
package app.chat;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

public class BotPostBackTask extends AsyncTask {
    private static final String LOG_TAG = BotPostBackTask.class.getSimpleName();
    String actionKey;
    String authToken;
    String baseUrl;
    BinderFeed feed;
    String text;
    /**
     * May be null; onPostExecute checks it before every use.
     */
    MvpView view;

    public BotPostBackTask(BinderFeed feed, String actionKey, String text, String authToken, String baseUrl, MvpView view) {
        this.feed = feed;
        this.actionKey = actionKey;
        this.text = text;
        this.view = view;
        this.authToken = authToken;
        this.baseUrl = baseUrl;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return sendBotPostBack(this.feed, this.actionKey, this.text, this.authToken, this.baseUrl);
    }

    @Override
    protected void onPostExecute(Object o) {
        // Progress is hidden for every result, including success.
        if (this.view != null) {
            this.view.hideProgress();
        }
        // 20 means the bot is no longer installed on the binder
        if (((Integer) o).intValue() == 20 && this.view != null) {
            this.view.showError(ApplicationDelegate.getString(R.string.warning_bot_unistalled));
        }
        super.onPostExecute(o);
    }

    public Integer sendBotPostBack(BinderFeed feed2, String actionKey2, String text2, String authToken2, String baseUrl2) {
        String url;
        Integer retCode = 0;
        // A feed without board view tokens counts as an uninstalled bot, and nothing is sent.
        if (feed2.getBoardViewTokens() == null) {
            return 20;
        }
        // For binder id B and sequence 7 the URL is baseUrl2 + "/board/B/callback/7".
        url = baseUrl2 + "/board/" + feed2.getBinderId() + "/callback/" + feed2.getSequence();
        Request2 request = new Request2();
        request.sequence = String.valueOf(feed2.getSequence());
        request.binderId = feed2.getBinderId();
        request.type = "bot_postback";
        // An empty org id is sent when the feed has no actor.
        request.actorOrgId = feed2.getActor() == null ? "" : feed2.getActor().getOrgId();
        request.authToken = authToken2;
        Actor actor = new Actor();
        // The posting user is taken from the current profile, not from the feed.
        actor.userId = MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId();
        actor.userName = MyProfileInteractorImpl.getInstance().getCurrentUser().getName();
        Resource resource = new Resource();
        resource.binderId = feed2.getBinderId();
        resource.type = "binder";
        Content content = new Content();
        content.key = actionKey2;
        // A null text becomes empty, so Gson, which skips null fields by default, still writes the
        // text key.
        if (text2 == null) {
            text2 = "";
        }
        content.text = text2;
        Event event = new Event();
        // The event time is the send time in milliseconds, as a string.
        event.timestamp = String.valueOf(System.currentTimeMillis());
        event.actor = actor;
        event.content = content;
        event.resource = resource;
        request.event = event;
        OkHttpClient.Builder build = new OkHttpClient.Builder();
        // A proxy is used only when one is configured. The authenticator reads the proxy info
        // again at challenge time; without both a name and a password, it gives up on the
        // challenge.
        if (MXProxyInfoUtil.getInstance().getProxy() != null) {
            build.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(MXProxyInfoUtil.getInstance().getProxy().proxy, MXProxyInfoUtil.getInstance().getProxy().port))).proxyAuthenticator(new Authenticator() {
                public Request authenticate(Route route, Response response) {
                    String credentials;
                    if (MXProxyInfoUtil.getInstance().getProxy() == null || TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().name) || TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().pass)) {
                        return null;
                    }
                    credentials = Credentials.basic(MXProxyInfoUtil.getInstance().getProxy().name, MXProxyInfoUtil.getInstance().getProxy().pass);
                    return response.request().newBuilder().header("Proxy-Authorization", credentials).build();
                }
            });
        }
        // The Cookie header carries the feed's current user id and token; "%1s" here formats like
        // "%s". The body is the Gson JSON of request, whose field names become the JSON keys.
        build.build().newCall(new Request.Builder().addHeader("Cookie", String.format("c_user=%1s; token=%2s;", new Object[]{feed2.getCurrentUserId(), feed2.getCurrentUserToken()})).url(url).post(RequestBody.create(MediaType.parse("application/json"), new Gson().toJson((Object) request))).build()).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                Log.e(BotPostBackTask.LOG_TAG, "botPostBack Exception:" + e.getMessage());
            }

            // The body is closed so OkHttp can reuse the connection.
            public void onResponse(Call call, Response response) {
                Log.d(BotPostBackTask.LOG_TAG, "botPostBack result:" + response);
                response.body().close();
            }
        });
        // Always 0 on this path, whatever the server later answers.
        return retCode;
    }

    /**
     * The top-level JSON object. Its field names are the keys the server receives, so renaming
     * them changes the request.
     */
    class Request2 {
        String actorOrgId;
        String authToken;
        String binderId;
        Event event;
        String sequence;
        String type;

        Request2() {
        }
    }

    /**
     * Carries the action key and the text entered for the postback.
     */
    class Content {
        String key;
        String text;

        Content() {
        }
    }

    /**
     * Groups who acted, on which resource, with what content and when.
     */
    class Event {
        Actor actor;
        Content content;
        Resource resource;
        String timestamp;

        Event() {
        }
    }

    /**
     * Identifies the current user who triggered the postback.
     */
    class Actor {
        String userId;
        String userName;

        Actor() {
        }
    }

    /**
     * Names the binder the event targets, with the type fixed to "binder".
     */
    class Resource {
        String binderId;
        String type;

        Resource() {
        }
    }
}
