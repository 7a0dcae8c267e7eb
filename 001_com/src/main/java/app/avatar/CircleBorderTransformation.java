/*
 * Glide bitmap transformation that center-crops a square from the source and paints it as a
 * circle, optionally over a filled circle of border color that then shows as a ring. transform
 * hands each bitmap to cropCircle, while key() folds border width and color into the disk cache
 * key, equals and hashCode, so differently bordered results are cached apart.
 */
package app.avatar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CircleBorderTransformation extends BitmapTransformation {

    private Paint borderPaint;
    private float borderWidth;

    /**
     * Leaves borderPaint null and borderWidth zero, so cropCircle draws no ring and the image
     * fills the whole circle.
     */
    public CircleBorderTransformation() {
        super();
    }

    /**
     * @param borderWidth dp
     * @param borderColor color
     */
    public CircleBorderTransformation(int borderWidth, int borderColor) {
        super();
        // Converts the dp argument to pixels with the system density: 2 dp at density 2.0 gives
        // 4.0 px.
        this.borderWidth = Resources.getSystem().getDisplayMetrics().density * borderWidth;
        borderPaint = new Paint();
        /**
         * 防抖动
         */
        borderPaint.setDither(true);
        /**
         * 抗锯齿
         */
        borderPaint.setAntiAlias(true);
        /**
         * 颜色
         */
        borderPaint.setColor(borderColor);
        /**
         * 填充
         */
        borderPaint.setStyle(Paint.Style.FILL);
        /**
         * 描边宽度
         */
        borderPaint.setStrokeWidth(this.borderWidth);
    }

    /**
     * BitmapPool：Bitmap复用池
     * source 原始Bitmap
     * 从中间裁剪出方形并绘制成圆形, 有描边画笔时先绘制描边圆
     */
    private Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        /**
         * 从中间裁剪出方形
         */
        int repSize = (int) (Math.min(source.getWidth(), source.getHeight()) - (borderWidth / 2));
        // Worked case: a 200x100 source with a 4 px border gives repSize (int)(100 - 2) = 98, x =
        // 51 and y = 1, so the crop is centered.
        int x = (source.getWidth() - repSize) / 2;
        int y = (source.getHeight() - repSize) / 2;
        Bitmap target = Bitmap.createBitmap(source, x, y, repSize, repSize);
        /**
         * 减小内存，BitmapPool复用Bitmap
         */
        Bitmap result = pool.get(repSize, repSize, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(repSize, repSize, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(target, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r = repSize / 2f;
        //描边
        if (borderPaint != null) {
            // The border circle is drawn first at full radius, so the image circle drawn over it,
            // smaller by half the border width, leaves a ring showing; with r = 49 and a 4 px
            // border the image radius is 47.
            canvas.drawCircle(r, r, r, borderPaint);
        }
        canvas.drawCircle(r, r, r - (borderWidth / 2), paint);
        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropCircle(pool, toTransform);
    }

    private static final String ID = "q.b";

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        try {
            // The cache key includes border width and color.
            messageDigest.update(key().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Instances compare equal when border width and color match, matching the cache key.
        return o instanceof CircleBorderTransformation
                && key().equals(((CircleBorderTransformation) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    private String key() {
        return ID + "-" + borderWidth + "-"
                + (borderPaint == null ? "none" : Integer.toString(borderPaint.getColor()));
    }
}
