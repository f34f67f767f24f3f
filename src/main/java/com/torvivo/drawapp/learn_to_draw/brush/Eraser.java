/*
 * Stamps soft discs of the canvas colour, optionally textured with a background bitmap, so the
 * stamped area shows that background. Each stamp builds a radial gradient that runs from opaque at
 * the centre to transparent at the edge, and masks the background shader with it when one exists.
 * Radius and stamp spacing both depend on setRadiusScale, which must be called before drawing.
 */
package com.torvivo.drawapp.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.torvivo.drawapp.learn_to_draw.bean.BaseAction;
import com.torvivo.princessdraw.R;

import java.util.List;

import app.util.SvgRenderer;

/**
 * 橡皮笔刷
 * 
 */
public class Eraser extends BaseBrush<BaseAction> {

	public float radiusScale;// 橡皮的半径变化
	public float pointDistance;// 两个点的距离

	public BitmapShader mBitmapShader;
	public int centerColor, edgeColor;
	public static final String TAG = "Eraser";

	public Eraser(Context context) {
		super(context);
	}

	@Override
	public boolean isDrawCirclePoint() {
		return false;
	}

	@Override
	public void drawCirclePoint(Canvas canvas) {
		float x = getPosPoint(0).getX();
		float y = getPosPoint(0).getY();
		RadialGradient radialGradient = new RadialGradient(x, y, getRadius(),
				new int[] { centerColor, edgeColor }, null,
				Shader.TileMode.CLAMP);
		mPaint.setShader(radialGradient);
		canvas.drawCircle(x, y, getRadius(), mPaint);
		updateBoundary(x, y, getRadius());
	}

	@Override
	public void drawLinePoint(Canvas canvas, float x, float y, float scale) {
		RadialGradient radialGradient = new RadialGradient(x, y, getRadius(),
				new int[] { centerColor, edgeColor }, new float[] { 0, 1 },
				Shader.TileMode.CLAMP);
		// ComposeShader with DST_IN keeps the background bitmap only where the gradient is opaque,
		// giving a textured disc with a soft edge; new shaders are built for every stamp.
		if (null != mBitmapShader) {
			mPaint.setShader(new ComposeShader(mBitmapShader, radialGradient,
					PorterDuff.Mode.DST_IN));
		} else {
			mPaint.setShader(radialGradient);
		}
		canvas.drawCircle(x, y, getRadius(), mPaint);
		updateBoundary(x, y, getRadius());
	}

	/**
	 * 点间距，由setRadiusScale设为半径的三分之一
	 */
	@Override
	public float getPointDistance() {
		return pointDistance;
	}

	@Override
	public float getRadius() {
		// Example: 16 dp = 48 px with a radiusScale of 2 gives 24 px.
		return mContext.getResources().getDimension(R.dimen.dimen_16dp)
				/ radiusScale;
	}

	@Override
	public void initPaint() {
		// This runs from the BaseBrush constructor before Eraser's own fields are initialised; the
		// two colours survive only because their fields have no initialisers.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStyle(Paint.Style.FILL);
		centerColor = mContext.getResources().getColor(R.color.canvas_color);
		// Same RGB as centerColor with the alpha byte cleared, so the gradient fades to fully
		// transparent.
		edgeColor = centerColor & 0xffffff;
	}

	/**
	 * 根据每个svg的显示曲线来设置纹理
	 */
	public void setBackground(List<SvgRenderer.SegmentGroup> segmentGroups, int startPos,
			int width, int height) {
		Bitmap background = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(background);
		canvas.drawColor(mContext.getResources()
				.getColor(R.color.canvas_color));

		Paint linePaint = new Paint();
		linePaint.setColor(mContext.getResources()
				.getColor(R.color.svg_line_color));
		linePaint.setStrokeWidth(mContext.getResources().getDimensionPixelSize(
				R.dimen.dimen_3dp));
		linePaint.setAntiAlias(true);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStyle(Paint.Style.STROKE);

		// Draws the segments of groups 0 through startPos inclusive, so startPos must be below the
		// list size.
		for (int i = 0; i < startPos + 1; i++) {
			SvgRenderer.SegmentGroup sg = segmentGroups.get(i);
			for (int j = 0; j < sg.getSegmentCount(); j++) {
				canvas.drawPath(sg.getSegment(j).path, linePaint);
			}
		}

		mBitmapShader = new BitmapShader(background, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		// This overload also installs the shader on the paint at once; the Bitmap overload below
		// only stores it for the next stamp.
		mPaint.setShader(mBitmapShader);

	}

	public void setRadiusScale(float radiusScale) {
		this.radiusScale = radiusScale;
		// Spacing is a third of the radius, so a 24 px radius gives 8 px; pointDistance stays 0
		// until this is called.
		pointDistance = getRadius() / 3;
	}

	public void setBackground(Bitmap bitmap) {
		Bitmap background = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(background);
		canvas.drawColor(mContext.getResources()
				.getColor(R.color.canvas_color));
		canvas.drawBitmap(bitmap, 0, 0, null);

		mBitmapShader = new BitmapShader(background, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
	}

	/**
	 * 设为一个单纯的背景色
	 */
	public void setBackground() {
		// Only the paint colour changes; a bitmap shader set earlier is still used by
		// drawLinePoint.
		mPaint.setColor(centerColor);
	}

	/**
	 * Ignored so the eraser keeps the canvas colour instead of taking the pen colour.
	 */
	@Override
	public void setColor(int color) {
		// Do nothing
	}

}
