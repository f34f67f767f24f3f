/*
 * Stamps a bitmap from getDrawableId at each curve sample in place of a painted circle. setColor
 * replaces that bitmap with the result of BitmapTint for the new colour.
 */
package com.torvivo.drawapp.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.torvivo.drawapp.learn_to_draw.bean.BaseAction;
import com.torvivo.princessdraw.R;

import app.util.BitmapTint;

/**
 * 
 * 通过传入Bitmap图片去绘制点 蜡笔等继承该类
 */
public abstract class BaseImgBrush extends BaseBrush<BaseAction> {
	public static final String TAG = "BaseImgBrush";
	public float dimen_1dp;
	public int radius;// 笔触的半径，由图片的宽决定
	public Bitmap mBitmap;// 笔触的图片
	public RectF dstRect;// 图片的画板区域
	public Rect srcRect;

	public BaseImgBrush(Context context) {
		super(context);
		dimen_1dp = mContext.getResources().getDimension(R.dimen.dimen_1dp);
		dstRect = new RectF();
		// The bitmap is decoded only after super returns, so any hook called from the BaseBrush
		// constructor sees mBitmap as null.
		mBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				getDrawableId());
		// The stamp's base size is half the bitmap width, separate from the action's radius.
		radius = mBitmap.getWidth() / 2;
		srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
	}

	@Override
	public void drawCirclePoint(Canvas canvas) {
		drawLinePoint(canvas, getPosPoint(0).getX(), getPosPoint(0).getY());
	}

	@Override
	public void drawLinePoint(Canvas canvas, float x, float y, float scale) {
		// Half-size of the square stamp. A bitmap 40 px wide gives a radius of 20; times 0.75
		// times a scale of 1 that is 15, so the rect is 30 by 30.
		scale = radius * getScale() * scale;
		dstRect.set(x - scale, y - scale, x + scale, y + scale);
		canvas.drawBitmap(mBitmap, srcRect, dstRect, null);
		updateBoundary(x, y, scale);
	}

	/**
	 * @return 笔触图片的缩放比例
	 */
	public float getScale() {
		return 0.75f;
	}

	/**
	 * @return 指向某张图片的id，必须实现
	 */
	public abstract int getDrawableId();

	/**
	 * 根据颜色色调Bitmap
	 */
	@Override
	public void setColor(int color) {
		super.setColor(color);
		mBitmap = BitmapTint.tint(mBitmap, color);
	}

	@Override
	public boolean isDrawCirclePoint() {
		return false;
	}

	@Override
	public float getPointDistance() {
		return 2;
	}
}
