package app.avatar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * Draws a filled circle with centered text. Null or empty text draws only the circle.
 */
public class CircleTextDrawable extends Drawable {

    /**
     * 填充圆的画笔
     */
    private Paint circlePaint;

    /**
     * 填充文字的画笔
     */
    private Paint textPaint;

    /**
     * 文字的X轴位置
     */
    private float textX;

    /**
     * 文字的Y轴位置
     */
    private float textY;

    /**
     * 要填充的文字
     */
    private String text;

    /**
     * 传入的空文字 (为空时使用"-")
     */
    private String emptyText;

    /**
     * 文字大小占高度的百分比 (默认33%)
     */
    private int textSizePercent;

    /**
     * 半径
     */
    private int radius;

    /**
     * 当使用该构造器时, 默认使用33%作为文字大小的占比, 使用"-"作为空文字
     *
     * @param text 要填充的文字
     */
    public CircleTextDrawable(String text) {
        // Default: text height is 33% of the bounds height.
        this(text, 33, "-");
    }

    /**
     * @param emptyText       空文字
     * @param text            要填充的文字
     * @param textSizePercent 文字大小占高度的百分比 (默认33%)
     */
    public CircleTextDrawable(String text, int textSizePercent, String emptyText) {
        this.emptyText = withDefault(emptyText);
        this.text = text;
        this.textSizePercent = textSizePercent;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        //设置文字画笔的颜色
        textPaint.setColor(Color.parseColor("white"));
        //指定要绘制的文字的字体样式
        Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        textPaint.setTypeface(typeface);

        circlePaint = new Paint();
        //防止锯齿
        circlePaint.setAntiAlias(true);
        //设置画笔样式为填充
        circlePaint.setStyle(Paint.Style.FILL);
        //设置圆形的颜色
        circlePaint.setColor(ApplicationDelegate.getColor(android.R.color.darker_gray));
    }

    /**
     * 配置文字.
     */
    private void layoutText() {
        // 为文字画笔设置文字大小
        textPaint.setTextSize(computeTextSize());
        // 不为空时才去设置文字的位置.
        if (!TextUtils.isEmpty(this.text)) {
            // 计算文字的X轴坐标
            textX = computeTextX();
            // 计算文字的Y轴坐标
            textY = computeTextY();
        }
    }

    /**
     * 计算文字的X轴
     */
    private float computeTextX() {
        // 计算文字的宽度.
        float textWidth = textPaint.measureText(this.text);
        // 计算文字的X轴坐标
        float left = getBounds().width() / 2f - textWidth / 2f;
        // 返回
        return left;
    }

    /**
     * 计算文字的Y轴
     */
    private float computeTextY() {
        // 计算文字的Y轴坐标
        float top = getBounds().height() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
        // 返回
        return top;
    }

    /**
     * 如果要设置的值为空将会使用默认值
     */
    private String withDefault(String sequence) {
        // Null and empty input both map to "-".
        return TextUtils.isEmpty(sequence) ? "-" : sequence;
    }

    /**
     * 计算文字的大小
     */
    private float computeTextSize() {
        // Out-of-range percentages are reset to 33 in the field itself. Height 120 at 33% gives
        // 39.6.
        if (textSizePercent < 0 || textSizePercent > 100) {
            textSizePercent = 33;
        }
        // 设置文字的大小为高度的?%
        return (getBounds().height() * textSizePercent) / 100f;
    }

    @Override
    public void draw(Canvas canvas) {
        // Text is laid out on every draw, so it follows bounds changes. It is centered in
        // getBounds(), as is the circle.
        layoutText();

        // Radius is taken from the bounds on every draw. The circle is centered in the bounds:
        // 120x80 bounds give radius 40, centered at (60, 40).
        // 半径
        radius = Math.min(getBounds().width(), getBounds().height()) / 2;

        // 绘制实心圆
        canvas.drawCircle(getBounds().width() / 2f, getBounds().height() / 2f, radius, circlePaint);

        // 绘制文字
        if (!TextUtils.isEmpty(this.text)) {
            canvas.drawText(this.text, textX, textY, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        circlePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
        circlePaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Translucent because the area outside the circle is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }

}
