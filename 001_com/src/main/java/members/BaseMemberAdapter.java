/*
 * Extends the enhanced array adapter with a free-form text label and an arbitrary tag object that
 * callers may set and read back. Nothing in this class reads either value itself.
 */
package members;

import android.content.Context;

import com.belrazo.binder.ui.common.EnhancedArrayAdapter;

public abstract class BaseMemberAdapter extends EnhancedArrayAdapter {
    private String label;
    private Object tag;

    public BaseMemberAdapter(Context context) {
        super(context);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Object getTag() {
        return this.tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
