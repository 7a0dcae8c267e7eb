/*
 * Shows a live chat as a list of messages with a text box for posting new ones. The fragment
 * forwards typed text to a LiveChatPresenter, and the presenter pushes messages back through the
 * LiveChatView callbacks, which add, remove or redraw rows in a ChatMessageAdapter. The presenter
 * is created and initialized in onCreate, attached to this view at the end of onViewCreated once
 * the adapter exists, detached in onDestroyView, and cleaned up and dropped in onDestroy. A long
 * press on a row opens a context menu whose first item copies the message text to the clipboard.
 */
package com.belrazo.binder.ui.meet.chat;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.ui.base.BaseListFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ClipboardUtil;

import java.util.List;

import meet.chat.ChatMessageAdapter;
import meet.chat.LiveChatPresenterImpl;

/**
 * Live chat fragment
 */
public class LiveChatFragment extends BaseListFragment implements LiveChatView, View.OnClickListener, View.OnLongClickListener {
    private EditText commentInput;
    private ChatMessageAdapter adapter;
    private OnLiveChatEventListener eventListener;
    /**
     * Exists from onCreate until onDestroy sets it to null, so every use first checks for null.
     */
    private LiveChatPresenter presenter;

    /**
     * Hides the keyboard even when there is nothing to send, then passes non-empty text to the
     * presenter and clears the box; clearing fires the text watcher with empty text, which hides
     * the send button again.
     */
    private void sendComment(View view) {
        AndroidUtils.hideSoftKeyboard(view.getContext(), view);
        CharSequence text = commentInput.getText();
        if (text == null || text.length() == 0) {
            return;
        }

        if (presenter != null) {
            presenter.sendMessage(text.toString());
        }

        commentInput.setText("");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance before any view exists; it is bound to this view only
        // later, in onViewCreated.
        presenter = new LiveChatPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        AndroidUtils.hideSoftKeyboard(getActivity(), getView());

        if (presenter != null) {
            // Nulling after cleanup makes the null checks in sendComment and the view callbacks
            // skip the presenter from here on.
            presenter.cleanup();
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_live_chat, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setDivider(null);

        // The adapter has to exist before the presenter is attached at the end of this method,
        // since the view callbacks write into it.
        adapter = new ChatMessageAdapter(getContext());
        getListView().setAdapter(adapter);

        getListView().setOnCreateContextMenuListener(contextMenuListener);

        final ImageButton sendButton = view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        commentInput = view.findViewById(R.id.et_comments);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button shows only while the box holds text, so deleting the last
                // character gives hasText false and hides it.
                boolean hasText = !TextUtils.isEmpty(s);
                if (sendButton != null) {
                    sendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // soft keyboard actions come without a key event
                if (actionId == EditorInfo.IME_ACTION_SEND && (event == null || event.getAction() == KeyEvent.ACTION_UP)) {
                    // Passing the send button lets sendComment hide the keyboard from that view's
                    // context, just as a button click would.
                    sendComment(sendButton);
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Detaches the presenter from this view before the base class tears the view down.
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    public void setEventListener(OnLiveChatEventListener listener) {
        eventListener = listener;
    }

    @Override
    public void setListItems(List items) {
        // A null or empty list leaves the adapter unchanged; otherwise the items are appended
        // after any existing rows rather than replacing them.
        if (items == null || items.isEmpty()) {
            return;
        }

        // Per-add notification is turned off so the list redraws once, after all items are added.
        adapter.setNotifyOnChange(false);
        for (Object item : items) {
            adapter.add((MxChatMessage) item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemsAdded(List items) {
        if (adapter == null || items == null) {
            return;
        }

        for (Object item : items) {
            adapter.add((MxChatMessage) item);
        }
    }

    @Override
    public void notifyItemUpdated(List items) {
        // The list argument is ignored; the whole list is redrawn.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemRemoved(List items) {
        if (adapter == null || items == null) {
            return;
        }

        for (Object item : items) {
            // Each message is removed from the adapter individually, matched by the adapter's own
            // remove.
            adapter.remove((MxChatMessage) item);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the send button is handled here; clicks from other views are ignored.
        if (v.getId() == R.id.btn_send) {
            sendComment(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Reports every long click as consumed.
        return true;
    }

    public interface OnLiveChatEventListener {
        void onChatWindowClosed(View v);
    }

    /**
     * Looks up the message of the long-pressed row but adds no menu items itself.
     */
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            MxChatMessage item = (MxChatMessage) getListView().getItemAtPosition(info.position);
        }
    };

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info holds the list position of the long-pressed row; any failure in the lookup
        // or cast leaves message null, and the selection is then reported as unhandled.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        MxChatMessage message = null;
        try {
            Object tmp = getListView().getItemAtPosition(info.position);
            message = (MxChatMessage) tmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (message == null) return false;

        final Context context = getContext();
        // Dispatches on the item's order, not its id: order 0 copies the message text, and any
        // other order does nothing here before the base class sees the selection.
        switch (item.getOrder()) {
            case 0:     // first item
                ClipboardUtil.copyToClipboard(context, message.getMessage());
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

}
