/*
 * Collects the name of a new category before the binder step. The bar offers Cancel and Next, the
 * text field gets the soft keyboard, and a label reads "(Required)". Next ignores empty input,
 * hides the keyboard and pushes CategoryAddBindersFragment with the name under "initial_topic".
 * Cancel closes the screen through UIDevice.destroyAdaptiveUI.
 */
package app.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

public class CreateCategoryFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {

    /**
     * CategoryShelfFragment uses this tag when it shows this screen.
     */
    public static String FRAGMENT_TAG = "create_category_fragment";

    private EditText topicEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_create_category, container, false);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            dismiss();
        } else if (R.id.btn_right_text == id) {
            goNext();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topicEdit = (EditText) view.findViewById(R.id.et_topic);
        // The keyboard is requested right away and again in a posted runnable, which runs after
        // the view is laid out and checks the field first.
        topicEdit.post(new Runnable() {
            @Override
            public void run() {
                if (topicEdit != null) {
                    AndroidUtils.showSoftKeyboard(getActivity(), topicEdit);
                }
            }
        });
        TextView requiredTv = (TextView) view.findViewById(R.id.tv_required);
        // Wraps the Required string in parentheses, for example "(" + Required + ")".
        requiredTv.setText(String.format("%s%s%s", "(", getResources().getString(R.string.Required), ")"));
        AndroidUtils.showSoftKeyboard(getActivity(), topicEdit);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isActive) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.create_category);
                actionBar.showLeftText(R.string.Cancel);
                actionBar.showRightTextBold(R.string.Next);
            }
        };
    }

    public void dismiss() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    public void goNext() {
        String topic = topicEdit.getText().toString();
        // Empty text keeps the user on this screen. Spaces are not trimmed, so a name of only
        // spaces is accepted.
        if (TextUtils.isEmpty(topic)) {
            return;
        }

        // The keyboard is hidden before the next fragment is pushed.
        AndroidUtils.hideSoftKeyboard(getActivity(), topicEdit);
        CategoryAddBindersFragment fragment = new CategoryAddBindersFragment();
        Bundle bundle = new Bundle();
        bundle.putString("initial_topic", topic);
        UIDevice.pushFragment(getActivity(), fragment, bundle, true, "category_add_binders_fragment");
    }
}
