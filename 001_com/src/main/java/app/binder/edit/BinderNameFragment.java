/*
 * Screen for renaming a binder. The current name comes from the fragment arguments under
 * "binder_name" and is shown in a text field once the view exists. The action bar gets a back
 * button, a Done label and a title, and taps reach onClick. The right-text button submits and the
 * left-text button closes. Submitting passes a non-empty name to the target fragment, hides the
 * keyboard and pops this fragment; closing pops it without renaming.
 */
package app.binder.edit;

import android.os.Bundle;
import android.text.TextUtils;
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

public class BinderNameFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {

    private EditText nameEditText;

    /**
     * Returns an empty string rather than null when no name was passed, so setText always gets a
     * string.
     */
    private String getBinderName() {
        Bundle args = super.getArguments();
        String binderName = args.getString("binder_name", "");
        return binderName == null ? "" : binderName;
    }

    /**
     * Empty text is ignored and the screen stays open. The target fragment must be a
     * BinderInfoEditFragment or the cast throws. The rename is requested before the keyboard is
     * hidden and the fragment popped.
     */
    private void submit() {
        String name = nameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        ((BinderInfoEditFragment) getTargetFragment()).renameBinder(name);
        UIDevice.hideSoftKeyboard(getActivity(), nameEditText);
        onClose();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_binder_name_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameEditText = view.findViewById(R.id.et_name);
        // Prefilled here rather than in onCreateView because the field can only be looked up once
        // the inflated view is handed in.
        nameEditText.setText(getBinderName());
    }

    /**
     * The back flag is not read, so the same bar is returned for either value, and a new
     * configuration object is built on every call.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean back) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.showBackButton(R.string.Back);
                actionBarView.showRightTextRegular(R.string.Done);
                actionBarView.setTitle(BinderNameFragment.this.getString(R.string.Topic));
            }
        };
    }

    @Override
    public void onClick(View view) {
        int fid = view.getId();
        if (fid == R.id.btn_right_text) {
            submit();
        } else if (R.id.btn_left_text == fid) {
            onClose();
        }
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }
}
