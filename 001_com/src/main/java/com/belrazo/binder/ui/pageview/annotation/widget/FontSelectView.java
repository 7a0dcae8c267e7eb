/*
 * Shows the font names from a string-array resource as a checkable list, and draws each row in its
 * own typeface. A tapped name is reported to a FontListener. The check mark follows only the name
 * given at construction, because currentFont is never changed by a tap.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrazo.binder.R;

public class FontSelectView extends LinearLayout {

    private FontListener listener;
    private ListView listView;

    private String currentFont;

    public FontSelectView(Context context, String currentFont) {
        super(context);

        this.currentFont = currentFont;

        setupViews();
    }

    private void setupViews() {
        listView = new ListView(getContext());
        String[] items = getResources().getStringArray(R.array.fontsList);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_checked, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String fontName = getItem(position);
                View v = super.getView(position, convertView, parent);
                CheckedTextView ctv = v.findViewById(android.R.id.text1);
                // Typeface.create takes a family name, and a name the system does not have falls
                // back to the default family.
                Typeface font = Typeface.create(fontName, Typeface.NORMAL);
                ctv.setTypeface(font);
                // The else branch is needed because recycled row views may arrive already checked.
                // A null currentFont leaves every row unchecked.
                if (fontName.equals(currentFont)) {
                    ctv.setChecked(true);
                } else {
                    ctv.setChecked(false);
                }
                return v;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Without a listener, taps on rows do nothing.
                if (listener != null) {
                    String fontName = adapter.getItem(position);
                    listener.onFont(fontName);
                }
            }
        });

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(listView, params);
    }

    public void setListener(FontListener listener) {
        this.listener = listener;
    }

    public interface FontListener {

        void onFont(String fontName);
    }
}
