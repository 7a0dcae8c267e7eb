/*
 * Empty abstract subclass of BitmapDrawable; it adds no fields or behavior.
 */
package app.avatar;

import android.graphics.drawable.BitmapDrawable;

public abstract class BaseBitmapDrawable extends BitmapDrawable {
}
