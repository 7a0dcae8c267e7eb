/*
 * Wraps the Intent that opens the multi-image picker. The chosen file paths and the original-size
 * flag travel as extras under fixed keys, so the same class both writes them and reads them back
 * from a result intent.
 */
package photo.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.common.Navigator;

import java.util.ArrayList;

public class PhotoPickerIntent {
    private Intent intent;

    /**
     * Targets the activity class the navigator has registered for the multi-image picker.
     */
    public PhotoPickerIntent(Context context) {
        this(context, Navigator.getActivity(Navigator.MULTI_IMAGE_PICKER_ACTIVITY));
    }

    public PhotoPickerIntent(Context context, Class activityClass) {
        this.intent = new Intent(context, activityClass);
    }

    /**
     * Wraps an existing intent, such as one returned to onActivityResult, so its extras can be
     * read through the getters.
     */
    public PhotoPickerIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return this.intent;
    }

    /**
     * The paths the picker's user chose; null when the extra was never set.
     */
    public ArrayList<String> getPathList() {
        return this.intent.getStringArrayListExtra("key_path_list");
    }

    public void setPathList(ArrayList<String> pathList) {
        this.intent.putStringArrayListExtra("key_path_list", pathList);
    }

    /**
     * Returns false when the extra is absent.
     */
    public boolean isOriginalSize() {
        return this.intent.getBooleanExtra("key_original_size", false);
    }

    public void setOriginalSize(boolean originalSize) {
        this.intent.putExtra("key_original_size", originalSize);
    }

    public void startForResultFromActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(this.intent, requestCode);
    }

    /**
     * A null fragment is silently ignored, and no activity is started.
     */
    public void startForResultFromFragment(Fragment fragment, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(this.intent, requestCode);
        }
    }
}
