/*
 * Edits the text of an existing comment or message and hands the result back to the screen that
 * opened it. The initial text and an edit type come from the arguments, and the mention adapter
 * comes from the target fragment. On Done, the non-blank text is sent to the target fragment
 * through the method that matches the edit type, then the keyboard is hidden and the fragment is
 * popped. Cancel pops the fragment without sending anything.
 */
package solralix;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;

import members.ParticipantListAdapter;

import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import calrizo.PositionCommentFragment;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.binder.ui.flow.textmessage.TextMessageFragment;
import todo.TodoDetailsFragment;

/**
 * Edit text message fragment. <br/>
 */
public class TextMessageEditFragment extends MXFragment
        implements View.OnClickListener, SimpleBarConfigurationFactory {

    public static final String TAG = "a";
    private AutoMentionedTextView editText;
    private ParticipantListAdapter mentionAdapter;
    private int editType = 1;

    private String getInitialText() {
        // A missing argument gives an empty string, and a stored null is also turned into one.
        String text = getArguments().getString("flow_text_message", "");
        if (text == null) {
            text = "";
        }
        return text;
    }

    private int getEditType() {
        // Defaults to type 1 when the argument is absent.
        if (getArguments().containsKey("flow_edit_type")) {
            return getArguments().getInt("flow_edit_type", 1);
        }
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every edit type needs a target fragment that is an AbsFlowDetailsFragment here, or the
        // cast fails as soon as the fragment is created.
        mentionAdapter = ((AbsFlowDetailsFragment) getTargetFragment()).getMentionAdapter();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_message_flow_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editText = (AutoMentionedTextView) view.findViewById(R.id.et_name);
        editText.setText(getInitialText());
        editText.setAdapter(mentionAdapter);
        editText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence filterString) {
                // Each filter string from the text view is passed to the adapter so it can narrow
                // the mention suggestions.
                if (mentionAdapter != null) {
                    mentionAdapter
                            .setFilterString(filterString.toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            submitText();
        } else if (R.id.btn_left_text == id) {
            onClose();
        }
    }

    private void submitText() {
        String text = editText.getText().toString();
        // Whitespace-only text is ignored and the screen stays open; when the text is sent, it is
        // sent untrimmed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }

        // Each edit type requires the target fragment to be of the matching class, or the cast
        // fails. Each hands the text to the screen's own update of the comment being edited.
        if (getEditType() == 1) {
            ((AbsFlowDetailsFragment) getTargetFragment()).editComment(text);
        } else if (getEditType() == 3) {
            ((PositionCommentFragment) getTargetFragment()).updatePositionComment(text);
        }  else if (getEditType() == 4) {
            ((PageFlowDetailsFragment) getTargetFragment()).updateComment(text);
        } else if (getEditType() == 5) {
            ((TodoDetailsFragment) getTargetFragment()).updateComment(text);
        } else {
            ((TextMessageFragment) getTargetFragment()).onMessageEdited(text);
        }
        // The keyboard is hidden before the fragment is popped.
        UIDevice.hideSoftKeyboard(getActivity(), editText);
        onClose();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean portrait) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView bar) {
                bar.showLeftText(R.string.Cancel);
                bar.showRightTextRegular(R.string.Done);
                bar.setTitle(getString(R.string.Edit));
            }
        };
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }
}
