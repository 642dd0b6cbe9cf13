/*
 * An ImageView that paints the bitmap given to setImageBitmap itself, clipped to a rounded
 * rectangle inside the padding, with an optional title strip along the bottom. The first draw
 * after a new image scales it to the padded width and builds the paint and rounded rectangle.
 * Later draws reuse them until setImageBitmap clears the scaled copy. Each rounded shape is drawn
 * in an offscreen layer, and the image is composited onto it with SRC_IN.
 */
package com.cyteza.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageCorner extends ImageView {
    private Bitmap image;
    private Paint paint;
    private RectF roundRect;
    /**
     * Corner radius in pixels, also used to size the title strip in initPaint.
     */
    private float cornerRadius = 8.0f;
    private Bitmap scaledBitmap;
    /**
     * Opaque fill of the rounded mask, and at alpha 200 of the title strip.
     */
    private int backgroundColor = 0xFF5E6D70;
    /**
     * Holds the count from the latest saveLayer so the matching restoreToCount pops exactly that
     * layer.
     */
    private int saveCount;

    private String title;
    private Paint titlePaint;
    private int titleOffset = 0;

    public ImageCorner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCorner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        image = bmp;
        // scaled again from the new image on the next draw
        scaledBitmap = null;
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // nothing to draw until an image is set
        if (getWidth() <= 0 || getHeight() <= 0 || image == null) {
            return;
        }

        // Scaling and paint setup wait until a draw because they need the laid-out size; they
        // rerun only after setImageBitmap resets scaledBitmap.
        if (scaledBitmap == null && image != null) {
            scaleSourceBitmap();
            initPaint();
        }

        // The offscreen layer bounded by the padding means the SRC_IN blend below sees only the
        // rounded mask, not what is already on the canvas.
        saveCount = canvas.saveLayer(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), null, Canvas.ALL_SAVE_FLAG);
        paint.setAlpha(0xff);
        paint.setXfermode(null);

        canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, paint);
        // SRC_IN keeps the bitmap's pixels only where the mask was drawn, which rounds the image's
        // corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledBitmap, getPaddingLeft(), getPaddingTop(), paint);
        canvas.restoreToCount(saveCount);

        // The strip repeats the rounded rectangle at alpha 200 in a layer clipped to a bottom
        // band; with radius 8 the band's top is height minus 12 minus top padding.
        if (title != null) {
            saveCount = canvas.saveLayer(getPaddingLeft(), getHeight() - titleOffset - getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), null, Canvas.ALL_SAVE_FLAG);
            paint.setAlpha(200);
            paint.setXfermode(null);

            canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, paint);
            canvas.restoreToCount(saveCount);

            // Built once on first use: white, bold, centred, text size 10.
            if (titlePaint == null) {
                Typeface font = Typeface.create("宋体", Typeface.BOLD);
                titlePaint = new Paint();
                titlePaint.setAntiAlias(true);
                titlePaint.setColor(0xFFFFFFFF);
                titlePaint.setTypeface(font);
                titlePaint.setTextSize(10);
                titlePaint.setTextAlign(Paint.Align.CENTER);
            }

            // Centred at half the width with its baseline 3 pixels above the bottom padding.
            canvas.drawText(title, getWidth() / 2, getHeight() - getPaddingBottom() - 3, titlePaint);
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);

        Rect bounds = new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        roundRect = new RectF(bounds);

        // The cast applies to cornerRadius before the multiply, so 8.0 becomes 8 and the offset is
        // 8 * 2 - 4 = 12.
        titleOffset = (int) cornerRadius * 2 - 4;
    }

    private void scaleSourceBitmap() {
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
        }
        // Only the width is fitted to the view; the height follows from the same factor.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        scaledBitmap = scaleBitmap(width, image);
    }

    private Bitmap scaleBitmap(int width, Bitmap src) {
        Matrix m = new Matrix();
        // One factor for both axes keeps the aspect ratio: a 200x100 source fitted to width 400
        // gives factor 2 and a 400x200 result.
        float sx = width * 1.0f / src.getWidth();
        m.setScale(sx, sx);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    /**
     * Returns the scaled copy, which is null until the first draw after an image is set.
     */
    public Bitmap getSrcBitmap() {
        return scaledBitmap;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Setting null removes the strip on the next draw.
     */
    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }
}
