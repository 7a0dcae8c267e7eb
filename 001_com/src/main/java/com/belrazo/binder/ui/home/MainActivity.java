package com.belrazo.binder.ui.home;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.OpenChatEventListener;
import com.belrazo.binder.ui.app.ForceUpgradingDialog;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.parceler.Parcels;

/**
 * Holds static factories for the intents that bring up the main screen, plus a shared confirm
 * dialog.
 */
public abstract class MainActivity extends MXActivity implements HomeView, TabHost.OnTabChangeListener,
                                                                 OpenChatEventListener, View.OnClickListener,ForceUpgradingDialog.OnForceUpgradingListener{
    /**
     * categorySeqId must be non-null, because the > 0 test unboxes it. Values of 0 or less add no
     * category_sequence extra.
     */
    public static Intent createPrivateChatIntent(Context context, InviteesVO invitees, Long categorySeqId,boolean openConversationDirectly) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.belrazo.action.CREATE_PRIVATE_CHAT");
        // CLEAR_TOP: if the activity is already in the task, activities above it are finished and
        // it receives this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle args = new Bundle();
        args.putParcelable(InviteesVO.KEY, invitees);
        args.putBoolean("key_start_conversation_directly", openConversationDirectly);
        intent.putExtras(args);
        // Android requires NEW_TASK when starting an activity from an Application context.
        // Activity contexts keep the current task.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (categorySeqId > 0) {
            intent.putExtra("category_sequence", categorySeqId);
        }
        return intent;
    }

    public static Intent createSearchedBinderIntent(Context context, UserBinder binder,
                                                    String binderId, int openTabTag,
                                                    BinderFeed feed, BinderTodo todo) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.belrazo.action.OPEN_SEARCHED_BINDER");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("searched_binder_id", binderId);
        intent.putExtra("searched_binder_tab", openTabTag);

        Bundle args = new Bundle();

        if (null != binder) {
            UserBinderVO binderVO = new UserBinderVO();
            binderVO.copyFrom(binder);
            args.putParcelable("searched_binder_vo", Parcels.wrap(binderVO));
        }

        if (null != feed) {
            BinderFeedVO feedVO = new BinderFeedVO();
            feedVO.copyFrom(feed);
            args.putParcelable("searched_feed_vo", Parcels.wrap(feedVO));
        }

        if (null != todo) {
            BinderTodoVO todoVO = new BinderTodoVO();
            todoVO.copyFrom(todo);
            args.putParcelable("searched_todo_vo", Parcels.wrap(todoVO));
        }

        intent.putExtras(args);
        return intent;
    }

    public static Intent createOpenBinderIntent(Context context, UserBinder binder) {
        Intent intent = new Intent(context, MainActivity.class);
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(binder);

        // Same action as createOpenBinderFlowIntent and createBinderListIntent; they differ only
        // in which VO extras are present.
        intent.setAction("com.belrazo.action.OPEN_BINDER");
        intent.putExtra("UserBinderVO", Parcels.wrap(binderVO));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent createOpenBinderFlowIntent(Context context, UserBinder binder,
                                                    BinderFlow flow) {
        Intent intent = new Intent(context, MainActivity.class);
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(binder);

        BinderFlowVO flowVO = new BinderFlowVO();
        flowVO.copyFrom(flow);

        intent.setAction("com.belrazo.action.OPEN_BINDER");
        intent.putExtra("UserBinderVO", Parcels.wrap(binderVO));
        intent.putExtra("BinderFlowVO", Parcels.wrap(flowVO));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent createBinderListIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.belrazo.action.OPEN_BINDER");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent createInviteContactsIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // No action and no flags: only this boolean extra marks the request.
        intent.putExtra("show_invite_contacts_for_first_user", true);
        return intent;
    }

    /**
     * A null data gives a bare intent. Otherwise data's action, extras and flags are kept and only
     * the target class changes. addFlags keeps those flags, where the other factories use setFlags
     * and replace them.
     */
    public static Intent toMainActivityIntent(Context context, Intent data) {
        Intent intent;
        if (null == data) {
            intent = new Intent(context, MainActivity.class);
        } else {
            intent = new Intent(data);
            intent.setClass(context, MainActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static AlertDialog showPrivateChatConfirmDialog(final Context context, String msg, final InviteesVO invitees) {
        // A null or empty message shows no dialog and returns null, so callers must check the
        // result.
        if (!TextUtils.isEmpty(msg)) {
            AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.MXAlertDialog)
                    .setMessage(msg)
                    .setPositiveButton(context.getString(R.string.YES), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Navigator.navigateToNewPrivateChat(context, invitees);
                        }
                    })
                    .setNegativeButton(context.getString(R.string.NO),
                            new DialogInterface.OnClickListener() {
                                // A button press closes the dialog by itself, so nothing more is
                                // needed here.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
            return alertDialog;
        }
        return null;
    }

}
