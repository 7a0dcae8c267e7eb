/*
 * Layout inflater factory that lets the activity's AppCompat delegate create each view. It then
 * passes the text and hint of any TextView through OrgBranding, so inflated layouts show branded
 * strings. Views of other types are returned unchanged.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterFactory;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingInflaterFactory implements LayoutInflaterFactory {
    private AppCompatActivity activity;

    public BrandingInflaterFactory(AppCompatActivity activity) {
        this.activity = activity;
    }

    private View applyBranding(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Empty or missing text and hints are skipped, so only strings that exist are mapped.
            if (!TextUtils.isEmpty(textView.getText())) {
                textView.setText(OrgBranding.getInstance().getBrandingString(textView.getText().toString()));
            }
            if (!TextUtils.isEmpty(textView.getHint())) {
                textView.setHint(OrgBranding.getInstance().getBrandingString(textView.getHint().toString()));
            }
        }
        return view;
    }

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // When the delegate returns null for a name it does not handle, the instanceof check fails
        // and null is returned, so the inflater creates that view itself.
        View view = activity.getDelegate().createView(parent, name, context, attrs);
        return applyBranding(view);
    }
}
