/*
 * Horizontal name label for a roster video tile: an optional presenter icon followed by a
 * single-line name that fills the remaining width. One class-wide pixel height sizes both the
 * square icon and the text. After construction, callers set the name, the icon's visibility and
 * the text colour.
 */
package app.roster;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.MeetImageView;

public class RosterNameView extends LinearLayout {
    /**
     * Resolved once, when the class loads, from the application context rather than the
     * constructor's context; getNameHeight exposes the same value to other layout code.
     */
    private static final int nameHeight = ApplicationDelegate.getContext().getResources().getDimensionPixelSize(R.dimen.video_text_name);
    private MeetImageView indicator;
    private TextView nameView;

    public RosterNameView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        indicator = new MeetImageView(getContext());
        indicator.setImageResource(R.drawable.liveshare_presenter_indicator);
        LayoutParams iconlp = new LayoutParams(nameHeight, nameHeight);
        indicator.setLayoutParams(iconlp);
        indicator.setScaleType(ImageView.ScaleType.CENTER);
        this.addView(indicator);

        // Zero width with weight 1 lets the name take whatever width the icon leaves, so a long
        // name is cut with an end ellipsis instead of widening the row.
        LayoutParams tvlp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        tvlp.weight = 1.0f;
        nameView = new TextView(getContext());
        this.addView(nameView);
        nameView.setLayoutParams(tvlp);
        nameView.setTextColor(Color.WHITE);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setIncludeFontPadding(false);
        // Text size in pixels equals nameHeight, and font padding is off, so the text line matches
        // the icon's height.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameHeight);
    }

    public static int getNameHeight() {
        return nameHeight;
    }

    public void updateName(String name, boolean isPresenter) {
        this.nameView.setText(name);
        if (isPresenter) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            // GONE, not INVISIBLE, frees the icon's width for the name.
            indicator.setVisibility(View.GONE);
        }
    }

    public void updateNameColor(int videoSize) {
        Log.w("MXRosterNameView", "updateNameColorForVideoSizie videoSize=" + videoSize);
        // Colour is chosen by exact value: 2 gives green, 1 gives white, and any other value (for
        // example 0 or 3) gives red.
        if (videoSize == 2) {
            this.nameView.setTextColor(Color.GREEN);
        } else if (videoSize == 1) {
            this.nameView.setTextColor(Color.WHITE);
        } else {
            this.nameView.setTextColor(Color.RED);
        }

    }

}
