/*
 * Lets the user edit a binder description in a text field and hands the result back to the
 * BinderInfoEditFragment that opened it. The field starts with the "description" argument. The
 * Done button (btn_right_text) passes the text to the target's setDescription, hides the keyboard
 * and pops this screen, while the left button pops it without saving. The target fragment must be
 * a BinderInfoEditFragment, because saveDescription casts it without checking.
 */
package app.binder.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class BinderDescriptionFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {
    private EditText descriptionInput;

    /**
     * Reads the "description" argument, falling back to an empty string, so the field is never
     * given null; getArguments() itself is not null-checked here.
     */
    private String getDescription() {
        String description = getArguments().getString("description", "");
        return description != null ? description : "";
    }

    /**
     * Order matters: the target is updated first, then the keyboard is hidden using the
     * still-attached input, and only then is this fragment popped.
     */
    private void saveDescription() {
        ((BinderInfoEditFragment) getTargetFragment())
                .setDescription(descriptionInput.getText().toString());
        UIDevice.hideSoftKeyboard(getActivity(), descriptionInput);
        onClose();
    }

    private void onClose() {
        UIDevice.popFragment(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_binder_description_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The field is filled in onViewCreated, so each time the view is recreated it is reset to
        // the argument value.
        descriptionInput = (EditText) view.findViewById(R.id.et_des);
        descriptionInput.setText(getDescription());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean root) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.showBackButton(R.string.Back);
                actionBarView.showRightTextRegular(R.string.Done);
                actionBarView.setTitle(BinderDescriptionFragment.this.getString(R.string.Binder_description));
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the right (Done) and left ids act; any other id is ignored.
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            saveDescription();
        } else if (R.id.btn_left_text == id) {
            onClose();
        }
    }
}
