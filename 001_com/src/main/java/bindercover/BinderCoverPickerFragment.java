/*
 * Lets the user pick an image through the system chooser and passes the result to the fragment
 * that opened this screen. A click on the choose button starts the pick, and onActivityResult
 * passes on only a successful pick with a non-null intent under this fragment's own request code.
 */
package bindercover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Picks a new binder cover: an image from the device's gallery or files. The chosen image's uri
 * goes back to the target fragment as an activity result under the target's request code; the
 * target closes this screen when it takes the result.
 */
public class BinderCoverPickerFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {

    /**
     * Only results with this code are passed on, so it must differ from any other code this
     * fragment starts activities with.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_binder_cover_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_choose_photo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_choose_photo) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The chooser lists every app that answers ACTION_GET_CONTENT for images, and
            // CATEGORY_OPENABLE restricts them to content that can be opened as a stream.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.Choose_Photo)), REQUEST_PICK_IMAGE);
        } else if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a null intent stops here, so the target never
        // sees it.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Without a target fragment the picked image is dropped without notice.
        Fragment target = getTargetFragment();
        if (target != null) {
            // The target's request code replaces REQUEST_PICK_IMAGE, so the target matches the
            // result against the code it was registered with.
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean root) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Change_Cover);
                actionBar.showBackButton(R.string.Back);
            }
        };
    }
}
