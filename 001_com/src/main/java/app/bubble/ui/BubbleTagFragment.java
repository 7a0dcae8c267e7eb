/*
 * A picker screen of text tags, voice tags and bubble shapes, all sharing one click handler. Each
 * tap records the chosen kind, resource and index into the BubbleTagData passed in the fragment
 * arguments. It then opens the matching edit fragment with that data and finishes the host
 * activity. The action bar setup comes through getBarConfiguration, which hands off to
 * configureActionBar.
 */
package app.bubble.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleEditFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleTagEditFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class BubbleTagFragment extends Fragment implements View.OnClickListener, SimpleBarConfigurationFactory {

    private View rootView;

    /**
     * Read from the arguments in onCreate and changed in place by openTagDetail before being
     * passed on, so the edit screen receives this same object.
     */
    private BubbleTagData bubbleTagData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding a parcelable under "BubbleTagData",
        // the same key openTagDetail writes; without arguments getArguments returns null and this
        // line throws.
        bubbleTagData = (BubbleTagData) getArguments().getParcelable("BubbleTagData");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bubble, container, false);
        // Every button is bound to this fragment, so onClick tells them apart only by view id; a
        // button added to the layout needs a line here and a branch in onClick.
        rootView.findViewById(R.id.imgb_text_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_good_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_warning_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_question_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_like_tag_text).setOnClickListener(this);

        rootView.findViewById(R.id.imgb_voice_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_good_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_warning_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_questions_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_like_tag_voice).setOnClickListener(this);

        rootView.findViewById(R.id.imgb_bubble1).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble2).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble3).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble4).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble5).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble6).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // btn_right_text is not bound in onCreateView, so this branch runs only if that button
        // reaches this listener some other way.
        if (id == R.id.btn_right_text) {
            closeActivity();

        } else if (id == R.id.imgb_text_tag_text || id == R.id.imgb_good_tag_text || id == R.id.imgb_like_tag_text
                || id == R.id.imgb_warning_tag_text || id == R.id.imgb_question_tag_text) {
            // Text tags map in the order text 0, good 1, warning 2, question 3, like 4, indexing
            // row 0 of textResIds; for example the warning button gives textResIds[0][2].
            int tagIndex = 0;
            if (id == R.id.imgb_good_tag_text) {
                tagIndex = 1;
            } else if (id == R.id.imgb_warning_tag_text) {
                tagIndex = 2;
            } else if (id == R.id.imgb_question_tag_text) {
                tagIndex = 3;
            } else if (id == R.id.imgb_like_tag_text) {
                tagIndex = 4;
            }
            openTagDetail(false, false, BubbleTagEditFragment.textResIds[0][tagIndex], tagIndex,
                    BubbleTagEditFragment.class.getName());

        } else if (id == R.id.imgb_voice_tag_voice || id == R.id.imgb_good_tag_voice || id == R.id.imgb_like_tag_voice
                || id == R.id.imgb_warning_tag_voice || id == R.id.imgb_questions_tag_voice) {

            // Voice tags use the same 0 to 4 order against voiceResIds row 0; for example
            // imgb_questions_tag_voice gives index 3 and voiceResIds[0][3].
            int tagIndex = 0;
            if (id == R.id.imgb_good_tag_voice) {
                tagIndex = 1;
            } else if (id == R.id.imgb_warning_tag_voice) {
                tagIndex = 2;
            } else if (id == R.id.imgb_questions_tag_voice) {
                tagIndex = 3;
            } else if (id == R.id.imgb_like_tag_voice) {
                tagIndex = 4;
            }
            // Same as the text case, but isVoiceTag is true, so the stored data is marked as
            // voice.
            openTagDetail(false, true, BubbleTagEditFragment.voiceResIds[0][tagIndex], tagIndex,
                    BubbleTagEditFragment.class.getName());

        } else if (id == R.id.imgb_bubble1 || id == R.id.imgb_bubble2 || id == R.id.imgb_bubble3 || id == R.id.imgb_bubble4
                || id == R.id.imgb_bubble5 || id == R.id.imgb_bubble6) {
            int tagIndex = 0;
            if (id == R.id.imgb_bubble2) {
                tagIndex = 1;
            } else if (id == R.id.imgb_bubble3) {
                tagIndex = 2;
            } else if (id == R.id.imgb_bubble4) {
                tagIndex = 3;
            } else if (id == R.id.imgb_bubble5) {
                tagIndex = 4;
            } else if (id == R.id.imgb_bubble6) {
                tagIndex = 5;
            }
            // Bubbles 1 to 6 map to indexes 0 to 5 of BUBBLE_RESOURCES row 0; for example imgb_bubble4
            // gives index 3.
            openTagDetail(true, false, BubbleEditFragment.BUBBLE_RESOURCES[0][tagIndex], tagIndex,
                    BubbleEditFragment.class.getName());
        }
        // Runs after every branch, including ids that matched none, so any tap ends the activity.
        closeActivity();
    }

    protected void closeActivity() {
        getActivity().finish();
    }

    /**
     * tagMark becomes mResIndex and tagResId becomes mResId. FLAG_ACTIVITY_FORWARD_RESULT hands
     * this activity's result target to the screen it opens, so that screen's result returns to
     * whoever started this one. The activity is finished once the new screen is shown.
     */
    protected void openTagDetail(boolean isBubble, boolean isVoiceTag, int tagResId, int tagMark, String className) {

        bubbleTagData.mIsVoice = isVoiceTag;
        bubbleTagData.mResId = tagResId;
        bubbleTagData.mResIndex = tagMark;

        Bundle bundle = new Bundle();
        bundle.putParcelable("BubbleTagData", bubbleTagData);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), className, bundle,
                className, false, Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTargetRequestCode();

    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {

        // The anonymous configuration defers to configureActionBar, so a subclass can override
        // that method to change the bar.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                configureActionBar(actionBar);
            }
        };
    }

    protected void configureActionBar(ActionBarView actionBar) {
        actionBar.setTitle(R.string.Bubbles_and_Tags);
        actionBar.showLeftText(R.string.Cancel);
        // refresh is called last so that the title and left text set just above are shown.
        actionBar.refresh();
    }

}
