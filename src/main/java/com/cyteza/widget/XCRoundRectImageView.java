package com.cyteza.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws the current drawable cropped to a rounded rectangle inside the padding, centred and scaled
 * to fill it. Every draw takes getDrawable() afresh, so a placeholder set first and the bitmap set
 * later are both shown.
 */
public class XCRoundRectImageView extends ImageView {

	private float cornerRadius;

	private final Paint paint = new Paint();
	private final Matrix shaderMatrix = new Matrix();
	private final RectF rect = new RectF();

	// Bitmap made from the last drawable that was not a BitmapDrawable.
	private Drawable lastDrawable;
	private Bitmap lastBitmap;

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8 dp corners
		cornerRadius = 8 * context.getResources().getDisplayMetrics().density;
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		if (bitmap == null) {
			return;
		}
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		if (rect.width() <= 0 || rect.height() <= 0) {
			return;
		}

		// Centre crop: the bitmap covers the whole rectangle, the overflow is cut off.
		float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(rect.centerX() - bitmap.getWidth() * scale / 2,
				rect.centerY() - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable != lastDrawable) {
			// Colours and shapes have no size of their own; they are drawn at the view's size.
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
			if (w <= 0 || h <= 0) {
				return null;
			}
			lastBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(lastBitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			lastDrawable = drawable;
		}
		return lastBitmap;
	}
}
