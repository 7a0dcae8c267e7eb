/*
 * Builds the emoji keyboard in code as a vertical layout: a tab row of page buttons plus a
 * backspace button, over a container that holds one EmojiconGridFragment. The selected page index
 * lives in the page field, is saved in onSaveInstanceState and is read back in onCreateView.
 * onViewCreated adds the grid only when the child fragment manager has not already restored one.
 * The static input and backspace helpers act on the host's EditText when its listeners fire.
 */
package com.belrazo.binder.ui.emoji;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.emoji.emoji.EmojiData;
import com.belrazo.binder.ui.emoji.emoji.Emojicon;

/**
 * The emoji keyboard: a row of page buttons with a backspace key, over the grid of the chosen
 * page. Emoji taps go to OnEmojiconClickedListener (see EmojiconGridFragment), the backspace key
 * to the first parent fragment or activity implementing OnEmojiconBackspaceClickedListener; the
 * host then calls input() / backspace() on its text field.
 */
public class EmojiconsFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_USE_SYSTEM_DEFAULT = "useSystemDefaults";
    private static final String STATE_PAGE = "emoji_page";
    /**
     * The backspace tag is negative so it cannot clash with a page index, which runs from 0 to
     * PAGES.length - 1.
     */
    private static final int BACKSPACE_TAG = -1;

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    private boolean useSystemDefault;
    private int page;

    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        EmojiconsFragment fragment = new EmojiconsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_USE_SYSTEM_DEFAULT, useSystemDefault);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts the emoji in place of the field's selection, or at its cursor.
     */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative start means the field has no cursor, so the emoji goes at the end of the
        // text.
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            // The selection can run backwards. For example, with start 5 and end 2, min and max
            // turn that into the range 2 to 5, which the emoji then replaces.
            editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
                    emojicon.getEmoji().length());
        }
    }

    /**
     * Deletes the character (or emoji) before the cursor, as the keyboard's delete key does.
     */
    public static void backspace(EditText editText) {
        // Sends only a key-down DEL event through the field's own key handling, so a
        // surrogate-pair emoji is deleted as one unit.
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
        editText.dispatchKeyEvent(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        useSystemDefault = getArguments() != null && getArguments().getBoolean(ARG_USE_SYSTEM_DEFAULT);
        // On first creation there is no saved state, so the keyboard opens on page 0.
        page = savedInstanceState != null ? savedInstanceState.getInt(STATE_PAGE) : 0;
        Context context = inflater.getContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < EmojiData.PAGES.length; i++) {
            // Each tab is labelled with the first emoji of its page and tagged with the page
            // index, so every page must hold at least one emoji.
            tabs.addView(tabButton(context, EmojiData.PAGES[i][0].getEmoji(), i));
        }
        tabs.addView(tabButton(context, "\u232B", BACKSPACE_TAG));
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout grid = new FrameLayout(context);
        // The fixed id is what the child fragment manager uses both to place the grid and to find
        // it again after recreation.
        grid.setId(R.id.emojicon_grid);
        // A height of 0 with weight 1 makes the grid take all the height left below the tab row.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    private Button tabButton(Context context, String text, int tag) {
        Button button = new Button(context);
        button.setText(text);
        button.setTag(tag);
        button.setAllCaps(false);
        button.setOnClickListener(this);
        // Width 0 with weight 1 gives every tab, including backspace, an equal share of the row.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation, the child fragment manager has already restored the grid. Adding
        // another one here would replace it.
        if (getChildFragmentManager().findFragmentById(R.id.emojicon_grid) == null) {
            showPage(page);
        }
    }

    private void showPage(int index) {
        page = index;
        // commitAllowingStateLoss lets a tab tap late in the lifecycle go through without
        // throwing; a transaction made after state is saved may be lost.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.emojicon_grid, EmojiconGridFragment.newInstance(EmojiData.PAGES[index], useSystemDefault))
                .commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE, page);
    }

    @Override
    public void onClick(View v) {
        // The tags were stored as ints and boxed to Integer by setTag, so unboxing here is safe
        // for every button.
        int tag = (Integer) v.getTag();
        if (tag == BACKSPACE_TAG) {
            OnEmojiconBackspaceClickedListener listener =
                    EmojiconGridFragment.findListener(this, OnEmojiconBackspaceClickedListener.class);
            if (listener != null) {
                listener.onEmojiconBackspaceClicked(v);
            }
        } else if (tag != page) {
            showPage(tag);
        }
    }
}
