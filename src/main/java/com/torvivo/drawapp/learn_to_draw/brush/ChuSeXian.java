/*
 * Round-dot brush whose radius is a fixed dimension resource, ignoring the action's radius, and
 * which draws nothing for a short tap.
 */
package com.torvivo.drawapp.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Canvas;

import com.torvivo.drawapp.learn_to_draw.bean.BaseAction;
import com.torvivo.princessdraw.R;

public class ChuSeXian extends BaseBrush<BaseAction> {

	public ChuSeXian(Context context) {
		super(context);
	}

	@Override
	public void drawLine(Canvas canvas) {
		super.drawLine(canvas);
	}

	@Override
	public float getRadius() {
		// This is looked up from resources on every call, and every stamp calls it.
		return mContext.getResources().getDimensionPixelSize(
				R.dimen.dimen_1_6dp);
	}

	@Override
	public float getPointDistance() {
		return 1;
	}

	@Override
	public boolean isDrawCirclePoint() {
		return false;
	}
}
