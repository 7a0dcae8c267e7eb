/*
 * Sizes views: shrinks a TextView's font so its text fits the current width, and computes an audio
 * progress bar width that grows with clip length.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;

public class ViewUtil {
	/**
	 * Does nothing until the view has been laid out and has a nonzero width.
	 */
	public static void resizeText(TextView textView, int textSize, int minTextSize) {

		Paint paint = textView.getPaint();

		int width = textView.getWidth();

		if (width == 0) {
			return;
		}
		float originalTextSize = textSize;

		// The size is set before measuring because the paint belongs to the view, so measureText
		// then reflects textSize. For example, width 200 and text measuring 400 at size 40 give
		// scale 0.5, so size 20 unless minTextSize is larger.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
		float scaleContent = width / paint.measureText(textView.getText().toString());
		if (scaleContent <= 1) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(minTextSize, originalTextSize * scaleContent));
		}
	}

	/**
	 * Clips of 10 s or less get 30dp. Longer clips add the integer quotient of 120dp-in-px over 50
	 * for each extra second. For example, if 30dp is 60px and 120dp is 240px, a 20 s clip gives 60
	 * + 4*10 = 100.
	 */
	public static int getPbAudioProgressWidth(long ms) {

		int res;
		int tempoS = (int) ms / 1000;
		if (tempoS <= 10) {
			res = UIDevice.dip2px(ApplicationDelegate.getContext(), 30);
		} else {

			res = UIDevice.dip2px(ApplicationDelegate.getContext(), 30) + UIDevice.dip2px(ApplicationDelegate.getContext(), 120) / 50
					* (tempoS - 10);
		}

		return res;
	}
}
