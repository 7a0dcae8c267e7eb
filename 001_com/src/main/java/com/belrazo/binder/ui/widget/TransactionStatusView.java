/*
 * A TextView whose setStatus maps the four non-zero status codes to a label string and a rounded
 * coloured background built in code. It hides itself for STATUS_NONE or any other code.
 */
package com.belrazo.binder.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 * The status label of a transaction (flow with steps): a coloured tag with the state's name.
 * Display states follow the codes used for sign files: 0 none (hidden), 10 in progress,
 * 20 completed, 30 expired, 40 canceled.
 */
@SuppressLint("AppCompatCustomView")
public class TransactionStatusView extends TextView {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_IN_PROGRESS = 10;
    public static final int STATUS_COMPLETED = 20;
    public static final int STATUS_EXPIRED = 30;
    public static final int STATUS_CANCELED = 40;

    public TransactionStatusView(Context context) {
        this(context, null);
    }

    public TransactionStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // 4 dp in pixels, giving 4 dp padding top and bottom and 8 dp at the sides: at density 2,
        // 8 px and 16 px.
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(pad * 2, pad, pad * 2, pad);
    }

    public void setStatus(int status) {
        int label;
        int color;
        switch (status) {
            case STATUS_IN_PROGRESS:
                label = R.string.Transaction_In_Progress;
                color = Color.rgb(0x00, 0x7a, 0xff);
                break;
            case STATUS_COMPLETED:
                label = R.string.Transaction_Completed;
                color = Color.rgb(0x4c, 0xd9, 0x64);
                break;
            case STATUS_EXPIRED:
                label = R.string.Transaction_Expired;
                color = Color.rgb(0xff, 0x95, 0x00);
                break;
            case STATUS_CANCELED:
                label = R.string.Transaction_Canceled;
                color = Color.rgb(0x8e, 0x8e, 0x93);
                break;
            default:
                // Unknown codes and STATUS_NONE only hide the view; the previous text and
                // background stay until the next valid status replaces them.
                setVisibility(GONE);
                return;
        }
        setText(label);
        // A new drawable with 4 dp corners is made on each call; the closing setVisibility undoes
        // any hiding by an earlier unknown code.
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(getResources().getDisplayMetrics().density * 4);
        setBackground(background);
        setVisibility(VISIBLE);
    }
}
