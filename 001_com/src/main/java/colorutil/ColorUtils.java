package colorutil;

import android.graphics.Color;

public abstract class ColorUtils {

    /**
     * Lighten the supplied color by blending its RGB components towards white.
     *
     * @param color  Color value to lighten
     * @param amount value between 0..1, the share of white in the result
     * @return the new color
     */
    public static int lighten(int color, float amount) {
        // Each channel becomes c*(1-amount)+255*amount. For channel 100 with amount 0.5:
        // (100*0.5/255+0.5)*255 = 177.5, truncated to 177. Alpha is kept.
        float remaining = 1f - amount;
        int red = (int) (255 * (Color.red(color) * remaining / 255 + amount));
        int green = (int) (255 * (Color.green(color) * remaining / 255 + amount));
        int blue = (int) (255 * (Color.blue(color) * remaining / 255 + amount));

        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * Darken the supplied color by scaling its RGB components down.
     *
     * @param color  Color to darken
     * @param amount value between 0..1, the share by which each component is reduced
     * @return the new color
     */
    public static int darken(int color, float amount) {
        final int alpha = Color.alpha(color);
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);

        // Each channel is scaled by 1-amount, so 200 at amount 0.25 gives 150. An amount above 1
        // would make the product negative, and max clamps it to 0.
        return Color.argb(alpha, Math.max((int) (red * (1f - amount)), 0),
                Math.max((int) (green * (1f - amount)), 0),
                Math.max((int) (blue * (1f - amount)), 0));
    }
}
