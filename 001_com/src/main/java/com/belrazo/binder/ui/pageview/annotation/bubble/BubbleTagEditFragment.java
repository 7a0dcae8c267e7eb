/*
 * Lets the user edit a bubble tag in text or voice mode, choose one of five bubble styles and a
 * left or right side, and returns the result to the hosting activity. onCreate reads the incoming
 * BubbleTagData into isVoice, resIndex, isFlip and either the audio path or the text. The view
 * callbacks rely on those fields: onCreateView hides the text editor or the recorder panel by
 * mode, and onViewCreated fills a ViewPager with one BubbleTypeFragment per style and restores the
 * page, side and text. The side buttons rewrite every pager item's side and make the adapter
 * rebuild pages that no longer match. Saving builds a new BubbleTagData from the current page,
 * side and style fields, sets it as the activity's OK result and finishes; cancelling finishes
 * without setting a result.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BubbleTagEditFragment extends AbstractBubbleEditFragment implements View.OnClickListener {

    private static final String logTag = BubbleTagEditFragment.class.getSimpleName();
    private ImageButton leftButton;
    private ImageButton rightButton;
    private boolean isVoice = false;
    /**
     * Page to open first, taken from the stored tag; it is also the column index into textResIds
     * and voiceResIds.
     */
    private int resIndex = 0;
    private boolean isFlip = false;// true: right side ; false: left side


    private BubbleTypePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private View rootView;

    /**
     * root layout that reports resize events
     */
    private ResizeLinearLayout resizeRootLayout;
    private FrameLayout bubbleTypesLayout;
    /**
     * Text of the stored tag, put back into the editor in onViewCreated; stays null in voice mode
     * or when no arguments were given.
     */
    private String textString;

    /**
     * One pager page: index is its column in the drawable tables and also its position in the item
     * list, and isLeft is the side whose drawable it shows. The fields are mutable so setLeftSide
     * can flip them in place.
     */
    private class BubbleTypeItem {
        public int index;
        public boolean isLeft;

        public BubbleTypeItem(int index, boolean isLeft) {
            this.index = index;
            this.isLeft = isLeft;
        }
    }

    public BubbleTagEditFragment() {
    }

    /**
     * Finishes without calling setResult, so the caller gets the activity's default canceled
     * result.
     */
    private void cancelEdit() {
        dismiss();
        cleanUpAudio();
    }

    protected void dismiss() {
        getActivity().finish();
    }

    /**
     * Builds the result from three sources: this fragment's side and mode fields, the bubble index
     * of the page the pager marks as primary, and the style fields carried over from the incoming
     * bubbleData.
     */
    private void saveTag() {

        // In voice mode nothing is saved until a recording path exists, and the editor stays open.
        if (isVoice && audioPath == null) {
            // no record voice found
            Log.w(logTag, "onTextEditDone, don't have voice");
            return;
        }

        cleanUpAudio();

        BubbleTagData data = new BubbleTagData(false);
        int index = ((BubbleTypeFragment) pagerAdapter.getCurrentFragment()).getIndex();
        data.mIsFlip = isFlip;
        data.mIsVoice = isVoice;
        data.mResIndex = index;
        data.mIsFontBold = bubbleData.mIsFontBold;
        data.mIsFontItalic = bubbleData.mIsFontItalic;
        data.mFontSize = bubbleData.mFontSize;
        data.mFontColor = bubbleData.mFontColor;
        data.mOutlineColor = bubbleData.mOutlineColor;
        data.mFontName = bubbleData.mFontName;
        data.mAlign = bubbleData.mAlign;

        if (!isVoice) {
            data.mTextString = textEditor.getText().toString();
            // Row 1 holds right-side drawables: with isFlip true and index 2 this picks
            // textResIds[1][2], warning_tag_text_right.
            data.mResId = textResIds[isFlip ? 1 : 0][index];
        } else {
            // Same row and column rule as for text, taken from the voice table.
            data.mResId = voiceResIds[isFlip ? 1 : 0][index];
            data.mVoicePath = audioPath;
        }
        // The result travels under the key "BubbleTagData", the same key onCreate reads from its
        // arguments.
        Intent intent = new Intent();
        intent.putExtra("BubbleTagData", data);
        Activity a = getActivity();
        a.setResult(Activity.RESULT_OK, intent);
        dismiss();
    }

    /**
     * Marks the right button active and the left inactive, then switches all pages to right-side
     * drawables; selectLeftTab is the mirror image.
     */
    private void selectRightTab() {
        leftButton.setSelected(false);
        rightButton.setSelected(true);
        setLeftSide(false);
    }

    private void selectLeftTab() {
        leftButton.setSelected(true);
        rightButton.setSelected(false);
        setLeftSide(true);
    }

    /**
     * Does nothing, not even update isFlip, while the adapter has no items. Otherwise it sets the
     * same side on every item, and refresh makes the ViewPager ask getItemPosition about each live
     * page; pages whose side no longer matches are recreated through getItem with the new side.
     */
    private void setLeftSide(boolean isLeft) {
        if (pagerAdapter.getItems() == null) {
            return;
        }
        isFlip = !isLeft;
        Iterator<BubbleTypeItem> iterator = pagerAdapter.getItems().iterator();

        while (iterator.hasNext()) {
            BubbleTypeItem item = iterator.next();
            item.isLeft = isLeft;
        }
        pagerAdapter.refresh();
    }


    /**
     * Backs the pager with a mutable list of BubbleTypeItems. Each page is a fresh
     * BubbleTypeFragment whose arguments take a snapshot of the item's index and side plus the
     * current voice mode.
     */
    public class BubbleTypePagerAdapter extends FragmentStatePagerAdapter {

        List<BubbleTypeItem> items = null;

        public BubbleTypePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setItems(List<BubbleTypeItem> items) {
            this.items = items;
        }

        public void refresh() {
            notifyDataSetChanged();
        }


        public List<BubbleTypeItem> getItems() {
            return this.items;
        }

        public Fragment getItem(int position) {
            BubbleTypeItem item = this.items.get(position);
            return this.newBubbleTypeFragment(item.index, item.isLeft, isVoice);
        }

        /**
         * -2 and -1 are PagerAdapter.POSITION_NONE and POSITION_UNCHANGED: a page whose side
         * differs from its item is dropped and rebuilt, the rest are kept. The lookup uses the
         * fragment's bubble index as the list position, which holds because item i has index i.
         */
        public int getItemPosition(Object object) {
            if (this.items == null) {
                return -2;
            } else {
                BubbleTypeFragment f = (BubbleTypeFragment) object;
                BubbleTypeItem item = this.items.get(f.getIndex());
                return f.isLeft() != item.isLeft ? -2 : -1;
            }
        }

        /**
         * Reports 0 pages until setItems has supplied a list.
         */
        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        private Fragment currentFragment;

        /**
         * Remembers the page the ViewPager treats as current, and saveTag reads its index. Stays
         * null until the pager first reports a primary item.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentFragment = (Fragment) object;
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        /**
         * Passes values through arguments rather than fields, so a page that the pager's saved
         * state restores comes back with the same index, side and mode. FRAGMENT_TYPE carries the
         * editor's isVoice flag.
         */
        public BubbleTypeFragment newBubbleTypeFragment(int index, boolean isLeft, boolean isFragmentType) {
            Log.d(logTag, "newInstance mIndex=" + index + " mIsLeft=" + isLeft);
            BubbleTypeFragment f = new BubbleTypeFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("BUBBLE_TYPE_IS_LEFT", isLeft);
            bundle.putInt("BUBBLE_TYPE_INDEX", index);
            bundle.putBoolean("FRAGMENT_TYPE", isFragmentType);
            f.setArguments(bundle);
            return f;
        }
    }

    /**
     * Static with an empty constructor so the fragment manager can recreate it; all of its state
     * comes from its arguments.
     */
    public static class BubbleTypeFragment extends Fragment {
        private int index;
        private boolean isLeftSide;
        private boolean isTextType;
        private ImageView imageView = null;

        public BubbleTypeFragment() {
        }

        /**
         * Missing arguments leave the field defaults: index 0, isLeftSide false (right side) and
         * isTextType false.
         */
        private void readArguments() {
            Bundle args = this.getArguments();
            if (args == null) {
                return;
            }
            this.index = args.getInt("BUBBLE_TYPE_INDEX");
            this.isLeftSide = args.getBoolean("BUBBLE_TYPE_IS_LEFT");
            this.isTextType = args.getBoolean("FRAGMENT_TYPE");
        }

        /**
         * Row 0 is the left side and row 1 the right. isTextType holds the FRAGMENT_TYPE value,
         * which is the editor's isVoice flag, so true keeps the voice drawable and false swaps in
         * the text one; for example right side, index 4 and text mode give textResIds[1][4].
         */
        private void applyBubbleImage(int index, boolean isLeftSide) {
            int i = isLeftSide ? 0 : 1;
            int id = voiceResIds[i][index];
            if (!isTextType)
                id = textResIds[i][index];
            imageView.setImageResource(id);
        }

        public boolean isLeft() {
            return this.isLeftSide;
        }

        public int getIndex() {
            return this.index;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            this.imageView = new ImageView(getActivity());
            return this.imageView;
        }

        /**
         * Arguments are read here, after the image view exists, and applied at once; the null
         * check skips both when no view was made.
         */
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (this.imageView == null) {
                return;
            }
            this.readArguments();

            applyBubbleImage(this.index, this.isLeftSide);
        }
    }

    /**
     * The title follows the mode fixed in onCreate.
     */
    @Override
    protected int getTitleRes() {
        return isVoice ? R.string.Voice_Tag : R.string.Text_Tag;
    }

    /**
     * Shows the style selector in place of the bubble type strip, and hideTextPanel swaps them
     * back. findViewById may have found no strip, hence the null checks.
     */
    @Override
    protected void showTextPanel() {
        styleSelectView.setVisibility(View.VISIBLE);
        if (bubbleTypesLayout != null)
            bubbleTypesLayout.setVisibility(View.GONE);
    }

    @Override
    protected void hideTextPanel() {
        styleSelectView.setVisibility(View.GONE);
        if (bubbleTypesLayout != null)
            bubbleTypesLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs before onCreateView, which depends on the isVoice value read here. Only one of
     * audioPath and textString is taken, chosen by mode.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        if (args != null) {
            bubbleData = (BubbleTagData) args.getParcelable("BubbleTagData");
            isVoice = bubbleData.mIsVoice;
            resIndex = bubbleData.mResIndex;
            isFlip = bubbleData.mIsFlip;
            if (isVoice) {
                audioPath = bubbleData.mVoicePath;

            } else {
                textString = bubbleData.mTextString;
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Registers this fragment as the listener for resize, recorder and style events. In voice mode
     * the recorder panel shows and the text editor is hidden; in text mode it is the other way
     * round.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tag_edit, container, false);

        resizeRootLayout = (ResizeLinearLayout) rootView.findViewById(R.id.rll_root);
        if (resizeRootLayout != null) {
            resizeRootLayout.setOnResizeListener(this);
        }

        bubbleTypesLayout = (FrameLayout) rootView.findViewById(R.id.fl_bubble_types);

        recorderPanel = (AudioRecorderPanel) rootView.findViewById(R.id.audio_rec_panel);
        if (recorderPanel != null) {
            recorderPanel.setOnEventListener(this);
            recorderPanel.setVisibility(isVoice ? View.VISIBLE : View.GONE);
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        textEditor = rootView.findViewById(R.id.edt_tag_text);
        if (textEditor != null) {
            if (isVoice)
                ((View) textEditor).setVisibility(View.GONE);
        }

        styleSelectView = (TextStyleSelectView) rootView.findViewById(R.id.textPanel);
        styleSelectView.setListener(BubbleTagEditFragment.this);

        return rootView;
    }

    /**
     * The five items 0 to 4 match the five columns of the drawable tables. They all start on the
     * right side (isLeft false), and the tab call below sets the stored side.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftButton = (ImageButton) view.findViewById(R.id.btn_left);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
            leftButton.setSelected(true);
        }

        rightButton = (ImageButton) view.findViewById(R.id.btn_right);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }

        List<BubbleTypeItem> items = new ArrayList();
        items.add(new BubbleTypeItem(0, false));
        items.add(new BubbleTypeItem(1, false));
        items.add(new BubbleTypeItem(2, false));
        items.add(new BubbleTypeItem(3, false));
        items.add(new BubbleTypeItem(4, false));
        // Items are set before setAdapter, so getCount already reports five when the pager first
        // lays out.
        this.pagerAdapter = new BubbleTypePagerAdapter(getFragmentManager());
        this.pagerAdapter.setItems(items);
        viewPager.setAdapter(pagerAdapter);
        // Opens the stored bubble style; page position and bubble index are the same number.
        viewPager.setCurrentItem(resIndex);
        // Both branches keep the stored side. isFlip true calls selectRightTab, which calls
        // setLeftSide(false), which sets isFlip to true again. isFlip false ends as false the same
        // way. This also overrides the left button's initial selected state.
        if (isFlip)
            selectRightTab();
        else
            selectLeftTab();

        // Voice mode loads the saved recording's duration; text mode restores the text when there
        // is any.
        if (isVoice) {
            loadAudioDuration();

        } else if (textString != null) {
            textEditor.setText(textString);
        }


        applyTextStyle();
    }

    /**
     * Focus is requested at once, but the keyboard is asked for 500 ms later through a Handler on
     * the thread running onResume.
     */
    public void onResume() {
        super.onResume();
        if (textEditor != null) {
            textEditor.requestFocus();
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    // The editor may have been left within the delay: then no keyboard is asked for.
                    if (BubbleTagEditFragment.this.getActivity() == null)
                        return;
                    InputMethodManager imm = (InputMethodManager) BubbleTagEditFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(textEditor, 0);
                }
            }, 500L);
        }
    }

    /**
     * The two text buttons end the edit, one cancelling and one saving; the two side buttons
     * switch the bubble side.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            cancelEdit();

        } else if (id == R.id.btn_right_text) {
            saveTag();

        } else if (id == R.id.btn_left) {
            selectLeftTab();

        } else if (id == R.id.btn_right) {
            selectRightTab();
        }
    }

    // bubble drawables for text tags: [0] left side, [1] right side
    public static final int[][] textResIds = {
            {R.drawable.text_tag_text, R.drawable.good_tag_text, R.drawable.warning_tag_text,
                    R.drawable.question_tag_text, R.drawable.like_tag_text},
            {R.drawable.text_tag_text_right, R.drawable.good_tag_text_right, R.drawable.warning_tag_text_right,
                    R.drawable.question_tag_text_right, R.drawable.like_tag_text_right},
    };

    // bubble drawables for voice tags: [0] left side, [1] right side
    public static final int[][] voiceResIds = {
            {R.drawable.voice_tag_voice, R.drawable.good_tag_voice, R.drawable.warning_tag_voice,
                    R.drawable.question_tag_voice, R.drawable.like_tag_voice},
            {R.drawable.voice_tag_voice_right, R.drawable.good_tag_voice_right, R.drawable.warning_tag_voice_right,
                    R.drawable.question_tag_voice_right, R.drawable.like_tag_voice_right},
    };

}
