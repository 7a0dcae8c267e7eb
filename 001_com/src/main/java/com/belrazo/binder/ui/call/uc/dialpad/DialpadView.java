package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 * The dialpad's key grid with a line that names the country the dialled number belongs to.
 */
public class DialpadView extends LinearLayout {

    public DialpadView(Context context) {
        super(context);
    }

    public DialpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialpadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows "+code country" for the number being dialled; null for both hides the line.
     */
    public void setCallRateInformation(String countryCode, String countryName) {
        TextView rateText = findViewById(R.id.dialpad_call_rate_info);
        if (rateText == null) {
            return;
        }
        if (TextUtils.isEmpty(countryCode) && TextUtils.isEmpty(countryName)) {
            rateText.setVisibility(View.GONE);
            return;
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(countryCode)) {
            text.append('+').append(countryCode);
        }
        if (!TextUtils.isEmpty(countryName)) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(countryName);
        }
        rateText.setText(text);
        rateText.setVisibility(View.VISIBLE);
    }
}
