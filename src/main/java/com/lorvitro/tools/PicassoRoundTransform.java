/*
 * Picasso transformation that redraws an image with rounded corners into a new ARGB_8888 bitmap of
 * the same size.
 */
package com.lorvitro.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * [功能描述]:Picasso圆角图片变换，圆角半径为短边的1/10
 */
public class PicassoRoundTransform implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		// The radius is a tenth of the shorter side; for example, a 200x100 image gets 10-pixel
		// corners.
		float radius = Math.min(width, height) / 10f;
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		// Picasso requires a transformation that returns a new bitmap to recycle the source, which
		// is not used after this point.
		source.recycle();
		return result;
	}

	@Override
	public String key() {
		// Picasso uses this key in its cache keys, so it must change whenever the corner rule
		// changes.
		return "round";
	}
}
