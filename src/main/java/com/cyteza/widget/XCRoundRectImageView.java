package com.cyteza.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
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

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8 dp corners
		cornerRadius = 8 * context.getResources().getDisplayMetrics().density;
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = CircleImageView.getBitmap(getDrawable(), getWidth(), getHeight());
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
}
