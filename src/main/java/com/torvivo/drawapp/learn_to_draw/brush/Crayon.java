/*
 * Image brush with a small stamp scale whose stamps are shifted by a few pixels and rotated at
 * random around the sample point.
 */
package com.torvivo.drawapp.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Canvas;

import com.torvivo.princessdraw.R;

import java.util.Random;

public class Crayon extends BaseImgBrush {

	public Crayon(Context context) {
		super(context);
	}

	@Override
	public void drawLinePoint(Canvas canvas, float x, float y, float scale) {
		scale = radius * getScale() * scale;

		// Jitter is 0.7 dp rounded, with a minimum of 1. When 1 dp is 3 px the jitter is 2, so
		// offsets run from -2 to 1.
		int jitter = (int) (dimen_1dp * 0.7f + 0.5f);
		jitter = jitter > 0 ? jitter : 1;
		// 笔触位置随机抖动，旋转和边界仍以原始点为准
		float jitterX = x + new Random(((int) x) << 10).nextInt(2 * jitter)
				- jitter;
		// Like the x offset, this one is seeded by the truncated coordinate, so equal coordinates
		// always shift by the same amount; the rotation below is unseeded.
		float jitterY = y + new Random(((int) y) << 10).nextInt(2 * jitter)
				- jitter;
		canvas.save();
		canvas.rotate(new Random().nextInt(360), x, y);
		dstRect.set((int) (jitterX - scale), (int) (jitterY - scale),
				(int) (jitterX + scale), (int) (jitterY + scale));
		canvas.drawBitmap(mBitmap, srcRect, dstRect, null);
		canvas.restore();
		updateBoundary(x, y, (int) (jitter + scale));
	}

	@Override
	public float getPointDistance() {
		return dimen_1dp;
	}

	@Override
	public int getDrawableId() {
		return R.drawable.labi;
	}

	@Override
	public float getScale() {
		return .3f;
	}
}
